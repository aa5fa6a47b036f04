/*
 * Shows the equipment of the party's active characters: one row per slot on the right, and a stats
 * and sockets panel below for the item in the highlighted slot. onShow loads the portrait and
 * every icon, and onHide drops them again. layout sizes the lower panel from the widget's width
 * and height, and paint and the picker both draw with those sizes. handleKey moves selectedIndex
 * (which character) and slotIndex (which slot) and opens a menu to equip, unequip or inspect.
 * Equipping runs its own blocking key loop that repaints straight to MainCanvas.graphics until the
 * player cancels or an item is equipped.
 */
package unnamed;

import java.util.Vector;

import game.MainCanvas;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Tied to the shared party in GameWorld.instance.activeUnits. Every drawing path reads icons
 * without null checks, so onShow must run before paint or the picker draws.
 */
public final class EquipmentScreen extends Widget {
    /**
     * Portrait of the selected character, replaced by loadHead and cleared by onHide.
     */
    private Image headImage = null;
    /**
     * Height of each slot row, at least Draw.DEFAULT_HEIGHT. onShow raises it to the first slot
     * icon's height when that icon is taller.
     */
    private int rowHeight = Draw.DEFAULT_HEIGHT;
    /**
     * Placeholder icons drawn in empty slot rows, five entries from onShow. paint indexes this by
     * slot, so Character.indices may have at most five entries.
     */
    private Image[] slotIcons = null;
    private int panelWidth = 0;
    private int panelHeight = 0;
    /**
     * Index into GameWorld.instance.activeUnits for the character shown.
     */
    private int selectedIndex = 0;
    /**
     * Index into Character.indices and Character.slotTypes for the highlighted slot row.
     */
    private int slotIndex = 0;
    private Image upIcon = null;
    private Image downIcon = null;
    private Image equipIcon = null;
    private Image attackIcon = null;
    private Image comboIcon = null;
    private Image critIcon = null;
    private Image levelUpIcon = null;
    private Image levelIcon = null;
    private Image defenseIcon = null;
    private Image speedIcon = null;
    private Image hpIcon = null;
    private Image mpIcon = null;
    /**
     * Effect icons kept parallel to ItemEffect.codes, so an effect's position in that array picks
     * its icon.
     */
    private Image[] bonusIcons = null;
    /**
     * Counts 0 to 19 and advances on every drawHead call to animate the switch-character arrows.
     */
    private int animFrame = 0;
    /**
     * Horizontal gap between the five socket dots, worked out in layout.
     */
    private int slotSpacing = 0;
    /**
     * Built when the class is initialised, so Strings must be able to answer by then. The menu
     * branches by comparing these texts, so they must stay distinct.
     */
    private static String[] menuLabels = {
        Strings.get(140),
        Strings.get(200),
        Strings.get(174),
        Strings.get(70)
    };

    /**
     * The widget's own image comes from /m_equip.png and goes to the Widget constructor.
     */
    public EquipmentScreen() {
        super(Draw.loadImage("/m_equip.png"));
    }

    /**
     * Derives the lower panel from the current size, with margins of 6+10 across and 6+110+4 down.
     * A width of 176 and height of 208 give panelWidth 160, panelHeight 88 and slotSpacing
     * (160-45)/6 = 19.
     */
    public final void layout() {
        panelWidth = width - 6 - 10;
        panelHeight = height - 6 - 110 - 4;
        slotSpacing = (panelWidth - 45) / 6;
    }

