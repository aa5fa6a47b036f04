/*
 * Checks the walking and save rules of CollisionMap on levels 1 and 2 as loaded from the game's
 * map files. Each test builds its own map through level(), so changes made to actors in one test
 * are made on a map object that no other test uses. isFree and canStep are tried against walls,
 * the level edges, talk actors, step-on pads and the registered leader. findEnemyAt is checked
 * against the visible and present flags, and a save block is written and then read back into a
 * second copy of level 1.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

import game.MidletRunner;

/** The level rules the world jobs rest on, on the levels as /map1.dat and /map2.dat hold them. */
@RunWith(MidletRunner.class)
public class CollisionMapTest {

	/**
	 * init runs before populate, and populate fills in the actors that the tests later look up by
	 * id.
	 */
	static CollisionMap level(int id) {
		CollisionMap map = new CollisionMap(id);
		map.init();
		map.populate();
		return map;
	}

	static Enemy actor(CollisionMap map, int id) {
		return (Enemy) GameWorld.findById(map.enemies, id);
	}

	@Test
	public void wallsEdgesActorsAndTheLeaderStopAStep() throws Exception {
		CollisionMap map = level(2);
		assertTrue(map.isFree(1, 5));
		assertFalse("wall", map.isFree(0, 5));
		assertFalse("outside", map.isFree(-1, 5));
		assertFalse("outside", map.isFree(5, -1));
		assertFalse("outside", map.isFree(12, 5));
		assertFalse("outside", map.isFree(5, 12));
		assertFalse("talk NPC", map.isFree(8, 5));
		assertTrue("step-on pad", map.isFree(5, 8));
		actor(map, 2).visible = false;
		assertTrue("hidden NPC", map.isFree(8, 5));
		Enemy walker = actor(map, 3);
		walker.x = 16;
		// Positions are in pixels with 16 to a tile, so x 16 and y 5 << 4 put the walker on tile
		// (1, 5). Facing left (1), its next tile is the wall at (0, 5). Facing right (0), its next
		// tile is the free tile (2, 5), and the leader is placed on that same tile further down.
		walker.y = 5 << 4;
		walker.setDirection(1);
		assertFalse(map.canStep(walker));
		walker.setDirection(0);
		assertTrue(map.canStep(walker));
		Enemy leader = new Enemy();
		leader.x = 2 << 4;
		leader.y = 5 << 4;
		map.registerPlayer(leader);
		assertFalse("the leader's tile", map.canStep(walker));
	}

	@Test
	public void findEnemyAtTakesShownActorsOrAnyPresentOne() throws Exception {
		CollisionMap map = level(2);
		Enemy npc = actor(map, 2);
		assertSame(npc, map.findEnemyAt(8, 5, false));
		assertNull(map.findEnemyAt(7, 5, true));
		npc.visible = false;
		assertNull(map.findEnemyAt(8, 5, false));
		assertSame(npc, map.findEnemyAt(8, 5, true));
		npc.present = false;
		assertNull(map.findEnemyAt(8, 5, true));
	}

	@Test
	public void saveBlockKeepsEachActorAcrossAReload() throws Exception {
		CollisionMap map = level(1);
		Enemy enemy = actor(map, 14);
		enemy.visible = false;
		enemy.awake = true;
		enemy.x = 30 << 4;
		enemy.setDirection(3);
		actor(map, 9).entity.locked = true;
		actor(map, 1).entity.index = 2;
		byte[] block = map.toSaveBlock();
		// The block starts with the level's number, which is 1 here.
		assertEquals(1, block[0]);

		CollisionMap again = level(1);
		// A null block leaves each actor as the file sets it.
		again.loadBlock(null);
		assertTrue("nothing stored: as the file has it", actor(again, 14).visible);
		again.loadBlock(block);
		Enemy back = actor(again, 14);
		assertFalse(back.visible);
		assertTrue(back.awake && back.present);
		assertEquals(30, back.getTileX());
		assertEquals(31, back.getTileY());
		assertEquals(3, back.getDirection());
		assertTrue(actor(again, 9).entity.isLocked());
		assertEquals(2, actor(again, 1).entity.getIndex());
		// Writing the reloaded map again gives exactly the same bytes.
		assertArrayEquals(block, again.toSaveBlock());
	}
}
