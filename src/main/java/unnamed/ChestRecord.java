package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Key item record, type 8. It has only the common fields; inventory stacks share the cached
 * record, which Element.read finds again by its key.
 */
public final class ChestRecord extends Element
{
	public ChestRecord()
	{
		super((byte) 8);
	}

	public final void readBody(DataInputStream stream) throws IOException
	{
		readFields(stream);
	}

	/**
	 * Writes 3 bytes: the type byte, then the short key.
	 */
	public final void writeBody(DataOutputStream stream) throws IOException
	{
		stream.writeByte(type);
		stream.writeShort(key);
	}
}
