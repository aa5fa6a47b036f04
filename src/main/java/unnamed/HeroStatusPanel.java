/*
 * Shows one unit from `GameWorld.instance.activeUnits`: its head image, five stat rows, an
 * experience bar with values, four attributes and five element values. `onShow` loads the unit's
 * head and stats and the icons from `/i.pak`, and `paint` dereferences them, so `onShow` must run
 * first. `handleKey` moves `selectedIndex` through the units and reloads that unit, with blinking
 * arrows in `paint` hinting this is possible. `onHide` drops the image references, while
 * `selectedIndex` persists between showings.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HeroStatusPanel extends Widget {
    public static final int[] hpBarColors  = {0xFEB2B4, 0xFF3A3B, 0xA80808};
    public static final int[] mpBarColors  = {0x40D3FF, 0x035A9D, 0x035A9D};
    public static final int[] expBarColors = {0xF6B53F, 0xF6B53F, 0xF6B53F};
    /**
     * Index into `activeUnits`, kept across show and hide so reopening shows the same unit.
     */
    private int selectedIndex = 0;

    /**
     * Filled from `character.getStats()` in `loadUnit`, and `paint` reads its first five entries.
     */
    private int[] elementValues = null;

    private Image headImage = null;

    private Image atkIcon = null;
    private Image defIcon = null;
    private Image strIcon = null;
    private Image staminaIcon = null;
    private Image intIcon = null;
    private Image agiIcon = null;
    private Image comboIcon = null;
    private Image critIcon = null;
    private Image returnIcon = null;
    private Image expIcon = null;
    private Image[] elementIcons = null;
    private int animationTick = 0;
    private static int[] chargeColors  = {0xFFFF00, 0xFFFF00, 0xFFFF00, 0xFFFF00};

    /**
     * The static block sets this to `chargeColors.length + 2`, which is 6: one row per colour plus
     * a one-pixel border above and below.
     */
    private static int barHeight;

    public HeroStatusPanel() {
        super(Draw.loadImage("/m_status.png"));
    }

    public final void layout() {
    }

    public final void paint(Graphics graphics, int x, int y) {
        this.drawFrame(graphics, x, y);
        Character character = GameWorld.instance.activeUnits[selectedIndex];
        // With no unit at the index, only the frame is drawn.
        if (character == null) {
            return;
        }
        int margin = 3;
        if (headImage != null) {
            graphics.drawImage(headImage, x + margin, y + margin, 0x14);
            // blinking left/right arrows when more than one unit can be browsed
            if (GameWorld.instance.activeUnits.length > 1) {
                // The tick cycles 0..19. For the first 10 frames both arrows shift 5 pixels toward
                // each other, then sit at rest for 10.
                this.animationTick = (this.animationTick + 1) % 20;
                int offset = this.animationTick < 10 ? 5 : 0;
                graphics.drawImage(ResourceManager.fontImage, x + margin + offset, y + margin + 110, 0x24);
                Draw.drawImage(graphics, ResourceManager.fontImage, 2, x + 90 + margin - offset, y + margin + 110, 0x28);
            }
        }
        // Centres the 65-pixel stat column in the space right of the 90-pixel head area. For width
        // 240 this is (240 − 90 − 6 − 65) / 2 = 39, giving `statX` = x + 132.
        int statOffset = ((width - 90) - margin * 2 - 65) / 2;
        int statX = x + 90 + margin + statOffset;
        int statY = y + 10;
        this.drawScrollButton(graphics, statX, statY, 65, 19);
        graphics.drawImage(atkIcon, statX, statY + 9, 6);
        Draw.drawNumber(graphics, ResourceManager.cursorImage, character.getAttack(), statX + 48, statY + 9, 3);
        // Rows are 19 pixels tall on a 21-pixel step, leaving a 2-pixel gap.
        statY += 21;
        this.drawScrollButton(graphics, statX, statY, 65, 19);
        graphics.drawImage(defIcon, statX, statY + 9, 6);
        Draw.drawNumber(graphics, ResourceManager.cursorImage, character.getDefense(), statX + 48, statY + 9, 3);
        statY += 21;
        this.drawScrollButton(graphics, statX, statY, 65, 19);
        graphics.drawImage(comboIcon, statX, statY + 9, 6);
        Draw.drawNumber(graphics, ResourceManager.cursorImage, character.getCritRate(), statX + 48, statY + 9, 3);
        statY += 21;
        this.drawScrollButton(graphics, statX, statY, 65, 19);
        graphics.drawImage(critIcon, statX, statY + 9, 6);
        Draw.drawNumber(graphics, ResourceManager.cursorImage, character.getSkillRate(), statX + 48, statY + 9, 3);
        statY += 21;
        this.drawScrollButton(graphics, statX, statY, 65, 19);
        graphics.drawImage(returnIcon, statX, statY + 9, 6);
        Draw.drawNumber(graphics, ResourceManager.cursorImage, character.getStunRate(), statX + 48, statY + 9, 3);
        int panelY = y + 114;
        int panelX = x + 8;
        character = GameWorld.instance.activeUnits[this.selectedIndex];
        this.drawScrollButton(graphics, panelX, panelY, width - 16, 70);
        graphics.drawImage(expIcon, panelX + 6, panelY + 1, 0x14);
        graphics.setColor(0x453736);
        // The dark strip is 96 wide and the bar is drawn 94 wide, one pixel inside it on each
        // side.
        graphics.fillRect((panelX + 6) + expIcon.getWidth() + 2, panelY + 1, 96, barHeight);
        Draw.drawBar(graphics, 94, (panelX + 6) + expIcon.getWidth() + 3, (panelY + 1) + 1, character.getExpPercent(), chargeColors);
        int labelY = panelY + 1 + barHeight;
        int labelX = (panelX + 6) + expIcon.getWidth() + 2;
        // `drawNumber` and `drawSlash` return the width they used, so the current value, slash and
        // needed value run on as "value/needed".
        int offset = Draw.drawNumber(graphics, ResourceManager.cursorImage, character.getExpValue(), labelX, labelY, 0x14);
        offset += Draw.drawSlash(graphics, ResourceManager.cursorImage, labelX + offset, labelY, 0x14);
        Draw.drawNumber(graphics, ResourceManager.cursorImage, character.getExpNeeded(), labelX + offset, labelY, 0x14);
        labelY = panelY + 1 + expIcon.getHeight() + 1;
        graphics.drawImage(strIcon, panelX + 6, labelY, 0x14);
        Draw.drawNumber(graphics, ResourceManager.cursorImage, character.strength, (panelX + 6) + expIcon.getWidth() + 2, labelY + (strIcon.getHeight() / 2), 6);
        // The second attribute column starts halfway across the inner panel width.
        labelX = panelX + (width - 16) / 2;
        graphics.drawImage(staminaIcon, labelX, labelY, 0x14);
        Draw.drawNumber(graphics, ResourceManager.cursorImage, character.vitality, labelX + (staminaIcon.getWidth() + 2), labelY + (staminaIcon.getHeight() / 2), 6);
        labelY += expIcon.getHeight() + 1;
        graphics.drawImage(intIcon, panelX + 6, labelY, 0x14);
        Draw.drawNumber(graphics, ResourceManager.cursorImage, character.intellect, (panelX + 6) + expIcon.getWidth() + 2, labelY + (intIcon.getHeight() / 2), 6);
        graphics.drawImage(agiIcon, labelX, labelY, 0x14);
        Draw.drawNumber(graphics, ResourceManager.cursorImage, character.agility, labelX + (agiIcon.getWidth() + 2), labelY + (agiIcon.getHeight() / 2), 6);
        labelY += agiIcon.getHeight() + 1;
        // Element slots are spaced one sixth of the inner width apart, starting one sixth in. For
        // width 240 that is 224 / 6 = 37 pixels. A missing icon skips its drawing but still
        // advances the position.
        int iconX = panelX + ((width - 16) / 6);
        int interval = (width - 16) / 6;
        for (int i = 0; i < 5; i++) {
            Image img = elementIcons[i];
            int value = elementValues[i];
            if (img != null) {
                graphics.drawImage(img, iconX, labelY, 17);
                Draw.drawNumber(graphics, ResourceManager.cursorImage, value, iconX + 8, labelY + 15, 3);
            }
            iconX += interval;
        }
    }

    /**
     * Draws a black 65-pixel box holding a 63-pixel bar filled to `value * 100 / max` percent, so
     * value 30 of 120 fills 25. `value`, a slash and `max` go underneath at x + 16, + 32 and + 48.
     * `max` must be nonzero because the percentage divides by it.
     */
    public static void drawStatBlock(Graphics graphics, Image font, int x, int y, int color, int[] bars, int value, int max) {
        graphics.setColor(0);
        graphics.fillRect(x, y, 65, bars.length + 2);
        Draw.drawBar(graphics, 63, x + 1, y + 1, (value * 100) / max, bars);
        y += bars.length + 3;
        Draw.drawNumber(graphics, font, value, x + 16, y, 0x11);
        Draw.drawSlash(graphics, font, x + 32, y, 0x11);
        Draw.drawNumber(graphics, font, max, x + 48, y, 0x11);
    }

    public final boolean handleKey(int key, int heldKey) {
        // Key 52 steps backward and key 54 steps forward, both only when there is more than one
        // unit. The method always returns false.
        switch (key) {
            case 52:
                if (GameWorld.instance.activeUnits.length > 1) {
                    // Adding the length before the modulo keeps the index nonnegative: index 0 of
                    // 3 becomes (−1 + 3) % 3 = 2.
                    this.selectedIndex = ((this.selectedIndex - 1) + GameWorld.instance.activeUnits.length) % GameWorld.instance.activeUnits.length;
                    this.loadUnit(this.selectedIndex);
                }
                break;
            case 54:
                if (GameWorld.instance.activeUnits.length > 1) {
                    this.selectedIndex = (this.selectedIndex + 1) % GameWorld.instance.activeUnits.length;
                    this.loadUnit(this.selectedIndex);
                }
                break;
        }
        return false;
    }

    private void loadUnit(int index) {
        Character character;
        // Out-of-range indexes are ignored. A null unit also leaves the previous head image and
        // values in place.
        if ((index < 0) || (index >= GameWorld.instance.activeUnits.length)) {
            return;
        }
        if ((character = GameWorld.instance.activeUnits[index]) != null) {
            // The head image path is built from the character's `id`.
            this.headImage = Draw.loadImage("/head_r" + character.id + ".png");
            this.elementValues = character.getStats();
        }
    }

    public final void onShow() {
        this.loadUnit(this.selectedIndex);
        ResourcePack iPak = ResourcePack.open("/i.pak");
        this.atkIcon = iPak.getImage("atk.png");
        this.defIcon = iPak.getImage("def.png");
        this.strIcon = iPak.getImage("str.png");
        this.staminaIcon = iPak.getImage("stamina.png");
        this.intIcon = iPak.getImage("int.png");
        this.agiIcon = iPak.getImage("agi.png");
        iPak.getImage("level.png");
        this.expIcon = iPak.getImage("exp.png");
        this.elementIcons = new Image[5];
        for (int i = 0; i < this.elementIcons.length; i++) {
            this.elementIcons[i] = iPak.getImage("elm_" + i + ".png");
        }
        this.comboIcon = iPak.getImage("combo.png");
        this.critIcon = iPak.getImage("crit.png");
        this.returnIcon = iPak.getImage("return.png");
    }

    /**
     * Only the image references are cleared, while `elementValues` and `selectedIndex` remain for
     * the next `onShow`.
     */
    public final void onHide() {
        this.headImage = null;
        this.atkIcon = null;
        this.defIcon = null;
        this.strIcon = null;
        this.agiIcon = null;
        this.intIcon = null;
        this.staminaIcon = null;
        this.expIcon = null;
        this.elementIcons = null;
        this.comboIcon = null;
        this.critIcon = null;
        this.returnIcon = null;
    }

    static {
        // `chargeColors` is declared above this block, so its length is available here.
        barHeight = chargeColors.length + 2;
    }
}
