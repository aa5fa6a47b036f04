package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Gem template, record type 13. Its instances are ItemEffect (type 9), whose level is the bonus
 * of effectCode.
 */
public final class ItemRecord extends Element
{
	/** Bonus type summed by ItemContainer.sumBonusOfType; one of ItemEffect.codes. */
	public byte effectCode = 0;
	/** Placement rule: 1 weapons (type 2) only, 2 never weapons, anything else anywhere. */
	public byte placement = 0;
	public short minLevel = 0;
	public short maxLevel = 0;

	public ItemRecord()
	{
		super((byte) 13);
	}

	/**
	 * Layout after the common fields: byte effectCode, byte placement, short minLevel, short maxLevel.
	 */
	public final void readBody(DataInputStream stream) throws IOException
	{
		readFields(stream);
		effectCode = stream.readByte();
		placement = stream.readByte();
		minLevel = stream.readShort();
		maxLevel = stream.readShort();
	}

	/**
	 * Writes nothing; instances are saved as ItemEffect.
	 */
	public final void writeBody(DataOutputStream stream)
	{
	}

	/**
	 * The unrolled instance, at the low end of the level range.
	 */
	public final ItemEffect getEffect()
	{
		return resolve(0);
	}

	/**
	 * Places the level at shift tenths of the range, like SpawnTemplate.createAt.
	 */
	public final ItemEffect resolve(int shift)
	{
		ItemEffect effect = new ItemEffect();
		effect.base = this;
		effect.level = Math.min(minLevel, maxLevel) + Math.abs(maxLevel - minLevel) * shift / 10;
		effect.price = price;
		return effect;
	}

	public final String toString()
	{
		return text + "(+" + minLevel + " - +" + maxLevel + ")";
	}
}
