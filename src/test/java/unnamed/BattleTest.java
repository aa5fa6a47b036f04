package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

import game.MidletRunner;
import game.Play;
import game.Screens;

/**
 * The battle jobs, run in one game in method order: New game, then walking into the level's enemy
 * groups (12: two monster 1, escape allowed; 13: monster 2 and 1, no escape; 14: elite monster 3).
 * Draw.random is forced to a fixed value: 50 lands every hit (90 %), rolls no critical, combo or
 * counter (5..10 %), lets enemies cast (60 %) and a flee (50) succeed, and no drop (50 %); 45 lets
 * a drop succeed and picks the first of its group.
 */
@RunWith(MidletRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {

	static BattleScreen battle;
	/** What the battle showed meanwhile: "pop <value>" pop-ups, "flash", "in <method>". */
	static Vector seen = new Vector();

	static {
		Thread watch = new Thread() {
			public void run() {
				while (true) {
					try {
						BattleScreen b = battle;
						if (b != null) {
							Vector p = (Vector) Screens.get(b, "popups");
							for (int i = 0; i < p.size(); i++) {
								Object text = Screens.get(p.elementAt(i), "text");
								note("pop " + (text != null ? text : Screens.get(p.elementAt(i), "amount")));
							}
							if (!((Vector) Screens.get(b, "flashes")).isEmpty()) {
								note("flash");
							}
							note("in " + waiting());
						}
						Thread.sleep(5);
					} catch (Exception e) {
					}
				}
			}
		};
		watch.setDaemon(true);
		watch.start();
	}

	static void note(String s) {
		if (!seen.contains(s)) {
			seen.addElement(s);
		}
	}

	static Object call(String name, Object[] args, Class[] types) throws Exception {
		Method m = BattleScreen.class.getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(null, args);
	}

	/** Every Draw.randomInt(n) answers v % n from now on. */
	static void force(final int v) throws Exception {
		Field f = Draw.class.getDeclaredField("random");
		f.setAccessible(true);
		f.set(null, new Random() {
			public int nextInt() {
				return v;
			}
		});
	}

	/** The method whose own frame loop the game thread sleeps in. */
	static String waiting() {
		StackTraceElement[] s = Play.gameStack();
		for (int i = 0; i + 1 < s.length; i++) {
			if (s[i].getClassName().equals("unnamed.Draw") && s[i].getMethodName().equals("sleep")) {
				return s[i + 1].getMethodName();
			}
		}
		return null;
	}

	static void waitIn(String method) throws Exception {
		for (int i = 0; i < 600; i++, Thread.sleep(50)) {
			if (method.equals(waiting())) {
				Thread.sleep(100);
				if (method.equals(waiting())) {
					return;
				}
			}
		}
		throw new AssertionError("not in " + method + " but " + waiting() + " " + Component.getCurrent());
	}

	/** Presses the key (again if a closing box dropped it) until the game runs the method's loop. */
	static void pressInto(int key, String method) throws Exception {
		for (int i = 0; i < 5 && !method.equals(waiting()); i++) {
			Play.press(key);
			for (int t = 0; t < 20 && !method.equals(waiting()); t++) {
				Thread.sleep(50);
			}
		}
		waitIn(method);
	}

	/** Waits for a hero's command menu and returns that hero. */
	static Character turn() throws Exception {
		waitIn("playTurn");
		return ((Character[]) Screens.get(battle, "turnOrder"))[((Integer) Screens.get(battle, "activeIndex")).intValue()];
	}

	/** Picks menu entry n (0 attack, 1 item, 2 shop, 3 flee, 4 pass, 5 skill) of the next hero. */
	static Character command(int n) throws Exception {
		Character hero = turn();
		Play.press(Play.SOFT_RIGHT);
		Play.press(Play.DOWN, n);
		Play.press(Play.FIRE);
		return hero;
	}

	/** Waits for the next message box, returns its text and closes it. */
	static String message() throws Exception {
		return Screens.close(MessageBox.class, "message");
	}

	/** Closes what the battle still shows, up to the world. */
	static void toWorld() throws Exception {
		for (int i = 0; i < 400 && !(Component.getCurrent() instanceof GameWorld); i++) {
			if (Component.getCurrent() instanceof MessageBox) {
				message();
			}
			Thread.sleep(50);
		}
		waitIn("show");
	}

	/** From the world, walks one step into the enemy group of the given actor (re-armed if beaten). */
	static void fight(int actor) throws Exception {
		if (GameWorld.instance == null) {
			Screens.newGame();
		}
		toWorld();
		Enemy[] actors = GameWorld.instance.map.enemies;
		for (int i = 0; i < actors.length; i++) {
			if (actors[i].id == actor) {
				actors[i].visible = true;
				actors[i].friendly = false;
				GameWorld.instance.activeUnits[0].x = actors[i].x;
				GameWorld.instance.activeUnits[0].y = actors[i].y - 32;
				GameWorld.instance.activeUnits[0].setDirection(2);
			}
		}
		Play.press(Play.DOWN);
		battle = (BattleScreen) Play.waitFor(BattleScreen.class, 5000);
		seen.removeAllElements();
	}

	static UnitData enemy(int i) throws Exception {
		return ((UnitData[]) Screens.get(battle, "enemies"))[i];
	}

	static Character hero(int i) {
		return GameWorld.instance.activeUnits[i];
	}

	@Test
	public void a1_attackPicksTargetHitsAndKills() throws Exception {
		fight(12);
		force(50);
		command(0);
		waitIn("selectTargets");
		Play.press(Play.DOWN);
		Play.press(Play.SOFT_RIGHT);
		turn();
		assertEquals(600, enemy(1).getHp());
		enemy(1).setHp(100);
		command(0);
		waitIn("selectTargets");
		Play.press(Play.UP);
		Play.press(Play.FIRE);
		turn();
		// attack 220 - defence 60, less 2 % (Draw.randomOffset(10) = 50 % 21 - 10)
		assertTrue(seen.toString(), seen.contains("pop 157") && seen.contains("flash"));
		assertTrue(enemy(1).isDead());
		assertEquals(3, enemy(1).sequenceId);
		assertEquals(600, enemy(0).getHp());
		// The slowest, last slot is dead now: the round still ends with a new order.
		Object order = Screens.get(battle, "turnOrder");
		command(4);
		command(4);
		turn();
		assertTrue(order != Screens.get(battle, "turnOrder"));
	}

	@Test
	public void a2_skillCostsKindsAndTargets() throws Exception {
		Character hero = turn();
		command(5);
		Widget list = (Widget) Screens.get(Play.waitFor(Dialog.class, 3000), "content");
		assertEquals(new Vector(java.util.Arrays.asList(new String[] { "10", "10", "10", "10", "10", "10" })),
				Screens.get(Screens.get(list, "menu"), "secondaryItems"));
		int mp = hero.getMp();
		hero.addMp(5 - mp);
		Play.press(Play.FIRE);
		assertEquals(Strings.get(158), message());
		hero.addMp(mp - 5);
		pressInto(Play.FIRE, "selectTargets");
		Play.press(Play.FIRE);
		assertSame(hero(0), turn());
		assertTrue(enemy(0).getHp() < 600);
		assertEquals(mp - 10, hero.getMp());
		// hero 0: status skill 504 (poison) on the enemy
		command(5);
		Play.waitFor(Dialog.class, 3000);
		Play.press(Play.DOWN, 2);
		Play.press(Play.FIRE);
		waitIn("selectTargets");
		Play.press(Play.FIRE);
		assertSame(hero(1), turn());
		assertEquals(1, enemy(0).statusType);
		// hero 1: heal-all 503 (cure all, tier 32) may also pick the dead, so it revives hero 0
		hero(0).setHp(0);
		command(5);
		Play.waitFor(Dialog.class, 3000);
		Play.press(Play.DOWN);
		Play.press(Play.FIRE);
		waitIn("selectTargets");
		Play.press(Play.FIRE);
		// hero 0: buff skill 506 (kind 2: attack buff 0 for level + 2 turns) on itself
		assertSame(hero(0), command(5));
		assertEquals(530 * 30 / 100, hero(0).getHp());
		Play.waitFor(Dialog.class, 3000);
		Play.press(Play.DOWN, 3);
		Play.press(Play.FIRE);
		waitIn("selectTargets");
		Play.press(Play.FIRE);
		turn();
		// level + 2 turns, less the one ticked at the end of the caster's turn
		assertEquals(1, hero(0).buffTurns[0]);
	}

	@Test
	public void a3_itemListsConsumablesAndHeals() throws Exception {
		GameWorld.instance.addItemStack(ResourceManager.getResolvedRecord(3), 2);
		// hero 1 uses it on the first hero (the enemy then strikes hero 1)
		Character hero = hero(0);
		hero.setHp(100);
		command(1);
		Vector items = (Vector) Screens.get(Screens.get(Play.waitFor(Dialog.class, 3000), "content"), "entries");
		assertEquals(1, items.size());
		assertEquals(3, ((Slot) items.elementAt(0)).item.getKey());
		Play.press(Play.FIRE);
		waitIn("selectTargets");
		Play.press(Play.FIRE);
		assertSame(hero, turn());
		assertEquals(150, hero.getHp());
		assertEquals(1, ((Slot) items.elementAt(0)).count);
	}

	@Test
	public void a4_shopBuysWithoutUsingTheTurn() throws Exception {
		GameWorld.instance.gold = 1000;
		Character hero = command(2);
		Play.waitFor(Dialog.class, 3000);
		Play.press(Play.DOWN);
		Play.press(Play.FIRE);
		Play.press(Play.RIGHT, 2);
		Play.press(Play.FIRE);
		assertEquals(Strings.get(182), message());
		pressInto(Play.SOFT_RIGHT, "playTurn");
		assertSame(hero, turn());
		// two of item 3 at 25 each
		assertEquals(950, GameWorld.instance.gold);
		assertEquals(3, ((Slot) GameWorld.instance.getSlotsOfType(1).elementAt(0)).count);
	}

	@Test
	public void a5_passEndsTurnAndFleeWorksWhereAllowed() throws Exception {
		Character hero = command(4);
		assertTrue(hero != turn());
		force(51);
		command(3);
		assertEquals(Strings.get(154), message());
		force(50);
		command(3);
		assertEquals(Strings.get(153), message());
		toWorld();
		assertEquals(3, battle.phase);
	}

	@Test
	public void b1_fleeRefusedWhereNotAllowed() throws Exception {
		fight(13);
		Character hero = command(3);
		assertEquals(Strings.get(152), message());
		assertSame(hero, turn());
	}

	@Test
	public void b2_enemiesCastUntilUsesRunOutAndStatusTicks() throws Exception {
		enemy(0).setStatus(1, 2);
		for (int round = 0; round < 3; round++) {
			assertEquals(round < 2 ? "[" + (2 - round) + "]" : "[]", enemy(0).skillCounts.toString());
			int hp = hero(0).getHp() + hero(1).getHp();
			command(4);
			command(4);
			turn();
			// two casts of skill 510 a round, then plain attacks (230 and 200 on defence 140, less 2 %)
			assertTrue(round < 2 ? hp > hero(0).getHp() + hero(1).getHp() : hp == hero(0).getHp() + hero(1).getHp() + 89 + 59);
			// poison takes a tenth of 900 at the start of each of its two turns
			assertEquals(round < 2 ? 900 - 90 * (round + 1) : 720, enemy(0).getHp());
		}
		assertEquals(0, enemy(0).statusType);
	}

	/** Leaves both enemies 1 HP, and each hero attacks one of them. */
	static void winWithOneHitEach() throws Exception {
		enemy(0).setHp(1);
		enemy(1).setHp(1);
		command(0);
		Play.press(Play.FIRE);
		command(0);
		Play.press(Play.FIRE);
	}

	@Test
	public void b3_victoryPaysExpPointsGoldAndDrops() throws Exception {
		int gold = GameWorld.instance.gold;
		force(45);
		winWithOneHitEach();
		// enemies level 4 and 3 (average 3), heroes 5: exp (3-5)*350/5+350 halved, points
		// (3-5)*7/5+7, gold (3-5)*70/5+70 halved; a drop each: the first of groups 2 and 1
		assertEquals(Strings.get(159) + 105, message());
		assertEquals(Strings.get(163) + 5, message());
		assertEquals(Strings.get(164) + 21, message());
		assertEquals(Strings.get(165) + "item 4", message());
		assertEquals(Strings.get(165) + "item 3", message());
		toWorld();
		assertEquals(1, battle.phase);
		assertEquals(gold + 21, GameWorld.instance.gold);
		assertEquals(105, hero(0).exp);
		assertEquals(5, hero(0).getExpPointsValue());
		force(50);
	}

	@Test
	public void c1_levelUpLearnsTheSkillOfTheNewLevel() throws Exception {
		fight(12);
		hero(0).exp = hero(0).expNeeded - 1;
		int need = hero(0).expNeeded;
		winWithOneHitEach();
		// enemies 3, heroes 5: (3-5)*300/5+300 halved
		assertEquals(Strings.get(159) + 90, message());
		assertEquals("hero 0" + Strings.get(160) + 6 + Strings.get(162), message());
		assertEquals("hero 0" + Strings.get(161) + "skill 505", message());
		assertEquals(6, hero(0).getLevel());
		assertEquals(need - 1 + 90 - need, hero(0).exp);
		assertEquals(505, ((Skill) hero(0).getItems().lastElement()).definition.getKey());
		toWorld();
	}

	@Test
	public void d1_defeatByAnEliteShowsTheHint() throws Exception {
		fight(14);
		UnitData boss = enemy(0);
		hero(0).setHp(1);
		hero(1).setHp(1);
		// monster 3 drains 20 % of the damage it takes, which kills hero 0; its skill kills hero 1
		command(0);
		Play.press(Play.FIRE);
		command(4);
		assertEquals(Strings.get(213), message());
		assertTrue(seen.contains("pop " + (2000 - boss.getHp()) / 5));
		toWorld();
		assertEquals(2, battle.phase);
		assertFalse(GameWorld.instance.halted);
	}

	@Test
	public void e1_damageAndHitRolls() throws Exception {
		UnitData[] m = ResourceManager.loadMonsters(new int[] { 1, 2 });
		force(10);
		// monster 1 (attack 200) on monster 2 (defence 60), no random offset
		assertEquals(140, m[0].calcPhysicalDamage(m[1]));
		m[0].buffTurns[0] = 1;
		assertEquals(175, m[0].calcPhysicalDamage(m[1]));
		m[0].buffTurns[0] = 0;
		m[1].statusType = 4;
		assertEquals(280, m[0].calcPhysicalDamage(m[1]));
		force(20);
		assertEquals(308, m[0].calcPhysicalDamage(m[1]));
		m[1].kind = 1;
		assertEquals(0, m[0].calcPhysicalDamage(m[1]));
		m[1].kind = 0;
		m[1].defense = 500;
		assertEquals(1, m[0].calcPhysicalDamage(m[1]));
		// an enemy hits 90 in 100, 65 against buff 3, 30 while in status 2
		force(89);
		assertTrue(m[0].rollEvade(m[1]));
		force(90);
		assertFalse(m[0].rollEvade(m[1]));
		m[1].buffTurns[3] = 1;
		force(64);
		assertTrue(m[0].rollEvade(m[1]));
		force(65);
		assertFalse(m[0].rollEvade(m[1]));
		m[0].setStatus(2, 1);
		force(29);
		assertTrue(m[0].rollEvade(m[1]));
		force(30);
		assertFalse(m[0].rollEvade(m[1]));
		force(50);
	}

	@Test
	public void e2_turnOrderBySpeed() throws Exception {
		UnitData[] m = ResourceManager.loadMonsters(new int[] { 1, 2, 3, 1 });
		m[0].speed = 30;
		m[1].speed = 50;
		m[2].speed = 70;
		m[3].speed = 50;
		Character[] order = new Character[4];
		Class[] types = { Character[].class, int.class, Character.class };
		for (int i = 0; i < 4; i++) {
			call("insertSorted", new Object[] { order, new Integer(i), m[i] }, types);
		}
		// fastest first; of equal speeds the one placed first stays first
		assertEquals(java.util.Arrays.asList(new Object[] { m[2], m[1], m[3], m[0] }), java.util.Arrays.asList(order));
		m[0].speed = 48;
		m[0].buffTurns[2] = 1;
		order = new Character[4];
		for (int i = 0; i < 4; i++) {
			call("insertSorted", new Object[] { order, new Integer(i), m[i] }, types);
		}
		assertSame(m[0], order[1]);
	}

	@Test
	public void e3_dropTableLookup() throws Exception {
		short[][] table = (short[][]) call("loadDropTable", new Object[0], new Class[0]);
		Class[] types = { int.class, short[][].class };
		Vector drops = (Vector) call("findDrops", new Object[] { new Integer(2), table }, types);
		int[] keys = { 4, 7, 313, 103, 210 };
		assertEquals(keys.length, drops.size());
		for (int i = 0; i < keys.length; i++) {
			assertEquals("item " + keys[i], ((Element) drops.elementAt(i)).getText());
		}
		assertNull(call("findDrops", new Object[] { new Integer(9), table }, types));
	}

	@Test
	public void f1_defeatByANormalEnemyEndsTheWorld() throws Exception {
		fight(13);
		hero(0).setHp(1);
		hero(1).setHp(1);
		command(4);
		command(4);
		Play.waitFor(TitleScreen.class, 20000);
		assertEquals(2, battle.phase);
	}
}
