/*
 * Offers a picker over the slots that `GameWorld` returns for type 1. `layout` fills a scroll list
 * with each item's text and count and places a 40-pixel description box beneath it. Each key press
 * scrolls that box. The up and down keys move the selection and refresh the description.
 * Confirming stores the selected item in `chosen`, which the caller reads through `getChosen`.
 */
package unnamed;

import java.util.Vector;

import game.MainCanvas;
import javax.microedition.lcdui.Graphics;

final class InventoryScreen2 extends Widget {
    private Vector entries = null;
    private ScrollList listView = new ScrollList();
    private ScrollText2 detailBox = new ScrollText2();
    private ItemEffect2 chosen = null;

    public InventoryScreen2(BattleScreen parent) {
        super(Strings.get(141));
        this.entries = GameWorld.instance.getSlotsOfType(1);
    }

    public final ItemEffect2 getChosen() {
        return this.chosen;
    }

    public final void paint(Graphics graphics, int screenX, int screenY) {
        MainCanvas.fillRect(graphics, FramedPanel.defaultFillColor, screenX, screenY, this.width, this.height);
        super.drawChildren(graphics, screenX, screenY);
        this.drawFrame(graphics, screenX, screenY);
    }

    /**
     * Does nothing for an empty list. Otherwise it relies on list rows having been added in the
     * same order as `entries`, so the selected index addresses the matching `Slot`.
     */
    private void refreshDescription() {
        if (this.entries.size() > 0) {
            int index = this.listView.getSelectedIndex();
            Slot slot = (Slot) this.entries.elementAt(index);
            this.detailBox.setText(slot.item.getLabel());
        }
    }

    public final void layout() {
        int margin = 3;
        this.listView.posX = 3;
        this.listView.posY = 3;
        this.listView.width = this.width - (margin * 2);
        // The list's height leaves room for the `ColorBars.colorCount` spacer and the 40-pixel
        // description box below it.
        this.listView.height = (this.height - (margin * 2)) - ColorBars.colorCount - 40;
        for (int i = 0; i < this.entries.size(); i++) {
            Slot slot = (Slot) this.entries.elementAt(i);
            this.listView.add(slot.item.getText(), "" + slot.count);
        }
        this.addChild(this.listView);
        int listBottom = 3 + this.listView.height;
        this.addSpacer(listBottom);
        int panelTop = listBottom + ColorBars.colorCount;
        this.detailBox.posX = 3;
        this.detailBox.posY = panelTop;
        this.detailBox.width = this.width - (margin * 2);
        this.detailBox.height = 40;
        this.addChild(this.detailBox);
        this.refreshDescription();
    }

    public final boolean handleKey(int key, int heldKey) {
        // Returns true for key −7 without choosing anything, and for key 53 when an entry exists.
        // Moves and other keys return false.
        boolean handled = false;
        this.detailBox.scroll();
        switch (key) {
            case -7:
                handled = true;
                break;
            case 50:
                this.listView.moveUp();
                this.refreshDescription();
                break;
            case 56:
                this.listView.moveDown();
                this.refreshDescription();
                break;
            case 53:
                if (this.entries.size() > 0) {
                    int index = this.listView.getSelectedIndex();
                    // The cast assumes every type-1 slot holds an `ItemEffect2`.
                    this.chosen = (ItemEffect2) ((Slot) this.entries.elementAt(index)).item;
                    handled = true;
                }
                break;
        }
        return handled;
    }

    public final void onShow() {
    }

    public final void onHide() {
    }
}
