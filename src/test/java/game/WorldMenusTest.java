package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.Dialog;
import unnamed.Draw;
import unnamed.GameWorld;
import unnamed.LevelMenu;
import unnamed.MessageBox;
import unnamed.ResourceManager;
import unnamed.ScrollList;
import unnamed.TabPanel;
import unnamed.TextPanel;

@RunWith(MidletRunner.class)
public class WorldMenusTest {

	@Test
	public void partyAndPaidItemMenus() throws Exception {
		GameWorld world = Screens.newGame();

		// -6: the party menu; left/right change the tab, 5 enters it, -7 leaves it, -7 closes.
		TabPanel tabs = (TabPanel) Screens.pressFor(Play.SOFT_LEFT, TabPanel.class);
		Screens.pressTill(Play.RIGHT, tabs, "selectedIndex", 1);
		Screens.pressTill(Play.RIGHT, tabs, "selectedIndex", 2);
		Screens.pressTill(Play.LEFT, tabs, "selectedIndex", 1);
		Screens.pressTill(Play.FIRE, tabs, "contentActive", Boolean.TRUE);
		Screens.pressTill(Play.SOFT_RIGHT, tabs, "contentActive", Boolean.FALSE);
		assertSame(world, Screens.pressFor(Play.SOFT_RIGHT, GameWorld.class));

		// -7: the paid-item menu in a Dialog, with the hint of the selected entry.
		Dialog dialog = (Dialog) Screens.pressFor(Play.SOFT_RIGHT, Dialog.class);
		LevelMenu shop = (LevelMenu) Screens.get(dialog, "content");
		Object hint = Screens.get(shop, "detailBox");
		ScrollList list = (ScrollList) Screens.get(shop, "menu");
		assertEquals(6, list.size());
		assertEquals(LevelMenu.levelNames[3], Screens.get(hint, "text"));
		Screens.pressTill(Play.DOWN, list, "selectedIndex", 1);
		assertEquals(LevelMenu.levelNames[10], Screens.get(hint, "text"));
		// Buying: name box, confirm, then billing answers unpaid: back in the list, nothing bought or saved.
		assertEquals(LevelMenu.levelNames[10], Screens.get(Screens.pressFor(Play.FIRE, MessageBox.class), "message"));
		Screens.pressFor(Play.FIRE, TextPanel.class);
		Play.press(Play.FIRE);
		assertSame(dialog, Play.waitFor(Dialog.class, 2000));
		assertFalse(LevelMenu.level10Done);
		assertNull(Draw.readRecord("fml_gil_pl"));
		assertSame(world, Screens.pressFor(Play.SOFT_RIGHT, GameWorld.class));

		// Holding 0: product 7, whose name box the held 0 closes at once; confirmed, it ends unpaid.
		Play.hold(48, 400);
		Play.waitFor(TextPanel.class, 1000);
		Play.press(Play.FIRE);
		assertSame(world, Play.waitFor(GameWorld.class, 2000));
		assertFalse(ResourceManager.soundEnabled);
		assertNull(Draw.readRecord("fml_gil_pl"));
	}
}
