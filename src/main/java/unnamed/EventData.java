package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import game.MainCanvas;

/**
 * An event script (type 0, a list of steps) or one of its steps. GameWorld.runTrigger calls step
 * once a frame until isDone, and each call runs one step; boxes and screens are shown modally.
 * Type 1 is a dialogue line, logged into GameWorld.triggers for MainMenu's replay. The other types
 * each make one GameWorld script call or start one screen; their numbers are in values.
 */
public final class EventData {
    /** The trigger id being run (set by GameWorld.runTrigger). */
    public static int currentTrigger = 0;

    public int type = 0;
    public int characterId = -1;
    /** Bit 0: name given, bit 1: portrait given; otherwise both come from the speaker. */
    public int overrides = 0;
    public String name = "";
    public int headId = -1;
    public String text = "";
    /** MessageBox2 flags. */
    public int flags = 0;
    private int[] values = null;

    private EventData parent = null;
    private EventData[] steps = null;
    /** A script run to its end once is locked for good. */
    private boolean once = false;
    /** The next step; Enemy.toBytes saves it with locked, CollisionMap puts both back. */
    public int index = 0;
    public boolean locked = false;
    /** Set at the start of a run: its first dialogue line starts a new replay log. */
    private boolean newLog = false;

    public static EventData read(DataInputStream in, EventData parent) throws IOException {
        EventData e = new EventData();
        e.parent = parent;
        e.type = in.readByte();
        if (e.type == 0) {
            e.once = in.readBoolean();
            e.steps = new EventData[in.readUnsignedByte()];
            for (int i = 0; i < e.steps.length; i++) {
                e.steps[i] = read(in, e);
            }
        } else if (e.type == 1) {
            e.characterId = in.readShort();
            e.overrides = in.readByte();
            e.name = in.readUTF();
            e.headId = in.readShort();
            e.text = in.readUTF();
            e.flags = in.readByte();
        } else {
            e.values = new int[in.readUnsignedByte()];
            for (int i = 0; i < e.values.length; i++) {
                e.values[i] = in.readInt();
            }
            e.text = in.readUTF();
            e.name = in.readUTF();
        }
        return e;
    }

    public final byte[] toBytes() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            this.write(dos);
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Draw.close(bos);
            Draw.close(dos);
        }
        return null;
    }

    private void write(DataOutputStream out) throws IOException {
        out.writeByte(this.type);
        if (this.type == 0) {
            out.writeBoolean(this.once);
            out.writeByte(this.steps.length);
            for (int i = 0; i < this.steps.length; i++) {
                this.steps[i].write(out);
            }
        } else if (this.type == 1) {
            out.writeShort(this.characterId);
            out.writeByte(this.overrides);
            out.writeUTF(this.name == null ? "" : this.name);
            out.writeShort(this.headId);
            out.writeUTF(this.text);
            out.writeByte(this.flags);
        } else {
            out.writeByte(this.values.length);
            for (int i = 0; i < this.values.length; i++) {
                out.writeInt(this.values[i]);
            }
            out.writeUTF(this.text);
            out.writeUTF(this.name);
        }
    }

    /**
     * True for a locked script, and once at the end of each run: a script that is not locked
     * then starts over, so the next trigger runs it again.
     */
    public final boolean isDone() {
        if (this.locked) {
            return true;
        }
        if (this.index < this.steps.length) {
            return false;
        }
        this.index = 0;
        return true;
    }

    public final void step(int key) {
        if (this.index == 0) {
            this.newLog = true;
        }
        this.steps[this.index++].run();
        if (this.once && this.index >= this.steps.length) {
            this.locked = true;
        }
    }

    public final int getIndex() {
        return this.index;
    }

    public final boolean isLocked() {
        return this.locked;
    }

    private void run() {
        GameWorld w = GameWorld.instance;
        int[] v = this.values;
        switch (this.type) {
            case 1:
                // As MainMenu's replay: name and portrait come from the speaker unless given.
                Character npc = w.map.findCharacter(this.characterId);
                if ((this.overrides & 1) == 0) {
                    this.name = npc == null ? "" : npc.displayName;
                }
                if ((this.overrides & 2) == 0) {
                    this.headId = npc == null ? -1 : npc.charIndex;
                }
                Image head = Draw.loadImage("/head_r" + this.headId + ".png");
                new MessageBox2(this.name, this.text, head, this.flags).show();
                EventData[] log = this.parent.newLog || w.triggers == null ? new EventData[1]
                        : new EventData[w.triggers.length + 1];
                for (int i = 0; i < log.length - 1; i++) {
                    log[i] = w.triggers[i];
                }
                log[log.length - 1] = this;
                w.triggers = log;
                this.parent.newLog = false;
                break;
            case 2:
                new MessageBox(this.text, v[0]).show();
                break;
            case 3:
                if (w.getFlag(v[0]) != v[1]) {
                    this.parent.index += v[2];
                }
                break;
            case 4:
                w.setFlag(v[0], (byte) v[1]);
                break;
            case 5:
                w.addFlag(v[0], (byte) v[1]);
                break;
            case 6:
                if (w.changeItemCount(v[0], v[1]) != 0) {
                    this.parent.index += v[2];
                }
                break;
            case 7:
                w.setItemCount(v[0], v[1], v[2]);
                break;
            case 8:
                w.setGold(v[0]);
                break;
            case 9:
                w.addUnit(w.findUnit(v[0]));
                break;
            case 10:
                w.removeUnit(w.findUnit(v[0]));
                break;
            case 11:
                w.setSpawnAt(v[0], v[1], v[2]);
                break;
            case 12:
                w.setSpawnByIndex(v[0], v[1]);
                break;
            case 13:
                show(new InventoryScreen(v));
                break;
            case 14:
                show(new ShopPanel());
                break;
            case 15:
                show(new CharacterScreen());
                break;
            case 16:
                show(new EquipPanel());
                break;
            case 17:
                new TextScreen(this.text).show();
                break;
            case 18:
                if (v[0] == 1) {
                    SpriteAnimation sheet = SpriteAnimation.load(this.name);
                    Animation anim = sheet == null ? null : sheet.playAction(0, false);
                    if (anim != null) {
                        anim.setLoopCount(0);
                    }
                    new SplashScreen2(this.text, anim).show();
                } else {
                    new SplashScreen2(this.text, Draw.loadImage(this.name)).show();
                }
                break;
            case 19:
                // The story's end: the game is cleared, and a save of it offers New Game+.
                w.freeRoam = true;
                break;
        }
    }

    private static void show(Widget content) {
        new Dialog(content, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight).show();
    }
}
