package game;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import unnamed.Component;
import unnamed.GameWorld;

/**
 * Helpers for the screen tests (of both packages). A press that lands while a panel still
 * finishes its last key (a nested box closing) is dropped by the panel's clearInput, as on the
 * phone: so presses are repeated, a few times at most, until they act.
 */
public final class Screens {

	/** The field of o, declared in its class or a superclass. */
	public static Object get(Object o, String name) throws Exception {
		for (Class c = o.getClass(); ; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null) {
					throw e;
				}
			}
		}
	}

	/**
	 * Presses the key until another screen shows, then waits for one of the given class and lets
	 * the key's handling end.
	 */
	public static Component pressFor(int key, Class type) throws Exception {
		Component was = Component.getCurrent();
		for (int i = 0; i < 5 && Component.getCurrent() == was; i++) {
			Play.press(key);
			for (int t = 0; t < 20 && Component.getCurrent() == was; t++) {
				Thread.sleep(50);
			}
		}
		Component now = Play.waitFor(type, 3000);
		Thread.sleep(100);
		return now;
	}

	/** Presses the key until the field of o holds the value. */
	public static void pressTill(int key, Object o, String field, Object value) throws Exception {
		for (int i = 0; i < 5 && !value.equals(get(o, field)); i++) {
			Play.press(key);
		}
		if (!value.equals(get(o, field))) {
			throw new AssertionError(field + " is " + get(o, field) + ", not " + value);
		}
	}

	/** Waits for a box of the type, closes it with FIRE (again if dropped); returns its text. */
	public static String close(Class type, String textField) throws Exception {
		Component box = Play.waitFor(type, 30000);
		String text = (String) get(box, textField);
		for (int i = 0; i < 10 && Component.getCurrent() == box; i++) {
			Play.press(Play.FIRE);
			for (int t = 0; t < 20 && Component.getCurrent() == box; t++) {
				Thread.sleep(50);
			}
		}
		return text;
	}

	/** Pixels of the colour in rows y0..y1-1 of the image. */
	public static int pixels(Image img, int y0, int y1, int rgb) {
		int[] px = new int[img.getWidth() * (y1 - y0)];
		img.getRGB(px, 0, img.getWidth(), 0, y0, img.getWidth(), y1 - y0);
		int n = 0;
		for (int i = 0; i < px.length; i++) {
			n += (px[i] & 0xFFFFFF) == rgb ? 1 : 0;
		}
		return n;
	}

	/** From the start: New game on the title, its boxes closed, and level 1 loaded. */
	public static GameWorld newGame() throws Exception {
		Play.toTitle();
		Play.press(Play.RIGHT);
		for (int i = 0; i < 30 && !(Component.getCurrent() instanceof GameWorld); i++) {
			Play.press(Play.FIRE);
		}
		return waitLevel(1);
	}

	/** Waits until the world has loaded the level and runs again. */
	public static GameWorld waitLevel(int id) throws Exception {
		for (int i = 0; i < 100; i++) {
			GameWorld w = GameWorld.instance;
			if (w != null && w.map != null && w.map.levelId == id && MainCanvas.tip == null && Component.getCurrent() == w) {
				break;
			}
			Thread.sleep(50);
		}
		GameWorld w = GameWorld.instance;
		if (w.map == null || w.map.levelId != id) {
			unnamed.Character c = w.activeUnits[0];
			throw new AssertionError("not on level " + id + " but at " + c.getTileX() + "," + c.getTileY() + " d"
					+ c.getDirection() + " " + Component.getCurrent());
		}
		Thread.sleep(200);
		return w;
	}
}
