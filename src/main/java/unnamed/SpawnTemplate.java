/*
 * Describes a spawnable object read as element type 10: its level, weight, variant, five stats and
 * X and Y bounds. It creates MapObject instances whose base position comes from those bounds,
 * either at random or at a chosen tenth of each range.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SpawnTemplate extends Element {
    public short level = 0;
    public byte variant = 0;
    public int weight = 0;
    private int minX = 0;
    private int maxX = 0;
    private int minY = 0;
    private int maxY = 0;
    public int[] stats = null;

    public SpawnTemplate() {
        super((byte) 10);
    }

    /**
     * Field order must match the stream: the base fields, a weight byte, a level short, a variant
     * byte, the minX, maxX, minY and maxY bytes, then five shorts. Bytes are signed, so the bounds
     * range from -128 to 127.
     */
    public final void readBody(DataInputStream in) throws IOException {
        super.readFields(in);
        this.weight = in.readByte();
        this.level = in.readShort();
        this.variant = in.readByte();
        this.minX = in.readByte();
        this.maxX = in.readByte();
        this.minY = in.readByte();
        this.maxY = in.readByte();
        this.stats = new int[5];

        for (int i = 0; i < this.stats.length; i++) {
            this.stats[i] = in.readShort();
        }

    }

    public final void writeBody(DataOutputStream out) {
    }

    public final String toString() {
        String desc = this.text;
        desc = desc + "," + Strings.get(45) + this.level;
        // Lists the Y range before the X range.
        desc = desc + "\n" + Strings.get(57) + "(" + this.minY + " - "
                + this.maxY + ")";
        desc = desc + "\n" + Strings.get(56) + "(" + this.minX + " - "
                + this.maxX + ")";
        desc = desc + "\n" + Strings.get(85) + ":" + this.weight;
        return desc;
    }

    /**
     * Picks a random base position within the bounds, then adds slotCount slots to the new
     * object.
     */
    public final MapObject createInstance(int slotCount) {
        MapObject obj;
        (obj = new MapObject()).definition = this;
        obj.baseX = Draw.randomRange(this.minX, this.maxX);
        obj.baseY = Draw.randomRange(this.minY, this.maxY);
        obj.price = this.price;

        for (int i = 0; i < slotCount; i++) {
            obj.addSlot();
        }

        return obj;
    }

    public final MapObject createAt(int style, int hShift, int vShift) {
        MapObject obj;
        (obj = new MapObject()).definition = this;
        // Places the base a number of tenths along each range, whichever bound is larger: min 2,
        // max 12 and hShift 5 give 2 + 10 * 5 / 10 = 7; a shift of 0 gives the smaller bound and
        // 10 the larger.
        obj.baseX = Math.min(this.minX, this.maxX)
                + Math.abs(this.maxX - this.minX) * hShift / 10;
        obj.baseY = Math.min(this.minY, this.maxY)
                + Math.abs(this.maxY - this.minY) * vShift / 10;
        obj.price = this.price;
        return obj;
    }
}
