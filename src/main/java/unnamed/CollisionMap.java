package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import game.MainCanvas;

/**
 * One level, read from /map<levelId>.dat: the map name, the tile layer and its walls, the actors
 * (Enemy records, which are also the map's animated objects and spawn markers) and the event
 * scripts by actor id (-2 and -1 run on load). Tiles are 16 world units.
 */
public final class CollisionMap {
	public int levelId = 0;
	public String name = "";
	public Enemy[] enemies = null;
	public boolean ready = false;
	private int width = 0;
	private int height = 0;
	private Tile tile = null;
	private byte[] walls = null;
	private byte[] data = null;
	private int actorStart = 0;
	private short[] scriptIds = null;
	private EventData[] scripts = null;
	private Character player = null;
	private int cameraX = 0;
	private int cameraY = 0;

	public CollisionMap(int levelId) {
		this.levelId = levelId;
	}

	/**
	 * Reads the map part of the level file. The tileset image stays unloaded until build.
	 */
	public final void init() {
		this.ready = false;
		this.tile = new Tile(this);
		this.data = Draw.readResource("/map" + this.levelId + ".dat");
		if (this.data == null)
			return;
		ByteArrayInputStream bis = new ByteArrayInputStream(this.data);
		DataInputStream dis = new DataInputStream(bis);
		try {
			this.name = dis.readUTF();
			this.width = dis.readShort();
			this.height = dis.readShort();
			this.tile.name = dis.readUTF();
			this.tile.cellWidth = dis.readByte();
			this.tile.cellHeight = dis.readByte();
			this.tile.transform = dis.readByte();
			this.tile.data = new byte[this.width * this.height];
			dis.readFully(this.tile.data);
			this.walls = new byte[this.width * this.height];
			dis.readFully(this.walls);
			this.actorStart = this.data.length - bis.available();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Draw.close(bis);
			Draw.close(dis);
		}
	}

