/*
 * Holds a template record read from a binary stream, with its fields stored as bytes and shorts.
 * createInstance turns it into a Skill that points back to this template at a given level.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class UnitTemplate extends Element
{
	public byte classId = 0;
	public byte variant = 0;
	public byte targetCount = 1;
	public byte tier = 0;
	public byte count = 1;
	public byte rarity = 0;
	public short hpMax =  0;
	public short mpMax =  0;
	public byte element =   0;
	public short atk =  0;
	public short def =  0;
	public short animationId =  0;
	public short luck =  0;
	public short range =  0;
	public int hitCount = 0;

	public UnitTemplate()
	{
		super((byte) 12);
	}

	/**
	 * Read order differs from declaration order and defines the record layout. hitCount comes from a
	 * signed byte, range -128..127.
	 */
	public final void readBody(DataInputStream stream) throws IOException
	{
		super.readFields(stream);
		count = stream.readByte();
		variant = stream.readByte();
		hpMax = stream.readShort();
		rarity = stream.readByte();
		mpMax = stream.readShort();
		classId = stream.readByte();

		tier = stream.readByte();
		element = stream.readByte();
		atk = stream.readShort();
		def = stream.readShort();
		targetCount = stream.readByte();
		animationId = stream.readShort();
		luck = stream.readShort();
		range = stream.readShort();
		hitCount = stream.readByte();
	}

	/**
	 * Writes nothing, so this method stores none of the fields that readBody loads.
	 */
	public final void writeBody(DataOutputStream stream) {}

	public final Skill createInstance(int level)
	{
		Skill skill;
		(skill = new Skill()).definition = this;
		skill.level = level;
		return skill;
	}
}
