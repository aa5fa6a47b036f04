package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

import game.MainCanvas;
import game.MidletRunner;
import game.Play;
import game.Screens;

/** The party menu's tabs (-6 in the world): bag, skills, status and overview, equip. */
@RunWith(MidletRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PartyMenuTest {

	/** New game from the title on the first call; later calls close what is open. */
	static GameWorld world() throws Exception {
		if (GameWorld.instance == null) {
			return Screens.newGame();
		}
		for (int i = 0; i < 30 && !(Component.getCurrent() instanceof GameWorld); i++) {
			Play.press(Play.SOFT_RIGHT);
		}
		return (GameWorld) Play.waitFor(GameWorld.class, 100);
	}

	/** Opens the party menu and its tab n (0 status, 1 skills, 2 bag, 3 equip, 4 system). */
	static Widget tab(int n) throws Exception {
		for (int i = 0; i < 10 && !(Component.getCurrent() instanceof TabPanel); i++) {
			Play.press(Play.SOFT_LEFT);
		}
		Play.press(Play.RIGHT, n);
		Play.press(Play.FIRE);
		return (Widget) ((Vector) Screens.get(Play.waitFor(TabPanel.class, 100), "tabs")).elementAt(n);
	}

	/** The message of the box the key opens. */
	static String message(int key) throws Exception {
		return (String) Screens.get(Screens.pressFor(key, MessageBox.class), "message");
	}

	/** Pixels of the given colour on the screen as last drawn. */
	static int pixels(int rgb) throws Exception {
		Thread.sleep(100);
		Image img = (Image) Screens.get(MainCanvas.instance, "offscreenBuffer");
		return Screens.pixels(img, 0, img.getHeight(), rgb);
	}

	/** Pixels of the colour, once the repaint shows the expected count or after 2 s. */
	static int pixels(int rgb, int expected) throws Exception {
		int n = pixels(rgb);
		for (int i = 0; i < 20 && n != expected; i++) {
			n = pixels(rgb);
		}
		return n;
	}

	@Test
	public void a_bagSwitchesCategoriesUsesAndDiscards() throws Exception {
		GameWorld w = world();
		Character[] hero = w.activeUnits;
		w.addItem(3, 2); // HP +50, one hero
		w.addItem(13, 1); // MP +40, all heroes
		w.addItem(308, 1); // a gem
		hero[1].applyDelta(2, 0, -100);
		hero[0].applyDelta(4, 0, -100);
		hero[1].applyDelta(4, 0, -100);
		int hp1 = hero[1].getHp(), mp0 = hero[0].getMp(), mp1 = hero[1].getMp();
		InventoryPanel bag = (InventoryPanel) tab(2);
		Vector items = (Vector) Screens.get(bag, "items");
		assertEquals(2, items.size());
		Slot potion = (Slot) items.elementAt(0);
		// Use, then the second hero of the target menu.
		Screens.pressFor(Play.FIRE, TextPanel.class);
		Screens.pressFor(Play.FIRE, TextPanel.class);
		Play.press(Play.DOWN);
		Screens.pressFor(Play.FIRE, TabPanel.class);
		assertEquals(hp1 + 50, hero[1].getHp());
		assertEquals(1, potion.count);
		// The next one serves all heroes: its target menu has the one entry.
		Play.press(Play.DOWN);
		Screens.pressFor(Play.FIRE, TextPanel.class);
		Screens.pressFor(Play.FIRE, TextPanel.class);
		Screens.pressFor(Play.FIRE, TabPanel.class);
		assertEquals(mp0 + 40, hero[0].getMp());
		assertEquals(mp1 + 40, hero[1].getMp());
		assertEquals(1, ((Vector) Screens.get(bag, "items")).size());
		// Gear, then gems; discard the gem stack.
		Play.press(Play.RIGHT);
		assertEquals(0, ((Vector) Screens.get(bag, "items")).size());
		Play.press(Play.RIGHT);
		Slot gem = (Slot) ((Vector) Screens.get(bag, "items")).elementAt(0);
		assertEquals(9, gem.item.type);
		Screens.pressFor(Play.FIRE, TextPanel.class);
		Play.press(Play.DOWN);
		Screens.pressFor(Play.FIRE, TabPanel.class);
		assertTrue(findSlot(gem.item) == null && findSlot(potion.item) == potion);
		assertEquals(0, ((Vector) Screens.get(bag, "items")).size());
	}

	@Test
	public void b_skillsLevelUpWithPoints() throws Exception {
		GameWorld w = world();
		Character hero = w.activeUnits[0];
		Skill skill = (Skill) hero.getItems().elementAt(0);
		int free = w.countEmptySlots();
		tab(1);
		// The pack row: its box, yes, and the purchase answers unpaid.
		Screens.pressFor(Play.FIRE, MessageBox.class);
		Screens.pressFor(Play.FIRE, TextPanel.class);
		Screens.pressFor(Play.FIRE, TabPanel.class);
		assertEquals(free, w.countEmptySlots());
		// No points: price box, yes, then the too-few-points message.
		Play.press(Play.DOWN);
		Screens.pressFor(Play.FIRE, TextPanel.class);
		Screens.pressFor(Play.FIRE, MessageBox.class);
		Screens.pressFor(Play.FIRE, TextPanel.class);
		assertEquals(Strings.get(192), message(Play.FIRE));
		Screens.pressFor(Play.FIRE, TabPanel.class);
		assertEquals(0, skill.level);
		// Levels 1..5 cost 20, 30, 45, 67, 100 points; then the cap.
		hero.addExp(300);
		for (int i = 0; i < 5; i++) {
			Screens.pressFor(Play.FIRE, TextPanel.class);
			Screens.pressFor(Play.FIRE, MessageBox.class);
			Screens.pressFor(Play.FIRE, TextPanel.class);
			Screens.pressFor(Play.FIRE, TabPanel.class);
		}
		assertEquals(5, skill.level);
		assertEquals(300 - 262, hero.getExpPointsValue());
		Screens.pressFor(Play.FIRE, TextPanel.class);
		assertEquals(Strings.get(175), message(Play.FIRE));
		assertEquals(300 - 262, hero.getExpPointsValue());
	}

	/** Presses the key until the colour shows, waiting for the repaint after each press. */
	static boolean shows(int key, int rgb) throws Exception {
		for (int i = 0; i < 5; i++) {
			Play.press(key);
			for (int t = 0; t < 10; t++) {
				if (pixels(rgb) > 0) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void c_statusAndOverviewShowTheHeroes() throws Exception {
		GameWorld w = world();
		int head0 = 0x0064C8, head1 = 0x2864A0; // /head_r0.png, /head_r1.png
		HeroStatusPanel status = (HeroStatusPanel) tab(0);
		assertTrue(pixels(head0) > 0 && pixels(head1) == 0);
		assertTrue(shows(Play.RIGHT, head1) && pixels(head0) == 0);
		assertSame(w.activeUnits[1].getStats(), Screens.get(status, "elementValues"));
		assertTrue(shows(Play.LEFT, head0) && pixels(head1) == 0);
		// The overview: a panel for each hero.
		assertTrue(shows(Play.SOFT_RIGHT, head1) && pixels(head0) > 0);
	}

	/** In the picker just opened, moves to the item. */
	static void pick(Character hero, int type, Element item) throws Exception {
		Vector list = GameWorld.instance.getSlotsOfType(type);
		list = type == 2 ? hero.filterByElement(list) : list;
		for (int i = 0; ((Slot) list.elementAt(i)).item != item; i++) {
			Play.press(Play.DOWN);
		}
	}

	/** Opens the equip picker on the row: menu, its first entry. */
	static void picker() throws Exception {
		Screens.pressFor(Play.FIRE, TextPanel.class);
		Screens.pressFor(Play.FIRE, TabPanel.class);
	}

	@Test
	public void d_equipTab() throws Exception {
		GameWorld w = world();
		Character hero = w.activeUnits[0];
		ItemContainer old = hero.getEquipment()[0], oldArmour = hero.getEquipment()[1];
		Element weapon = give(101), high = give(102); // 102 needs level 10
		Element a1 = give(201), a2 = give(201);
		int attack = hero.getAttack(), defense = hero.getDefense();
		int up = 0x28DC28, down = 0xDC2828, same = 0x28DCDC; // up.png, down.png, equ.png
		tab(3);
		// Weapon row: the level too low, then 101.
		picker();
		pick(hero, 2, high);
		assertEquals(GameWorld.getStatusName(-5), message(Play.FIRE));
		Screens.pressFor(Play.FIRE, TabPanel.class);
		Play.press(Play.SOFT_RIGHT);
		picker();
		pick(hero, 2, weapon);
		Play.press(Play.FIRE);
		assertTrue(hero.getEquipment()[0] == weapon && hero.getAttack() > attack);
		assertTrue(findSlot(old) != null && findSlot(weapon) == null);
		// Armour row: the preview of its four stats against the piece on.
		Play.press(Play.DOWN);
		picker();
		pick(hero, 3, a1);
		assertEquals(4 * 144, pixels(up, 4 * 144));
		Play.press(Play.FIRE);
		assertTrue(hero.getEquipment()[1] == a1 && hero.getDefense() > defense);
		picker();
		pick(hero, 3, a2);
		assertEquals(4 * 144, pixels(same, 4 * 144));
		Play.press(Play.SOFT_RIGHT);
		picker();
		pick(hero, 3, oldArmour);
		assertEquals(4 * 144, pixels(down, 4 * 144));
		Play.press(Play.SOFT_RIGHT);
		// Unequip it; info on the weapon.
		Screens.pressFor(Play.FIRE, TextPanel.class);
		Play.press(Play.DOWN);
		Screens.pressFor(Play.FIRE, TabPanel.class);
		assertTrue(hero.getEquipment()[1] == null && findSlot(a1) != null);
		Play.press(Play.UP);
		Screens.pressFor(Play.FIRE, TextPanel.class);
		Play.press(Play.DOWN, 2);
		TextScreen2 info = (TextScreen2) Screens.get(Screens.pressFor(Play.FIRE, Dialog.class), "content");
		assertEquals(weapon.getText(), info.title);
		Screens.pressFor(Play.SOFT_RIGHT, TabPanel.class);
		// A full bag: unequip, and equip the old one, give its message and change nothing.
		while (w.addItem(200, 1) == 0) {
		}
		Screens.pressFor(Play.FIRE, TextPanel.class);
		Play.press(Play.DOWN);
		assertEquals(GameWorld.getStatusName(-3), message(Play.FIRE));
		Screens.pressFor(Play.FIRE, TabPanel.class);
		picker();
		pick(hero, 2, old);
		assertEquals(GameWorld.getStatusName(-3), message(Play.FIRE));
		Screens.pressFor(Play.FIRE, TabPanel.class);
		assertTrue(hero.getEquipment()[0] == weapon && findSlot(old) != null);
	}

	static Element give(int key) {
		Element item = ResourceManager.getResolvedRecord(key);
		GameWorld.instance.addItemStack(item, 1);
		return item;
	}

	static Slot findSlot(Element item) {
		for (int i = 0; i < 100; i++) {
			Slot s = GameWorld.instance.inventory[i];
			if (s != null && s.item == item) {
				return s;
			}
		}
		return null;
	}
}
