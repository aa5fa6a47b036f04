package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A framed panel showing one Widget. It closes when the widget's handleKey returns true, or on
 * the right soft key (-7).
 */
public final class Dialog extends Widget3 {

	private Widget content = null;

	public Dialog(Widget content, int x, int y, int w, int h) {
		this.posX = x;
		this.posY = y;
		this.width = w;
		this.height = h;
		content.width = w;
		content.height = h;
		content.panel = this;
		content.layout();
		this.content = content;
	}

	public final void onShow() {
		super.onShow();
		content.onShow();
	}

	public final void onHide() {
		content.onHide();
		super.onHide();
	}

	public final void paint(Graphics g, int x, int y) {
		paintFill(g);
		content.paint(g, x, y);
		paintFrame(g);
	}

	public final boolean handleKey(int key, int heldKey) {
		if (content.handleKey(key, heldKey)) {
			return true;
		}
		return key == -7;
	}
}