    /**
     * Returns after only the frame when the selected unit slot is empty.
     */
    public final void paint(Graphics g, int paintX, int paintY) {
        drawFrame(g, paintX, paintY);
        Character selectedChar = GameWorld.instance.activeUnits[selectedIndex];
        if (selectedChar == null) return;
        drawHead(g, paintX, paintY);
        int slotX = paintX + 90 + 1;
        // Spreads the slot rows evenly over the 107-pixel area beside the portrait. With 5 slots
        // and rowHeight 16, freeSpace is 27 and gap is 27/6 = 4, so rows start 7 pixels down and
        // step by 20.
        int freeSpace = 107 - (Character.indices.length * rowHeight);
        int gap = freeSpace / (Character.indices.length + 1);
        int slotWidth = width - 90 - 2 - 3;
        int slotY = paintY + gap + 3;
        // equipArr is indexed by row position i, not through Character.indices, so it must list
        // items in the same order as the rows.
        ItemContainer[] equipArr = selectedChar.getEquipment();
        for (int i = 0; i < Character.indices.length; i++) {
            drawScrollButton(g, slotX, slotY, slotWidth, rowHeight);
            // The highlighted row gets a yellow fill and black text so the item name stays
            // readable on it.
            if (slotIndex == i) {
                g.setColor(0xFFFF00);
                g.fillRect(slotX, slotY, slotWidth, rowHeight);
                g.setColor(0x000000);
            } else {
                g.setColor(0xFFFFFF);
            }
            // An equipped item shows its name centred in the row, and an empty slot shows its
            // placeholder icon if one loaded.
            if (equipArr[i] != null) {
                g.drawString(equipArr[i].getText(), slotX + slotWidth / 2, slotY, Graphics.HCENTER | Graphics.TOP);
            } else if (slotIcons[i] != null) {
                g.drawImage(slotIcons[i], slotX, slotY, Graphics.TOP | Graphics.LEFT);
            }
            slotY += rowHeight + gap;
        }
        ItemContainer selectedItem = getSelectedItem();
        drawItemDetail(g, selectedItem, paintX, paintY);
    }

