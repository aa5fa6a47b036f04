/*
 * Runs a shop screen that lists resolved records with their prices and sells them for gold. The
 * constructor turns keys into Slot entries, and layout stacks a gold line, a scroll list and a
 * detail panel, separated by color bars. List row 0 is a fixed row for buying a level, so row i
 * maps to entry i-1. handleKey moves the selection and refreshes the detail text. On confirm it
 * either buys the level or enters a blocking quantity loop. That loop draws straight to
 * MainCanvas.graphics until the player cancels or a purchase succeeds.
 */
package unnamed;

import java.util.Vector;

import game.MainCanvas;
import javax.microedition.lcdui.Graphics;

public final class InventoryScreen extends Widget
{
    private ScrollList listPanel = new ScrollList();
    private Vector entries = new Vector();
    private ScrollText2 infoPanel = new ScrollText2();
    private ScrollText2 detailPanel = new ScrollText2();
    /** Animation counter advanced on each paint. */
    private int tick = 0;

    /**
     * A null key array gives an empty shop; keys that ResourceManager cannot resolve are skipped,
     * so entry indices need not match key indices.
     */
    public InventoryScreen(int[] recordKeys)
    {
        super(Strings.get(72));

        if (recordKeys != null)
            for (int i = 0; i < recordKeys.length; ++i)
            {
                Element element;
                if ((element = ResourceManager.getResolvedRecord(recordKeys[i])) != null)
                {
                    Slot slot;
                    (slot = new Slot()).item = element;
                    // Count is unused for listing; the quantity is chosen later in the purchase
                    // loop.
                    slot.count = 0;
                    this.entries.addElement(slot);
                }
            }
    }

    public final void paint(Graphics g, int x, int y)
    {
        // The border is drawn both before and after the children, so it stays on top of anything a
        // child paints over the edge.
        this.drawFrame(g, x, y);

        // Cycles 0 to 19, one step per paint.
        this.tick = (this.tick + 1) % 20;

        super.drawChildren(g, x, y);

        this.drawFrame(g, x, y);
    }

    /**
     * Positions depend on width and height, so those must be set before this runs. With height
     * 200, lineHeight 12, colorCount 2 and rowHeight 30: info at y=3, list at 17 with height
     * 200-17-30-2=151, second bar at 168, detail at 170 ending at 200.
     */
    public final void layout()
    {
        this.infoPanel.posX = this.infoPanel.posY = 3;
        this.infoPanel.width = this.width - 6;
        this.infoPanel.height = Draw.lineHeight;
        this.updateInfo();
        this.addChild(this.infoPanel);
        int offsetY = 3 + this.infoPanel.height;
        this.addSpacer(offsetY);
        this.listPanel.posX = 3;
        offsetY += ColorBars.colorCount;
        this.listPanel.posY = offsetY;
        this.listPanel.width = this.width - 6;
        this.listPanel.height = this.height - offsetY - ScrollText2.rowHeight - ColorBars.colorCount;

        // This fixed row 0 is why getSelectedEntry subtracts one.
        this.listPanel.add(Strings.get(218), null);
        for (int i = 0; i < this.entries.size(); ++i)
        {
            Slot slot = (Slot) this.entries.elementAt(i);
            // The price goes into the second column as plain digits.
            this.listPanel.add(slot.item.getText(), new StringBuffer().append("").append(slot.item.price).toString());

        }

        this.addChild(this.listPanel);
        offsetY += this.listPanel.height;
        this.addSpacer(offsetY);
        offsetY += ColorBars.colorCount;
        this.detailPanel.posX = 3;
        this.detailPanel.posY = offsetY;
        this.detailPanel.width = this.width - 6;
        this.detailPanel.height = ScrollText2.rowHeight;
        this.updateDetail();
        this.addChild(this.detailPanel);
    }

