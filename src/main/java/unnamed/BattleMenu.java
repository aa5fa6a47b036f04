package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The battle command menu: one bar per command, stacked and centred on (x, y). Each bar holds the
 * command's icon at the left and its label. bars[0] is the bar of an unselected entry, bars[1] the
 * bar of the selected one and bars[2] the cursor drawn left of the selected bar.
 */
public final class BattleMenu {
	private int x = 0;
	private int y = 0;
	private int iconOffsetY = 0;
	private Image[] icons = null;
	private String[] labels = null;
	private Image[] bars = null;
	private int selected = 0;
	private int frameCounter = 0;

	public BattleMenu(int x, int y, int iconOffsetY, Image[] icons, String[] labels, Image[] bars) {
		this.x = x;
		this.y = y;
		this.iconOffsetY = iconOffsetY;
		this.icons = icons;
		this.labels = labels;
		this.bars = bars;
	}

	public final void reset() {
		selected = 0;
	}

	public final String getSelected() {
		return labels[selected];
	}

	public final void previous() {
		selected = (selected - 1 + labels.length) % labels.length;
	}

	public final void next() {
		selected = (selected + 1) % labels.length;
	}

	/**
	 * Called once a frame. Advances the counter that makes the cursor bob by 0 to 3 pixels.
	 */
	public final boolean handleKey(int key, int action) {
		frameCounter = (frameCounter + 1) % 20;
		return false;
	}

	public final void paint(Graphics g) {
		int barHeight = bars[0].getHeight();
		int top = y - labels.length * barHeight / 2;
		for (int i = 0; i < labels.length; i++) {
			Image bar = i == selected ? bars[1] : bars[0];
			int rowY = top + i * barHeight;
			int left = x - bar.getWidth() / 2;
			g.drawImage(bar, left, rowY, Graphics.TOP | Graphics.LEFT);
			g.drawImage(icons[i], left + iconOffsetY, rowY + iconOffsetY, Graphics.TOP | Graphics.LEFT);
			Sprite.drawText(g, 12237510, labels[i], x + icons[i].getWidth() / 2, rowY + (barHeight - Draw.fontHeight) / 2, Graphics.TOP | Graphics.HCENTER);
			if (i == selected) {
				g.drawImage(bars[2], left - frameCounter / 5, rowY + barHeight / 2, Graphics.RIGHT | Graphics.VCENTER);
			}
		}
	}
}