    /**
     * Draws the framed stats panel under the portrait for one item, then its row of five sockets.
     * A null item leaves the panel empty, which is what an empty slot shows.
     */
    private void drawItemDetail(Graphics g, ItemContainer item, int paintX, int paintY) {
        int statPanelTop = paintY + 110 + 2;
        int statPanelLeft = paintX + (width - panelWidth) / 2;
        drawScrollButton(g, statPanelLeft, statPanelTop, panelWidth + 2, panelHeight + 2);
        if (item == null) return;
        int infoX = statPanelLeft + 3;
        int rightInfoX = infoX + width / 2;
        int infoY = statPanelTop;
        // Type 2 items are treated as MapObject and show x, y and z values, use count and
        // definition level. Any other type is cast to CharacterUnit and shows max HP, use count
        // and four template values.
        if (item.type == 2) {
            MapObject mapObj = (MapObject)item;
            g.drawImage(attackIcon, infoX, infoY, Graphics.TOP | Graphics.LEFT);
            Draw.drawNumber(g, ResourceManager.cursorImage, mapObj.getX(), infoX + attackIcon.getWidth(), infoY + attackIcon.getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
            g.drawImage(levelUpIcon, rightInfoX, infoY, Graphics.TOP | Graphics.LEFT);
            Draw.drawNumber(g, ResourceManager.cursorImage, mapObj.getUseCount(), rightInfoX + levelUpIcon.getWidth(), infoY + levelUpIcon.getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
            // Each stat row moves down by levelIcon's height, so all stat icons are assumed to be
            // that tall.
            infoY += levelIcon.getHeight();
            g.drawImage(comboIcon, infoX, infoY, Graphics.TOP | Graphics.LEFT);
            Draw.drawNumber(g, ResourceManager.cursorImage, mapObj.getY(), infoX + comboIcon.getWidth(), infoY + comboIcon.getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
            g.drawImage(levelIcon, rightInfoX, infoY, Graphics.TOP | Graphics.LEFT);
            Draw.drawNumber(g, ResourceManager.cursorImage, mapObj.definition.level, rightInfoX + levelIcon.getWidth(), infoY + levelIcon.getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
            infoY += levelIcon.getHeight();
            g.drawImage(critIcon, infoX, infoY, Graphics.TOP | Graphics.LEFT);
            Draw.drawNumber(g, ResourceManager.cursorImage, mapObj.getZ(), infoX + critIcon.getWidth(), infoY + critIcon.getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
            infoY += levelIcon.getHeight();
        } else {
            CharacterUnit unit = (CharacterUnit)item;
            g.drawImage(defenseIcon, infoX, infoY, Graphics.TOP | Graphics.LEFT);
            Draw.drawNumber(g, ResourceManager.cursorImage, unit.getMaxHp(), infoX + attackIcon.getWidth(), infoY + attackIcon.getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
            g.drawImage(levelUpIcon, rightInfoX, infoY, Graphics.TOP | Graphics.LEFT);
            Draw.drawNumber(g, ResourceManager.cursorImage, unit.getUseCount(), rightInfoX + levelUpIcon.getWidth(), infoY + levelUpIcon.getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
            infoY += levelIcon.getHeight();
            g.drawImage(speedIcon, infoX, infoY, Graphics.TOP | Graphics.LEFT);
            Draw.drawNumber(g, ResourceManager.cursorImage, unit.template.maxValue, infoX + comboIcon.getWidth(), infoY + comboIcon.getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
            g.drawImage(levelIcon, rightInfoX, infoY, Graphics.TOP | Graphics.LEFT);
            Draw.drawNumber(g, ResourceManager.cursorImage, unit.template.kind, rightInfoX + levelIcon.getWidth(), infoY + levelIcon.getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
            infoY += levelIcon.getHeight();
            g.drawImage(hpIcon, infoX, infoY, Graphics.TOP | Graphics.LEFT);
            Draw.drawNumber(g, ResourceManager.cursorImage, unit.template.value, infoX + critIcon.getWidth(), infoY + critIcon.getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
            g.drawImage(mpIcon, rightInfoX, infoY, Graphics.TOP | Graphics.LEFT);
            Draw.drawNumber(g, ResourceManager.cursorImage, unit.template.minValue, rightInfoX + levelIcon.getWidth(), infoY + levelIcon.getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
            infoY += levelIcon.getHeight();
        }
        // Five socket dots; filled sockets show the icon of their bonus effect
        int slotIconX = paintX + slotSpacing + 9;
        // Centres the socket row in the space left below the three stat rows.
        int slotIconY = infoY + (panelHeight - 3 * levelIcon.getHeight()) / 2;
        // An item with no slot array still shows five dark sockets, so the row looks the same for
        // every item.
        if (item.slots == null) {
            g.setColor(0x464451);
            for (int i = 0; i < 5; i++) {
                Draw.drawSquare(g, slotIconX, slotIconY, 9);
                slotIconX += slotSpacing + 9;
            }
            return;
        }
        for (int i = 0; i < 5; i++) {
            g.setColor(0x464451);
            Draw.drawSquare(g, slotIconX, slotIconY, 9);
            // Only sockets below slots.length get the white inner square that marks them usable. A
            // non-null entry also gets its effect icon, looked up through ItemEffect.indexOfCode,
            // which must return a position in ItemEffect.codes.
            if (i < item.slots.length) {
                g.setColor(0xFFFFFF);
                Draw.drawSquare(g, slotIconX, slotIconY, 4);
                if (item.slots[i] != null) {
                    int effectIndex = ItemEffect.indexOfCode(item.slots[i].base.effectCode);
                    Image bonusIcon = bonusIcons[effectIndex];
                    g.drawImage(bonusIcon, slotIconX, slotIconY, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            slotIconX += slotSpacing + 9;
        }
    }

    /**
     * Called every frame by paint and by the picker loop, so the arrow bob speed depends on the
     * frame rate. The arrows appear only when there is more than one active character to switch
     * to.
     */
    private void drawHead(Graphics g, int paintX, int paintY) {
        if (headImage != null) {
            g.drawImage(headImage, paintX, paintY, Graphics.TOP | Graphics.LEFT);
            if (GameWorld.instance.activeUnits.length > 1) {
                animFrame = (animFrame + 1) % 20;
                // For 10 frames both arrows sit 5 pixels toward the portrait's centre, then for 10
                // frames at their base spots.
                int arrowOffset = (animFrame < 10) ? 5 : 0;
                int arrowY = paintY + 110;
                g.drawImage(ResourceManager.fontImage, paintX + 3 + arrowOffset, arrowY, Graphics.BOTTOM | Graphics.LEFT);
                Draw.drawImage(g, ResourceManager.fontImage, 2, paintX + 90 + 3 - arrowOffset, arrowY, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
    }

    /**
     * Returns false on every path. Keys 8 and 2 move the slot highlight, 6 and 4 switch
     * characters, and 5 opens the action menu.
     */
    public final boolean handleKey(int key, int heldKey) {
        switch (key) {
            case Canvas.KEY_NUM8:
                // Adding the length before the modulo keeps the result non-negative. With 5 slots,
                // pressing 2 on slot 0 gives (0-1+5)%5 = 4, so the highlight wraps to the last
                // row.
                slotIndex = (slotIndex + 1 + Character.indices.length) % Character.indices.length;
                break;
            case Canvas.KEY_NUM2:
                slotIndex = (slotIndex - 1 + Character.indices.length) % Character.indices.length;
                break;
            case Canvas.KEY_NUM6:
                // With one character there is nothing to cycle, and the portrait is not reloaded.
                if (GameWorld.instance.activeUnits.length > 1) {
                    selectedIndex = (selectedIndex + 1 + GameWorld.instance.activeUnits.length) % GameWorld.instance.activeUnits.length;
                    loadHead(selectedIndex);
                }
                break;
            case Canvas.KEY_NUM4:
                if (GameWorld.instance.activeUnits.length > 1) {
                    selectedIndex = (selectedIndex - 1 + GameWorld.instance.activeUnits.length) % GameWorld.instance.activeUnits.length;
                    loadHead(selectedIndex);
                }
                break;
            case Canvas.KEY_NUM5: {
                TextPanel menu = new TextPanel(menuLabels, 4, 1, true);
                menu.show();
                // Only a menu result of 0 carries on. The action is then chosen by matching the
                // label text, and the fourth label has no branch, so picking it does nothing.
                if (menu.getResult() == 0) {
                    String selected = menu.getSelectedText(); {
                        if (selected.equals(Strings.get(140))) {
                            // Candidates are the inventory slots whose type matches this equipment
                            // slot. Type 2 slots are filtered further by the character's
                            // filterByElement.
                            byte slotType = Character.slotTypes[slotIndex];
                            Vector availableSlots = GameWorld.instance.getSlotsOfType(slotType);
                            if (slotType == 2) {
                                availableSlots = GameWorld.instance.activeUnits[selectedIndex].filterByElement(availableSlots);
                            }
                            if (availableSlots != null && availableSlots.size() != 0) {
                                ScrollList itemListPanel = new ScrollList();
                                for (int i = 0; i < availableSlots.size(); i++) {
                                    itemListPanel.add(((Slot) availableSlots.elementAt(i)).item.getText(), null);
                                }
                                // The picker list covers the slot column beside the portrait,
                                // placed relative to the inherited panel position.
                                itemListPanel.posX = panel.posX + 90;
                                itemListPanel.posY = panel.posY + 20 + 3;
                                itemListPanel.width = width - 90 - 3;
                                itemListPanel.height = 107 - Draw.DEFAULT_HEIGHT;
                                Slot selectedSlot = (Slot) availableSlots.elementAt(itemListPanel.getSelectedIndex());
                                ItemContainer selectedItemContainer = (ItemContainer) selectedSlot.item;
                                // computeStats compares the highlighted candidate with the item
                                // now in the slot. Its result is read as (stat code, change) pairs
                                // and redrawn each frame.
                                int[] statChanges = selectedItemContainer.computeStats(getSelectedItem());
                                Graphics g = MainCanvas.graphics;
                                int paintX = panel.posX;
                                int paintY = panel.posY + 20;
                                // Modal item picker; returns once the player cancels or equips an item
                                while (true) {
                                    // Input is polled directly and drawing is flushed by hand, so
                                    // this loop replaces the normal paint cycle until it returns.
                                    int k = game.MainCanvas.pollKey();
                                    long startTime = System.currentTimeMillis();
                                    switch (k) {
                                        // Key code -7 leaves the picker without changing
                                        // equipment.
                                        case -7:
                                            return false;
                                        case Canvas.KEY_NUM8:
                                            // Every move re-reads the highlighted slot and
                                            // recomputes the stat comparison, so the preview
                                            // always matches the list.
                                            itemListPanel.moveDown();
                                            selectedSlot = (Slot) availableSlots.elementAt(itemListPanel.getSelectedIndex());
                                            selectedItemContainer = (ItemContainer) selectedSlot.item;
                                            statChanges = selectedItemContainer.computeStats(getSelectedItem());
                                            break;
                                        case Canvas.KEY_NUM2:
                                            itemListPanel.moveUp();
                                            selectedSlot = (Slot) availableSlots.elementAt(itemListPanel.getSelectedIndex());
                                            selectedItemContainer = (ItemContainer) selectedSlot.item;
                                            statChanges = selectedItemContainer.computeStats(getSelectedItem());
                                            break;
                                        case Canvas.KEY_NUM5: {
                                            Character selectedChar = GameWorld.instance.activeUnits[selectedIndex];
                                            // A negative status from equip is an error, shown for
                                            // 2 seconds by name, and the picker stays open. Any
                                            // other status means success and closes the picker.
                                            int status = selectedChar.equip(selectedSlot);
                                            if (status < 0) {
                                                MessageBox errorBox = new MessageBox(GameWorld.getStatusName(status), 2000L);
                                                errorBox.show();
                                            } else {
                                                return false;
                                            }
                                            break;
                                        }
                                    }
                                    int[] displayStats = statChanges;
                                    int itemX = paintX + width - 3;
                                    int itemY = paintY + 110;
                                    MainCanvas.fillRect(g, 0, paintX, paintY, width, height);
                                    drawHead(g, paintX, paintY);
                                    // The stats panel previews the candidate under the cursor, not
                                    // the item now equipped.
                                    drawItemDetail(g, (ItemContainer) selectedSlot.item, paintX, paintY);
                                    g.setColor(0x787787);
                                    g.fillRect(itemListPanel.posX, itemListPanel.posY, itemListPanel.width, itemListPanel.height);
                                    itemListPanel.paint(g, itemListPanel.posX, itemListPanel.posY);
                                    if (displayStats != null) {
                                        g.setColor(0xFFFF00);
                                        // Changes are laid out right to left from the panel's
                                        // bottom-right corner. Each entry draws an up, down or
                                        // neutral icon by the sign of its change, with its label
                                        // to the left. itemX then moves left past both, so the
                                        // next pair does not overlap.
                                        for (int s = 0; s < displayStats.length; s += 2) {
                                            int code = displayStats[s];
                                            String statText = null;
                                            switch (code) {
                                                case 0:
                                                    statText = Strings.get(93);
                                                    break;
                                                case 1:
                                                    statText = Strings.get(94);
                                                    break;
                                                case 2:
                                                    statText = Strings.get(95);
                                                    break;
                                                case 3:
                                                    statText = Strings.get(98);
                                                    break;
                                                case 4:
                                                    statText = Strings.get(99);
                                                    break;
                                                case 5:
                                                    statText = Strings.get(97);
                                                    break;
                                                case 6:
                                                    statText = Strings.get(96);
                                                    break;
                                                default:
                                                    // Unknown stat codes show the number itself as their
                                                    // label.
                                                    statText = "" + code;
                                                    break;
                                            }
                                            if (statText != null) {
                                                Image statIcon;
                                                if (displayStats[s + 1] > 0) {
                                                    statIcon = upIcon;
                                                } else if (displayStats[s + 1] < 0) {
                                                    statIcon = downIcon;
                                                } else {
                                                    statIcon = equipIcon;
                                                }
                                                g.drawImage(statIcon, itemX, itemY, Graphics.BOTTOM | Graphics.RIGHT);
                                                int iconX = itemX - statIcon.getWidth();
                                                g.drawString(statText, iconX, itemY, Graphics.RIGHT | Graphics.BOTTOM);
                                                itemX = iconX - Draw.font.stringWidth(statText);
                                            }
                                        }
                                    }
                                    drawFrame(g, paintX, paintY);
                                    MainCanvas.instance.flushGraphics();
                                    // Aims for about 33 ms per frame but always sleeps at least 5
                                    // ms. Work taking 10 ms sleeps 23 ms, and work taking 40 ms
                                    // sleeps 5 ms.
                                    Draw.sleep(Math.max(5L, 33L - (System.currentTimeMillis() - startTime)));
                                }
                            }
                            (new MessageBox(Strings.get(201), 2000L)).show();
                        } else if (selected.equals(Strings.get(200))) {
                            // Unequip and inspect map the row through Character.indices to the
                            // character's equipment position.
                            Character selectedChar = GameWorld.instance.activeUnits[selectedIndex];
                            selectedChar.unequip(Character.indices[slotIndex]);
                        } else if (selected.equals(Strings.get(174))) {
                            Character selectedChar = GameWorld.instance.activeUnits[selectedIndex];
                            Element equipped = selectedChar.getEquipmentAt(Character.indices[slotIndex]);
                            if (equipped != null) {
                                TextScreen2 info = new TextScreen2(equipped.getText(), equipped.getLabel());
                                // The description dialog spans the full screen width and the
                                // middle three quarters of its height.
                                Dialog dialog = new Dialog(info, 0, MainCanvas.screenHeight / 8, MainCanvas.screenWidth, MainCanvas.screenHeight * 3 / 4);
                                dialog.show();
                            }
                        }
                    }
                }
                break;
            }
        }
        return false;
    }

    /**
     * Out-of-range indexes leave the current portrait in place. The image path is built from the
     * unit's id.
     */
    private void loadHead(int index) {
        if (index >= 0 && index < GameWorld.instance.activeUnits.length) {
            Character unit = GameWorld.instance.activeUnits[index];
            headImage = Draw.loadImage("/head_r" + unit.id + ".png");
        }
    }

    /**
     * Also reloads the portrait, so it is present after a hide and show. Every icon comes from the
     * /i.pak resource pack.
     */
    public final void onShow() {
        loadHead(selectedIndex);
        ResourcePack resPack = ResourcePack.open("/i.pak");
        slotIcons = new Image[5];
        for (int i = 0; i < slotIcons.length; i++) {
            slotIcons[i] = resPack.getImage("equ" + i + ".png");
        }
        // A missing first slot icon falls back to the default row height.
        rowHeight = (slotIcons[0] == null) ? Draw.DEFAULT_HEIGHT : Math.max(slotIcons[0].getHeight(), Draw.DEFAULT_HEIGHT);
        upIcon = resPack.getImage("up.png");
        downIcon = resPack.getImage("down.png");
        equipIcon = resPack.getImage("equ.png");
        attackIcon = resPack.getImage("atk.png");
        comboIcon = resPack.getImage("combo.png");
        critIcon = resPack.getImage("crit.png");
        levelUpIcon = resPack.getImage("levelup.png");
        levelIcon = resPack.getImage("level.png");
        defenseIcon = resPack.getImage("def.png");
        speedIcon = resPack.getImage("spd.png");
        hpIcon = resPack.getImage("hpp.png");
        mpIcon = resPack.getImage("mpp.png");
        // Sized and filled in the order of ItemEffect.codes, so the lookup in drawItemDetail finds
        // the matching icon.
        bonusIcons = new Image[ItemEffect.codes.length];
        for (int i = 0; i < bonusIcons.length; i++) {
            bonusIcons[i] = resPack.getImage("b" + ItemEffect.codes[i] + ".png");
        }
    }

    /**
     * Drops every image reference, so paint must not run again until onShow reloads them.
     */
    public final void onHide() {
        headImage = null;
        slotIcons = null;
        upIcon = null;
        downIcon = null;
        equipIcon = null;
        attackIcon = null;
        comboIcon = null;
        critIcon = null;
        levelUpIcon = null;
        levelIcon = null;
        defenseIcon = null;
        speedIcon = null;
        hpIcon = null;
        mpIcon = null;
        bonusIcons = null;
    }

    /**
     * Used by paint and by the picker's stat comparison. It returns null when the highlighted slot
     * is empty.
     */
    private ItemContainer getSelectedItem() {
        Character selectedChar = GameWorld.instance.activeUnits[selectedIndex];
        byte idxSlot = Character.indices[slotIndex];
        return selectedChar.getEquipmentAt(idxSlot);
    }
}
