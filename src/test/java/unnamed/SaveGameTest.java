package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

import game.MidletRunner;
import game.Play;
import game.Screens;

/** The system tab's save and load, and New Game+ (Continue from the title: WorldTest). */
@RunWith(MidletRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveGameTest {

	/** Gold, level, position, each hero's level, gear and sockets, and every bag stack. */
	static String state() {
		GameWorld w = GameWorld.instance;
		StringBuffer b = new StringBuffer(w.gold + " " + w.map.levelId + " " + w.activeUnits[0].getTileX() + ","
				+ w.activeUnits[0].getTileY());
		for (int i = 0; i < w.units.length; i++) {
			ItemContainer[] gear = w.units[i].getEquipment();
			b.append(" L" + w.units[i].getLevel());
			for (int j = 0; j < gear.length; j++) {
				b.append(" " + (gear[j] == null ? null : gear[j].getText() + gear[j].getLabel()));
			}
		}
		for (int i = 0; i < 100; i++) {
			Slot s = w.inventory[i];
			b.append(s == null ? "" : " " + i + ":" + s.item.getText() + "x" + s.count + s.item.getLabel());
		}
		return b.toString();
	}

	/** System tab, entry n: 1 save, 2 load, 5 exit; confirmed. */
	static void system(int n) throws Exception {
		PartyMenuTest.tab(4);
		Play.press(Play.DOWN, n);
		Screens.pressFor(Play.FIRE, TextPanel.class);
	}

	@Test
	public void a_saveThenLoadBringsTheGameBack() throws Exception {
		GameWorld w = PartyMenuTest.world();
		Character hero = w.activeUnits[0];
		w.setGold(1234);
		w.addItem(3, 5);
		w.addItem(720, 1);
		w.addItem(308, 1);
		w.addItem(201, 1);
		ItemContainer weapon = hero.getEquipment()[0];
		weapon.addSlot();
		weapon.equip(((ItemRecord) ResourceManager.loadRecord(313)).getEffect(), 0);
		hero.applyDelta(0, 0, 2);
		Play.press(Play.DOWN, 2);
		system(1);
		assertEquals(Strings.get(205), PartyMenuTest.message(Play.FIRE));
		String saved = state();
		// Change it all, then load.
		PartyMenuTest.world();
		Play.press(Play.LEFT, 3);
		w.setGold(-1000);
		w.removeItem(3, 2);
		w.removeSlot(w.inventory[99]);
		hero.unequip(1);
		hero.applyDelta(0, 0, 1);
		assertTrue(!saved.equals(state()));
		system(2);
		Screens.pressFor(Play.FIRE, GameWorld.class);
		Screens.waitLevel(1);
		assertEquals(saved, state());
	}

	static int count(String name) {
		int n = 0;
		for (int i = 0; i < 100; i++) {
			Slot s = GameWorld.instance.inventory[i];
			n += s != null && s.item.getText().equals(name) ? s.count : 0;
		}
		return n;
	}

	@Test
	public void c_newGamePlusInherits() throws Exception {
		GameWorld w = PartyMenuTest.world();
		int gold = w.gold;
		EventData end = CollisionMapTest.level(2).findTrigger(2, w); // the story's last talk
		end.index = 1; // past its line, to the step that clears the game
		end.step(0);
		w.activeUnits[1].addExp(77);
		w.addItem(343, 90); // a full stack of a gem named with a 4: carried (308, and 313 in the weapon, are not)
		w.addItem(343, 9);
		w.addItem(700, 5);
		ResourceManager.saveGame(w);
		system(5);
		Screens.pressTill(Play.RIGHT, Screens.pressFor(Play.FIRE, TitleScreen.class), "menuIndex", 1); // New game
		PartyMenuTest.message(Play.FIRE);
		Screens.pressFor(Play.FIRE, TextPanel.class);
		for (int i = 0; i < 30 && !(Component.getCurrent() instanceof GameWorld); i++) {
			Play.press(Play.FIRE);
		}
		w = (GameWorld) Play.waitFor(GameWorld.class, 100);
		assertTrue(w.freeRoam && w.gold == gold);
		assertEquals(77, w.activeUnits[1].getExpPointsValue());
		assertEquals(5, w.activeUnits[0].getLevel());
		assertEquals(1, count("item 713"));
		assertEquals(35, count("item 700"));
		assertEquals(99, count("item 343"));
		assertEquals(0, count("item 308") + count("item 313") + count("item 3") + count("item 720"));
	}
}
