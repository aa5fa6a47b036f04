package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

import unnamed.Component;
import unnamed.Dialog;
import unnamed.Draw;
import unnamed.MainMenuScreen;
import unnamed.ResourceManager;
import unnamed.Strings;
import unnamed.TextScreen2;
import unnamed.TitleScreen;

@RunWith(MidletRunner.class)
public class TitleMenuTest {

	/** Fire on the title entry; returns the widget of the dialog it opens. */
	static Object open(TitleScreen title, int entry) throws Exception {
		Screens.pressTill(Play.RIGHT, title, "menuIndex", entry);
		Play.press(Play.FIRE);
		return Screens.get(Play.waitFor(Dialog.class, 2000), "content");
	}

	@Test
	public void titleMenuRunsEachEntry() throws Exception {
		TitleScreen title = Play.toTitle();
		Play.press(Play.LEFT);
		assertEquals(6, Screens.get(title, "menuIndex"));
		Play.press(Play.RIGHT);
		assertEquals(0, Screens.get(title, "menuIndex"));

		// Help: both help files in a dialog that scrolls and closes.
		Object text = Screens.get(open(title, 4), "panel2");
		assertEquals(Draw.readText("/help.dat") + "\n\n" + Draw.readText("/help2.dat"), Screens.get(text, "text"));
		Play.press(Play.DOWN);
		int down = ((Integer) Screens.get(text, "scrollOffset")).intValue();
		assertTrue(down > 0);
		Play.press(Play.UP);
		assertTrue(((Integer) Screens.get(text, "scrollOffset")).intValue() < down);
		Play.press(Play.SOFT_RIGHT);
		assertSame(title, Play.waitFor(TitleScreen.class, 2000));

		// About: the credits dialog.
		assertEquals(Strings.get(108), ((TextScreen2) open(title, 5)).title);
		Play.press(Play.SOFT_RIGHT);
		Play.waitFor(TitleScreen.class, 2000);

		// Settings: its first entry is the volume choice, its second closes it.
		Object settings = open(title, 2);
		assertTrue(settings instanceof MainMenuScreen);
		int volume = ResourceManager.volumeIndex;
		Play.press(Play.FIRE);
		Play.press(Play.RIGHT);
		Play.press(Play.FIRE);
		assertEquals((volume + 1) % 4, ResourceManager.volumeIndex);
		Screens.pressTill(Play.DOWN, Screens.get(settings, "menu"), "selectedIndex", 1);
		Play.press(Play.FIRE);
		Play.waitFor(TitleScreen.class, 2000);

		// The portal entry returns at once.
		Play.press(Play.RIGHT);
		Play.press(Play.FIRE);
		assertSame(title, Component.getCurrent());

		// Exit ends the MIDlet.
		Play.press(Play.RIGHT, 3);
		Play.press(Play.FIRE);
		for (int i = 0; i < 40 && MIDletBridge.getCurrentMIDlet() != null; i++) {
			Thread.sleep(50);
		}
		assertNull(MIDletBridge.getCurrentMIDlet());
	}
}
