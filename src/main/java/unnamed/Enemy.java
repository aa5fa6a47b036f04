/*
 * Map actor of character type 1, loaded from level data by readState and saved by toBytes. Its
 * position is kept in units 16 times the tile size. readState records the spawn tile in posX/posY,
 * and patrolStep, called repeatedly, waits a random interval, tries random directions and walks
 * one burst when the next tile is free and stays within rangeX/rangeY of that spawn. toBytes packs
 * the visibility flags and event-script links into a byte record, and isElite tests one bit of
 * flags.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Enemy is character type 1; patrolStep drives a short patrol step around its spawn tile.
 */
public final class Enemy extends Character {
	//Fields
	public int triggerKind = 0;
	public short rangeX = 0, rangeY = 0;
	/**
	 * Spawn tile captured in readState, which is the origin of the patrol range.
	 */
	public int posX = 0, posY = 0;
	public int targetId = -1;
	public byte encounterType = 1;
	public int flags = 0;
	public int[] monsterIds = new int[4];
	public boolean awake = false, present = false, friendly = false;
	// The actor's event script (the level's script under its id) and its index in the level's
	// script table; facingLeft is the mirroring of the pose readState picks.
	public EventData entity = null;
	public int entityId = -1;
	public boolean facingLeft = false;
	private int attackCooldown = 0;
	private long nextScanTime = 0;

	public Enemy() {
		type = 1;
	}

	//攻击
	public final void patrolStep() {
		//条件
		if ((triggerKind != 1) || (rangeX == 0 && rangeY == 0)) {
			// Only triggerKind 1 with a nonzero range patrols. Every other actor returns at once.
			return;
		}

		//攻击
		if (attackCooldown > 0) {
			//移动
			move(direction, 2);
			//计数
			attackCooldown -= 2;
			// The cooldown of 16 drops by 2 per call, so a walk burst is 8 move(direction, 2)
			// calls before the standing sequence is picked again.
			if (attackCooldown <= 0) {
				selectSequenceForFacing(false);
			}
		} else if (attackCooldown <= 0 && nextScanTime < System.currentTimeMillis()) {
			//扫描时间
			nextScanTime = System.currentTimeMillis() + 3000 + Draw.randomInt(-2000);
			//方向
			int dir = Draw.randomInt(4);
			CollisionMap map = GameWorld.instance.map;
			int[] xy;
			// Directions are tried from the random start up to 3 without wrapping, so a start of 2
			// tries only 2 and 3. If none fits, the actor is left facing the last direction tried.
			while (dir <= 3) {
				setDirection(dir);
				//移动
				xy = nextTile();
				if (map.isFree(xy[0], xy[1])) {
					//范围
					if (Math.abs(xy[0] - posX) <= rangeX && Math.abs(xy[1] - posY) <= rangeY) {
						//攻击
						selectSequenceForFacing(true);
						// This starts a walk burst and skips the remaining directions.
						attackCooldown = 16;
						return;
					}
				}
				//方向
				dir++;
			}
		}
	}

	public final void readState(DataInputStream dis) throws IOException {
		id = dis.readShort();
		displayName = dis.readUTF();
		setName(dis.readUTF());
		charIndex = dis.readByte();
		// Tile coordinates are shifted into 16-unit steps, so tile 3 becomes 48.
		x = (dis.readShort()<<4);
		y = (dis.readShort()<<4);
		targetId = dis.readByte();
		visible = (dis.readByte() == 1);
		awake = (dis.readByte() == 1);
		present = (dis.readByte() == 1);
		triggerKind = dis.readByte();
		rangeX = dis.readShort();
		rangeY = dis.readShort();
		// This must follow the x/y reads so the spawn tile matches the loaded position.
		posX = getTileX();
		posY = getTileY();
		setDirection(dis.readByte());
		frozen = dis.readBoolean();
		if (frozen) {
			offset = 0;
		} else {
			// Non-frozen poses map direction to an offset, and the following subtraction of 3
			// gives 1 for directions 0 and 1, 0 for 3, 2 for 2 and -3 otherwise. facingLeft is set
			// only on this path.
			switch (direction) {
			case 0:
			case 1:
				offset = 4;
				break;
			case 3:
				offset = 3;
				break;
			case 2:
				offset = 5;
				break;
			default:
				offset = 0;
				break;
			}
			offset -= 3;
			facingLeft = (direction == 0);
		}
		encounterType = dis.readByte();
		//范围
		if (encounterType == 2) {
			//旗标
			flags = dis.readInt();
			monsterIds[0] = dis.readShort();
			monsterIds[1] = dis.readShort();
			monsterIds[2] = dis.readShort();
			monsterIds[3] = dis.readShort();
		}
	}

	public final byte[] toBytes() {
		// The layout is tile x, tile y, packed flags, direction, script id, target, display name,
		// script index, lock state and charIndex, and it returns null if writing fails.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		try {
			//Main
			dos.writeShort(getTileX());
			dos.writeShort(getTileY());
			// Packs visible into bit 2, awake into bit 1 and present into bit 0; visible plus
			// present writes 5.
			dos.writeByte(((byte) ((visible ? 1 : 0) << 2) | ((awake ? 1 : 0) << 1) | (present ? 1
					: 0)));
			dos.writeByte(direction);
			// Without an event script, -1 is written for both the id and the index, and false for
			// the lock.
			dos.writeByte(entity == null ? -1 : entityId);
			dos.writeByte(targetId);
			String dName = displayName;
			dos.writeUTF(dName == null ? "" : dName);
			dos.writeByte((entity == null) ? -1 : entity.getIndex());
			dos.writeBoolean((entity == null) ? false : entity.isLocked());
			dos.writeByte(charIndex);
			return bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Draw.close(bos);
			Draw.close(dos);
		}
		return null;
	}

	//精英怪物判断
	public final boolean isElite() {
		// The elite mark is bit 1 of the top byte, so flags 0x02000000 reports true.
		if (((flags >> 24) & 0x02) != 0) {
			return true;
		}
		return false;
	}
}
