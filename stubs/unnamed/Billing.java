package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the operator's SMS billing SDK. No purchase is ever made: request always answers
 * unpaid, and record does nothing.
 */
public final class Billing {

	public static boolean request(MIDlet midlet, Canvas canvas, String product, String code,
			String id, String price, int timeout, boolean flag) {
		return false;
	}

	public static void record(String id, int value) {
	}
}
