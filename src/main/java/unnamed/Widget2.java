package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A child element of a Widget (list, text box, spacer), drawn by Widget.drawChildren at its
 * posX, posY from the widget's origin.
 */
public abstract class Widget2 {

	public int type = 0;
	public int posX = 0;
	public int posY = 0;
	public int width = 0;
	public int height = 0;
	public int columns = 0;
	public int rows = 0;

	public Widget2(int type) {
		this.type = type;
	}

	public abstract void paint(Graphics g, int x, int y);
}
