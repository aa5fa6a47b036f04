/*
 * A learned skill: a UnitTemplate definition plus a level. readSkill and writeBody store the
 * definition's key and the level. The definition's variant decides how apply acts on a target, how
 * getTargetType scopes the skill and how getLabel describes it. apply returns either an amount or
 * one of the negative codes -1 to -14, which name outcomes such as a buff being set, a status
 * already present or a failure.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Skill extends Element {

	public UnitTemplate definition = null;

	public int level = 0;

	public Skill() {
		super((byte) 7);
	}

	public final void readBody(DataInputStream dis) {
	}

	/**
	 * Reads a short key and then a byte level. The level byte is read even when the key has no
	 * record, which keeps the stream aligned, and null is then returned.
	 */
	public static Skill readSkill(DataInputStream dis) throws IOException {
		UnitTemplate definition = ResourceManager.getSkillRecord(dis.readShort());
		Skill ret = new Skill();
		ret.definition = definition;
		ret.level = dis.readByte();
		if (definition == null)
			return null;
		return ret;
	}

	/**
	 * Writes the Element type byte ahead of the definition key and the level.
	 */
	public final void writeBody(DataOutputStream dos) throws IOException {
		Skill self = this;
		dos.writeByte(self.type);
		dos.writeShort(self.definition.key);
		dos.writeByte(self.level);
	}

	/**
	 * Starts from luck and scales it by range percent once per level, with integer division at
	 * each step: luck 100, range 90 and level 2 give 90, then 81.
	 */
	public final int getValue() {
		Skill self = this;
		int n = self.definition.luck;
		for (int i = 0; i < self.level; i++) {
			n = n * self.definition.range / 100;
		}
		return n;
	}

	// 返回技能描述文本。
	public final String getText() {
		Skill self = this;
		return self.definition.getText();
	}

	// 根据目标选择范围类型。
	public final byte getTargetType() {
		Skill self = this;
		// Variants 2 and 4 return 0 and every other variant returns 1; apply does not read this
		// value.
		switch (self.definition.variant) {
		case 2: // 属性增益
		case 4: // 恢复技能
			return 0;

		default:
			return 1;
		}
	}

	// 执行技能效果，返回造成/恢复的量或特殊状态。
	public final int apply(Character attacker, Character target) {
		Skill self = this;
		// Variant 0 passes damage to the attacker's own calculation, and variants 1, 2 and 4
		// handle status, buffs and healing here. Any other variant, or an element outside 1 to 6
		// in variant 2, ends at -13.
		switch (self.definition.variant) {
		case 0: {
			return attacker.calcSkillDamage(target, self);
		}
		case 1: {
			// -14 means the target already carries this status bit.
			if ((target.statusFlags & self.definition.tier) != 0)
				return -14;
			// 50% 成功率
			if (Draw.randomInt(100) > 50)
				return -13; // 失败
			// 设置异常状态及持续回合（等级越高持续越久）
			target.setStatus(self.definition.tier, self.level + 1);
			// Each single status bit 1, 2, 4, 8 and 16 maps to its own result code; any other tier
			// returns -13 even though setStatus has already run.
			switch (self.definition.tier) {
			case 1:
				return -8;
			case 2:
				return -9;
			case 4:
				return -7;
			case 8:
				return -5;
			case 16:
				return -6;
			default:
				return -13;
			}
		}
		case 2: {
			// Each element value picks a buff slot and a result code, and setBuff always gets
			// level + 2 as its second argument, so a level-0 skill passes 2.
			switch (self.definition.element) {
			case 2:
				target.setBuff(0, self.level + 2);
				return -1;

			case 1:
				target.setBuff(2, self.level + 2);
				return -3;

			case 3:
				target.setBuff(1, self.level + 2);
				return -2;

			case 4:
				target.setBuff(3, self.level + 2);
				return -4;

			case 5:
				target.setBuff(5, self.level + 2);
				return -10;

			case 6:
				target.setBuff(4, self.level + 2);
				return -11;
			}
			break;
		}
		case 4: { // 恢复技能
			int amount = self.computeAmount(target);
			target.addHp(amount);
			// Tier 32 clears statusType entirely, and any other nonzero tier clears only its own
			// bits.
			if (self.definition.variant == 4 && target != null && self.definition.tier != 0) {
				if (self.definition.tier == 32) {
					target.statusType = 0;
				} else {
					target.statusType &= ~self.definition.tier;
				}
			}
			// A heal of zero reports -12 instead of 0.
			if (amount == 0)
				return -12;
			return amount;
		}
		}
		return -13;
	}

	// 计算恢复量：固定值随等级递减，或按目标最大 HP 的百分比。
	private int computeAmount(Character target) {
		Skill self = this;
		if (self.definition.variant != 4)
			return 0;
		// A null target returns 0 whenever rarity is nonzero; otherwise the null call from
		// getLabel gets the level-scaled fixed amount.
		if (target == null && self.definition.rarity != 0)
			return 0;
		int value;
		// A fixed base is multiplied by mpMax percent once per level: hpMax 200, mpMax 80 and
		// level 2 give 160, then 128. Otherwise rarity is a percent of the target's maximum HP, so
		// 25 of 400 gives 100.
		if (self.definition.hpMax != 0) {
			value = self.definition.hpMax;
			for (int i = 0; i < self.level; i++) {
				value = value * self.definition.mpMax / 100;
			}
		} else {
			value = self.definition.rarity * target.getMaxHp() / 100;
		}
		return value;
	}

	// 返回格式化的技能标签，根据技能模板的 variant 类型构建描述文本。
	public final String getLabel() {
		Skill self = this;
		StringBuffer sb;
		// Each variant builds its text from Strings entries and Element name lookups and ends with
		// appendSeparator; any variant without a branch here falls back to the definition's own
		// label.
		switch (self.definition.variant) {
		case 0: {
			sb = new StringBuffer();
			sb.append(Element.categoryName(self.definition.classId));
			sb.append(Strings.get(64));
			sb.append(self.definition.targetCount);

			sb.append(Strings.get(28));
			sb.append(Element.sourceName(self.definition.count));

			sb.append(Strings.get(38));

			Element.appendSeparator(sb);

			return sb.toString();
		}
		case 1: {
			sb = new StringBuffer();
			sb.append(Strings.get(30));

			sb.append(Strings.get(14));
			sb.append(self.definition.targetCount);
			sb.append(Strings.get(29));

			sb.append(Strings.get(31));
			sb.append("<");
			sb.append(Element.slotName(self.definition.tier));
			sb.append(">");
			sb.append(Strings.get(17));
			sb.append(",");
			sb.append(Element.levelName(self.definition.tier));
			sb.append(",");
			sb.append(self.level + 1);
			sb.append(Strings.get(41));
			Element.appendSeparator(sb);

			return sb.toString();
		}
		case 2:
			sb = new StringBuffer();
			// Elements 5 and 6 show the plain level; the other elements show targetCount and level
			// + 1.
			if (self.definition.element == 6 || self.definition.element == 5) {
				sb.append(Element.kindName(self.definition.element));
				sb.append(self.level);
				sb.append(Strings.get(41));
				sb.append(",");
			} else {
				sb.append(Strings.get(23));
				sb.append(self.definition.targetCount);
				sb.append(Strings.get(42));
				sb.append(Element.kindName(self.definition.element));
				sb.append(self.level + 1);
				sb.append(Strings.get(41));
				sb.append(",");
			}
			Element.appendSeparator(sb);

			return sb.toString();
		case 4:
			sb = new StringBuffer();
			// Chooses the wording by what the heal does: a cure with a percent heal, a cure only,
			// or a fixed heal that uses computeAmount(null). A heal that matches none of these
			// yields only the separator.
			if (self.definition.tier != 0 && self.definition.rarity != 0) {
				sb.append(Strings.get(16));
				sb.append("<");
				sb.append(Element.slotName(self.definition.tier));
				sb.append(">");
				sb.append(Strings.get(17));
				sb.append(",");
				sb.append(Strings.get(18));
				sb.append(Strings.get(19));
				sb.append(self.definition.rarity);
				sb.append(Strings.get(22));
				sb.append(",");
			} else if (self.definition.tier != 0) {
				sb.append(Strings.get(16));
				sb.append(self.definition.targetCount);
				sb.append(Strings.get(42));
				sb.append("<");
				sb.append(Element.slotName(self.definition.tier));
				sb.append(">");
				sb.append(Strings.get(17));
				sb.append(",");
			} else if (self.definition.hpMax != 0 && self.definition.mpMax != 0) {
				sb.append(Strings.get(18));
				sb.append(self.definition.targetCount);
				sb.append(Strings.get(42));

				sb.append(Strings.get(19));
				sb.append(self.computeAmount(null));
				sb.append(Strings.get(21));
				sb.append(",");
			}
			Element.appendSeparator(sb);
			return sb.toString();
		}
		return self.definition.getLabel();
	}
}
