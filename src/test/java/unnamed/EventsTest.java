/*
 * Drives level 1's event scripts through real key presses on one running game, which is shared
 * through GameWorld.instance, so the methods depend on running in name order. Flags, gold, items
 * and party size carry over from one method to the next: the first talk sets flag 5, which a2
 * reads, and c adds a third hero, whom r1 removes again. walk moves the leader to a tile and turns
 * it to face an actor, talk presses FIRE and collects the dialogue boxes, and message and close
 * step through whatever screens follow. The r methods build script records by hand to test
 * EventData stepping, the byte format and the save round trip.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

import game.MidletRunner;
import game.Play;
import game.Screens;

/**
 * Event scripts of level 1 run from a new game, one job a method, in name order on one running
 * game; then the rules they rest on.
 */
@RunWith(MidletRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EventsTest {

	/**
	 * The array is indexed by the direction codes that walk takes, so KEYS[dir] turns the leader
	 * toward dir.
	 */
	private static final int[] KEYS = { Play.RIGHT, Play.LEFT, Play.DOWN, Play.UP };

	@Test
	public void a1_talkWithSeveralLinesThenReplay() throws Exception {
		walk(24, 23, 3);
		// Name and portrait ("+") come from the speaker, actor 1.
		assertEquals("npc 1:talk 1+ npc 1:talk 11+ ", talk());
		Play.press(-6);
		Play.press(Play.LEFT); // the system tab
		Play.press(Play.FIRE);
		Play.press(Play.FIRE); // replay dialogue
		assertEquals("npc 1:talk 1+ npc 1:talk 11+ ", lines());
		close();
	}

	@Test
	public void a2_flagMakesSecondTalkDiffer() throws Exception {
		// Flag 5 was set by the talk in a1, so this method only passes after a1 has run.
		assertEquals(1, game().getFlag(5));
		assertEquals("npc 1:talk 2+ ", talk());
		// The replay log starts anew with each script that shows dialogue.
		assertEquals(1, game().triggers.length);
	}

	@Test
	public void b_giftsItemsAndGoldOnce() throws Exception {
		GameWorld w = game();
		walk(22, 23, 3);
		int gold = w.gold;
		assertEquals("npc 9:talk 8 ", talk());
		assertEquals(gold + 1000, w.gold);
		// The gift adds 5 of item 3, 3 of item 700 and 2 of item 20, which starts the running
		// counts used by the later shop and workshop methods.
		assertEquals(5, count(3));
		assertEquals(3, count(700));
		assertEquals(2, count(20));
		assertEquals(1, w.getFlag(7));
		// A second talk shows no box and pays nothing, so the gift script runs only once.
		assertEquals("", talk());
		assertEquals(gold + 1000, w.gold);
	}

	@Test
	public void c_heroJoins() throws Exception {
		walk(23, 24, 1);
		assertEquals("hero 2:talk 7+ ", talk());
		// The party grows from two heroes to three.
		assertEquals(3, game().activeUnits.length);
		assertEquals(1, game().getFlag(6));
		// The new member stands on the leader's tile, as followers do after a level load.
		Character leader = game().activeUnits[0], hero = game().findUnit(2);
		assertEquals(leader.getTileX() + "," + leader.getTileY(), hero.getTileX() + "," + hero.getTileY());
	}

	@Test
	public void d_shopBuy() throws Exception {
		GameWorld w = game();
		walk(26, 23, 3);
		assertEquals("npc 2:talk 3+ ", talk());
		assertTrue(content() instanceof InventoryScreen);
		int gold = w.gold, price = ResourceManager.loadRecord(3).price;
		Play.press(Play.DOWN); // item 3
		Play.press(Play.FIRE);
		// RIGHT twice sets the quantity to 2, so item 3 goes from 5 to 7 and the gold drops by 2 ×
		// price.
		Play.press(Play.RIGHT, 2);
		Play.press(Play.FIRE);
		assertEquals(Strings.get(182), message());
		assertEquals(gold - 2 * price, w.gold);
		assertEquals(7, count(3));
		Play.waitFor(Dialog.class, 3000);
		// Gold one short of the price makes the next buy fail with text 181, which is followed by
		// the offer box.
		w.gold = price - 1;
		Play.press(Play.FIRE);
		Play.press(Play.RIGHT);
		Play.press(Play.FIRE);
		assertEquals(Strings.get(181), message());
		assertEquals(LevelMenu.levelNames[2], message()); // the gold pack offer
		Play.press(Play.FIRE);
		Play.waitFor(TextPanel.class, 2000);
		Play.press(Play.FIRE); // yes: the purchase stays unpaid
		assertEquals(price - 1, w.gold);
		assertEquals(7, count(3));
		close();
	}

	@Test
	public void e_shopSell() throws Exception {
		GameWorld w = game();
		walk(28, 23, 3);
		assertEquals("npc 3:talk 4+ ", talk());
		// The row of item 3 is searched for because its position depends on the current inventory.
		Vector rows = (Vector) Screens.get(content(), "items");
		int gold = w.gold, row = 0;
		while (((Slot) rows.elementAt(row)).item.getKey() != 3) {
			row++;
		}
		Play.press(Play.DOWN, row);
		Play.press(Play.FIRE);
		Play.press(Play.RIGHT, 3);
		Play.press(Play.FIRE);
		assertEquals(Strings.get(207), message());
		// Selling pays half the price, divided after multiplying: with a price of 25, 3 × 25 / 2
		// gives 37. Item 3 goes from 7 to 4.
		assertEquals(gold + 3 * ResourceManager.loadRecord(3).price / 2, w.gold);
		assertEquals(4, count(3));
		Play.waitFor(Dialog.class, 3000);
		close();
	}

	@Test
	public void f_socketWorkshopBagGear() throws Exception {
		walk(24, 25, 2);
		assertEquals("npc 4:talk 5+ ", talk());
		Vector gear = (Vector) Screens.get(content(), "slots");
		ItemContainer item = (ItemContainer) ((Slot) gear.elementAt(0)).item;
		Play.press(Play.DOWN);
		sockets(item);
		// g passes 0 in place of DOWN.
		noSocketMaterial(item, Play.DOWN);
	}

	@Test
	public void g_socketWorkshopEquippedGear() throws Exception {
		walk(26, 25, 2);
		assertEquals("npc 5:talk 6+ ", talk());
		Character hero = game().activeUnits[0];
		ItemContainer weapon = hero.getEquipmentAt((byte) 0);
		int attack = hero.getAttack();
		sockets(weapon);
		// The gem was taken out again, so only the added socket is left to change the attack.
		assertTrue(hero.getAttack() != attack);
		noSocketMaterial(weapon, 0);
	}

	@Test
	public void h_typewriterTextAndCard() throws Exception {
		walk(28, 25, 2);
		Play.press(Play.FIRE);
		Component text = Play.waitFor(TextScreen.class, 3000);
		// Waits at most 100 × 50 ms, 5 s, for lineIndex to reach the number of lines.
		for (int i = 0; i < 100 && ((Integer) Screens.get(text, "lineIndex")).intValue() < ((String[]) Screens.get(text, "lines")).length; i++) {
			Thread.sleep(50); // the text is written out
		}
		Play.press(Play.FIRE);
		assertSame(game(), Play.waitFor(GameWorld.class, 3000));
		walk(30, 25, 2);
		Play.press(Play.FIRE);
		Play.waitFor(SplashScreen2.class, 3000);
		assertSame(game(), Play.waitFor(GameWorld.class, 20000)); // ends by itself
	}

	@Test
	public void i_teleportsKeepScriptProgress() throws Exception {
		GameWorld w = game();
		// The log is captured before the level changes, so that assertSame can show the same array
		// survives both teleports.
		EventData[] log = w.triggers;
		walk(31, 24, 0);
		Play.press(Play.RIGHT); // onto the pad: level 2, tile (5, 5)
		arrive(2, 5, 5);
		assertSame(log, w.triggers);
		walk(5, 7, 2);
		Play.press(Play.DOWN); // back to level 1 at marker 20
		arrive(1, 31, 24);
		walk(23, 23, 3);
		// These two walks bring the leader back in front of npc 9, where b talked to it.
		walk(22, 23, 3);
		assertEquals("", talk()); // npc 9's script stays locked
		assertTrue(w.map.findTrigger(9, w).isLocked());
	}

	@Test
	public void r1_stepsRunInOrderAndTestsSkip() throws Exception {
		GameWorld w = game();
		int gold = w.gold;
		w.setFlag(200, (byte) 0);
		w.setFlag(202, (byte) 1);
		// Flag 200 is 0, so step 3 skips the step after it and flag 201 stays 0. Step 5 adds 2 to
		// flag 202, taking it from 1 to 3. A gold change of -(gold + 1), more than is held, leaves
		// the gold as it was. Afterwards item 3 totals 42 and the party, which c had made three,
		// is back to two.
		EventData e = read(script(0, new int[][] { { 3, 200, 1, 1 }, { 4, 201, 9 }, { 5, 202, 2 },
				{ 6, -1, -gold - 1, 1 }, { 8, 5 }, { 7, 3, 1, 42 }, { 10, 2 } }, 0));
		while (!e.isDone()) {
			e.step(0);
		}
		assertEquals(0, w.getFlag(201));
		assertEquals(3, w.getFlag(202));
		assertEquals(gold, w.gold);
		assertEquals(42, count(3));
		assertEquals(2, w.activeUnits.length);
		w.setFlag(200, (byte) 1);
		assertFalse(e.isDone()); // rewound: runs again
		while (!e.isDone()) {
			e.step(0);
		}
		// On the second run flag 200 is 1, so 201 is set to 9, and 202 goes from 3 to 5.
		assertEquals(9, w.getFlag(201));
		assertEquals(5, w.getFlag(202));
		// The record's once byte is 1, so the script locks itself after its only step.
		EventData once = read(script(1, new int[][] { { 5, 203, 1 } }, 0));
		once.step(0);
		assertTrue(once.isLocked());
		assertTrue(once.isDone());
		assertTrue(once.isDone()); // a locked script is not rewound
		assertEquals(1, w.getFlag(203));
	}

	@Test
	public void r2_readConsumesWhatToBytesWrote() throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		// The extra count of 1 makes the header promise two steps, so EventData.read also takes
		// the dialogue step written after it.
		o.write(script(1, new int[][] { { 13, 3, 4, 5 } }, 1));
		o.writeByte(1); // a dialogue line: actor 7, own name and portrait, flags 4
		o.writeShort(7);
		o.writeByte(3);
		o.writeUTF("n");
		o.writeShort(2);
		o.writeUTF("t");
		o.writeByte(4);
		byte[] bytes = b.toByteArray();
		// The two trailing bytes must be left unread, which shows that read stops exactly at the
		// end of the record.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(concat(bytes, new byte[] { 9, 9 })));
		assertArrayEquals(bytes, EventData.read(in, null).toBytes());
		assertEquals(2, in.available());
	}

	@Test
	public void r3_replayLogIsSaved() throws Exception {
		GameWorld w = game();
		ResourceManager.saveGame(w);
		GameData d = ResourceManager.loadGame();
		assertEquals(w.triggers.length, d.events.length);
		for (int i = 0; i < d.events.length; i++) {
			assertEquals(w.triggers[i].text, d.events[i].text);
			assertEquals(w.triggers[i].characterId, d.events[i].characterId);
		}
		// The stored save record must equal the loaded game data written out again.
		assertArrayEquals(Draw.readRecord("nswd"), d.toBytes());
	}

	/** Add a socket, insert the first gem, take it out again, and show the info. */
	private static void sockets(ItemContainer item) throws Exception {
		// These counts are taken before any key is pressed, so each of the steps below can be
		// checked by its difference.
		int material = count(700), sockets = item.getUseCount(), gems = gems();
		Play.press(Play.FIRE);
		Play.press(Play.FIRE);
		assertEquals(sockets + 1, item.getUseCount());
		assertEquals(material - 1, count(700));
		Play.press(Play.FIRE);
		Play.press(Play.DOWN);
		Play.press(Play.FIRE, 3); // insert, first gem, first socket
		assertNotNull(item.slots[0]);
		assertEquals(gems - 1, gems());
		Play.press(Play.FIRE);
		Play.press(Play.DOWN, 2);
		Play.press(Play.FIRE, 2); // remove, first socket
		assertNull(item.slots[0]);
		assertEquals(gems, gems());
		Play.press(Play.FIRE);
		Play.press(Play.DOWN, 3);
		Play.press(Play.FIRE); // info
		assertTrue(content() instanceof TextScreen2);
		// -7 is the key that close() also presses to leave a screen that is not a message box.
		Play.press(-7);
		close();
	}

	/** Without item 700, adding a socket offers the pack, which stays unpaid. */
	private static void noSocketMaterial(ItemContainer item, int key) throws Exception {
		GameWorld w = game();
		int material = count(700), sockets = item.getUseCount();
		// Item 700 is set to zero here and restored at the end, so the later methods find the same
		// material count.
		w.setItemCount(700, 1, 0);
		// talk() reopens the workshop, because it returns once no dialogue box is showing.
		talk();
		Play.press(key);
		Play.press(Play.FIRE);
		Play.press(Play.FIRE);
		assertEquals(Strings.get(176), message());
		assertEquals(LevelMenu.levelNames[1], message());
		Play.press(Play.FIRE);
		Play.waitFor(TextPanel.class, 2000);
		Play.press(Play.FIRE);
		assertEquals(sockets, item.getUseCount());
		close();
		w.setItemCount(700, 1, material);
	}

	/** The running game: a new game from the title on the first call. */
	private static GameWorld game() throws Exception {
		// The first call starts a new game from the title, and every later call reuses it.
		return GameWorld.instance != null ? GameWorld.instance : Screens.newGame();
	}

	/** Walks along x, then y, and faces dir (0 right, 1 left, 2 down, 3 up). */
	private static void walk(int x, int y, int dir) throws Exception {
		Character c = game().activeUnits[0];
		// Each axis gets at most 30 presses, x first and then y, so the L-shaped path between the
		// two points has to be walkable.
		for (int i = 0; i < 30 && c.getTileX() != x; i++) {
			Play.press(c.getTileX() < x ? Play.RIGHT : Play.LEFT);
		}
		for (int i = 0; i < 30 && c.getTileY() != y; i++) {
			Play.press(c.getTileY() < y ? Play.DOWN : Play.UP);
		}
		if (c.getDirection() != dir) {
			Play.press(KEYS[dir]);
		}
		// Packing both coordinates into one number gives a single readable failure: tile (24, 23)
		// becomes 2423.
		assertEquals(x * 100 + y, c.getTileX() * 100 + c.getTileY());
	}

	private static void arrive(int level, int x, int y) throws Exception {
		Screens.waitLevel(level);
		Character c = game().activeUnits[0];
		// The same packing with the level in front: level 2 at tile (5, 5) gives 20505.
		assertEquals(level * 10000 + x * 100 + y, game().map.levelId * 10000 + c.getTileX() * 100 + c.getTileY());
	}

	/** Talks to the actor faced: the dialogue lines shown, "name:text" and "+" for a portrait. */
	private static String talk() throws Exception {
		Play.press(Play.FIRE);
		return lines();
	}

	private static String lines() throws Exception {
		StringBuffer b = new StringBuffer();
		// The 300 ms pauses give each box time to appear before Component.getCurrent is read.
		Thread.sleep(300);
		for (Component c; (c = Component.getCurrent()) instanceof MessageBox2; Thread.sleep(300)) {
			b.append(Screens.get(c, "caption")).append(':').append(Screens.get(c, "text"));
			// A box with no icon has no portrait.
			b.append(Screens.get(c, "icon") == null ? " " : "+ ");
			Play.press(Play.FIRE);
		}
		return b.toString();
	}

	/**
	 * Holds the last box that message() read, so the next call waits for a different one.
	 */
	private static Component box;

	/** The text of the next message box. */
	private static String message() throws Exception {
		// Waits up to 60 × 50 ms, 3 s, for a message box other than the last one to show.
		for (int i = 0; i < 60 && (box == Component.getCurrent() || !(Component.getCurrent() instanceof MessageBox)); i++) {
			Thread.sleep(50);
		}
		box = Play.waitFor(MessageBox.class, 100);
		return (String) Screens.get(box, "message");
	}

	private static Object content() throws Exception {
		return Screens.get(Play.waitFor(Dialog.class, 2000), "content");
	}

	/** Closes boxes and screens until the world runs again. */
	private static void close() throws Exception {
		for (int i = 0; i < 10 && !(Component.getCurrent() instanceof GameWorld); i++) {
			Component c = Component.getCurrent();
			// Message boxes are closed with FIRE and other screens with -7, for at most 10
			// presses.
			Play.press(c instanceof MessageBox2 || c instanceof MessageBox ? Play.FIRE : -7);
			Thread.sleep(100);
		}
		assertSame(game(), Component.getCurrent());
	}

	private static int count(int key) {
		int n = 0;
		for (int i = 0; i < GameWorld.instance.inventory.length; i++) {
			Slot s = GameWorld.instance.inventory[i];
			// Every slot holding the key is added up, because one item can fill several stacks.
			n += s != null && s.item.getKey() == key ? s.count : 0;
		}
		return n;
	}

	private static int gems() {
		// Type 9 holds the gems that sockets() inserts and removes.
		Vector v = GameWorld.instance.getSlotsOfType(9);
		int n = 0;
		for (int i = 0; i < v.size(); i++) {
			n += ((Slot) v.elementAt(i)).count;
		}
		return n;
	}

	/** A script record (type 0) of steps {type, ints...} without strings. */
	private static byte[] script(int once, int[][] steps, int extra) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		// Record type 0 starts the record, then come the once byte and the step count, which
		// includes extra for steps the caller writes afterwards.
		o.writeByte(0);
		o.writeByte(once);
		o.writeByte(steps.length + extra);
		for (int i = 0; i < steps.length; i++) {
			o.writeByte(steps[i][0]);
			// Each step is written as a type byte, a count of ints, the ints themselves, and then
			// two UTF strings, "a" and the empty string.
			o.writeByte(steps[i].length - 1);
			for (int j = 1; j < steps[i].length; j++) {
				o.writeInt(steps[i][j]);
			}
			o.writeUTF("a");
			o.writeUTF("");
		}
		return b.toByteArray();
	}

	private static EventData read(byte[] bytes) throws Exception {
		return EventData.read(new DataInputStream(new ByteArrayInputStream(bytes)), null);
	}

	private static byte[] concat(byte[] a, byte[] b) {
		// Puts a's bytes first and then b's, used to add trailing bytes after a record.
		byte[] c = new byte[a.length + b.length];
		System.arraycopy(a, 0, c, 0, a.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}
}
