/*
 * Defines the base type for records read from a DataInputStream, plus static helpers that turn
 * small codes into text from the Strings table. The static read method takes a leading type byte
 * and either resolves a key through ResourceManager or hands the rest of the stream to a subclass
 * reader. Subclasses call readFields to fill the shared key, text, label and price in a fixed
 * order. The name helpers map codes to table entries, with unknown codes falling back to a default
 * entry.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base abstract class for all DB records.
 */
public abstract class Element
{
    /**
     * Type codes accepted by isValidType; these are the codes that read hands to MapObject (2) and
     * CharacterUnit (3 to 6).
     */
    private static byte[] validTypes = { 2, 3, 4, 5, 6 };
    /** Key of this record. */
    protected short key = -1;
    // Element type.
    public byte type = -1;
    /** Text of this element. */
    protected String text = "";
    /** Short description of this element. */
    private String label = "";
    /** Value of this element, used as its purchase price. */
    public int price = 0;

    public Element(byte type)
    {
        this.type = type;
    }

    /** Writes this record to a stream. */
    public abstract void writeBody(DataOutputStream dos) throws IOException;

    /** Reads this record from a stream. */
    public abstract void readBody(DataInputStream dis) throws IOException;

    /**
     * Type bytes 1 and 8 carry only a short key and come back through ResourceManager.loadRecord.
     * An unknown type byte returns null, with only that one byte consumed.
     */
    public static Element read(DataInputStream dis) throws IOException
    {
        byte typeKey = -1;
        switch (typeKey = dis.readByte())
        {
            case 1:
            case 8:
            {
                short recordKey = dis.readShort();
                return ResourceManager.loadRecord(recordKey);
            }
            case 2:
            {
                return MapObject.readFrom(dis);
            }
            case 3:
            case 4:
            case 5:
            case 6:
            {
                return CharacterUnit.read(dis, typeKey);
            }
            case 7:
            {
                return Skill.readSkill(dis);
            }
            case 9:
            {
                return ItemEffect.read(dis);
            }
        }

        return null;
    }

    /** Reads the common fields of an element, for use by subclasses. */
    protected final void readFields(DataInputStream dis) throws IOException
    {
        // Field order must match what the writer produced: short key, UTF text, UTF label, short
        // price. Price is a signed short widened to int, so it ranges from -32768 to 32767.
        this.key = dis.readShort();
        this.text = dis.readUTF();
        this.label = dis.readUTF();
        this.price = dis.readShort();
    }

    public final boolean isValidType()
    {
        if (validTypes == null)
            return false;

        // Scans from the end and stops at the first match; any type outside the table gives false.
        for (int i = validTypes.length - 1; i >= 0; --i)
            if (this.type == validTypes[i])
                return true;

        return false;
    }

    public String getLabel()
    {
        return this.label;
    }

    public String getText()
    {
        return this.text;
    }

    public static final String typeName(byte type)
    {
        // Codes 1, 4, 8 and 16 have their own entries; code 2 and every other code share entry 32,
        // whereas categoryName gives 2 its own entry.
        switch (type)
        {
            case 1:
                return Strings.get(33);

            case 4:
                return Strings.get(35);

            case 8:
                return Strings.get(36);

            case 16:
                return Strings.get(37);

            default:
                return Strings.get(32);
        }
    }

    public short getKey()
    {
        return this.key;
    }


    public static boolean isLinked(int first, int second)
    {
        // True only for ordered pairs in the cycle 1→2→16→4→8→1, so (2,16) is true but (16,2) is
        // false.
        return first == 1 && second == 2 || first == 2 && second == 16
                || first == 16 && second == 4 || first == 4 && second == 8
                || first == 8 && second == 1;
    }

    public static final String slotName(byte type)
    {
        switch (type)
        {
            case 1:
                return Strings.get(1);

            case 2:
                return Strings.get(2);

            case 4:
                return Strings.get(3);

            case 8:
                return Strings.get(4);

            case 16:
                return Strings.get(5);

            // 31 is the sum of 1, 2, 4, 8 and 16; it shares entry 6 with the default case.
            case 31:
                return Strings.get(6);

            case 32:
                return Strings.get(8);

            default:
                return Strings.get(6);
        }
    }

    public static final String levelName(byte level)
    {
        switch (level)
        {
            case 1:
                return Strings.get(50);

            case 2:
                return Strings.get(51);

            case 4:
                return Strings.get(52);

            case 8:
                return Strings.get(53);

            case 16:
                return Strings.get(54);

            default:
                return Strings.get(32);
        }
    }

    public static StringBuffer appendSeparator(StringBuffer buffer)
    {
        // Turns a trailing comma into a period or appends one, so "a," becomes "a." and "a"
        // becomes "a."; an empty buffer returns null, not the buffer.
        if (buffer.length() != 0)
        {
            if (",".equals(String.valueOf(buffer.charAt(buffer.length() - 1))))
                buffer.setCharAt(buffer.length() - 1, '.');
            else
                buffer.append(".");

            return buffer;
        }

        return null;
    }

    public static final String categoryName(byte type)
    {
        switch (type)
        {
            case 1:
                return Strings.get(33);

            case 2:
                return Strings.get(34);

            case 4:
                return Strings.get(35);

            case 8:
                return Strings.get(36);

            case 16:
                return Strings.get(37);

            default:
                return Strings.get(32);
        }
    }

    public static final String sourceName(byte source)
    {
        // Only code 2 gives a different entry; 1 and every other code give entry 25.
        switch (source)
        {
            case 1:
                return Strings.get(25);

            case 2:
                return Strings.get(26);

            default:
                return Strings.get(25);
        }
    }

    public static final String kindName(byte kind)
    {
        // Codes 1 to 6 map to entries 44 to 49 in order; any other code reuses the entry for 1.
        switch (kind)
        {
            case 1:
                return Strings.get(44);

            case 2:
                return Strings.get(45);

            case 3:
                return Strings.get(46);

            case 4:
                return Strings.get(47);

            case 5:
                return Strings.get(48);

            case 6:
                return Strings.get(49);

            default:
                return Strings.get(44);
        }
    }

    public static final String unitName(byte type)
    {
        switch (type)
        {
            case 1:
                return Strings.get(9);

            case 2:
                return Strings.get(12);

            default:
                return Strings.get(9);
        }
    }
}
