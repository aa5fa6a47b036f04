package unnamed;

import game.MainCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of every screen that runs its own modal loop: GameWorld (1), TitleScreen (2),
 * BattleScreen (3), SplashScreen (4) and FramedPanel (5).
 */
public abstract class Component {

	/** Components now shown, innermost last. */
	private static Vector stack = new Vector();

	public int type = 0;
	public int posX = 0;
	public int posY = 0;
	public int mode = 0;
	public int style = 0;
	/** Choice result: 0 confirm, 1 cancel, -1 none yet. */
	protected int result = -1;
	protected int defaultChoice = 0;
	/** Soft-key images, drawn bottom-left and bottom-right by MainCanvas.flushGraphics. */
	public Image leftSoftKeyImage = null;
	public Image rightSoftKeyImage = null;

	public Component(int type) {
		this.type = type;
	}

	public static Component getCurrent() {
		return stack.isEmpty() ? null : (Component) stack.lastElement();
	}

	public static void drawStrip(Graphics g, Image img, int x, int y, int anchor) {
		if (img != null) {
			g.drawImage(img, x, y, anchor);
		}
	}

	/** Runs the component until update() returns true. */
	public void show() {
		stack.addElement(this);
		onShow();
		refresh();
		while (true) {
			long start = System.currentTimeMillis();
			boolean done = update();
			if (done) {
				break;
			}
			draw(MainCanvas.graphics);
			MainCanvas.instance.flushGraphics();
			Draw.sleep(33L - (System.currentTimeMillis() - start));
		}
		onHide();
		stack.removeElement(this);
	}

	/** The same modal loop as show(). */
	public final void run() {
		show();
	}

	public void onShow() {
	}

	/** One frame of the loop; true ends it. */
	public abstract boolean update();

	public abstract void paint(Graphics g, int x, int y);

	public void onHide() {
	}

	/** Paints the component once at its position. */
	public final void draw(Graphics g) {
		paint(g, posX, posY);
	}

	public int getResult() {
		return result;
	}

	/** Called by show() after onShow, before the first frame; TabPanel re-shows its content. */
	public void refresh() {
	}

	/** Drops the key state, so keys pressed before now do not act. */
	public void reset() {
		MainCanvas.clearKeys();
	}

	/** Repaints the component at once, so what follows is drawn over its present state. */
	public final void repaintNow() {
		draw(MainCanvas.graphics);
		MainCanvas.instance.flushGraphics();
	}

	/** Drops the press already handled. */
	protected final void clearInput() {
		MainCanvas.pollKey();
	}
}
