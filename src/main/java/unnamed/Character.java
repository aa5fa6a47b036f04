/*
 * Models one party member: base and growth stats, the equipment in five slots, learned skills in a
 * Vector, hit and magic points, and battle counters for buffs and a single status. A character is
 * built either from a definition stream by load, which levels it up from level 0, or from a save
 * record by deserialize, the mirror of serialize. recalcStats turns base stats plus sums over the
 * equipped items into maximum points, attack, defense, speed and the chance rates. It must run
 * after any change to base stats or equipment, before those derived values are read. levelUp,
 * equip, unequip and applyDelta all end by calling it, and the damage, evade and roll methods then
 * read what it stored.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Character
extends AnimationPlayer 
{
	public static final int[][] slotBonusTable = {
		{2, 4, 1, 1}, {1, 1, 2, 4}, {1, 1, 4, 2}, {4, 2, 1, 1}, {2, 2, 2, 2}
	};
	/**
	 * When this is 1, calcPhysicalDamage returns 0 against this character; when it is 2,
	 * calcSkillDamage returns 0.
	 */
	public int kind = 0;
	/**
	 * Per character id, the x,y corner of the 50x48 region that getHeadImage cuts from the head
	 * image, so id must be 0 to 4.
	 */
	private static int[][] headCropOrigins = {
		{14, 6}, {14, 6}, {14, 6}, {14, 6}, {14, 6}
	};
	/**
	 * Per character id, the x,y corner of the 53x15 region that getHeadImageSmall cuts from the
	 * same image.
	 */
	private static int[][] headPortOrigins = {
		{19, 27}, {25, 31}, {18, 26}, {30, 33}, {17, 33}
	};
	/**
	 * Its length sets the size of the equipped array, five slots.
	 */
	public static final byte[] indices = {0, 1, 2, 3, 4};
	/**
	 * The item type each equipment slot accepts: equip looks up the item's type here, so an item
	 * of type 4 goes into slot 2.
	 */
	public static final byte[] slotTypes = {2, 3, 4, 5, 6};
	/**
	 * load fills slot 0 through getMonsterDrop and slots 1 to 4 through getShopEntry; null marks
	 * an empty slot, which sumEquipStat skips.
	 */
	private ItemContainer[] equipped = new ItemContainer[Character.indices.length];
	public String displayName = "";
	public int element = 0;
	/**
	 * recalcStats adds this to the one entry of stats that matches element, and levelUp raises it
	 * by one on every even level.
	 */
	private int bonusStat = 0;
	public int charIndex = -1;
	protected int hp = 0;
	private int mp = 0;
	/**
	 * recalcStats adds this straight into maxHp, while defenseBase is added into maxMp; applyDelta
	 * indexes 3 and 5 change them.
	 */
	private int attackBase = 0;
	private int defenseBase = 0;
	protected int maxHp = 1;
	private int maxMp = 1;
	public int strength = 0;
	public int agility = 0;
	public int vitality = 0;
	public int intellect = 0;
	/**
	 * Set to 10 at the end of load; otherwise it is only read and written through field index 12
	 * and saved with the record.
	 */
	private int tempBonus = 0;
	/**
	 * Each levelUp adds these growth values to the matching base stats.
	 */
	public int growthStrength = 0;
	public int growthAgility = 0;
	public int growthVitality = 0;
	public int growthIntellect = 0;
	protected int attack = 0;
	protected int magicAttack = 0;
	protected int defense = 0;
	protected int speed = 0;
	private int evadeBase = 0;
	protected int critRate = 0;
	private int skillRate = 0;
	protected int stunRate = 0;
	public int drainPercent = 0;
	/**
	 * A separate counter kept within 0 and 99999 through Draw.addClamped and shown by drawSummary;
	 * leveling uses exp, not this.
	 */
	private int expPoints = 0;
	protected int level = 0;
	/**
	 * Progress toward expNeeded; processLevelUps takes away the raised threshold on each level
	 * gained.
	 */
	public int exp = 0;
	public int expNeeded = 0;
	public int statusType = 0;
	public int statusTurns = 0;
	/**
	 * Rebuilt from nothing in recalcStats, one bit per equipment stat code from 18 to 22.
	 */
	public int statusFlags = 0;
	/**
	 * Six turn countdowns. Index 0 raises this character's physical damage by a quarter and 1 cuts
	 * physical damage taken by a quarter. Index 2 raises speed by a quarter, and 3 on an attacker
	 * lowers the target's evade chance by 25. Index 4 blocks physical damage and 5 blocks skill
	 * damage.
	 */
	protected int[] buffTurns = new int[6];
	public Image icon = null;
	/**
	 * Five values in the order of flags 1, 2, 4, 8 and 16, read through getStatByFlag.
	 */
	private int[] stats = new int[5];
	private boolean active = false;
	/**
	 * Physical damage is divided by this, so it has to stay non-zero; it starts at 1.
	 */
	public int divisor = 1;
	private Vector items = new Vector();

	/**
	 * Passes 2 to the AnimationPlayer constructor and sets fixed values for the inherited offsetX
	 * and offsetY.
	 */
	public Character() {
		super((byte)2);
		this.offsetX = 52;
		this.offsetY = 73;
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Reads a definition record whose field order differs from serialize, with stats in strength,
	 * vitality, agility, intellect order, so the two formats cannot be swapped. The skill row for
	 * this id grants skill sk[0] first, then each level gained up to the stored level count
	 * applies growth and may add a further skill.
	 */
	public final void load(DataInputStream stream, short[][] skillTable) throws IOException {
		Character self = this;
		// The id comes from one signed byte here, but from a short in deserialize.
		self.charIndex = self.id = (short)stream.readByte();
		self.displayName = stream.readUTF();
		self.setName(stream.readUTF());
		byte numLvl = stream.readByte();
		self.active = stream.readBoolean();
		self.element = stream.readByte();
		self.bonusStat = stream.readByte();
		short v = stream.readShort();
		self.equipped[0] = ResourceManager.getMonsterDrop(v, 0);
		for (int i = 1; i < self.equipped.length; ++i) {
			v = stream.readShort();
			self.equipped[i] = ResourceManager.getShopEntry(v, 0);
		}
		self.strength = stream.readShort();
		self.vitality = stream.readShort();
		self.agility = stream.readShort();
		self.intellect = stream.readShort();
		self.growthStrength = stream.readByte();
		self.growthVitality = stream.readByte();
		self.growthAgility = stream.readByte();
		self.growthIntellect = stream.readByte();
		self.attackBase = stream.readShort();
		self.defenseBase = stream.readShort();
		// recalcStats must run before the refill so maxHp and maxMp hold the loaded values rather
		// than their starting value of 1.
		self.recalcStats();
		self.hp = self.maxHp;
		self.mp = self.maxMp;
		// Read after the stats but before leveling; each levelUp then multiplies it by 11/10, so a
		// stored 100 becomes 110, 121 and 133 over three levels.
		self.expNeeded = stream.readShort();
		short[] sk = skillTable == null ? null : skillTable[self.id];
		if (sk != null) {
			self.addItem(ResourceManager.getSkill(sk[0], 0));
		}
		for (int i = self.level; i < numLvl; ++i) {
			self.levelUp(sk);
		}
		self.setDirection(2);
		self.tempBonus = 10;
	}

	public final int getLevel() {
		return this.level;
	}

	/**
	 * Integer percent rounded down: 45 of 120 gives 4500 / 120 = 37.
	 */
	public final int getHpPercent() {
		return this.hp * 100 / this.maxHp;
	}

	public final int getMpPercent() {
		return this.mp * 100 / this.maxMp;
	}

	/**
	 * A negative n deals damage; the result is clamped between 0 and maxHp.
	 */
	public final void addHp(int n) {
		this.hp += n;
		this.hp = Draw.clamp(this.hp, this.maxHp, 0);
	}

	/**
	 * Returns the computed amount, not the amount actually gained: with maxHp 200 and 30 percent
	 * it returns 60 even when hp was 190 and rises only to 200.
	 */
	public final int healHpByPercent(int percent) {
		int delta = this.maxHp * percent / 100;
		this.hp += delta;
		this.hp = Draw.clamp(this.hp, this.maxHp, 0);
		return delta;
	}

	public final int restoreMpByPercent(int percent) {
		int delta = this.maxMp * percent / 100;
		this.mp += delta;
		this.mp = Draw.clamp(this.mp, this.maxMp, 0);
		return delta;
	}

	public final void addMp(int n) {
		this.mp += n;
		this.mp = Draw.clamp(this.mp, this.maxMp, 0);
	}

	public final void setHp(int n) {
		this.hp = Draw.clamp(n, this.maxHp, 0);
	}

	public final int getHp() {
		return this.hp;
	}

	public final int getMp() {
		return this.mp;
	}

	public final int getMaxHp() {
		return this.maxHp;
	}

	public final int getMaxMp() {
		return this.maxMp;
	}

	public final int getExpValue() {
		return this.exp;
	}

	public final int getExpPercent() {
		return this.exp * 100 / this.expNeeded;
	}

	public final int getExpNeeded() {
		return this.expNeeded;
	}

	public final boolean isActive() {
		return this.active;
	}

	public final int[] getStats() {
		return this.stats;
	}

	/**
	 * Only the single bits 1, 2, 4, 8 and 16 select an entry; combined bits or any other value
	 * give 0.
	 */
	public final int getStatByFlag(int flag) {
		switch (flag) {
		case 1: {
			return this.stats[0];
		}
		case 2: {
			return this.stats[1];
		}
		case 4: {
			return this.stats[2];
		}
		case 8: {
			return this.stats[3];
		}
		case 16: {
			return this.stats[4];
		}
		}
		return 0;
	}

	public final void addItem(Skill skill) {
		if (skill != null) {
			this.items.addElement(skill);
		}
	}

	/**
	 * Maps keypad 6, 4, 8 and 2 to 0, 1, 2 and 3; every other key gives 4.
	 */
	public static int directionFromKey(int keyCode) {
		switch (keyCode) {
		case Canvas.KEY_NUM6: {
			return 0;
		}
		case Canvas.KEY_NUM2: {
			return 3;
		}
		case Canvas.KEY_NUM4: {
			return 1;
		}
		case Canvas.KEY_NUM8: {
			return 2;
		}
		}
		return 4;
	}


	/**
	 * Draws nothing until the inherited sequence has been set.
	 */
	public final void paint(Graphics g, int x, int y) {
		if (this.sequence != null) {
			this.sequence.draw(g, x, y);
		}
	}

	/**
	 * Index codes are shared with applyDelta; index 7 and any unknown index give 0.
	 */
	public final int getFieldValue(int index) {
		switch (index) {
		case 0: {
			return this.level;
		}
		case 1: {
			return this.exp;
		}
		case 2: {
			return this.hp;
		}
		case 3: {
			return this.maxHp;
		}
		case 4: {
			return this.mp;
		}
		case 5: {
			return this.maxMp;
		}
		case 8: {
			return this.strength;
		}
		case 9: {
			return this.vitality;
		}
		case 10: {
			return this.agility;
		}
		case 11: {
			return this.intellect;
		}
		case 6: {
			return this.expPoints;
		}
		case 12: {
			return this.tempBonus;
		}
		}
		return 0;
	}

	public final void applyDelta(int index, int mode, int n) {
		// mode 0 adds n to the value, mode 1 sets the value to n; n == 0 changes nothing
		switch (mode) {
		case 0: {
			if (n != 0) {
				switch (index) {
				case 1: {
					this.exp += n;
					// A large gain can cross several thresholds, and processLevelUps handles each
					// one in turn.
					this.processLevelUps();
					break;
				}
				case 0: {
					// Adds n levels, one levelUp each, so growth and skills apply per level; a
					// negative n runs no iterations.
					short[][] skillTable = ResourceManager.loadSkillTable();
					for (int i = 0; i < n; ++i) {
						this.levelUp(skillTable == null ? null : skillTable[this.id]);
					}
					break;
				}
				case 2: {
					this.addHp(n);
					break;
				}
				case 3: {
					this.attackBase += n;
					this.recalcStats();
					break;
				}
				case 4: {
					this.addMp(n);
					break;
				}
				case 5: {
					this.defenseBase += n;
					this.recalcStats();
					break;
				}
				case 6: {
					this.expPoints = Draw.addClamped(this.expPoints, n, 99999, 0);
					break;
				}
				case 8: {
					this.strength += n;
					this.recalcStats();
					break;
				}
				case 9: {
					this.vitality += n;
					this.recalcStats();
					break;
				}
				case 10: {
					this.agility += n;
					this.recalcStats();
					break;
				}
				case 11: {
					this.intellect += n;
					this.recalcStats();
					break;
				}
				case 12: {
					this.tempBonus += n;
					break;
				}
				}
			}
			break;
		}
		case 1: {
			if (n != 0) {
				switch (index) {
				case 1: {
					this.exp = n;
					this.processLevelUps();
					break;
				}
				case 0: {
					// Setting the level can only raise it; a value at or below the current level
					// is ignored.
					if (n > this.level) {
						short[][] skillTable = ResourceManager.loadSkillTable();
						for (int i = this.level; i < n; ++i) {
							this.levelUp(skillTable == null ? null : skillTable[this.id]);
						}
						break;
					}
					break;
				}
				case 2: {
					this.setHp(n);
					break;
				}
				case 3: {
					this.attackBase = n;
					this.recalcStats();
					break;
				}
				case 4: {
					// Unlike the add path, this sets mp directly, clamped between 0 and maxMp.
					this.mp = Draw.clamp(n, this.maxMp, 0);
					break;
				}
				case 5: {
					this.defenseBase = n;
					this.recalcStats();
					break;
				}
				case 6: {
					this.expPoints = Draw.addClamped(0, n, 99999, 0);
					break;
				}
				case 8: {
					this.strength = n;
					this.recalcStats();
					break;
				}
				case 9: {
					this.vitality = n;
					this.recalcStats();
					break;
				}
				case 10: {
					this.agility = n;
					this.recalcStats();
					break;
				}
				case 11: {
					this.intellect = n;
					this.recalcStats();
					break;
				}
				case 12: {
					this.tempBonus = n;
					break;
				}
				}
			}
			break;
		}
		}
	}

	/**
	 * Levels up while exp reaches expNeeded. levelUp raises the threshold before it is subtracted:
	 * exp 250 with expNeeded 100 gives expNeeded 110 and exp 140, then 121 and 19, and stops
	 * there. Returns the skills learned along the way.
	 */
	private Vector processLevelUps() {
		Vector acquired = new Vector();
		short[][] skillTable = ResourceManager.loadSkillTable();
		while (true) {
			if (this.exp < this.expNeeded) {
				return acquired;
			}
			Skill learned = this.levelUp(skillTable == null ? null : skillTable[this.id]);
			this.exp -= this.expNeeded;
			if (learned != null) {
				acquired.addElement(learned);
			}
		}
	}

	/**
	 * Writes the save record in exactly the order deserialize reads it. On an exception it prints
	 * the trace and returns null; both streams are closed in the finally block either way.
	 */
	public final byte[] serialize() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			Character character = this;
			try {
				dos.writeShort(character.id);
				dos.writeUTF(character.displayName);
				dos.writeShort(character.level);
				dos.writeBoolean(character.active);
				dos.writeShort(character.hp);
				dos.writeShort(character.mp);
				dos.writeShort(character.attackBase);
				dos.writeShort(character.defenseBase);
				dos.writeUTF(character.getName());
				dos.writeByte(character.element);
				dos.writeByte(character.bonusStat);
				dos.writeInt(character.exp);
				dos.writeInt(character.expNeeded);
				dos.writeInt(character.expPoints);
				dos.writeShort(character.maxHp);
				dos.writeShort(character.maxMp);
				dos.writeShort(character.strength);
				dos.writeShort(character.agility);
				dos.writeShort(character.vitality);
				dos.writeShort(character.intellect);
				dos.writeShort(character.tempBonus);
				dos.writeByte(character.growthStrength);
				dos.writeByte(character.growthAgility);
				dos.writeByte(character.growthVitality);
				dos.writeByte(character.growthIntellect);
				// Each slot is written as a presence flag, followed by the item body only when the
				// slot is filled.
				for (int i = 0; i < character.equipped.length; ++i) {
					if (character.equipped[i] == null) {
						dos.writeBoolean(false);
						continue;
					}
					dos.writeBoolean(true);
					character.equipped[i].writeBody(dos);
				}
				// The skill count is written as a single byte before the bodies.
				if (character.items.size() == 0) {
					dos.writeByte(0);
				} else {
					dos.writeByte(character.items.size());
					for (int i = 0; i < character.items.size(); ++i) {
						Skill item = (Skill)character.items.elementAt(i);
						item.writeBody(dos);
					}
				}
				return baos.toByteArray();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		} finally {
			Draw.close(baos);
			Draw.close(dos);
		}
	}

	/**
	 * Reads the record written by serialize, field for field in the same order. It appends skills
	 * to the existing list, so skills already held are kept. On an exception the trace is printed
	 * and fields read so far stay changed.
	 */
	public final void deserialize(DataInputStream dis) {
		Character self = this;
		try {
			self.charIndex = self.id = dis.readShort();
			self.displayName = dis.readUTF();
			self.level = dis.readShort();
			self.active = dis.readBoolean();
			self.hp = dis.readShort();
			self.mp = dis.readShort();
			self.attackBase = dis.readShort();
			self.defenseBase = dis.readShort();
			self.setName(dis.readUTF());
			self.element = dis.readByte();
			self.bonusStat = dis.readByte();
			self.exp = dis.readInt();
			self.expNeeded = dis.readInt();
			self.expPoints = dis.readInt();
			self.maxHp = dis.readShort();
			self.maxMp = dis.readShort();
			self.strength = dis.readShort();
			self.agility = dis.readShort();
			self.vitality = dis.readShort();
			self.intellect = dis.readShort();
			self.tempBonus = dis.readShort();
			self.growthStrength = dis.readByte();
			self.growthAgility = dis.readByte();
			self.growthVitality = dis.readByte();
			self.growthIntellect = dis.readByte();
			// A slot whose flag is false keeps whatever it held before.
			for (int i = 0; i < self.equipped.length; ++i) {
				if (!dis.readBoolean()) continue;
				self.equipped[i] = (ItemContainer)Element.read(dis);
			}
			byte nItems;
			if ((nItems = dis.readByte()) > 0) {
				for (int i = 0; i < nItems; ++i) {
					// One byte precedes each skill body and is discarded here. A null result from
					// readSkill skips that entry.
					dis.readByte();
					Skill skill;
					if ((skill = Skill.readSkill(dis)) == null) continue;
					self.items.addElement(skill);
				}
			}
			// Rebuilds every derived value, so the maxHp and maxMp just read are replaced, and hp
			// or mp above the new maximum is lowered.
			self.recalcStats();
			return;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
	}

	/**
	 * Trace: attack 300 against defense 100 gives 200. Buff 0 makes it 250, and the defender's
	 * buff 1 makes it 250 - 62 = 188. Status 4 on the defender doubles it to 376, then a random
	 * percent offset and the divisor apply. The result is at least 1 unless the defender's buff 4
	 * or kind 1 makes it 0.
	 */
	public final int calcPhysicalDamage(Character defender) {
		if (defender == null) {
			return 0;
		}
		int dmg = this.attack - defender.defense;
		if (this.buffTurns[0] > 0) {
			dmg += dmg / 4;
		}
		if (defender.buffTurns[1] > 0) {
			dmg -= dmg / 4;
		}
		if (defender.statusType == 4) {
			dmg *= 2;
		}
		// Shifts the damage by Draw.randomOffset(10) percent of itself.
		dmg += dmg * Draw.randomOffset(10) / 100;

		if (defender.buffTurns[4] <= 0 && defender.kind != 1) {
			dmg /= this.divisor;
			return dmg <= 0 ? 1 : dmg;
		}
		return 0;
	}

	/**
	 * Trace for type 1, skill level 2, equal stats on both sides, magicAttack 200, defense 50 and
	 * intellect 4: 130 * 200 / 100 - 50 = 210. Subtracting 20 for intellect gives 190, and a
	 * linked element makes it 285. A random bonus and the divide by targetCount follow. The floor
	 * is 1 unless the defender's buff 5 or kind 2 makes it 0.
	 */
	public final int calcSkillDamage(Character defender, Skill skill) {
		if (defender == null || skill == null) {
			return 0;	
		}
		int dmg;
		// damage type 1 gains less from the skill level than the others
		if (skill.definition.count == 1) {
			dmg = (100 + (skill.level + 1) * 10
				+ this.getStatByFlag(skill.definition.element)
				- defender.getStatByFlag(skill.definition.element)) * this.magicAttack / 100
				- defender.defense;
		} else {
			dmg = (100 + (skill.level + 1) * 30
				+ this.getStatByFlag(skill.definition.element)
				- defender.getStatByFlag(skill.definition.element)) * this.magicAttack / 100
				- defender.defense;
		}
		dmg -= defender.intellect * 5;
		// Element.isLinked decides whether the skill's element and the defender's element give the
		// 3/2 multiplier.
		if (Element.isLinked(skill.definition.element, defender.element)) {
			dmg = dmg * 3 / 2;
		}
		dmg += dmg * Draw.randomInt(5) / 100;
		// targetCount must be non-zero.
		dmg /= skill.definition.targetCount;

		if (defender.buffTurns[5] <= 0 && defender.kind != 2) {
			return dmg <= 0 ? 1 : dmg;	
		}
		return 0;
	}

	public final ItemContainer[] getEquipment() {
		return this.equipped;
	}

	public final ItemContainer getEquipmentAt(byte slot) {
		return this.equipped[slot];
	}

	/**
	 * Returns -6 for a missing or invalid item. It returns -5 when the item's getSlotCount exceeds
	 * the level and -99 when no slot takes its type. Otherwise it returns 0, including when
	 * nothing changed.
	 */
	public final int equip(Slot slot) {
		if (slot == null || slot.item == null || !slot.item.isValidType()) {
			return -6;
		}
		ItemContainer item = (ItemContainer)slot.item;
		if (item.getSlotCount() > this.level) {
			return -5;
		}
		byte type = slot.item.type;
		int equippedIndex = -1;
		for (int i = 0; i < slotTypes.length; ++i) {
			if (slotTypes[i] != type) continue;
			equippedIndex = i;
			break;
		}
		if (equippedIndex < 0 || equippedIndex >= this.equipped.length) {
			return -99;
		}
		// The old item goes back to the inventory before the new one is taken out of it.
		// With a full inventory unequip shows its message and keeps the old item: nothing changes.
		this.unequip(equippedIndex);
		if (this.equipped[equippedIndex] != null) return 0;
		// One unit leaves the inventory stack, and the same item object is stored in the slot.
		GameWorld.instance.removeItemStack(slot.item, 1);
		this.equipped[equippedIndex] = (ItemContainer)slot.item;
		this.recalcStats();
		return 0;
	}

	/**
	 * Always returns 0; on success the item returns to the inventory and stats are recalculated
	 * without it.
	 */
	public final int unequip(int index) {
		if (this.equipped[index] == null) {
			return 0;
		}
		if (GameWorld.instance.isInventoryEmpty()) {
			new MessageBox(GameWorld.getStatusName(-3), -1L).show();
			return 0;
		}
		GameWorld.instance.addItemStack(this.equipped[index], 1);
		this.equipped[index] = null;
		this.recalcStats();
		return 0;
	}

	public final void recalcStats() {
		// Each entry sums one equipment stat code over all slots: 13, 11, 15, 14 and 12 for flags
		// 1 to 16.
		this.stats[0] = this.sumEquipStat(13);
		this.stats[1] = this.sumEquipStat(11);
		this.stats[2] = this.sumEquipStat(15);
		this.stats[3] = this.sumEquipStat(14);
		this.stats[4] = this.sumEquipStat(12);

		switch (this.element) {
		case 1: {
			this.stats[0] += this.bonusStat;
			break;
		}
		case 2: {
			this.stats[1] += this.bonusStat;
			break;
		}
		case 4: {
			this.stats[2] += this.bonusStat;
			break;
		}
		case 8: {
			this.stats[3] += this.bonusStat;
			break;
		}
		case 16: {
			this.stats[4] += this.bonusStat;
		}
		}

		// With vitality 10, no equipment, element 2 and bonusStat 3, this gives 10 * 20 + 3 * 50 =
		// 350.
		this.maxHp = (this.vitality + this.sumEquipStat(7)) * 20 
			+ (this.getStatByFlag(2) + this.sumEquipStat(11)) * 50
			+ this.sumEquipStat(3) + this.attackBase;
		// Only lowers hp to a smaller maximum; a larger maximum never raises hp.
		if (this.hp > this.maxHp) {
			this.hp = this.maxHp;
		}

		this.maxMp = (this.agility + this.sumEquipStat(8)) * 20 + this.sumEquipStat(4) + this.defenseBase;
		if (this.mp > this.maxMp) {
			this.mp = this.maxMp;
		}

		this.attack = (this.strength + this.sumEquipStat(9)) * 10 
			+ (this.getStatByFlag(16) + this.sumEquipStat(12)) * 50
			+ this.sumEquipStat(0);
		this.magicAttack = this.agility * 10 
			+ (this.getStatByFlag(1) + this.sumEquipStat(13)) * 50
			+ this.sumEquipStat(0);
		this.speed = (this.intellect + this.sumEquipStat(10)) * 5 
			+ (this.getStatByFlag(8) + this.sumEquipStat(14)) * 25 
			+ this.sumEquipStat(5);
		this.defense = (this.vitality + this.sumEquipStat(7)) * 5 
			+ (this.getStatByFlag(4) + this.sumEquipStat(15)) * 25 
			+ this.sumEquipStat(6);
		// The division by 100 drops small values: strength 50 gives 5, and with stats[4] at 3 that
		// adds 15, so 20 / 100 = 0 before equipment code 16.
		this.evadeBase = ((this.strength + this.sumEquipStat(9)) / 10 
			+ (this.getStatByFlag(16) + this.sumEquipStat(12)) * 5) / 100
			+ this.sumEquipStat(16);
		this.critRate = this.sumEquipStat(1);
		this.skillRate = this.sumEquipStat(2);
		this.stunRate = this.sumEquipStat(17);

		this.statusFlags = 0;
		if (this.sumEquipStat(19) > 0) {
			this.statusFlags = this.statusFlags | 2;
		}
		if (this.sumEquipStat(22) > 0) {
			this.statusFlags = this.statusFlags | 8;
		}
		if (this.sumEquipStat(20) > 0) {
			this.statusFlags = this.statusFlags | 16;
		}
		if (this.sumEquipStat(21) > 0) {
			this.statusFlags = this.statusFlags | 1;
		}
		if (this.sumEquipStat(18) > 0) {
			this.statusFlags = this.statusFlags | 4;
		}
	}

	/**
	 * Adds resolveIndex(code) from each filled slot; with no equipment the sum is 0.
	 */
	private int sumEquipStat(int code) {
		int sum = 0;
		for (int i = this.equipped.length - 1; i >= 0; --i) {
			ItemContainer current = this.equipped[i];
			if (current == null) continue;
			sum += current.resolveIndex(code);
		}
		return sum;
	}

	/**
	 * Fills a 170x50 panel and puts the portrait at the left, anchored TOP|LEFT (20). Three evenly
	 * spaced EXP, HP and MP bars follow, each with its icon anchored VCENTER|LEFT (6). The level
	 * icon and number sit centered (17, TOP|HCENTER) in the space right of the bars.
	 */
	public final void drawFullPanel(Graphics g, int x, int y, Image portrait, Image iconEXP, Image iconHP, Image iconMP, Image iconLEVEL) {
		int startX = x;
		g.setColor(9922877);
		g.fillRect(x, y, 170, 50);
		++startX;
		if (portrait != null) {
			g.drawImage(portrait, startX, y + 1, 20);
		}
		startX += 51;
		int barWidth = 65;
		Image bar = ResourceManager.cursorImage;
		int statHeight = bar.getHeight() + HeroStatusPanel.hpBarColors.length + 3;
		// Splits the height left after three rows into four equal gaps, above, between and below
		// the rows.
		int yInc = (50 - statHeight * 3) / 4;
		int statY = y + yInc;
		g.drawImage(iconEXP, startX, statY + statHeight / 2, 6);
		HeroStatusPanel.drawStatBlock(g, bar, startX + iconEXP.getWidth(), statY, barWidth, HeroStatusPanel.expBarColors, this.exp, this.expNeeded);
		statY += yInc + statHeight;
		g.drawImage(iconHP, startX, statY + statHeight / 2, 6);
		HeroStatusPanel.drawStatBlock(g, bar, startX + iconHP.getWidth(), statY, barWidth, HeroStatusPanel.hpBarColors, this.hp, this.maxHp);
		statY += yInc + statHeight;
		g.drawImage(iconMP, startX, statY + statHeight / 2, 6);
		HeroStatusPanel.drawStatBlock(g, bar, startX + iconMP.getWidth(), statY, barWidth, HeroStatusPanel.mpBarColors, this.mp, this.maxMp);
		// Centers the level column in the space between the end of the bars and the panel's right
		// edge.
		startX = 170 + x - (170 + x - startX - barWidth - iconHP.getWidth()) / 2;
		int levelTextHeight = ResourceManager.backgroundImage.getHeight();
		yInc = (50 - (iconLEVEL.getHeight() + levelTextHeight)) / 3;
		y += yInc;
		g.drawImage(iconLEVEL, startX, y, 17);
		Draw.drawNumber(g, ResourceManager.backgroundImage, this.level, startX, y + (yInc + iconLEVEL.getHeight()), 17);
	}

	/**
	 * Draws the same panel background and portrait, then the label from Strings.get(105) with
	 * expPoints below it, anchored VCENTER|HCENTER (3).
	 */
	public final void drawSummary(Graphics g, int x, int y, Image portrait) {
		int startX = x;
		g.setColor(9922877);
		g.fillRect(x, y, 170, 50);
		++startX;
		if (portrait != null) {
			g.drawImage(portrait, startX, y + 1, 20);
		}
		startX += 51;
		Sprite.drawOutlinedText(
				g, 0, 16776960, 
				Strings.get(105), 
				startX + (170 - startX) / 2, y + 1, 17
		);
		Draw.drawNumber(
				g,
				ResourceManager.backgroundImage, 
				this.expPoints, 
				startX + (170 - startX) / 2, 
				y + (Draw.fontHeight + (50 - Draw.fontHeight) / 2), 3
		);
	}

	public final int getAttack() {
		return this.attack;
	}

	public final int getDefense() {
		return this.defense;
	}

	// drops type 2 entries whose element differs from this character's element
	public final Vector filterByElement(Vector slots) {
		// Works on the given vector in place and returns it; a null or empty input gives null.
		if (slots == null || slots.size() == 0) {
			return null;
		}
		// Matches are gathered first and removed afterwards, so the scan's indices do not shift
		// under it.
		Vector rejected = new Vector();
		for (int i = slots.size() - 1; i >= 0; --i) {
			Slot slot = (Slot)slots.elementAt(i);
			if (slot.item.type == 2 && ((MapObject)slot.item).definition.variant != this.element) {
				rejected.addElement(slot);
			}
		}
		if (!rejected.isEmpty()) {
			for (int i = rejected.size() - 1; i >= 0; --i) {
				slots.removeElement((Slot)rejected.elementAt(i));
			}
		}
		return slots;
	}

	public final boolean isDead() {
		return this.hp <= 0;
	}

	/**
	 * Buff 2 adds a quarter: a speed of 40 gives 50.
	 */
	public final int getSpeedWithBonus() {
		int s = this.speed;
		if (this.buffTurns[2] != 0) {
			s += s / 4;
		}
		return s;
	}

	/**
	 * Null members are skipped and the average rounds down, so levels 3 and 4 give 3; no members,
	 * or a level total of 0, gives 1.
	 */
	public static int averageLevel(Character[] team) {
		if (team == null) {
			return 1;
		}
		int total = 0;
		int count = 0;
		for (int i = team.length - 1; i >= 0; --i) {
			if (team[i] == null) continue;
			total += team[i].level;
			++count;
		}
		if (count == 0) {
			return 1;
		}
		int avg = total > 0 ? total / count : 1;
		return avg;
	}

	public boolean rollEvade(Character attacker) {
		if (attacker == null) {
			return false;
		}
		// The chance starts at 75 plus stats[4] plus evadeBase. An active status 2 replaces it
		// with 30, ignoring the attacker's buff.
		int evadeChance = 75 + this.getStatByFlag(16) + this.evadeBase;
		if (attacker.buffTurns[3] > 0) {
			evadeChance -= 25;
		}
		if (this.statusType == 2 && this.statusTurns > 0) {
			evadeChance = 30;
		}
		if (Draw.randomInt(100) < evadeChance) {
			return true;
		}
		return false;
	}

	public final Vector getItems() {
		return this.items;
	}

	/**
	 * Loads the image again on every call and returns null when loading fails; transform 0 cuts
	 * the region without rotating or mirroring it.
	 */
	public final Image getHeadImage() {
		Image ic = Draw.loadImage("/head_r"+ this.id + ".png");
		if (ic != null) {
			return Image.createImage(
					ic, Character.headCropOrigins[this.id][0], Character.headCropOrigins[this.id][1], 50, 48, 0
			);
		}
		return null;
	}

	public final Image getHeadImageSmall() {
		Image ic = Draw.loadImage("/head_r"+ this.id + ".png");
		if (ic != null) {
			return Image.createImage(
					ic, Character.headPortOrigins[this.id][0], Character.headPortOrigins[this.id][1], 53, 15, 0
			);
		}
		return null;
	}

	public final int getCritRate() {
		return this.critRate;
	}

	public final int getSkillRate() {
		return this.skillRate;
	}

	public final int getStunRate() {
		return this.stunRate;
	}

	/**
	 * critRate, like skillRate and stunRate, comes only from equipment, through stat codes 1, 2
	 * and 17.
	 */
	public final boolean rollCrit() {
		int roll = Draw.randomInt(100);
		return roll < this.critRate;
	}

	public final boolean rollSkill() {
		int roll = Draw.randomInt(100);
		return roll < this.skillRate;
	}

	public final boolean rollStun() {
		int roll = Draw.randomInt(100);
		return roll < this.stunRate;
	}

	/**
	 * Changes expPoints, not the exp that drives leveling.
	 */
	public final void addExp(int n) {
		this.expPoints = Draw.addClamped(this.expPoints, n, 99999, 0);
	}

	/**
	 * Stops at level 60. Adds growth to each base stat, plus one more per stat once
	 * LevelMenu.level5Done is set. expNeeded grows by 11/10 with rounding down, so 15 becomes 16.
	 * Stats are recalculated, hp and mp refilled, and status and buffs cleared. Returns the skill
	 * listed for the new level, if any, after adding it.
	 */
	public final Skill levelUp(short[] skillsByLevel) {
		if (this.level >= 60) {
			return null;
		}
		++this.level;
		
		this.vitality += this.growthVitality;
		this.strength += this.growthStrength;
		this.intellect += this.growthIntellect;
		this.agility += this.growthAgility;
		if (LevelMenu.level5Done) {
			++this.vitality;
			++this.strength;
			++this.intellect;
			++this.agility;
		}

		this.bonusStat += this.level % 2 == 0 ? 1 : 0;
		this.expNeeded = this.expNeeded * 11 / 10;
		this.recalcStats();
		this.resetToBase();
		if (skillsByLevel != null && this.level >= 0 && this.level < skillsByLevel.length) {
			Skill s;
			if ((s = ResourceManager.getSkill(skillsByLevel[this.level], 0)) != null) {
				this.addItem(s);
				return s;
			}
		}
		return null;
	}

	public final void resetToBase() {
		this.hp = this.maxHp;
		this.mp = this.maxMp;
		this.clearStatus();
		this.clearBuffs();
	}

	public final int getExpPointsValue() {
		return this.expPoints;
	}

	/**
	 * Negative turn counts are stored as 0.
	 */
	public final void setBuff(int buffIndex, int turns) {
		this.buffTurns[buffIndex] = Math.max(0, turns);
	}

	public final void tickBuffs() {
		for (int i = 0; i < this.buffTurns.length; ++i) {
			if (this.buffTurns[i] <= 0) continue;
			this.buffTurns[i] = Math.max(0, this.buffTurns[i] - 1);
		}
	}

	public final void setStatus(int type, int turns) {
		this.statusType = type;
		this.statusTurns = Math.max(0, turns);
	}

	/**
	 * The status type is cleared only when a countdown reaches 0; a status set with 0 turns keeps
	 * its type.
	 */
	public final void tickStatus() {
		if (this.statusTurns > 0) {
			--this.statusTurns;
			if (this.statusTurns == 0) {
				this.statusType = 0;
			}
		}
	}

	/**
	 * Status 1 takes a tenth of maxHp and returns that amount as a positive number: maxHp 250
	 * gives 25. Types 16, 2, 8 and 4 return fixed negative codes and leave hp alone. No active
	 * status gives 0.
	 */
	public final int applyStatusDamage() {
		int result = 0;
		if (this.statusTurns > 0) {
			switch (this.statusType) {
			case 16: {
				result = -6;
				break;
			}
			case 2: {
				result = -9;
				break;
			}
			case 8: {
				result = -5;
				break;
			}
			case 4: {
				result = -7;
				break;
			}
			case 1: {
				this.addHp(-this.maxHp / 10);
				result = this.maxHp / 10;
			}
			}
		}
		return result;
	}

	public final boolean isStatusImpairing() {
		return this.statusType == 8 || this.statusType == 16 || this.statusType == 4;
	}

	public final void clearStatus() {
		this.statusType = 0;
		this.statusTurns = 0;
	}

	public final void clearBuffs() {
		for (int i = 0; i < this.buffTurns.length; ++i) {
			this.buffTurns[i] = 0;
		}
	}
}
