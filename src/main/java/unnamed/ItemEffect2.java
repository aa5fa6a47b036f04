/*
 * Holds a consumable effect read from a binary record, applies it to a Character, and builds a
 * readable description of it. readBody fills the amount fields, applyTo uses only their positive
 * values, and getLabel describes every non-zero field, including negative ones.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ItemEffect2 extends Element
{
	/**
	 * When false, getLabel appends Strings.get(15).
	 */
	public boolean enabled = true;
	public byte targetScope = 1;
	private int hpDelta = 0;
	private int hpPercent = 0;
	private int mpDelta = 0;
	private int mpPercent = 0;
	/**
	 * Bits to clear from a character's statusType, with 32 treated as clear-all.
	 */
	public int statusMask = 0;
	private int expDelta = 0;

	public ItemEffect2()
	{
		super((byte) 1);
	}

	/**
	 * Record layout after the common fields, in this order: boolean, byte, short, byte, short,
	 * byte, byte, short. The byte fields are signed, so hpPercent, mpPercent and statusMask lie in
	 * -128..127.
	 */
	public final void readBody(DataInputStream stream) throws IOException
	{
		readFields(stream);
		enabled = stream.readBoolean();
		targetScope = stream.readByte();
		hpDelta = stream.readShort();
		hpPercent = stream.readByte();
		mpDelta = stream.readShort();
		mpPercent = stream.readByte();
		statusMask = stream.readByte();
		expDelta = stream.readShort();
	}

	public final void writeBody(DataOutputStream stream) throws IOException
	{
		// Writes only type and key; none of the fields that readBody loads are written back.
		stream.writeByte(type);
		stream.writeShort(key);
	}

	/**
	 * Each applied field overwrites amount, so the last one in the order HP, MP, HP percent, MP
	 * percent, experience, status wins. For example, hpDelta 50 and mpDelta 20 return 20, and any
	 * status change returns -12.
	 */
	public final int applyTo(Character character)
	{
		int amount = 0;

		// Only positive values take effect, so a negative delta changes nothing here even though
		// getLabel still lists it.
		if (hpDelta > 0)
		{
			character.addHp(hpDelta);
			amount = hpDelta;
		}

		if (mpDelta > 0)
		{
			character.addMp(mpDelta);
			amount = mpDelta;
		}

		if (hpPercent > 0)
		{
			amount = character.healHpByPercent(hpPercent);
		}

		if (mpPercent > 0)
		{
			amount = character.restoreMpByPercent(mpPercent);
		}

		if (expDelta > 0)
		{
			character.addExp(expDelta);
			amount = expDelta;
		}

		if (statusMask != 0)
		{
			// 32 clears every status flag
			if (statusMask == 32)
			{
				character.statusType = 0;
			}
			else
			{
				// Clears only the mask's bits; for example, statusType 6 with mask 2 gives 6 & ~2
				// = 4.
				character.statusType = character.statusType & (~statusMask);
			}
			amount = -12;
		}

		return amount;
	}

	public final String getLabel()
	{
		StringBuffer stringBuffer = new StringBuffer();

		// Each fragment ends with a comma, and Element.appendSeparator finishes the text.
		if (statusMask != 0)
		{
			stringBuffer.append(Strings.get(16));
			stringBuffer.append(Element.unitName(targetScope));
			stringBuffer.append(Element.slotName((byte) statusMask));
			stringBuffer.append(Strings.get(17));
			stringBuffer.append(",");
		}

		// One shared heading covers the four amount fields; expDelta gets its own heading below.
		if ((hpDelta != 0) || (hpPercent != 0) || (mpDelta != 0) || (mpPercent != 0))
		{
			stringBuffer.append(Strings.get(18));
			stringBuffer.append(Element.unitName(targetScope));
		}

		if (hpDelta != 0)
		{
			stringBuffer.append(Strings.get(19));
			stringBuffer.append(hpDelta);
			stringBuffer.append(Strings.get(21));
			stringBuffer.append(",");
		}

		if (hpPercent != 0)
		{
			stringBuffer.append(Strings.get(19));
			stringBuffer.append(hpPercent);
			stringBuffer.append(Strings.get(22));
			stringBuffer.append(",");
		}

		if (mpDelta != 0)
		{
			stringBuffer.append(Strings.get(20));
			stringBuffer.append(mpDelta);
			stringBuffer.append(Strings.get(21));
			stringBuffer.append(",");
		}

		if (mpPercent != 0)
		{
			stringBuffer.append(Strings.get(20));
			stringBuffer.append(mpPercent);
			stringBuffer.append(Strings.get(22));
			stringBuffer.append(",");
		}

		if (expDelta != 0)
		{
			stringBuffer.append(Strings.get(23));
			stringBuffer.append(Strings.get(24));
			stringBuffer.append(Strings.get(21));
			stringBuffer.append(expDelta);
			stringBuffer.append(Strings.get(21));
			stringBuffer.append(",");
		}

		if (!enabled)
		{
			stringBuffer.append(Strings.get(15));
			stringBuffer.append(",");
		}

		Element.appendSeparator(stringBuffer);

		return stringBuffer.toString();
	}
}
