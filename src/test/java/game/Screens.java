package game;

import java.lang.reflect.Field;

import unnamed.Component;

/**
 * Helpers for the screen tests. A press that lands while a panel still finishes its last key
 * (a nested box closing) is dropped by the panel's clearInput, as on the phone: so presses are
 * repeated, a few times at most, until they act.
 */
final class Screens {

	static Object get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Presses the key until a screen of the given class is shown. */
	static Component pressFor(int key, Class type) throws Exception {
		for (int i = 0; i < 5 && !type.isInstance(Component.getCurrent()); i++) {
			Play.press(key);
			for (int t = 0; t < 20 && !type.isInstance(Component.getCurrent()); t++) {
				Thread.sleep(50);
			}
		}
		return Play.waitFor(type, 100);
	}

	/** Presses the key until the field of o holds the value. */
	static void pressTill(int key, Object o, String field, Object value) throws Exception {
		for (int i = 0; i < 5 && !value.equals(get(o, field)); i++) {
			Play.press(key);
		}
		if (!value.equals(get(o, field))) {
			throw new AssertionError(field + " is " + get(o, field) + ", not " + value);
		}
	}

	/** Closes the box now shown with FIRE (it may clear the keys as it opens); returns its text. */
	static String close(Class type, String textField) throws Exception {
		Component box = Play.waitFor(type, 2000);
		String text = (String) get(box, textField);
		for (int i = 0; i < 10 && Component.getCurrent() == box; i++) {
			Play.press(Play.FIRE);
		}
		return text;
	}
}
