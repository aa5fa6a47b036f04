package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the vendor's game portal SDK. launch returns at once, back to the title screen.
 */
public final class PlatformLink {

	public static void launch(MIDlet midlet, Canvas canvas, String gameId, String gameName,
			String arg, int screenWidth, int screenHeight, int leftSoftKey, int rightSoftKey) {
	}
}
