/*
 * Checks the game's item rules on a fresh party: the return codes of adding and removing bag
 * stacks, equipping gear on a hero, placing effects into gear sockets, and a save that round-trips
 * every item type. Each test builds its own GameWorld through world(), but the title is reached
 * only once, because the static started flag persists between tests. The codes seen here are 0 for
 * success, -1 for a null or missing item, -2 for exceeding a stack, -3 for a full bag, -4 for a
 * negative count, -5 for level, -6 for a wrong item, -7 for a bad socket, -8 for placement and -9
 * for a repeated effect code.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

import game.MidletRunner;
import game.Play;

/** The bag's stack codes, equip codes, socket placement, and the save of every item type. */
@RunWith(MidletRunner.class)
public class ItemRulesTest {

	/**
	 * Set after the first Play.toTitle so later tests skip the title step.
	 */
	static boolean started;

	/** A new party as the title's New game makes it (not shown). */
	static GameWorld world() throws Exception {
		if (!started) {
			Play.toTitle();
			started = true;
		}
		GameWorld w = new GameWorld(1, 26, 24);
		w.initUnits();
		return w;
	}

	static Element record(int key) {
		return ResourceManager.getResolvedRecord(key);
	}

	/**
	 * Adds single gear pieces until the add stops returning 0, leaving no empty bag slot.
	 */
	static void fill(GameWorld w) {
		while (w.addItemStack(record(200), 1) == 0) {
		}
	}

	@Test
	public void stacksAddAndRemoveByTheirCodes() throws Exception {
		GameWorld w = world();
		Element potion = record(3);
		assertEquals(-1, w.addItemStack(null, 1));
		assertEquals(-4, w.addItemStack(potion, -1));
		// A stack holds at most 99, so 100 is refused, and so is 10 on top of 90, while 9 brings
		// it to exactly 99.
		assertEquals(-2, w.addItemStack(potion, 100));
		assertEquals(0, w.addItemStack(potion, 90));
		assertEquals(-2, w.addItemStack(potion, 10));
		assertEquals(0, w.addItemStack(potion, 9));
		// New stacks fill the bag from its last slot, index 99, downward.
		assertEquals(99, w.inventory[99].count);
		// One slot is used, so 99 of the 100 slots are empty.
		assertEquals(99, w.countEmptySlots());
		assertEquals(-1, w.removeItemStack(record(4), 1));
		assertEquals(-4, w.removeItemStack(potion, -1));
		assertEquals(-2, w.removeItemStack(potion, 100));
		assertEquals(0, w.removeItemStack(potion, 98));
		assertEquals(1, w.inventory[99].count);
		assertEquals(0, w.removeItemStack(potion, 1));
		// Removing the last unit empties the slot instead of leaving a zero count.
		assertNull(w.inventory[99]);
		// Each gear piece is a stack of its own; a full bag takes no new stack.
		fill(w);
		assertEquals(-3, w.addItemStack(potion, 1));
	}

	@Test
	public void equipTakesGearOfTheHerosLevelIntoItsSlot() throws Exception {
		GameWorld w = world();
		Character hero = w.units[0]; // level 5
		assertEquals(-6, hero.equip(null));
		assertEquals(-6, hero.equip(new Slot(record(3), 1)));
		w.addItemStack(record(212), 1); // level 10
		// The level-10 piece is in slot 99, and the level-5 hero is refused with -5.
		assertEquals(-5, hero.equip(w.inventory[99]));
		ItemContainer old = hero.getEquipment()[4];
		Element boots = record(231); // slot 4, level 5
		w.addItemStack(boots, 1);
		int defense = hero.getDefense();
		assertEquals(0, hero.equip(w.inventory[98]));
		assertSame(boots, hero.getEquipment()[4]);
		assertTrue(hero.getDefense() > defense);
		assertNull(w.inventory[98]);
		// The piece replaced goes to the next free bag slot, 97, after 99 and 98.
		assertSame(old, w.inventory[97].item);
	}

