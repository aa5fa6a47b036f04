/*
 * Plays one new game as a chain of tests run in name order, each one going on from where the last
 * left the party. Every helper reads the live GameWorld.instance, and positions are checked as
 * tile coordinates, with one tile being 16 pixels. Later tests rely on the state left by earlier
 * ones: the NPC's facing, the beaten enemy, and the current level.
 */
package game;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

import unnamed.*;
import unnamed.Character;

/** The world jobs of one new game, in order (levels 1 and 2 as tools/gendata.py makes them). */
@RunWith(MidletRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest {

	/**
	 * Read at each call, so after continuing from a save the helpers follow the new world.
	 */
	static GameWorld w() {
		return GameWorld.instance;
	}

	static Character unit(int i) {
		return w().activeUnits[i];
	}

	/**
	 * The cast means the id must belong to an Enemy among the map's enemies.
	 */
	static Enemy actor(int id) {
		return (Enemy) GameWorld.findById(w().map.enemies, id);
	}

	/**
	 * Compared as one "x,y" string, so a failure shows both coordinates.
	 */
	static void assertTile(int x, int y, Sprite2 s) {
		assertEquals(x + "," + y, s.getTileX() + "," + s.getTileY());
	}

	/** Each press turns, or walks one tile: the key is let go as soon as the leader moved. */
	static void walk(int key, int presses) throws Exception {
		for (int i = 0; i < presses; i++) {
			Character c = unit(0);
			int x = c.x, y = c.y, d = c.getDirection();
			MainCanvas.instance.keyPressed(key);
			// Waits up to 2 s (400 × 5 ms) for the leader to move or turn.
			for (int t = 0; t < 400 && c.x == x && c.y == y && c.getDirection() == d; t++) {
				Thread.sleep(5);
			}
			MainCanvas.instance.keyReleased(key);
			// Waits up to 1 s until both pixel coordinates are multiples of 16, so the next press
			// starts on a tile.
			for (int t = 0; t < 200 && (c.x % 16 != 0 || c.y % 16 != 0); t++) {
				Thread.sleep(5);
			}
			Thread.sleep(100);
		}
	}

	static void fireUntilWorld() throws Exception {
		// Up to 40 FIRE presses close the chain of dialogue boxes; the same world must then be
		// current.
		for (int i = 0; i < 40 && !(Component.getCurrent() instanceof GameWorld); i++) {
			Play.press(Play.FIRE);
		}
		assertSame(w(), Component.getCurrent());
	}

	@Test
	public void a_newGameStandsOnLevel1() throws Exception {
		assertSame(Screens.newGame(), Component.getCurrent());
		assertTile(26, 24, unit(0));
		assertTile(26, 24, unit(1));
		assertNotNull("the leader has a pose to draw", unit(0).getSequence());
	}

	@Test
	public void b_facingAnNpcShowsItsNameAndFireTalksTurningItUnlessLocked() throws Exception {
		walk(Play.LEFT, 2);
		walk(Play.UP, 3);
		walk(Play.LEFT, 1);
		assertTile(25, 22, unit(0));
		assertEquals("npc 1", Screens.get(w(), "message"));
		Enemy npc = actor(1);
		// With frozen set, talking must leave the NPC's facing unchanged.
		npc.frozen = true;
		Play.press(Play.FIRE);
		Play.waitFor(MessageBox2.class, 3000);
		assertEquals("locked: keeps facing down", 2, npc.getDirection());
		fireUntilWorld();
		npc.frozen = false;
		Play.press(Play.FIRE);
		Play.waitFor(MessageBox2.class, 3000);
		assertEquals("turned right, to the player", 0, npc.getDirection());
		fireUntilWorld();
	}

	@Test
	public void c_heldArrowWalksTilesFollowerTrailsViewScrollsNpcRoams() throws Exception {
		walk(Play.DOWN, 3);
		walk(Play.RIGHT, 1);
		assertTile(25, 24, unit(0));
		int camera = ((Integer) Screens.get(w().map, "cameraX")).intValue();
		MainCanvas.instance.keyPressed(Play.RIGHT);
		// The key is held until the leader's x passes 25 × 16 + 32 = 432, two tiles past tile 25.
		// It then finishes its current tile, so 2 or 3 steps are accepted.
		for (int t = 0; t < 600 && unit(0).x < 25 * 16 + 32; t++) {
			Thread.sleep(5);
		}
		MainCanvas.instance.keyReleased(Play.RIGHT);
		Thread.sleep(300);
		int steps = unit(0).getTileX() - 25;
		assertTrue("walked " + steps, steps == 2 || steps == 3);
		assertEquals(0, unit(0).x % 16);
		assertTile(25 + steps - 1, 24, unit(1));
		// The camera must move by 16 pixels per step taken.
		assertEquals(camera + 16 * steps, ((Integer) Screens.get(w().map, "cameraX")).intValue());
		Enemy npc = actor(10);
		int x = npc.getTileX(), y = npc.getTileY();
		// Waits up to 12 s for NPC 10 to move, then checks it stayed within two tiles of 20,18.
		for (int i = 0; i < 120 && npc.getTileX() == x && npc.getTileY() == y; i++) {
			Thread.sleep(100);
		}
		assertFalse("npc 10 walked", npc.getTileX() == x && npc.getTileY() == y);
		assertTrue(Math.abs(npc.getTileX() - 20) <= 2 && Math.abs(npc.getTileY() - 18) <= 2);
	}

	@Test
	public void d_walkingIntoAnEnemyStartsABattleThenItIsHiddenAndFriendly() throws Exception {
		walk(Play.DOWN, 2);
		walk(Play.RIGHT, 32 - unit(0).getTileX());
		walk(Play.DOWN, 5);
		assertTile(31, 29, unit(0));
		walk(Play.DOWN, 1);
		Component battle = Play.waitFor(BattleScreen.class, 3000);
		UnitData[] team = (UnitData[]) Screens.get(battle, "enemies");
		assertEquals(1, team.length);
		Field hp = Character.class.getDeclaredField("hp");
		hp.setAccessible(true);
		// Sets hp, a field declared on Character, to 0 on the single enemy, so that FIRE presses
		// end the battle.
		hp.setInt(team[0], 0);
		fireUntilWorld();
		Enemy enemy = actor(14);
		assertFalse(enemy.visible);
		assertTrue(enemy.friendly);
		assertFalse(w().halted);
	}

	@Test
	public void e_stepOnAndTouchActorsRunEventsAndLevel1IsAsLeft() throws Exception {
		walk(Play.UP, 7);
		walk(Play.RIGHT, 2);
		Screens.waitLevel(2);
		assertTile(5, 5, unit(0));
		walk(Play.UP, 2);
		Play.waitFor(MessageBox2.class, 3000);
		fireUntilWorld();
		walk(Play.LEFT, 1);
		// Holding LEFT for 1.2 s walks several tiles in a row, ending at 1,4.
		Play.hold(Play.LEFT, 1200);
		assertTile(1, 4, unit(0));
		walk(Play.RIGHT, 5);
		walk(Play.DOWN, 5);
		Screens.waitLevel(1);
		assertTile(31, 24, unit(0));
		// Going back to level 1 must keep the state left there.
		assertFalse("the beaten enemy stays hidden", actor(14).visible);
		assertEquals("npc 1 still faces the way it was left", 0, actor(1).getDirection());
	}

	@Test
	public void f_saveOnLevel2ThenContinueFromTheTitle() throws Exception {
		walk(Play.RIGHT, 2);
		Screens.waitLevel(2);
		walk(Play.LEFT, 3);
		assertTile(3, 5, unit(0));
		GameWorld saved = w();
		Play.press(Play.SOFT_LEFT);
		Play.press(Play.LEFT);
		Play.press(Play.FIRE);
		Play.press(Play.DOWN);
		Play.press(Play.FIRE);
		Play.press(Play.FIRE);
		Play.waitFor(MessageBox.class, 3000);
		Play.waitFor(TabPanel.class, 4000);
		Play.press(Play.DOWN, 4);
		Play.press(Play.FIRE);
		Play.press(Play.FIRE);
		Play.waitFor(TitleScreen.class, 3000);
		Play.press(Play.LEFT);
		Play.press(Play.FIRE);
		Play.waitFor(GameWorld.class, 3000);
		// Continuing must build a new world, yet place the leader at the saved tile on level 2.
		assertNotSame(saved, w());
		Screens.waitLevel(2);
		assertTile(3, 5, unit(0));
	}
}
