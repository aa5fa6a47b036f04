/*
 * Holds a slotted item built on a shop-record template, its `Effect`, which all its stat and text
 * methods read. The static `read` rebuilds one from a stream in the layout that `writeBody` emits.
 * `getMaxHp` and `resolveIndex` add the template's base numbers to bonuses summed by
 * `sumBonusOfType`. `computeStats` puts those numbers into (code, value) pairs, either as absolute
 * values or as differences from another item. Apart from `read` and `readBody`, every method here
 * dereferences `template`, so it must be set before they run.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class CharacterUnit extends ItemContainer {
    /**
     * Set only by `read`, from `ResourceManager.getShopRecord`. The constructor leaves it null.
     */
    public Effect template;

    protected CharacterUnit(byte kind) {
        super(kind);
        this.template = null;
    }

    /**
     * Reading goes through the static `read` instead, and this body consumes nothing from the
     * stream.
     */
    public final void readBody(DataInputStream stream) {
    }

    /**
     * Layout: template key (short), use count (byte), slot count (signed byte), then one present
     * flag per slot followed by the element. The type byte that writeBody writes first is consumed
     * by the caller and arrives here as kind.
     */
    public static CharacterUnit read(DataInputStream stream, byte kind) throws IOException {
        // The key is resolved first, but the rest of the entry is still read when no record
        // matches. This keeps the stream aligned for whatever follows, and null is returned only
        // at the end.
        Effect template = ResourceManager.getShopRecord(stream.readShort());
        CharacterUnit unit = new CharacterUnit(kind);
        unit.template = template;
        if (template != null) {
            // Price is copied from the template only when the record exists, so an unknown key
            // leaves the inherited price.
            unit.price = template.price;
        }
        unit.setUseCount(stream.readByte());
        byte slotCount = stream.readByte();
        // The count is a signed byte, so zero or a negative value leaves `slots` null. This
        // matches `writeBody`, which writes 0 for null slots.
        if (slotCount > 0) {
            unit.slots = new ItemEffect[slotCount];
            for (int i = 0; i < slotCount; i++) {
                if (stream.readBoolean()) {
                    // Each present slot goes through `Element.read`, the counterpart of the slot's
                    // own `writeBody` call below.
                    unit.slots[i] = (ItemEffect) Element.read(stream);
                }
            }
        }
        // A missing template gives null even though the entry was fully consumed.
        return (template == null) ? null : unit;
    }

    public final void writeBody(DataOutputStream stream) throws IOException {
        // The type byte comes first, and `read` expects the caller to have consumed it already.
        stream.writeByte(this.type);
        stream.writeShort(this.template.getKey());
        stream.writeByte(this.getUseCount());
        // Null slots are written as count 0 with no flags, which `read` turns back into null
        // slots.
        if (this.slots == null) {
            stream.writeByte(0);
            return;
        }
        stream.writeByte(this.slots.length);
        for (int i = 0; i < this.slots.length; i++) {
            if (this.slots[i] != null) {
                stream.writeBoolean(true);
                this.slots[i].writeBody(stream);
            } else {
                stream.writeBoolean(false);
            }
        }
    }

    /**
     * Returns eight ints as four (code, value) pairs with codes 6, 5, 3 and 4, for max HP,
     * `maxValue`, `value` and `minValue`. Against another item of the same type the values are
     * differences: max HP 120 against 100 gives [6, 20, ...]. Otherwise they are this item's
     * absolute values. The cast relies on an equal type meaning `CharacterUnit`.
     */
    public final int[] computeStats(ItemContainer other) {
        int[] statDeltas = new int[8];
        if ((other != null) && (other.type == this.type)) {
            CharacterUnit otherUnit = (CharacterUnit) other;
            statDeltas[0] = 6;
            statDeltas[1] = this.getMaxHp() - otherUnit.getMaxHp();
            statDeltas[2] = 5;
            statDeltas[3] = this.template.maxValue - otherUnit.template.maxValue;
            statDeltas[4] = 3;
            statDeltas[5] = this.template.value - otherUnit.template.value;
            statDeltas[6] = 4;
            statDeltas[7] = this.template.minValue - otherUnit.template.minValue;
        } else {
            statDeltas[0] = 6;
            statDeltas[1] = this.getMaxHp();
            statDeltas[2] = 5;
            statDeltas[3] = this.template.maxValue;
            statDeltas[4] = 3;
            statDeltas[5] = this.template.value;
            statDeltas[6] = 4;
            statDeltas[7] = this.template.minValue;
        }
        return statDeltas;
    }

    public final int getMaxHp() {
        // With use count 0 the base is `template.interval`, otherwise it is `extras[useCount -
        // 1]`. Bonus type 11 is then added. For example, use count 2 takes `extras[1]`.
        return ((this.getUseCount() == 0) ? this.template.interval : this.template.extras[this.getUseCount() - 1]) + this.sumBonusOfType(11);
    }

    public final String getText() {
        return this.template.getText();
    }

    /**
     * Indexes 3–5 add bonuses to template bases and 6 is max HP. Indexes 7–10 and 18–22 are pure
     * bonus sums, while 11–15 each add bonus type 17 to their own type. For example, index 12 with
     * bonus 22 = 4 and bonus 17 = 3 gives 7. Every other index gives 0.
     */
    public final int resolveIndex(int index) {
        switch (index) {
            case 3:
                return this.template.value + this.sumBonusOfType(26);
            case 4:
                return this.template.minValue + this.sumBonusOfType(27);
            case 5:
                return this.template.maxValue + this.sumBonusOfType(10);
            case 6:
                return this.getMaxHp();
            case 7:
                return this.sumBonusOfType(28);
            case 8:
                return this.sumBonusOfType(25);
            case 9:
                return this.sumBonusOfType(23);
            case 10:
                return this.sumBonusOfType(24);
            case 11:
                return this.sumBonusOfType(19) + this.sumBonusOfType(17);
            case 12:
                return this.sumBonusOfType(22) + this.sumBonusOfType(17);
            case 13:
                return this.sumBonusOfType(18) + this.sumBonusOfType(17);
            case 14:
                return this.sumBonusOfType(21) + this.sumBonusOfType(17);
            case 15:
                return this.sumBonusOfType(20) + this.sumBonusOfType(17);
            case 18:
                return this.sumBonusOfType(12);
            case 19:
                return this.sumBonusOfType(13);
            case 20:
                return this.sumBonusOfType(14);
            case 21:
                return this.sumBonusOfType(15);
            case 22:
                return this.sumBonusOfType(16);
            default:
                return 0;
        }
    }

    /**
     * Builds newline-separated lines, each a localized label followed by a number. The first line
     * uses the same base selection as `getMaxHp` but without the bonus.
     */
    public final String getLabel() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(Strings.get(46));
        if (this.getUseCount() == 0) {
            buffer.append(this.template.interval);
        } else {
            buffer.append(this.template.extras[this.getUseCount() - 1]);
        }
        buffer.append("\n");
        buffer.append(Strings.get(44));
        buffer.append(this.template.maxValue);
        buffer.append("\n");
        buffer.append(Strings.get(19));
        buffer.append(this.template.value);
        buffer.append("\n");
        buffer.append(Strings.get(20));
        buffer.append(this.template.minValue);
        buffer.append("\n");
        buffer.append(Strings.get(85));
        buffer.append(":");
        buffer.append(this.template.kind);
        buffer.append("\n");
        buffer.append(Strings.get(86));
        buffer.append(":");
        buffer.append(this.getUseCount());
        buffer.append("\n");
        if (this.slots != null) {
            // This literal prefix goes once before all slot lines, and only when slots exist. Null
            // slots add no line.
            buffer.append("#990033");
            for (int i = 0; i < this.slots.length; i++) {
                if (this.slots[i] != null) {
                    buffer.append(this.slots[i]);
                    buffer.append("\n");
                }
            }
        }
        return buffer.toString();
    }

    public final int getSlotCount() {
        // Returns the template's `kind`, the value `getLabel` shows under string 85, not
        // `slots.length`.
        return this.template.kind;
    }
}
