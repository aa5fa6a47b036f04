/*
 * Shows a titled screen whose ScrollList is filled in layout. The up and down keys move the
 * selection, select runs the volume select for its first entry, and handleKey returns true only
 * for the second entry, closing the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The top-level menu has two entries, one for the volume select and one that closes this screen.
 */
public final class MainMenuScreen extends Widget {
	private ScrollList menu = new ScrollList();

	public MainMenuScreen() {
		super(Strings.get(115));
	}	
	
	public final void layout() {
		// The list is 3 by 3 and fills the widget less 6 pixels in each direction.
		menu.columns = 3;
		menu.rows = 3;
		menu.width = width - 6;
		menu.height = height - 6;
		menu.add(Strings.get(143), null);
		menu.add(Strings.get(204), null);
		addChild(menu);
	}

	public final void paint(Graphics g, int xOffset, int yOffset) {
		super.drawChildren(g, xOffset, yOffset);
	}

	public final boolean handleKey(int key, int heldKey) {
		switch (key) {
		case 50: // up
			menu.moveUp();
			break;
		case 56: // down
			menu.moveDown();
			break;
		case 53: // select
			String opt;
			// Entries are matched by their text, so a string lookup change alters which branch
			// runs.
			if ((opt = menu.getSelectedItem()) != null) {
				if (opt.equals(Strings.get(143))) {
					SplashScreen.runVolumeSelect();
				} else if (opt.equals(Strings.get(204))) {
					return true;
				}
			}
			break;
		}
		return false;
	}

	public final void onShow() {
	}

	public final void onHide() {
	}

}
