/*
 * Drives the one running game through its menus with key presses, from the title screen to a new
 * game and back to the title again. Each step waits for the expected screen before the next key,
 * and asserts on the screens' fields. The title screen instance taken at the start is checked
 * again after each return, so the title must be kept, not rebuilt.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.Component;
import unnamed.GameWorld;
import unnamed.MessageBox;
import unnamed.MessageBox2;
import unnamed.Strings;
import unnamed.TabPanel;
import unnamed.TextPanel;
import unnamed.TitleScreen;

@RunWith(MidletRunner.class)
public class BoxesAndMenusTest {

	@Test
	public void boxesCloseAndMenusAnswer() throws Exception {
		TitleScreen title = Play.toTitle();
		// Continue without a save: a box that closes after its 2 s timeout, or at once on a key.
		Play.press(Play.FIRE);
		Play.waitFor(MessageBox.class, 1000);
		long shown = System.currentTimeMillis();
		Play.waitFor(TitleScreen.class, 4000);
		// The box must stay up for more than 1.5 s before it closes by itself, which checks that
		// the timeout is real.
		assertTrue(System.currentTimeMillis() - shown > 1500);
		Play.press(Play.FIRE);
		Play.waitFor(MessageBox.class, 1000);
		Play.press(Play.FIRE);
		assertSame(title, Play.waitFor(TitleScreen.class, 1000));

		// New game: the stage list moves, and its confirm menu (not dismissable) answers no, then yes.
		Play.press(Play.RIGHT);
		Play.press(Play.FIRE);
		Screens.close(MessageBox2.class, "text");
		Screens.close(MessageBox2.class, "text");
		Play.press(Play.DOWN);
		Play.press(Play.FIRE);
		// After DOWN in the stage list, the box that FIRE brings up must carry string 130 of the
		// table.
		assertEquals(Strings.get(130), Screens.close(MessageBox2.class, "text"));
		TextPanel confirm = (TextPanel) Play.waitFor(TextPanel.class, 2000);
		Play.press(Play.SOFT_RIGHT);
		assertSame(confirm, Component.getCurrent());
		// pressTill repeats DOWN, up to five times, until the confirm menu selects entry 1, the no
		// answer.
		Screens.pressTill(Play.DOWN, confirm, "selectedIndex", 1);
		Play.press(Play.FIRE);
		// After no, the stage list is back, so this FIRE picks the stage again and opens its box
		// and a fresh confirm.
		Play.press(Play.FIRE);
		Screens.close(MessageBox2.class, "text");
		Play.waitFor(TextPanel.class, 2000);
		Play.press(Play.FIRE);
		Screens.close(MessageBox2.class, "text");
		Play.waitFor(GameWorld.class, 2000);
		// The new world's first unit must carry growthAgility 4.
		assertEquals(4, GameWorld.instance.units[0].growthAgility);

		// Party menu, system tab, last entry (exit): TextPanel.confirm cancels, answers no, then yes.
		TabPanel tabs = (TabPanel) Screens.pressFor(Play.SOFT_LEFT, TabPanel.class);
		Screens.pressTill(Play.LEFT, tabs, "selectedIndex", 4);
		Screens.pressTill(Play.FIRE, tabs, "contentActive", Boolean.TRUE);
		// The menu of tab 4 is reached by reflection through the panel's tabs Vector, and UP is
		// repeated until its entry 5 is selected.
		Screens.pressTill(Play.UP, Screens.get(((Vector) Screens.get(tabs, "tabs")).elementAt(4), "menu"), "selectedIndex", 5);
		Screens.pressFor(Play.FIRE, TextPanel.class);
		Play.press(Play.SOFT_RIGHT);
		assertSame(tabs, Play.waitFor(TabPanel.class, 1000));
		confirm = (TextPanel) Screens.pressFor(Play.FIRE, TextPanel.class);
		Screens.pressTill(Play.DOWN, confirm, "selectedIndex", 1);
		Play.press(Play.FIRE);
		// Answering no must return to the same tab panel, not open a new one.
		assertSame(tabs, Play.waitFor(TabPanel.class, 1000));
		Screens.pressFor(Play.FIRE, TextPanel.class);
		Play.press(Play.FIRE);
		assertSame(title, Play.waitFor(TitleScreen.class, 3000));
	}
}
