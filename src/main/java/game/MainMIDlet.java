/*
 * Builds the game once, and on any later startApp only puts the existing canvas back on screen;
 * pausing and destroying do nothing here.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: one MainCanvas, made current, whose run() is the whole application.
 */
public final class MainMIDlet extends MIDlet {

	public static MainMIDlet midlet = null;
	public static MainMIDlet instance = null;

	public MainMIDlet() {
		// Both static fields name the same MIDlet instance.
		midlet = instance = this;
	}

	protected void startApp() {
		// This check creates the canvas and its thread at most once, so resuming after a pause
		// does not start a second loop.
		if (MainCanvas.instance == null) {
			MainCanvas.instance = new MainCanvas();
			Display.getDisplay(this).setCurrent(MainCanvas.instance);
			new Thread(MainCanvas.instance).start();
		} else {
			Display.getDisplay(this).setCurrent(MainCanvas.instance);
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