	@Test
	public void socketsFollowThePlacementRule() throws Exception {
		GameWorld w = world();
		MapObject weapon = (MapObject) record(100);
		ItemContainer armour = (ItemContainer) record(200);
		ItemEffect weaponOnly = (ItemEffect) record(308), notWeapon = (ItemEffect) record(338);
		ItemEffect anywhere = (ItemEffect) record(353);
		assertEquals(-6, weapon.equip(null, 0));
		assertEquals(-7, weapon.equip(anywhere, 0)); // no socket yet
		weapon.addSlot();
		weapon.addSlot();
		armour.addSlot();
		// Two sockets exist, indexes 0 and 1, so index 2 is out of range.
		assertEquals(-7, weapon.equip(anywhere, 2));
		assertEquals(-8, weapon.equip(notWeapon, 0));
		assertEquals(-8, armour.equip(weaponOnly, 0));
		w.addItemStack(weaponOnly, 1);
		assertEquals(0, weapon.equip(weaponOnly, 0));
		// Equipping took the gem out of the bag's only stack, so all 100 slots are free again.
		assertEquals(100, w.countEmptySlots());
		assertEquals(1, weapon.sumBonusOfType(1));
		assertEquals(-9, weapon.equip((ItemEffect) record(308), 1)); // the same effect code
		assertEquals(0, armour.equip(notWeapon, 0));
		assertEquals(0, armour.equip(anywhere, 0)); // the one it replaces goes to the bag
		assertSame(notWeapon, w.inventory[99].item);
		w.addItemStack(notWeapon, 1);
		// Taking out: a bad socket, a full bag, then into the bag.
		assertEquals(-7, weapon.unequip(2));
		fill(w);
		// Unequipping needs a bag slot, and fill left none.
		assertEquals(-3, weapon.unequip(0));
		// With a full bag the one replaced has no room: nothing changes.
		assertEquals(-3, armour.equip(notWeapon, 0));
		// The bag's stack of two is unchanged, which shows that the refused swap moved nothing.
		assertTrue(armour.slots[0] == anywhere && w.inventory[99].count == 2);
		// Frees exactly one slot, index 0, so the unequipped gem lands there.
		w.removeSlot(w.inventory[0]);
		assertEquals(0, weapon.unequip(0));
		assertTrue(weapon.slots[0] == null && w.inventory[0].item == weaponOnly);
	}

	/**
	 * Flattens each slot's count, type, text, label and price into one string, with "-" for empty,
	 * so that two arrays compare with a single assertEquals.
	 */
	static String describe(Slot[] slots) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < slots.length; i++) {
			Element e = slots[i] == null ? null : slots[i].item;
			b.append(e == null ? "-" : slots[i].count + " " + e.type + e.getText() + e.getLabel() + e.price + "|");
		}
		return b.toString();
	}

	@Test
	public void saveRoundTripKeepsEveryItemType() throws Exception {
		GameWorld w = world();
		Character hero = w.units[0]; // wears types 2..6, knows skills (type 7)
		ItemContainer weapon = hero.getEquipment()[0], armour = hero.getEquipment()[3];
		weapon.addSlot();
		weapon.equip((ItemEffect) record(313), 0);
		armour.addSlot();
		armour.addSlot();
		hero.recalcStats();
		int defense = hero.getDefense();
		ItemEffect gem = (ItemEffect) record(343); // defence + its level
		armour.equip(gem, 1);
		hero.recalcStats();
		assertEquals(defense + gem.level, hero.getDefense());
		((Skill) hero.getItems().elementAt(1)).level = 3;
		w.addItemStack(record(3), 7);
		w.addItemStack(record(720), 1);
		w.addItemStack(record(398), 1);
		w.addItemStack(record(104), 1);
		// Adds records 202, 212, 222 and 232.
		for (int key = 202; key < 240; key += 10) {
			w.addItemStack(record(key), 1);
		}
		GameData s = new GameData();
		s.blobs = new byte[0][];
		s.rawData = new byte[256];
		s.slots = w.inventory;
		s.units = w.units;
		byte[] bytes = s.toBytes();
		GameData r = GameData.read(new DataInputStream(new ByteArrayInputStream(bytes)));
		// Writing, reading and writing again gives identical bytes, so the read lost nothing that
		// toBytes stores.
		assertTrue(Arrays.equals(bytes, r.toBytes()));
		assertEquals(describe(s.slots), describe(r.slots));
		assertEquals(describe(toSlots(hero)), describe(toSlots(r.units[0])));
		assertEquals(3, ((Skill) r.units[0].getItems().elementAt(1)).level);
		assertEquals(hero.getAttack(), r.units[0].getAttack());
		assertEquals(hero.getDefense(), r.units[0].getDefense());
	}

	/**
	 * Wraps the five equipment pieces as count-1 slots so describe can compare a hero's gear.
	 */
	static Slot[] toSlots(Character c) {
		Slot[] slots = new Slot[5];
		for (int i = 0; i < 5; i++) {
			slots[i] = new Slot(c.getEquipment()[i], 1);
		}
		return slots;
	}
}
