/*
 * Pairs an item record with a level and turns the pair into text and bytes. read takes an item key
 * and a level from a stream, looks the key up through ResourceManager.getItemRecord and builds the
 * object from that record, while writeBody writes a type byte, the key and the level back out.
 * getKey, getText, getLabel and toString all read through base, so they need an instance built by
 * read or one whose base has been set. codes holds exactly the effect codes that getLabel has a
 * case for.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ItemEffect extends Element {
  /**
   * Same values as the cases in getLabel, in the same ascending order, so an index found by
   * indexOfCode always corresponds to a code that produces text. The array is public and mutable,
   * so changing it changes what indexOfCode returns for every caller.
   */
  public static byte[] codes =
          new byte[] { 1, 2, 3, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29 };

  /**
   * Linear scan that returns the position of code in codes, or -1 when it is absent; each byte
   * entry widens to int for the comparison. Example: indexOfCode(9) returns 3 and indexOfCode(4)
   * returns -1.
   */
  public static int indexOfCode(int code) {
    for (int i = 0; i < codes.length; i++) {
      if (codes[i] == code) {
        return i;
      }
    }

    return -1;
  }

  /**
   * Set only by read in this class and null otherwise; getKey, getText, getLabel, toString and
   * writeBody all dereference it.
   */
  public ItemRecord base = null;

  /**
   * Written by writeBody as a 16-bit short, so a value outside -32768..32767 stored here loses its
   * high bits on output.
   */
  public int level = 0;

  public final void readBody(DataInputStream stream) {}

  /**
   * Reads only the key and the level; the type byte that writeBody puts first is not read here, so
   * the caller must already have consumed it. Returns null when the key does not name an item
   * record (type 13 in ResourceManager).
   */
  public static ItemEffect read(DataInputStream stream) throws IOException {
    ItemEffect newItemEffect;
    ItemRecord itemRecord;
    short level;
    itemRecord = ResourceManager.getItemRecord(stream.readShort());
    // Both shorts are read before the null check, so the stream moves past the whole entry even
    // when the key has no item record, which keeps any following reads aligned.
    level = stream.readShort();
    if (itemRecord == null) return null;
    (newItemEffect = new ItemEffect()).base = itemRecord;
    newItemEffect.level = level;
    newItemEffect.price = itemRecord.price;
    return newItemEffect;
  }

  /**
   * Layout is one type byte, then the key and the level as big-endian shorts, five bytes in all.
   */
  public final void writeBody(DataOutputStream output) throws IOException {
    output.writeByte((this).type);
    output.writeShort((this).base.key);
    output.writeShort((this).level);
  }

  public final short getKey() {
    return (this).base.key;
  }

  public final String getText() {
    return (this).base.text;
  }

  /**
   * Chooses the text by base.effectCode. Most cases emit a name piece, Strings.get(23), the level,
   * a closing piece and a comma. An unknown code adds nothing, but appendSeparator still runs.
   * Example: code 10 with level 5 gives Strings.get(44) + Strings.get(23) + "5" + Strings.get(21)
   * + "," before the separator.
   */
  public final String getLabel() {
    StringBuffer stringBuffer = new StringBuffer();
    switch ((this).base.effectCode) {
      case 1:
        stringBuffer.append(Strings.get(45));
        stringBuffer.append(Strings.get(23));
        stringBuffer.append((this).level);
        stringBuffer.append(Strings.get(21));
        stringBuffer.append(",");
        break;
      case 2:
        // Codes 2, 3 and 9 put piece 55 after their own piece and close with 22 instead of 21, as
        // code 29 also does.
        stringBuffer.append(Strings.get(56));
        stringBuffer.append(Strings.get(55));
        stringBuffer.append(Strings.get(23));
        stringBuffer.append((this).level);
        stringBuffer.append(Strings.get(22));
        stringBuffer.append(",");
        break;
      case 3:
        stringBuffer.append(Strings.get(57));
        stringBuffer.append(Strings.get(55));
        stringBuffer.append(Strings.get(23));
        stringBuffer.append((this).level);
        stringBuffer.append(Strings.get(22));
        stringBuffer.append(",");
        break;
      case 9:
        stringBuffer.append(Strings.get(59));
        stringBuffer.append(Strings.get(55));
        stringBuffer.append(Strings.get(23));
        stringBuffer.append((this).level);
        stringBuffer.append(Strings.get(22));
        stringBuffer.append(",");
        break;
      case 10:
        stringBuffer.append(Strings.get(44));
        stringBuffer.append(Strings.get(23));
        stringBuffer.append((this).level);
        stringBuffer.append(Strings.get(21));
        stringBuffer.append(",");
        break;
      case 11:
        stringBuffer.append(Strings.get(46));
        stringBuffer.append(Strings.get(23));
        stringBuffer.append((this).level);
        stringBuffer.append(Strings.get(21));
        stringBuffer.append(",");
        break;
      case 12:
        // Codes 12 to 16 differ only in the second piece (3, 2, 5, 1 and 4 in turn) and are the
        // only cases that leave out the level.
        stringBuffer.append(Strings.get(60));
        stringBuffer.append(Strings.get(3));
        stringBuffer.append(Strings.get(61));
        stringBuffer.append(Strings.get(62));
        stringBuffer.append(",");
        break;
      case 13:
        stringBuffer.append(Strings.get(60));
        stringBuffer.append(Strings.get(2));
        stringBuffer.append(Strings.get(61));
        stringBuffer.append(Strings.get(62));
        stringBuffer.append(",");
        break;
      case 14:
        stringBuffer.append(Strings.get(60));
        stringBuffer.append(Strings.get(5));
        stringBuffer.append(Strings.get(61));
        stringBuffer.append(Strings.get(62));
        stringBuffer.append(",");
        break;
      case 15:
        stringBuffer.append(Strings.get(60));
        stringBuffer.append(Strings.get(1));
        stringBuffer.append(Strings.get(61));
        stringBuffer.append(Strings.get(62));
        stringBuffer.append(",");
        break;
      case 16:
        stringBuffer.append(Strings.get(60));
        stringBuffer.append(Strings.get(4));
        stringBuffer.append(Strings.get(61));
        stringBuffer.append(Strings.get(62));
        stringBuffer.append(",");
        break;
      case 17:
        stringBuffer.append(Strings.get(63));
        stringBuffer.append(Strings.get(23));
        stringBuffer.append((this).level);
        stringBuffer.append(Strings.get(21));
        stringBuffer.append(",");
        break;
      case 18:
        // Codes 18 to 22 pair pieces 33 to 37 in turn with piece 64 before the level.
        stringBuffer.append(Strings.get(33));
        stringBuffer.append(Strings.get(64));
        stringBuffer.append(Strings.get(23));
        stringBuffer.append((this).level);
        stringBuffer.append(Strings.get(21));
        stringBuffer.append(",");
        break;
      case 19:
        stringBuffer.append(Strings.get(34));
        stringBuffer.append(Strings.get(64));
        stringBuffer.append(Strings.get(23));
        stringBuffer.append((this).level);
        stringBuffer.append(Strings.get(21));
        stringBuffer.append(",");
        break;
      case 20:
        stringBuffer.append(Strings.get(35));
        stringBuffer.append(Strings.get(64));
        stringBuffer.append(Strings.get(23));
        stringBuffer.append((this).level);
        stringBuffer.append(Strings.get(21));
        stringBuffer.append(",");
        break;
      case 21:
        stringBuffer.append(Strings.get(36));
        stringBuffer.append(Strings.get(64));
        stringBuffer.append(Strings.get(23));
        stringBuffer.append((this).level);
        stringBuffer.append(Strings.get(21));
        stringBuffer.append(",");
        break;
      case 22:
        stringBuffer.append(Strings.get(37));
        stringBuffer.append(Strings.get(64));
        stringBuffer.append(Strings.get(23));
        stringBuffer.append((this).level);
        stringBuffer.append(Strings.get(21));
        stringBuffer.append(",");
        break;
      case 23:
        stringBuffer.append(Strings.get(65));
        stringBuffer.append(Strings.get(23));
        stringBuffer.append((this).level);
        stringBuffer.append(Strings.get(21));
        stringBuffer.append(",");
        break;
      case 24:
        stringBuffer.append(Strings.get(66));
        stringBuffer.append(Strings.get(23));
        stringBuffer.append((this).level);
        stringBuffer.append(Strings.get(21));
        stringBuffer.append(",");
        break;
      case 25:
        stringBuffer.append(Strings.get(67));
        stringBuffer.append(Strings.get(23));
        stringBuffer.append((this).level);
        stringBuffer.append(Strings.get(21));
        stringBuffer.append(",");
        break;
      case 26:
        stringBuffer.append(Strings.get(19));
        stringBuffer.append(Strings.get(23));
        stringBuffer.append((this).level);
        stringBuffer.append(Strings.get(21));
        stringBuffer.append(",");
        break;
      case 27:
        stringBuffer.append(Strings.get(20));
        stringBuffer.append(Strings.get(23));
        stringBuffer.append((this).level);
        stringBuffer.append(Strings.get(21));
        stringBuffer.append(",");
        break;
      case 28:
        stringBuffer.append(Strings.get(68));
        stringBuffer.append(Strings.get(23));
        stringBuffer.append((this).level);
        stringBuffer.append(Strings.get(21));
        stringBuffer.append(",");
        break;
      case 29:
        stringBuffer.append(Strings.get(58));
        stringBuffer.append(Strings.get(23));
        stringBuffer.append((this).level);
        stringBuffer.append(Strings.get(22));
        stringBuffer.append(",");
        break;
      default:
        break;
    }
    // Runs for every code, including codes with no case, so the result is never built from the
    // switch alone.
    appendSeparator(stringBuffer);
    return stringBuffer.toString();
  }

  /**
   * Example: text "Potion" with level 3 gives "Potion(+3)", and level -2 gives "Potion(+-2)".
   */
  public final String toString() {
    StringBuffer stringBuffer = new StringBuffer();
    return stringBuffer.append((this).base.text).append("(+")
            .append((this).level).append(")").toString();
  }

  /**
   * Because the class is final, protected here limits direct construction to this package; other
   * code gets instances from read. Passes the byte 9 to the Element constructor.
   */
  protected ItemEffect() {
    super((byte)9);
  }
}
