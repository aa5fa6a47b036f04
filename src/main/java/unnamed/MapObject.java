/*
 * Map item built from a spawn record looked up by its id, with a use count, optional effect slots
 * and base coordinates. readFrom reads that layout, and writeBody writes it prefixed by the type
 * byte. The getters derive three figures and the resolved attributes from the record and the
 * effect bonuses, and getLabel lays them out as text lines. The record in definition must be
 * non-null for writeBody, the getters and getLabel.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Map object that is a ItemContainer of type 2; its numbers come from a monster record looked up by id.
 */
public final class MapObject extends ItemContainer {
	//Fields
	public SpawnTemplate definition = null;
	public int baseX = 0, baseY = 0;

	//Method(s)
	protected MapObject() {
		super((byte) 2);
	}	
	
	//===== static method(s) =====

	public static MapObject readFrom(DataInputStream dis) throws IOException {
		//原型
		SpawnTemplate r = ResourceManager.getMonsterRecord(dis.readShort());
		//物体
		MapObject obj = new MapObject();
		obj.definition = r;
		if (r != null) {
			// price is copied from the record only when the record exists.
			obj.price = r.price;
		}
		//职能
		obj.setUseCount(dis.readByte());
		//附属物品
		byte itemCount = dis.readByte();
		//附属物品
		if (itemCount > 0) {
			// Slots flagged false stay null; a count of 0 or less leaves slots null.
			obj.slots = new ItemEffect[itemCount];
			//处理
			for (int i = 0; i < itemCount; i++) {
				if (dis.readBoolean()) {
					// Each slot is preceded by a presence flag. Flagged slots are read as generic
					// elements and cast to ItemEffect.
					obj.slots[i] = (ItemEffect) Element.read(dis);
				}
			}
		}
		//位置
		obj.baseX = dis.readByte();
		obj.baseY = dis.readByte();
		// An unknown record id yields null only after all fields are consumed, so the stream stays
		// positioned at the next record.
		return r == null ? null : obj;
	}

	public final void writeBody(DataOutputStream dos) throws IOException {
		// The type byte comes before the key, but readFrom starts at the key, so a reader must
		// take the type byte first.
		dos.writeByte(type);
		//sid
		dos.writeShort(definition.getKey());
		//职能
		dos.writeByte(getUseCount());
		//附属物品
		if (slots == null) {
			// A null array is written as count 0 and reads back as null slots.
			dos.writeByte(0);
		} else {
			//数量
			dos.writeByte(slots.length);
			//处理
			for (int i = 0; i < slots.length; i++) {
				if (slots[i] != null) {
					//状态
					dos.writeBoolean(true);
					//持久化
					slots[i].writeBody(dos);
				} else {
					//状态
					dos.writeBoolean(false);
				}
			}
		}
		//位置
		dos.writeByte(baseX);
		dos.writeByte(baseY);
	}

	/**
	 * Loading goes through the static readFrom, so this instance hook reads nothing.
	 */
	public final void readBody(DataInputStream dis) {
	}

	//扩展
	public final String getText() {
		return definition.getText();
	}

	public final String getLabel() {
		StringBuffer sb = new StringBuffer();
		//描述
		sb.append(Strings.get(45));
		sb.append(":");
		// A use count of 0 shows the record's level, otherwise stats[count-1]: a count of 2 shows
		// stats[1].
		if (getUseCount() == 0) {
			sb.append(definition.level);
		} else {
			sb.append(definition.stats[getUseCount() - 1]);
		}
		sb.append("\n");
		
		//职能
		sb.append(Strings.get(64));
		sb.append(":");
		sb.append(Element.typeName(definition.variant));
		sb.append("\n");
		
		//座标
		sb.append(Strings.get(56));
		sb.append(Strings.get(55));
		sb.append(":");
		sb.append(baseX);
		sb.append("\n");
		
		sb.append(Strings.get(57));
		sb.append(Strings.get(55));
		sb.append(":");
		sb.append(baseY);
		sb.append("\n");
		
		//重量
		sb.append(Strings.get(85));
		sb.append(":");
		sb.append(definition.weight);
		sb.append("\n");
		
		//使用次数
		sb.append(Strings.get(86));
		sb.append(":");
		sb.append(getUseCount());
		sb.append("\n");
		if (slots != null) {
			// Slot lines are enclosed between a #990033 marker and a closing #, the same form the
			// title screen uses around the chosen growth name.
			sb.append("#990033");
			for (int i = 0; i < slots.length; i++) {
				if (slots[i] != null) {
					sb.append(slots[i]);
					sb.append("\n");
				}
			}
			sb.append("#");
		}
		return sb.toString();
	}

	public final int[] computeStats(ItemContainer old) {
		int[] r = new int[6];
		// The result is three (attribute, value) pairs for attributes 0, 1 and 2. Against a
		// missing or different-type item the values are absolute. Against another MapObject they
		// are differences, so X 10 against an old X of 7 gives r[1] = 3.
		if (old == null || old.type != type) {
			r[0] = 0;
			r[1] = getX();
			r[2] = 1;
			r[3] = getY();
			r[4] = 2;
			r[5] = getZ();
		} else {
			r[0] = 0;
			r[1] = getX() - ((MapObject) old).getX();
			r[2] = 1;
			r[3] = getY() - ((MapObject) old).getY();
			r[4] = 2;
			r[5] = getZ() - ((MapObject) old).getZ();
		}
		return r;
	}

	public final int getX() {
		// This uses the same level/stats choice as getLabel, plus every type-1 bonus.
		return (getUseCount() == 0 ? definition.level : definition.stats[getUseCount() - 1])
				+ sumBonusOfType(1);
	}

	public final int getY() {
		return baseX + sumBonusOfType(2);
	}

	public final int getZ() {
		return baseY + sumBonusOfType(3);
	}

	public final int resolveIndex(int attr) {
		// Attributes 0 to 2 combine base values with bonuses. Attributes 11 to 15 add the shared
		// type-17 bonus to their own type, so 13 gives type 18 plus type 17. Any attribute not
		// listed resolves to 0.
		switch (attr) {
		case 0:
			return sumBonusOfType(9) + getX();
		case 1:
			return sumBonusOfType(2) + baseX;
		case 2:
			return sumBonusOfType(3) + baseY;
		case 18:
			return sumBonusOfType(12);
		case 19:
			return sumBonusOfType(13);
		case 20:
			return sumBonusOfType(14);
		case 21:
			return sumBonusOfType(15);
		case 22:
			return sumBonusOfType(16);
		case 13:
			return sumBonusOfType(18) + sumBonusOfType(17);
		case 11:
			return sumBonusOfType(19) + sumBonusOfType(17);
		case 15:
			return sumBonusOfType(20) + sumBonusOfType(17);
		case 14:
			return sumBonusOfType(21) + sumBonusOfType(17);
		case 12:
			return sumBonusOfType(22) + sumBonusOfType(17);
		case 9:
			return sumBonusOfType(23);
		case 10:
			return sumBonusOfType(24);
		case 8:
			return sumBonusOfType(25);
		case 7:
			return sumBonusOfType(28);
		case 16:
			return sumBonusOfType(9);
		case 17:
			return sumBonusOfType(29);
		}
		return 0;
	}

	public final int getSlotCount() {
		// The record's weight serves as the number of effect slots.
		return definition.weight;
	}
}
