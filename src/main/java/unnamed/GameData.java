/*
 * Holds one save record, with position, gold, opaque blobs, item slots, raw bytes, units, events
 * and a few progress fields. `read` parses these fields in a fixed order, and `toBytes` writes the
 * same order through its private write helpers, so the two must change together. Counts for blobs,
 * slots, units and events are single unsigned bytes, so each is limited to 0..255. Both directions
 * swallow exceptions: `read` returns null, and `toBytes` returns null when any write fails.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GameData {
    public int levelId = 0;
    public int tileX = 0;
    public int tileY = 0;
    public int direction = 2;
    public String title;
    public String savedAt;
    public int gold = 0;
    public byte[][] blobs;
    public byte[] rawData;
    public Character[] units;
    public Slot[] slots;
    public EventData[] events;
    public boolean enabled;
    public int level;
    public int rank;
    public int grade;
    public boolean cleared;
    public short flags;

    /**
     * A fresh record has empty strings, null arrays, `enabled` set to true and `direction` set to
     * 2.
     */
    public GameData() {
        this.title = "";
        this.savedAt = "";
        this.blobs = null;
        this.rawData = null;
        this.units = null;
        this.slots = null;
        this.events = null;
        this.enabled = true;
        this.level = 0;
        this.rank = 0;
        this.grade = 0;
        this.cleared = false;
        this.flags = 0;
    }

    /**
     * Any exception, including running out of input partway through, prints a stack trace and
     * returns null, so a caller never gets a half-filled record.
     */
    public static GameData read(DataInputStream stream) {
        GameData data = new GameData();
        try {
            data.levelId = stream.readInt();
            data.title = stream.readUTF();
            data.savedAt = stream.readUTF();
            data.tileX = stream.readInt();
            data.tileY = stream.readInt();
            data.direction = stream.readByte();
            data.gold = stream.readInt();
            // Each blob is an int length followed by that many bytes, and `readFully` insists on
            // all of them.
            data.blobs = new byte[Draw.toUnsigned(stream.readByte())][];
            for (int i = 0; i < data.blobs.length; i++) {
                int length = stream.readInt();
                data.blobs[i] = new byte[length];
                stream.readFully(data.blobs[i]);
            }
            data.slots = new Slot[Draw.toUnsigned(stream.readByte())];
            for (int i = 0; i < data.slots.length; i++) {
                // A false flag leaves the entry null, matching the false that `writeSlots` writes
                // for null entries.
                if (stream.readBoolean()) {
                    data.slots[i] = new Slot();
                    data.slots[i].count = Draw.toUnsigned(stream.readByte());
                    data.slots[i].item = Element.read(stream);
                }
            }
            // The length is a short, followed by that many single bytes, mirroring `writeRawData`.
            int rawLength = stream.readShort();
            data.rawData = new byte[rawLength];
            for (int i = 0; i < rawLength; i++) {
                data.rawData[i] = stream.readByte();
            }
            // A count of zero leaves units null.
            int count = Draw.toUnsigned(stream.readByte());
            if (count > 0) {
                data.units = new Character[count];
                for (int i = 0; i < count; i++) {
                    data.units[i] = new Character();
                    data.units[i].deserialize(stream);
                }
            }
            // A count of zero leaves events null. writeEvents writes 0 for both null and empty, so
            // this round-trips.
            int eventCount = Draw.toUnsigned(stream.readByte());
            if (eventCount > 0) {
                data.events = new EventData[eventCount];
                for (int i = 0; i < eventCount; i++) {
                    data.events[i] = EventData.read(stream, null);
                }
            }
            data.enabled = stream.readBoolean();
            // These are signed bytes, so a stored 0xFF comes back as -1.
            data.level = (byte) stream.readByte();
            data.rank = (byte) stream.readByte();
            data.grade = (byte) stream.readByte();
            data.cleared = stream.readBoolean();
            data.flags = stream.readShort();
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes fields in exactly the order `read` parses them. `toByteArray` is reached only if
     * every write succeeded, otherwise the method returns null. Both streams are closed in
     * `finally` either way.
     */
    public final byte[] toBytes() {
        byte[] data = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeInt(this.levelId);
            dos.writeUTF(this.title);
            dos.writeUTF(this.savedAt);
            dos.writeInt(this.tileX);
            dos.writeInt(this.tileY);
            dos.writeByte(this.direction);
            dos.writeInt(this.gold);
            // The order blobs, slots, raw data, units, events must match the sequence in `read`.
            this.writeBlobs(dos);
            this.writeSlots(dos);
            this.writeRawData(dos);
            this.writeUnits(dos);
            this.writeEvents(dos);
            dos.writeBoolean(this.enabled);
            dos.writeByte(this.level);
            dos.writeByte(this.rank);
            dos.writeByte(this.grade);
            dos.writeBoolean(this.cleared);
            dos.writeShort(this.flags);
            data = baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Draw.close(baos);
            Draw.close(dos);
        }
        return data;
    }

    /**
     * Each event's bytes are appended with no length prefix, so `read` relies on `EventData.read`
     * to find where each one ends.
     */
    private void writeEvents(DataOutputStream stream) throws IOException {
        if ((this.events == null) || (this.events.length == 0)) {
            stream.writeByte(0);
        } else {
            stream.writeByte(this.events.length);
            for (int i = 0; i < this.events.length; i++) {
                byte[] eventData = this.events[i].toBytes();
                stream.write(eventData);
            }
        }
    }

    private void writeUnits(DataOutputStream stream) throws IOException {
        // Each unit's `serialize` output is appended directly, and `read` walks it back with
        // `Character.deserialize`.
        stream.writeByte(this.units.length);
        for (int i = 0; i < this.units.length; i++) {
            byte[] unitData = this.units[i].serialize();
            stream.write(unitData);
        }
    }

    private void writeRawData(DataOutputStream stream) throws IOException {
        stream.writeShort(this.rawData.length);
        for (int i = 0; i < this.rawData.length; i++) {
            stream.writeByte(this.rawData[i]);
        }
    }

    private void writeBlobs(DataOutputStream stream) throws IOException {
        // `fromUnsigned` pairs with `toUnsigned` in `read`, so lengths from 128 to 255 survive the
        // byte.
        stream.writeByte(Draw.fromUnsigned(this.blobs.length));
        for (int i = 0; i < this.blobs.length; i++) {
            stream.writeInt(this.blobs[i].length);
            stream.write(this.blobs[i]);
        }
    }

    private void writeSlots(DataOutputStream stream) throws IOException {
        stream.writeByte(Draw.fromUnsigned(this.slots.length));
        for (int i = 0; i < this.slots.length; i++) {
            Slot slot;
            if ((slot = this.slots[i]) == null) {
                stream.writeBoolean(false);
            } else {
                stream.writeBoolean(true);
                // The slot count is stored as an unsigned byte before the item body, matching
                // `read`.
                stream.writeByte(Draw.fromUnsigned(slot.count));
                slot.item.writeBody(stream);
            }
        }
    }
}
