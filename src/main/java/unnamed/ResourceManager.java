/*
 * Central store for game data read from bundled resources, plus music, saves and sprite lookups.
 * loadIndex reads /i.dat into parallel key and offset arrays over one byte blob. loadRecord then
 * parses a record the first time it is requested, inserts it into a key-sorted cache and serves
 * later requests by binary search, and the typed getters filter that result by its type byte.
 * Characters come from /c.dat with a shared skill table from /skills.dat, while loadMonsters reads
 * /monster.dat on each call and drops its tables afterwards. Music plays through one MMAPI Player
 * held in midiPlayer, and saves go through Draw's record helpers under a single record name.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class ResourceManager
{
    /**
     * Starts at 2, inside the 0..3 range that getDifficultyName has names for.
     */
    public static int difficulty = 2;
    public static Sprite2 currentScene = null;
    public static boolean loaded = false;
    public static Image cursorImage = null;
    public static Image backgroundImage = null;
    public static Image fontImage = null;
    public static Image iconImage = null;
    public static Image panelImage = null;
    public static Image buttonImage = null;
    public static Image logoImage = null;
    public static boolean soundEnabled = false;
    // records already read from the index, kept sorted by key
    private static Element[] records = null;
    /**
     * Parallel to recordOffsets: the record with key recordKeys[i] starts at
     * recordData[recordOffsets[i]]. loadIndex fills all three arrays, and loadRecord reads them
     * for any key not yet cached.
     */
    private static short[] recordKeys = null;
    private static int[] recordOffsets = null;
    private static byte[] recordData = null;

    /**
     * Searches the GameWorld units before the map enemies, and the enemies only when a map exists.
     * A null or blank name, or a missing GameWorld, yields null.
     */
    public static Sprite findLoadedFrame(String name) {
        Sprite sprite;
        Sprite enemySprite;
        if (name == null || name.trim().length() == 0 || GameWorld.instance == null)
            return null;
        if ((sprite = findLoadedFrameIn(name, GameWorld.instance.units)) != null)
            return sprite;
        if (GameWorld.instance.map != null && (enemySprite = findLoadedFrameIn(name, GameWorld.instance.map.enemies)) != null)
            return enemySprite;
        return null;
    }

    /**
     * Walks the array from the last entry down, so a later player wins when several resources hold
     * a frame with that name. Every entry must be non-null, and players whose getResource is null
     * are skipped.
     */
    private static Sprite findLoadedFrameIn(String name, AnimationPlayer[] players) {
        if (players == null || name == null || name.trim().length() == 0)
            return null;
        for (int i = players.length - 1; i >= 0; i--) {
            SpriteAnimation spriteAnimation;
            Sprite sprite;
            if ((spriteAnimation = players[i].getResource()) != null && (sprite = spriteAnimation.findFrame(name)) != null)
                return sprite;
        }
        return null;
    }

    /**
     * Uses the same search order as findLoadedFrame, but matches whole animations by name instead
     * of frames inside them.
     */
    public static SpriteAnimation findLoadedAnimation(String name) {
        SpriteAnimation sprite;
        SpriteAnimation enemySprite;
        if (name == null || name.trim().length() == 0 || GameWorld.instance == null)
            return null;

        if ((sprite = findLoadedAnimationIn(name, GameWorld.instance.units)) != null)
            return sprite;

        if (GameWorld.instance.map != null && (enemySprite = findLoadedAnimationIn(name, GameWorld.instance.map.enemies)) != null)
            return enemySprite;
        return null;
    }

    private static SpriteAnimation findLoadedAnimationIn(String name, AnimationPlayer[] players) {
        if (name == null || name.trim().length() == 0 || players == null)
            return null;
        for (int i = players.length - 1; i >= 0; i--) {
            SpriteAnimation spriteAnimation;
            // Compares the untrimmed name with equals; trimming only rejects blank input, so "
            // hero" does not match an animation named "hero".
            if ((spriteAnimation = players[i].getResource()) != null && spriteAnimation.getName().equals(name))
                return spriteAnimation;
        }
        return null;
    }

    /**
     * The first byte of /c.dat is the character count. readByte is signed, so a stored count of
     * 200 arrives as -56; new Character[-56] then throws and the catch returns null. A missing
     * resource also gives null.
     */
    public static Character[] loadRecords() {
        InputStream inputStream = null;
        DataInputStream dataInputStream = null;
        try {
            if ((inputStream = "".getClass().getResourceAsStream("/c.dat")) == null)
                return null;
            return readRecords(dataInputStream = new DataInputStream(inputStream), dataInputStream.readByte());
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        } finally {
            Draw.close(dataInputStream);
            Draw.close(inputStream);
        }
    }

    /**
     * Loads the skill table once and hands the same array to every Character.load; if /skills.dat
     * is missing, each load receives null.
     */
    private static Character[] readRecords(DataInputStream dataInputStream, int count) throws IOException {
        short[][] skillTable = loadSkillTable();
        Character[] characters = new Character[count];
        for (int i = 0; i < count; i++) {
            Character character;
            (character = new Character()).load(dataInputStream, skillTable);
            characters[i] = character;
        }
        return characters;
    }

    /**
     * Works in two passes: it counts the active entries, then copies them in their original order
     * and stops once the array is full. Example: [A active, B inactive, C active] gives [A, C]. No
     * active entries give an empty array, and a null entry throws.
     */
    public static Character[] filterActive(Character[] characters) {
        if (characters == null)
            return null;
        int count = 0;
        for (int i = 0; i < characters.length; i++) {
            if (characters[i].isActive()) count++;
        }
        Character[] active = new Character[count];
        int index = 0;
        for (int i = 0; i < characters.length; i++) {
            if (characters[i].isActive()) {
                active[index] = characters[i];
                if (++index >= count)
                    break;
            }
        }
        return active;
    }

    /**
     * Returns null both for an unknown key and for a key whose record is not type 13; in either
     * case a record that was parsed stays cached.
     */
    public static ItemRecord getItemRecord(int key) {
        Element item;
        if ((item = findRecordOfType(key, (byte)13)) == null)
            return null;
        return (ItemRecord)item;
    }

    public static ItemEffect getItemEffect(int key) {
        ItemRecord itemRecord;
        if ((itemRecord = getItemRecord(key)) == null)
            return null;
        return itemRecord.getEffect();
    }

    public static UnitTemplate getSkillRecord(int key) {
        Element skill;
        if ((skill = findRecordOfType(key, (byte)12)) == null)
            return null;
        return (UnitTemplate)skill;
    }

    /**
     * Negative levels are clamped before the template builds the skill, so -3 becomes 0.
     */
    public static Skill getSkill(int key, int level) {
        UnitTemplate template;
        if (level < 0)
            level = 0;
        if ((template = getSkillRecord(key)) == null)
            return null;
        return template.createInstance(level);
    }

    public static SpawnTemplate getMonsterRecord(int key) {
        Element record;
        if ((record = findRecordOfType(key, (byte)10)) == null)
            return null;
        return (SpawnTemplate)record;
    }

    public static MapObject getMonsterDrop(int key, int index) {
        SpawnTemplate record;
        if ((record = getMonsterRecord(key)) == null)
            return null;
        return record.createInstance(0);
    }

    public static Effect getShopRecord(int key) {
        Element effect;
        if ((effect = findRecordOfType(key, (byte)11)) == null)
            return null;
        return (Effect)effect;
    }

    public static CharacterUnit getShopEntry(int key, int index) {
        Effect effect;
        if ((effect = getShopRecord(key)) == null)
            return null;
        return effect.createEffect(0);
    }

    /**
     * loadRecord caches the record before its type is checked, so a lookup with the wrong type
     * still loads and keeps it.
     */
    private static Element findRecordOfType(int key, byte type) {
        Element element;
        if ((element = loadRecord(key)) != null && element.type == type)
            return element;
        return null;
    }

    /**
     * Serves from the cache first and from the index second. A record parsed here is inserted into
     * records, so the next call finds it by binary search. If parsing fails, nothing is cached and
     * the next call parses again.
     */
    public static Element loadRecord(int key) {
        Element record = null;
        // binary search among the records already loaded
        if (records != null) {
            int low = 0;
            int high = records.length - 1;
            while (low <= high) {
                int mid = (low + high) / 2;
                // Relies on records staying sorted by getKey, which insertRecord maintains.
                // Example: with keys [2, 5, 9] and key 9, mid 1 (5 < 9) moves low to 2, and mid 2
                // then matches.
                if (records[mid].getKey() == key) {
                    record = records[mid];
                    break;
                }
                if (records[mid].getKey() < key)
                    low = mid + 1;
                else
                    high = mid - 1;
            }
        }
        int index;
        // A negative result from Draw.findIndex is treated as the key being absent from the
        // index.
        if (record == null) if ((index = Draw.findIndex(recordKeys, key)) < 0)
            { record = null; }
            else
            {
                // The stream runs from this record's offset to the end of recordData, and the
                // element's readBody decides how many bytes belong to it. Example: offsets [0, 12]
                // in a 30-byte blob give index 1 the bytes 12 to 29.
                int offset = recordOffsets[index];
                ByteArrayInputStream byteArrayInputStream =
                    new ByteArrayInputStream(recordData, offset, recordData.length - offset);
                DataInputStream dataInputStream;
                Element element = readRecord(dataInputStream = new DataInputStream(byteArrayInputStream));
                Draw.close(byteArrayInputStream);
                Draw.close(dataInputStream);
                // insertRecord returns the array unchanged when element is null, so a failed read
                // leaves the cache as it was and returns null.
                records = insertRecord(records, element);
                record = element;
            }
        return record;
    }

    /**
     * Turns a stored record into a usable object by its type: 12 and 10 through createInstance(0),
     * 13 through the item's effect, and 11 through createEffect(0). Any other type, such as 8,
     * returns the cached object itself, so changes to it are seen by every later lookup of that
     * key.
     */
    public static Element getResolvedRecord(int key) {
        Element element;
        if ((element = loadRecord(key)) == null)
            return null;
        switch (element.type) {
            case 12:
                return ((UnitTemplate)element).createInstance(0);
            case 13:
                return ((ItemRecord)element).getEffect();
            case 10:
                return ((SpawnTemplate)element).createInstance(0);
            case 11:
                return ((Effect)element).createEffect(0);
        }
        return element;
    }

    /**
     * Reads the type byte, builds the matching empty element, then lets that element read its own
     * body. Types 3 to 6 all become Effect objects that receive the type byte.
     */
    private static Element readRecord(DataInputStream dataInputStream) {
        if (dataInputStream == null)
            return null;
        Element element = null;
        try {
            byte recordType;
            switch (recordType = dataInputStream.readByte()) {
                case 13:
                    element = new ItemRecord();
                    break;
                case 12:
                    element = new UnitTemplate();
                    break;
                case 10:
                    element = new SpawnTemplate();
                    break;
                case 8:
                    element = new ChestRecord();
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                    element = new Effect(recordType);
                    break;
                case 1:
                    element = new ItemEffect2();
                    break;
                default:
                    // an unknown type leaves the element null, so reading fails below
                    (new StringBuffer()).append(Strings.get(106)).append(recordType).toString();
                    break;
            }
            // Failures are printed and turned into a null return, which loadRecord treats the same
            // as an absent record.
            element.readBody(dataInputStream);
            return element;
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * /skills.dat holds one row-count byte followed by 60 big-endian shorts per row, so a count of
     * 3 needs 1 + 3*60*2 = 361 bytes. A file that is too short ends in an EOFException and a null
     * table, and a missing file also gives null.
     */
    public static short[][] loadSkillTable() {
        byte[] bytes;

        if ((bytes = Draw.readResource("/skills.dat")) == null)
            return null;
        ByteArrayInputStream byteArrayInputStream =
            new ByteArrayInputStream(bytes);
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        try {
            short[][] skillTable;
            skillTable = new short[dataInputStream.readByte()][60];
            for (int i = 0; i < skillTable.length; i++) {
                for (int j = 0; j < (skillTable[i]).length; j++) {
                    skillTable[i][j] = dataInputStream.readShort();
                }
            }
            return skillTable;
        } catch (IOException iOException) {
            iOException.printStackTrace();
            return null;
        } finally {
            Draw.close(byteArrayInputStream);
            Draw.close(dataInputStream);
        }
    }

    /**
     * Builds a new array one entry longer by copying the entries with smaller keys, then the new
     * element, then the rest. Example: keys [2, 5, 9] plus 7 give [2, 5, 7, 9]. A key equal to an
     * existing one goes before it, and a null element returns the input array.
     */
    private static Element[] insertRecord(Element[] elements, Element element) {
        if (element == null)
            return elements;
        Element[] result;
        if (elements == null) {
            result = new Element[1];
            result[0] = element;
        } else {
            result = new Element[elements.length + 1];
            int i = 0;
            while (i < elements.length && elements[i].getKey() < element.getKey()) {
                result[i] = elements[i]; i++;
            }
            result[i] = element;
            i++;
            while (i < result.length) {
                result[i] = elements[i - 1]; i++;
            }
        }
        return result;
    }

    /**
     * Stops, deallocates and closes the player in that order, and clears midiPlayer only after all
     * three succeed; if one of them throws, the field keeps the old player.
     */
    private static void stopMusic() {
        if (midiPlayer == null)
            return;
        try {
            midiPlayer.stop();
            midiPlayer.deallocate();
            midiPlayer.close();
            midiPlayer = null;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The single player shared by playMusic, setVolume and stopMusic; null means nothing is
     * playing.
     */
    private static Player midiPlayer = null;

    /**
     * The volume level is looked up before anything else, so a volumeIndex outside 0 to 3 throws
     * into the catch and nothing changes, even for a stop request. A negative musicId stops
     * playback without updating currentMusic. A level of 0 also stops playback but still records
     * musicId, which lets setVolume restart that track later.
     */
    public static void playMusic(int musicId, int loopCount, int volumeIndex) {
        InputStream stream = null;

        try {
            int level = volumeLevels[volumeIndex];
            VolumeControl volumeControl;
            if (musicId < 0) {
                stopMusic();
                return;
            }
            if (level > 0) {
                // Asking for the track that is already playing does nothing, so its loop count and
                // volume stay as they were; setVolume is what changes the volume of a running
                // track.
                if (musicId != currentMusic || midiPlayer == null) {
                    if (midiPlayer != null)
                        stopMusic();
                    // The path is built from the id, so id 4 opens /midi/4.mid. When that resource
                    // is missing, the method returns before currentMusic is updated, and any
                    // earlier player has already been stopped.
                    if ((stream = "".getClass().getResourceAsStream(new StringBuffer().append("/midi/").append(musicId).append(".mid").toString())) == null)
                    {
                        return;
                    }
                    midiPlayer = Manager.createPlayer(stream, "audio/midi");

                    // prefetch realizes the player so getControl can supply the VolumeControl, and
                    // MMAPI accepts setLoopCount only before the player starts; a loop count of -1
                    // repeats without end.
                    midiPlayer.prefetch();
                    midiPlayer.setLoopCount(loopCount);
                    volumeControl = (VolumeControl)midiPlayer.getControl("VolumeControl");
                    volumeControl.setLevel(level);
                    midiPlayer.start();
                }
            } else {
                stopMusic();
            }
            currentMusic = musicId;
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            Draw.close(stream);
        }
    }

    /**
     * -1 means no track has been requested yet; when setVolume passes it to playMusic, the
     * negative-id branch only stops playback.
     */
    public static int currentMusic = -1;

    /**
     * With a running player, a level of 0 stops it and any other level is applied in place. With
     * no player, the last track is restarted, looping, at the new level; if currentMusic is -1,
     * that call only stops.
     */
    public static void setVolume(int volumeIndex) {
        VolumeControl volumeControl;
        int level = volumeLevels[volumeIndex];
        if (midiPlayer != null) {
            if (level <= 0) {
                stopMusic();
                return;
            }
            volumeControl = (VolumeControl)midiPlayer.getControl("VolumeControl");
            volumeControl.setLevel(level);
        } else if (midiPlayer == null) {
            // music was off: start the last track again, looping
            playMusic(currentMusic, -1, volumeIndex);
        }
    }

    /**
     * /i.dat holds an int count, then count pairs of a short key and an int offset, then an int
     * byte length followed by that many bytes of record data. A count of 0 or less leaves the
     * arrays as they were, and a read that fails midway leaves the arrays already assigned partly
     * filled.
     */
    public static void loadIndex() {
        InputStream inputStream;
        if ((inputStream = "".getClass().getResourceAsStream("/i.dat")) == null) {
            return;
        }
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        try {
            int count;
            if ((count = dataInputStream.readInt()) <= 0)
                return;
            recordKeys = new short[count];
            recordOffsets = new int[count];
            for (int i = 0; i < count; i++) {
                recordKeys[i] = dataInputStream.readShort();
                recordOffsets[i] = dataInputStream.readInt();
            }
            recordData = new byte[dataInputStream.readInt()];
            dataInputStream.readFully(recordData);
        } catch (IOException iOException) {
            iOException.printStackTrace();
        } finally {
            Draw.close(inputStream);
            Draw.close(dataInputStream);
        }
    }

    /**
     * Reads /monster.dat fresh on every call, picks out the entries whose keys match monsterIds,
     * and clears the tables again before returning. Results follow the order of monsterIds, and a
     * repeated id yields one UnitData per occurrence, so [5, 5] gives two entries for key 5.
     */
    public static UnitData[] loadMonsters(int[] monsterIds) {
        if (monsterIds == null || monsterIds.length <= 0)
            return null;
        InputStream inputStream = null;
        DataInputStream dataInputStream = null;
        try {
            if ((inputStream = "".getClass().getResourceAsStream("/monster.dat")) != null) {
                // Layout is a short count, count pairs of a short key and an int offset, then an
                // int length followed by the data bytes.
                monsterKeys = new short[(dataInputStream = new DataInputStream(inputStream)).readShort()];
                monsterOffsets = new int[monsterKeys.length];
                for (int i = 0; i < monsterKeys.length; i++) {
                    monsterKeys[i] = dataInputStream.readShort();
                    monsterOffsets[i] = dataInputStream.readInt();
                }
                monsterData = new byte[dataInputStream.readInt()];
                dataInputStream.readFully(monsterData);
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            Draw.close(inputStream);
            Draw.close(dataInputStream);
        }

        Vector vector = new Vector();
        for (int i = 0; i < monsterIds.length; i++) {
            for (int j = 0; j < monsterKeys.length; j++) {
                if (monsterKeys[j] == monsterIds[i]) {
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(monsterData, monsterOffsets[j], monsterData.length - monsterOffsets[j]);
                    DataInputStream entryStream = new DataInputStream(byteArrayInputStream);
                    UnitData unitData = new UnitData();
                    try {
                        // An entry that fails to parse is printed and skipped, and the remaining
                        // ids are still read.
                        unitData.readFrom(entryStream);
                        vector.addElement(unitData);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    } finally {
                        Draw.close(byteArrayInputStream);
                        Draw.close(entryStream);
                    }
                }
            }
        }

        // Dropping the tables frees the blob between calls, so each call has to read the file
        // again.
        monsterData = null;
        monsterKeys = null;
        monsterOffsets = null;
        // No matching entries give null rather than an empty array.
        if (vector.size() == 0)
            return null;
        UnitData[] unitDatas = new UnitData[vector.size()];
        for (int i = 0; i < unitDatas.length; i++)
            unitDatas[i] = (UnitData)vector.elementAt(i);
        return unitDatas;
    }

    private static short[] monsterKeys = null;
    private static int[] monsterOffsets = null;
    private static byte[] monsterData = null;
    /**
     * Indexed by volumeIndex in playMusic and setVolume. Index 0 gives level 0, which both methods
     * treat as a stop, and any index above 3 throws.
     */
    public static final int[] volumeLevels = new int[] { 0, 30, 60, 100 };

    /**
     * saveLevelData runs before createSaveState builds the bytes, and the bytes are written under
     * the same record name that loadGame reads back.
     */
    public static void saveGame(GameWorld gameWorld) {
        if (gameWorld == null)
            return;
        gameWorld.saveLevelData();
        Draw.writeRecord("nswd", gameWorld.createSaveState().toBytes());
    }

    /**
     * Returns null when no saved record exists; otherwise it parses the bytes with GameData.read
     * and closes both streams.
     */
    public static GameData loadGame() {
        byte[] bytes;
        ByteArrayInputStream stream = null;
        if ((bytes = Draw.readRecord("nswd")) == null)
            return null;
        stream = new ByteArrayInputStream(bytes);
        DataInputStream dataInputStream;
        GameData data;
        data = GameData.read(dataInputStream = new DataInputStream(stream));
        Draw.close(stream);
        Draw.close(dataInputStream);
        return data;
    }

    /**
     * Indices 0 to 3 map to strings 208 to 211. Any other index returns text such as "error:7" for
     * 7 instead of throwing.
     */
    public static String getDifficultyName(int difficultyIndex) {
        switch (difficultyIndex) {
            case 0:
                return Strings.get(208);
            case 1:
                return Strings.get(209);
            case 2:
                return Strings.get(210);
            case 3:
                return Strings.get(211);
        }
        return new StringBuffer().append("error:").append(difficultyIndex).toString();
    }

    public static int volumeIndex = 0;
}