	/**
	 * Creates the actors and reads the scripts. An actor's script is the one stored under its id.
	 */
	public final void populate() {
		if (this.data == null)
			return;
		ByteArrayInputStream bis = new ByteArrayInputStream(this.data, this.actorStart, this.data.length - this.actorStart);
		DataInputStream dis = new DataInputStream(bis);
		try {
			this.enemies = new Enemy[dis.readUnsignedByte()];
			for (int i = 0; i < this.enemies.length; i++) {
				this.enemies[i] = new Enemy();
				this.enemies[i].readState(dis);
			}
			this.scriptIds = new short[dis.readUnsignedByte()];
			this.scripts = new EventData[this.scriptIds.length];
			for (int i = 0; i < this.scripts.length; i++) {
				this.scriptIds[i] = dis.readShort();
				this.scripts[i] = EventData.read(dis, null);
				for (int j = 0; j < this.enemies.length; j++) {
					if (this.enemies[j].id == this.scriptIds[i]) {
						this.enemies[j].entity = this.scripts[i];
						this.enemies[j].entityId = i;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Draw.close(bis);
			Draw.close(dis);
		}
	}

	/**
	 * Puts back the state toSaveBlock wrote. Null (a level not stored yet) changes nothing.
	 */
	public final void loadBlock(byte[] block) {
		if (block == null || this.enemies == null)
			return;
		ByteArrayInputStream bis = new ByteArrayInputStream(block);
		DataInputStream dis = new DataInputStream(bis);
		try {
			dis.readByte();
			for (int i = 0; i < this.enemies.length; i++) {
				Enemy e = this.enemies[i];
				int tx = dis.readShort();
				int ty = dis.readShort();
				// An actor still on its stored tile keeps its position, so one in mid-step (after a
				// battle) finishes the step on the grid.
				if (e.getTileX() != tx || e.getTileY() != ty) {
					e.x = tx << 4;
					e.y = ty << 4;
				}
				int bits = dis.readByte();
				e.visible = (bits & 4) != 0;
				e.awake = (bits & 2) != 0;
				e.present = (bits & 1) != 0;
				e.setDirection(dis.readByte());
				// entityId: the script stays the one the level file gives the actor.
				dis.readByte();
				e.targetId = dis.readByte();
				e.displayName = dis.readUTF();
				int index = dis.readByte();
				boolean locked = dis.readBoolean();
				if (e.entity != null) {
					e.entity.index = index;
					e.entity.locked = locked;
				}
				e.charIndex = dis.readByte();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Draw.close(bis);
			Draw.close(dis);
		}
	}

	/**
	 * Loads the tileset image and the actors' animations and sets their poses.
	 */
	public final void build() {
		this.tile.image = Draw.loadImage(this.tile.name);
		if (this.tile.image != null && this.tile.cellWidth > 0 && this.tile.cellHeight > 0) {
			this.tile.columns = this.tile.image.getWidth() / this.tile.cellWidth;
			this.tile.cellCount = this.tile.columns * (this.tile.image.getHeight() / this.tile.cellHeight);
		}
		if (this.enemies != null) {
			for (int i = 0; i < this.enemies.length; i++) {
				Enemy e = this.enemies[i];
				e.loadResourceByName();
				e.applySequence(e.offset, 0, -1, e.facingLeft, false);
				e.selectSequenceForFacing(false);
			}
		}
		this.ready = true;
	}

	/**
	 * Byte 0 is the level id, then each actor's state in file order.
	 */
	public final byte[] toSaveBlock() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bos.write(this.levelId);
		if (this.enemies != null) {
			for (int i = 0; i < this.enemies.length; i++) {
				byte[] b = this.enemies[i].toBytes();
				bos.write(b, 0, b.length);
			}
		}
		byte[] block = bos.toByteArray();
		Draw.close(bos);
		return block;
	}

	/**
	 * A spawn marker is the actor with that id.
	 */
	public final Sprite2 findSprite(int id) {
		return GameWorld.findById(this.enemies, id);
	}

	public final void registerPlayer(Character leader) {
		this.player = leader;
		this.tick();
	}

	/**
	 * The first present actor on the tile; with anyShown false only a shown one.
	 */
	public final Enemy findEnemyAt(int tx, int ty, boolean anyShown) {
		if (this.enemies == null)
			return null;
		for (int i = 0; i < this.enemies.length; i++) {
			Enemy e = this.enemies[i];
			if (e.present && (anyShown || e.visible) && e.getTileX() == tx && e.getTileY() == ty)
				return e;
		}
		return null;
	}

	/**
	 * The actor with that id, else the party member.
	 */
	public final Character findCharacter(int id) {
		Sprite2 s = GameWorld.findById(this.enemies, id);
		if (s != null)
			return (Character) s;
		return GameWorld.instance.findUnit(id);
	}

	public final boolean canStep(Character c) {
		int[] xy = c.nextTile();
		return this.isFree(xy[0], xy[1]);
	}

	/**
	 * Inside the map, not a wall, not the leader's tile and without a shown actor other than a
	 * step-on one.
	 */
	public final boolean isFree(int tx, int ty) {
		if (tx < 0 || ty < 0 || tx >= this.width || ty >= this.height || this.walls[ty * this.width + tx] != 0)
			return false;
		if (this.player != null && this.player.getTileX() == tx && this.player.getTileY() == ty)
			return false;
		if (this.enemies != null) {
			for (int i = 0; i < this.enemies.length; i++) {
				Enemy e = this.enemies[i];
				if (e.visible && e.present && e.triggerKind != 2 && e.getTileX() == tx && e.getTileY() == ty)
					return false;
			}
		}
		return true;
	}

	/**
	 * One frame: actors walk about, and every actor and party animation advances.
	 */
	public final void updateSprites() {
		if (this.enemies != null) {
			for (int i = 0; i < this.enemies.length; i++) {
				this.enemies[i].patrolStep();
				this.enemies[i].advance();
			}
		}
		Character[] party = GameWorld.instance.activeUnits;
		for (int i = 0; i < party.length; i++) {
			party[i].advance();
		}
	}

	/**
	 * Camera on the leader, kept inside the map.
	 */
	public final void tick() {
		if (this.player == null)
			return;
		this.cameraX = Math.max(0, Math.min(this.player.x + 8 - MainCanvas.gameWidth / 2, this.width * 16 - MainCanvas.gameWidth));
		this.cameraY = Math.max(0, Math.min(this.player.y + 8 - MainCanvas.gameHeight / 2, this.height * 16 - MainCanvas.gameHeight));
	}

	/**
	 * Tiles, then the shown actors and the party in y order, inside the game area. A sprite is
	 * painted at the bottom centre of its tile.
	 */
	public final void paint(Graphics g) {
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		MainCanvas.clearScreen(g);
		int ox = MainCanvas.offsetX - this.cameraX;
		int oy = MainCanvas.offsetY - this.cameraY;
		g.setClip(MainCanvas.offsetX, MainCanvas.offsetY, MainCanvas.gameWidth, MainCanvas.gameHeight);
		for (int ty = Math.max(0, this.cameraY / 16); ty < this.height && ty * 16 < this.cameraY + MainCanvas.gameHeight; ty++) {
			for (int tx = Math.max(0, this.cameraX / 16); tx < this.width && tx * 16 < this.cameraX + MainCanvas.gameWidth; tx++) {
				int i = ty * this.width + tx;
				this.tile.draw(g, this.tile.data[i] & 255, i, ox + tx * 16, oy + ty * 16 + 16);
			}
		}
		Sprite2 first = null;
		Character[] party = GameWorld.instance.activeUnits;
		int count = GameWorld.instance.followLeader ? party.length : 1;
		for (int i = 0; i < count; i++) {
			party[i].prev = party[i].next = null;
			first = Sprite2.insertSorted(first, party[i]);
		}
		if (this.enemies != null) {
			for (int i = 0; i < this.enemies.length; i++) {
				Enemy e = this.enemies[i];
				if (e.visible && e.present) {
					e.prev = e.next = null;
					first = Sprite2.insertSorted(first, e);
				}
			}
		}
		for (Sprite2 s = first; s != null; s = s.next) {
			s.paint(g, ox + s.x + 8, oy + s.y + 16);
		}
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
	}

	/**
	 * The script of actor id, or of -2 / -1 (on load). The same object is returned for the whole
	 * visit, so a script's progress and lock hold.
	 */
	public final EventData findTrigger(int id, GameWorld world) {
		if (this.scripts == null)
			return null;
		for (int i = 0; i < this.scripts.length; i++) {
			if (this.scriptIds[i] == id)
				return this.scripts[i];
		}
		return null;
	}
}
