package game;

import java.lang.reflect.Field;
import java.util.Iterator;

import javax.microedition.lcdui.Canvas;

import unnamed.Component;
import unnamed.TitleScreen;

/**
 * What a player does, for the tests: presses keys on the running canvas and waits for screens.
 * Runs inside the MIDlet's class loader (see MidletRunner).
 */
public final class Play {

	public static final int UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8, LEFT = Canvas.KEY_NUM4,
			RIGHT = Canvas.KEY_NUM6, FIRE = Canvas.KEY_NUM5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	/** Presses and releases a key, and waits until the running screen has taken it. */
	public static void press(int key) throws Exception {
		MainCanvas.instance.keyPressed(key);
		Field last = MainCanvas.class.getDeclaredField("lastKey");
		last.setAccessible(true);
		for (int i = 0; i < 100 && last.getInt(null) != 0; i++) {
			Thread.sleep(20);
		}
		MainCanvas.instance.keyReleased(key);
		// A screen drops a key pressed while it still handles this one, until its update returns.
		for (int i = 0; i < 100 && !betweenFrames(); i++) {
			Thread.sleep(10);
		}
		Thread.sleep(150);
	}

	/** The game thread's stack, innermost call first; empty when there is none. */
	public static StackTraceElement[] gameStack() {
		for (Iterator it = Thread.getAllStackTraces().values().iterator(); it.hasNext();) {
			StackTraceElement[] stack = (StackTraceElement[]) it.next();
			for (int i = 0; i < stack.length; i++) {
				if (stack[i].getClassName().equals("game.MainCanvas") && stack[i].getMethodName().equals("run")) {
					return stack;
				}
			}
		}
		return new StackTraceElement[0];
	}

	/** Whether the game thread sleeps, or runs no screen's update (it draws or waits for one). */
	private static boolean betweenFrames() {
		StackTraceElement[] stack = gameStack();
		for (int i = 0; i < stack.length && !stack[i].getMethodName().equals("show"); i++) {
			if (stack[i].getMethodName().equals("update")) {
				return stack[0].getMethodName().startsWith("sleep");
			}
		}
		return true;
	}

	public static void press(int key, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			press(key);
		}
	}

	/** Holds a key down for the given time. */
	public static void hold(int key, long ms) throws Exception {
		MainCanvas.instance.keyPressed(key);
		Thread.sleep(ms);
		MainCanvas.instance.keyReleased(key);
		Thread.sleep(150);
	}

	/** Waits until the innermost shown screen is of the given class, and returns it. */
	public static Component waitFor(Class type, long ms) throws Exception {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			Component c = Component.getCurrent();
			if (type.isInstance(c)) {
				return c;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getName() + " shown, but " + Component.getCurrent());
	}

	/** From the start: logos, loading, the volume choice (accepted at once), then the title screen. */
	public static TitleScreen toTitle() throws Exception {
		for (int i = 0; i < 200 && MainCanvas.instance == null; i++) {
			Thread.sleep(50);
		}
		// The press waits in the canvas until the volume choice polls it.
		MainCanvas.instance.keyPressed(FIRE);
		MainCanvas.instance.keyReleased(FIRE);
		return (TitleScreen) waitFor(TitleScreen.class, 30000);
	}
}