    /**
     * Returns null for row 0 or any index outside entries; row 3 gives entries[2].
     */
    private Slot getSelectedEntry()
    {
        int index = 0;
        if ((index = this.listPanel.getSelectedIndex()) == 0)
            return null;

        // The first list row is not an entry.
        --index;
        return this.entries.size() != 0 && index >= 0 && index < this.entries.size() ? (Slot) this.entries.elementAt(index) : null;
    }

    /**
     * Row 0 shows a LevelMenu name. Map objects (type 2) show their definition and item effects
     * (type 9) their base; other records show their label.
     */
    private void updateDetail()
    {
        int index = listPanel.getSelectedIndex();
        if (index == 0)
            detailPanel.setText(LevelMenu.levelNames[2]);
        else
        {
            Slot entry = getSelectedEntry();
            if (entry == null)
                detailPanel.setText(null);
            else if (entry.item.type == 2)
                detailPanel.setText(((MapObject) entry.item).definition.toString());
            else if (entry.item.type == 9)
                detailPanel.setText(((ItemEffect) entry.item).base.toString());
            else
                detailPanel.setText(entry.item.getLabel());
        }
    }

    /**
     * Every call scrolls the detail panel, even without a matching key, and the method always
     * returns false. 50, 53 and 56 are the MIDP values of KEY_NUM2, KEY_NUM5 and KEY_NUM8.
     */
    public final boolean handleKey(int key, int heldKey)
    {
        this.detailPanel.scroll();
        switch (key)
        {
            case 50:
                this.listPanel.moveUp();
                this.updateDetail();
                break;
            case 53:
                // On the level row, confirm tries to buy the level and refreshes the gold line
                // only if that succeeds.
                if (this.listPanel.getSelectedIndex() == 0)
                {
                    if (LevelMenu.purchaseLevel(2))
                        this.updateInfo();
                    break;
                }

                Slot entry;
                if ((entry = this.getSelectedEntry()) != null)
                {
                    // The box is three rows of lineHeight+2 plus 6 pixels of padding, 100 pixels
                    // wide, and centred in the containing panel.
                    int boxHeight = (Draw.lineHeight + 2) * 3 + 6;
                    int boxX = this.panel.posX + (this.panel.width - 100) / 2;
                    int boxY = this.panel.posY + (this.panel.height - boxHeight) / 2;
                    int maxCount = 99;
                    // Valid element types and item effects sell one at a time; anything else
                    // allows up to 99.
                    if (entry.item.isValidType() || entry.item.type == 9)
                        maxCount = 1;

                    Graphics g = MainCanvas.graphics;
                    int count = 0;
                    int cost = 0;
                    // Animation counter for the quantity selector arrows.
                    int frame = 0;
                    // Modal quantity selection loop; runs until cancelled or a purchase succeeds.
                    do
                    {
                        frame = (frame + 1) % 20;
                        long time = System.currentTimeMillis();
                        boolean done = false;

                        switch (MainCanvas.pollKey())
                        {
                            // Key -7 leaves the loop with no purchase and no gold change.
                            case -7:
                                done = true;
                                break;
                            // 52 (KEY_NUM4) lowers the count, not below 0, and recomputes cost; at
                            // price 15, going from 3 to 2 makes the cost 30.
                            case 52:
                                --count;
                                if (count < 0)
                                    count = 0;

                                cost = count * entry.item.price;
                                break;
                            case 53:
                                // Confirm with a count of zero is ignored.
                                if (count == 0)
                                    break;

                                // When short of gold, a message shows and then the level purchase
                                // is offered; the loop keeps running either way.
                                if (cost > GameWorld.instance.gold)
                                {
                                    (new MessageBox(Strings.get(181), 2000L)).show();
                                    if (LevelMenu.purchaseLevel(2))
                                    {
                                        this.updateInfo();
                                        this.panel.refresh();
                                    }
                                } else
                                {
                                    Element purchased;
                                    // Type 2 is checked before isValidType, so the template branch
                                    // only handles the other valid types. Map objects and effects
                                    // are built from the player's current stats.
                                    if (entry.item.type == 2)
                                        purchased = ((MapObject) entry.item).definition.createAt(0,
                                                GameWorld.instance.strength, GameWorld.instance.agility);
                                    else if (entry.item.type == 9)
                                        purchased = ((ItemEffect) entry.item).base.resolve(
                                                GameWorld.instance.intellect);
                                    else
                                        purchased = entry.item.isValidType() ? ((CharacterUnit) entry.item).template
                                                .createEffect(0)
                                                : entry.item;

                                    int result;
                                    // A negative result shows its status text and leaves gold
                                    // untouched, and the loop continues.
                                    if ((result = GameWorld.instance.addItemStack(purchased, count)) < 0)
                                    {
                                        (new MessageBox(GameWorld.getStatusName(result), 2000L)).show();
                                    } else
                                    {
                                        // Stats are rerolled only after a successful add, so each
                                        // purchase of these types is built from fresh values.
                                        if (entry.item.type == 2)
                                        {
                                            GameWorld.instance.rerollAgility();
                                            GameWorld.instance.rerollStrength();
                                        } else if (entry.item.type == 9)
                                            GameWorld.instance.rerollIntellect();

                                        GameWorld.instance.setGold(-cost);
                                        (new MessageBox(Strings.get(182), 2000L)).show();
                                        this.updateInfo();
                                        done = true;
                                    }
                                }
                                break;
                            // 54 (KEY_NUM6) raises the count up to maxCount; at maxCount 1
                            // repeated presses stay at 1.
                            case 54:
                                ++count;
                                if (count > maxCount)
                                    count = maxCount;

                                cost = count * entry.item.price;
                                break;
                        }

                        if (done)
                            break;

                        int lineY = boxY + 3;
                        g.setColor(9666913);
                        g.fillRect(boxX, lineY, 100, (Draw.lineHeight << 1) + 4);
                        // Anchor 17 is Graphics.HCENTER|TOP, centring the text on the box.
                        Sprite.drawOutlinedText(g, 0, 16777215, entry.item.getText(),
                                boxX + (100 >> 1), lineY, 17);
                        lineY += Draw.lineHeight + 2;
                        Sprite.drawOutlinedText(g, 3218182, 16769131,
                                cost + " " + Strings.get(180), boxX + (100 >> 1), lineY,
                                17);
                        lineY += Draw.lineHeight + 2;
                        g.setColor(12955798);
                        g.fillRect(boxX, lineY, 100, Draw.lineHeight + 2);
                        lineY += (Draw.lineHeight / 2 + 1);
                        Draw.drawNumber(g, ResourceManager.cursorImage, count, boxX + (100 >> 1),
                                lineY, 3);
                        // frame/4 runs 0 to 4, so the left arrow drifts left and the right arrow
                        // drifts right by up to 4 pixels.
                        Draw.drawImage(g, ResourceManager.fontImage, 0, boxX
                                + 3 + 5 - frame / 4, lineY, 6);
                        Draw.drawImage(g, ResourceManager.fontImage, 2, boxX
                                + 100 - 3 - 5 + frame / 4, lineY, 10);
                        FramedPanel.drawBorder(g, FramedPanel.borderColors, boxX, boxY,
                                100, boxHeight);
                        // The loop bypasses the regular paint cycle, so each frame is flushed
                        // here.
                        MainCanvas.instance.flushGraphics();
                        time = System.currentTimeMillis() - time;
                        Draw.sleep(Math.max(5L, 33L - time));
                    } while (true);

                    return false;
                }
                break;
            case 56:
                this.listPanel.moveDown();
                this.updateDetail();
        }

        return false;
    }

    public final void onShow()
    {
    }

    public final void onHide()
    {
    }

    /**
     * Rebuilt after each gold-changing action so the shown amount follows GameWorld.instance.gold.
     */
    private void updateInfo()
    {
        this.infoPanel.setText(
                new StringBuffer().append(Strings.get(183)).append(GameWorld.instance.gold)
                        .toString());
    }
}
