/*
 * Keeps the overworld state: the party, the inventory, gold, a 256-byte flag table, one saved
 * state block per visited level and the current CollisionMap, and runs exploration on it. onShow
 * calls loadLevel, which stores the departing map's block, builds the map for mapId and restores
 * that level's block. It then places the party at the spawn chosen by setSpawnAt, setSpawnByIndex,
 * restoreState or startNewGame, and runs the level's entry triggers. update handles one frame of
 * input: held keypad directions go to walkInDirection, which animates whole tiles itself and
 * checks encounters after each one. runTrigger steps an event to completion and reloads the level
 * when mapId no longer matches the loaded map.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import game.MainCanvas;

public final class GameWorld extends Component {
    public Character[] units = null;
    public Character[] activeUnits = null;
    /**
     * Event flag bytes, read unsigned by getFlag and written through setFlag and addFlag;
     * restoreState replaces the array with the saved one.
     */
    private byte[] flags = new byte[256];
    /**
     * One state block per visited level, each identified by its unsigned first byte; null until
     * the first save, and grown one entry at a time by saveLevelData.
     */
    private byte[][] saveBlocks = null;
    /**
     * Fixed 100 slots where null means empty; the item methods grow an existing slot holding the
     * same Element object before taking a free one.
     */
    public Slot[] inventory = new Slot[100];
    public CollisionMap map = null;
    private int mapId = -1;
    /**
     * 0 places the leader at tile spawnX, spawnY; any other value uses the map sprite found by
     * spawnIndex. Read only by loadLevel.
     */
    private int spawnMode = 0;
    private int spawnIndex = -1;
    private int spawnX = 0;
    private int spawnY = 0;
    public Vector sprites = new Vector();
    public Vector overlays = new Vector();
    /**
     * Upper bound passed to Draw.addClamped for the gold changes made here, with 0 as the lower
     * bound.
     */
    private static int maxGold = 99999;
    public int gold = 0;
    /**
     * Set by the constructor; loadLevel passes it to Draw.drawWorld.
     */
    public static GameWorld instance = null;
    /**
     * Checked only after the party tab screen returns in update; when set there, the level is
     * rebuilt once and the flag cleared.
     */
    public boolean reloadPending = false;
    public EventData[] triggers = null;
    private String message = null;
    /**
     * Pixel width of message, cached by updateMessage so paint can size the box without measuring
     * each frame.
     */
    private int messageWidth = 0;
    public boolean freeRoam = false;
    public int strength = Draw.randomInt(10);
    public int agility = Draw.randomInt(10);
    public int intellect = Draw.randomInt(10);
    public short turns = 0;
    /**
     * walkInDirection sets this after a phase 2 battle against a non-elite enemy; while true,
     * update only clears keys and returns true, and runTrigger leaves its event loop.
     */
    public boolean halted = false;
    /**
     * When true, followers are placed on the leader at load, trail it while walking and reset
     * their sequence when a walk ends; when false, only the leader does.
     */
    public boolean followLeader = true;

    static {
        String[] labels = {
                Strings.get(138), Strings.get(139), Strings.get(140),
                Strings.get(141), Strings.get(142)};
    }

    /**
     * Registers this world as instance and sets the spawn tile to x, y; no map exists until onShow
     * runs loadLevel.
     */
    public GameWorld(int levelId, int x, int y) {
        super(1);
        this.setSpawnAt(1, x, y);
        instance = this;
        this.resetDefaults();
    }

    /**
     * Sets the inherited mode and style; loadLevel calls it again as its last setup step.
     */
    private void resetDefaults() {
        this.mode = 3;
        this.style = 5;
    }

    /**
     * Coordinates are tiles, which loadLevel converts to world units at 16 per tile; nothing moves
     * until the next loadLevel.
     */
    public final void setSpawnAt(int levelId, int x, int y) {
        this.spawnMode = 0;
        this.mapId = levelId;
        this.spawnX = x;
        this.spawnY = y;
    }

    /**
     * The leader will appear at the position of the sprite that findSprite returns for levelIndex,
     * or at 0, 0 if there is none.
     */
    public final void setSpawnByIndex(int levelId, int levelIndex) {
        this.spawnMode = 1;
        this.mapId = levelId;
        this.spawnIndex = levelIndex;
    }

    /**
     * Every show rebuilds the level from mapId and the spawn fields.
     */
    public final void onShow() {
        super.onShow();
        this.loadLevel();
    }

    /**
     * Stores the current map's state so it can be restored when the level is entered again; does
     * nothing when there is no map or when toSaveBlock returns null.
     */
    public final void saveLevelData() {
        if (this.map != null) {
            byte[] block = this.map.toSaveBlock();
            if (block != null) {
                // Byte 0 of a block identifies its level and is read unsigned so ids 128 to 255
                // compare correctly; for example, byte -1 becomes 255.
                int levelId = Draw.toUnsigned(block[0]);
                if (this.saveBlocks != null) {
                    // An existing block for the same level is replaced in place. With blocks for
                    // levels 3 and 7, saving level 7 overwrites entry 1 and the array stays at
                    // two.
                    for (int i = this.saveBlocks.length - 1; i >= 0; i--) {
                        if (Draw.toUnsigned(this.saveBlocks[i][0]) == levelId) {
                            this.saveBlocks[i] = block;
                            return;
                        }
                    }
                }

                if (this.saveBlocks == null) {
                    this.saveBlocks = new byte[1][];
                    this.saveBlocks[0] = block;
                } else {
                    // Otherwise the array grows by exactly one and the new block goes last; saving
                    // level 5 in the example above gives three entries.
                    byte[][] newBlocks = new byte[this.saveBlocks.length + 1][];

                    for (int i = 0; i < this.saveBlocks.length; i++) {
                        newBlocks[i] = this.saveBlocks[i];
                    }

                    newBlocks[newBlocks.length - 1] = block;
                    this.saveBlocks = newBlocks;
                }
            }

        }
    }

    /**
     * Rebuilds the world for mapId while drawing a progress bar. activeUnits must hold at least
     * one unit, since the leader is positioned without a check. It can run again from inside
     * itself when an entry trigger changes mapId, because runTrigger then calls loadLevel.
     */
    private void loadLevel() {
        long startTime = System.currentTimeMillis();
        MainCanvas.loadTip();
        this.reset();
        Draw.drawBackground(MainCanvas.graphics, MainCanvas.instance, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        ResourceManager.loaded = false;
        this.message = null;
        // Must run before map is replaced below, or the departing level's state would be lost.
        // After restoreState or startNewGame, map is null, so nothing is saved and the restored
        // blocks stay as they are.
        this.saveLevelData();
        MainCanvas.drawProgress(10);
        this.map = new CollisionMap(this.mapId);
        this.map.init();
        MainCanvas.drawProgress(20);
        this.map.populate();
        MainCanvas.drawProgress(30);
        // Looks up the block for the level being entered, which is the one just saved when the
        // same level is re-entered; null when the level was never saved.
        byte[] saved = this.getSaveBlock(this.mapId);
        this.map.loadBlock(saved);
        MainCanvas.drawProgress(40);
        this.map.build();
        MainCanvas.drawProgress(50);
        this.activeUnits[0].selectSequenceForFacing(false);
        Sprite2 spawnSprite;
        if (this.spawnMode == 0) {
            // tile coordinates to world units (16 per tile)
            this.activeUnits[0].x = this.spawnX << 4;
            this.activeUnits[0].y = this.spawnY << 4;
        } else if ((spawnSprite = this.map.findSprite(this.spawnIndex)) != null) {
            // The leader takes the sprite's world position; a missing sprite falls back to the
            // origin.
            this.activeUnits[0].x = spawnSprite.x;
            this.activeUnits[0].y = spawnSprite.y;
        } else {
            this.activeUnits[0].x = 0;
            this.activeUnits[0].y = 0;
        }

        MainCanvas.drawProgress(60);
        // Followers are stacked on the leader facing direction 2, and they start trailing once the
        // unit ahead is more than 16 units away while walking.
        if (this.followLeader) {
            for (int i = 1; i < this.activeUnits.length; i++) {
                this.activeUnits[i].setDirection(2);
                this.activeUnits[i].selectSequenceForFacing(false);
                this.activeUnits[i].x = this.activeUnits[0].x;
                this.activeUnits[i].y = this.activeUnits[0].y;
            }
        }

        ResourceManager.difficulty = 1;
        ResourceManager.currentScene = this.activeUnits[0];
        this.map.registerPlayer(this.activeUnits[0]);
        MainCanvas.drawProgress(70);
        // Wakes enemies with encounterType 2 whose flags have bit 2 of the top byte set, making
        // them visible and hostile as soon as the level loads.
        if (this.map != null && this.map.enemies != null) {
            Enemy[] enems = this.map.enemies;

            for (int i = 0; i < enems.length; i++) {
                Enemy en;
                if ((en = enems[i]) != null && en.present && en.encounterType == 2
                        && (en.flags >> 24 & 4) != 0) {
                    en.awake = true;
                    en.friendly = false;
                    en.visible = true;
                }
            }
        }

        MainCanvas.drawProgress(80);
        MainCanvas.clearKeys();
        // Trigger -2 runs without animation before the world is first drawn, and trigger -1 runs
        // animated after it. Keys are cleared around each so that input pressed during loading is
        // not fed to the event.
        this.runTrigger(-2, false);
        MainCanvas.drawProgress(100);
        // Keeps the loading screen up about two seconds from the start of loadLevel: a load that
        // took 1500 ms sleeps another 500 ms.
        Draw.sleep(startTime + 2000L - System.currentTimeMillis());

        Draw.drawWorld(MainCanvas.graphics, instance, MainCanvas.instance, 0, 0,
                MainCanvas.screenWidth, MainCanvas.screenHeight);
        MainCanvas.clearKeys();
        this.runTrigger(-1, true);
        MainCanvas.clearKeys();
        this.resetDefaults();
        MainCanvas.tip = null;
    }

    /**
     * Returns true only while halted. Walking reads the held key, so holding a keypad direction
     * keeps walking; menus and interaction read the polled key code instead. Sprites are updated
     * at the end of every frame that is not halted.
     */
    public final boolean update() {
        if (this.halted) {
            MainCanvas.clearKeys();
            return true;
        }

        int raw = MainCanvas.pollKey();

        // Keypad 6, 4, 8 and 2 map to directions 0, 1, 2 and 3. walkInDirection does not return
        // until its steps finish, so the rest of this frame runs after the move.
        switch (MainCanvas.getHeldKey()) {
            case Canvas.KEY_NUM0:
                LevelMenu.toggleFeature();
                break;
            case Canvas.KEY_NUM2:
                this.walkInDirection(3);
                break;
            case Canvas.KEY_NUM4:
                this.walkInDirection(1);
                break;
            case Canvas.KEY_NUM6:
                this.walkInDirection(0);
                break;
            case Canvas.KEY_NUM8:
                this.walkInDirection(2);
        }

        switch (raw) {
            case -7:
                Dialog dlg;
                (dlg = new Dialog(new LevelMenu(), 0, 0,
                        MainCanvas.screenWidth, MainCanvas.screenHeight)).show();
                break;
            case -6:
                PartyScreen p = new PartyScreen();
                TabPanel tabs = new TabPanel(p, MainCanvas.offsetX,
                        MainCanvas.offsetY, MainCanvas.gameWidth,
                        MainCanvas.gameHeight);
                tabs.addTab(new HeroStatusPanel());
                tabs.addTab(new SkillPanel());
                tabs.addTab(new InventoryPanel());
                tabs.addTab(new EquipmentScreen());
                tabs.addTab(new MainMenu());
                tabs.show();
                // Checked once show returns; when set, the level is rebuilt and the flag cleared.
                if (this.reloadPending) {
                    this.loadLevel();
                    this.reloadPending = false;
                }
                break;
            case Canvas.KEY_NUM5:
                // Key 5 looks at the tile in front of the leader, whose x and y come from
                // nextTile, and only sprites with triggerKind 1 react. Standing on a tile uses
                // triggerKind 2 and being near a sprite uses 3.
                int[] facingTile;
                Enemy npc;
                if ((npc = this.map
                        .findEnemyAt((facingTile = this.activeUnits[0].nextTile())[0],
                                facingTile[1], true)) != null
                        && npc.present && npc.triggerKind == 1) {
                    // The NPC turns to face the player only when not frozen and its pose offset is
                    // 0..3. Its trigger runs either way.
                    if (!npc.frozen && npc.offset >= 0 && npc.offset <= 3) {
                        npc.setDirection(
                                Sprite2.oppositeDirection(this.activeUnits[0].getDirection()));
                        npc.selectSequenceForFacing(false);
                    }

                    this.runTrigger(npc.id, true);
                }
        }

        this.map.updateSprites();
        return false;
    }

    /**
     * Shows the display name of a visible, present sprite on the tile ahead, else clears the
     * message; called after a turn or a completed tile.
     */
    private void updateMessage() {
        if (this.map == null) {
            return;
        }
        int[] facingTile;
        Enemy npc;
        if ((npc = this.map.findEnemyAt((facingTile = this.activeUnits[0].nextTile())[0],
                facingTile[1], false)) != null
                && npc.visible
                && npc.present) {
            this.message = npc.displayName;
            this.messageWidth = Draw.font.stringWidth(npc.displayName);
        } else {
            this.message = null;
        }
    }

    /**
     * Turning and moving are separate. If the leader does not already face targetDir, or canStep
     * refuses, it only turns and refreshes the message. Otherwise it animates whole tiles,
     * painting and flushing each frame itself, and keeps walking while the same direction is held
     * and the next step is allowed.
     */
    private void walkInDirection(int targetDir) {
        Character leader;
        int currentDir;
        if ((currentDir = (leader = this.activeUnits[0]).getDirection())
                == targetDir && this.map.canStep(leader)) {
            leader.selectSequenceForFacing(true);
            int stepCount = 16;

            while (true) {
                long tickStart = System.currentTimeMillis();
                // Four moves of 4 units make one tile: stepCount goes 16, 12, 8, 4, 0, and the
                // end-of-tile checks run on the fourth frame.
                leader.move(targetDir, 4);
                stepCount -= 4;
                // A follower moves only when it is more than 16 units behind the unit ahead, using
                // that unit's lastDirection. Because lastDirection is only updated at tile ends,
                // followers retrace the path rather than copy the leader's current heading.
                if (this.followLeader && this.activeUnits.length > 1) {
                    for (int u = 1; u < this.activeUnits.length; u++) {
                        if (Sprite2.distance(this.activeUnits[u],
                                this.activeUnits[u - 1]) > 16) {
                            this.activeUnits[u]
                                    .setDirection(this.activeUnits[u - 1].lastDirection);
                            this.activeUnits[u].selectSequenceForFacing(true);
                            this.activeUnits[u].move(
                                    this.activeUnits[u].getDirection(), 4);
                        }
                    }
                }

                this.map.tick();
                this.map.updateSprites();
                // The map is ticked, the sprites are updated and the whole world is painted inside
                // this loop, because update does not regain control until the walk ends.
                this.paint(MainCanvas.graphics, 0, 0);
                MainCanvas.instance.flushGraphics();
                if (stepCount <= 0) {
                    this.updateMessage();

                    Enemy[] enems;
                    Enemy npc;
                    int index;
                    // lastDirection is recorded for every active unit here, the only place this
                    // file changes it, so followers see the direction used for the tile just
                    // finished.
                    for (index = 0; index < this.activeUnits.length; index++) {
                        this.activeUnits[index].lastDirection = this.activeUnits[index].getDirection();
                    }

                    boolean interactHandled = false;
                    if ((enems = this.map.enemies) != null) {
                        // Scans from the end and stops at the first triggerKind == 3 enemy within 16
                        // units on both axes, whether or not it acts.
                        for (index = enems.length - 1; index >= 0; index--) {
                            if ((npc = enems[index]) != null && npc.present
                                    && npc.triggerKind == 3
                                    && Draw.axisDistance(this.activeUnits[0].x, npc.x) <= 16
                                    && Draw.axisDistance(this.activeUnits[0].y, npc.y) <= 16) {
                                if (npc != null
                                        && npc.present) {
                                    if (npc.encounterType == 2
                                            && npc.visible
                                            && !npc.friendly) {
                                        if (!ResourceManager.soundEnabled) {
                                            UnitData[] enemyTeam;
                                            if ((enemyTeam = ResourceManager
                                                    .loadMonsters(
                                                            npc.monsterIds))
                                                    == null) {
                                                interactHandled = false;
                                            } else {
                                                this.message = null;
                                                // The battle gets the low byte and bits 16 to 23 of
                                                // the sprite's flags, bit 24 as a boolean, and the
                                                // elite state.
                                                BattleScreen combat = new BattleScreen(
                                                        enemyTeam,
                                                        npc.flags & 255,
                                                        npc.flags >> 16 & 255,
                                                        (npc.flags >> 24 & 1) != 0,
                                                        npc.isElite());
                                                combat.run();
                                                // Whatever the outcome, the sprite is hidden and
                                                // marked awake and friendly, so it no longer passes
                                                // the encounterType 2, visible and hostile test
                                                // above.
                                                npc.visible = false;
                                                npc.present = true;
                                                npc.awake = true;
                                                npc.friendly = true;
                                                // Phase 2 against a non-elite enemy sets halted,
                                                // which stops update and any running trigger.
                                                if (combat.phase == 2
                                                        && !npc.isElite()) {
                                                    this.halted = true;
                                                }

                                                interactHandled = true;
                                            }
                                        } else {
                                            interactHandled = false;
                                        }
                                    } else if (npc.encounterType == 1) {
                                        interactHandled = this.runTrigger(
                                                npc.id,
                                                true);
                                    } else {
                                        interactHandled = false;
                                    }
                                } else {
                                    interactHandled = false;
                                }
                                break;
                            }
                        }
                    }

                    // Triggers on the leader's own tile run only when no nearby encounter was
                    // handled during this tile.
                    if (!interactHandled && (npc = this.map.findEnemyAt(
                            this.activeUnits[0].getTileX(),
                            this.activeUnits[0].getTileY(), true)) != null
                            && npc.present && npc.triggerKind == 2) {
                        this.runTrigger(npc.id, true);
                    }

                    // Direction 4 means no direction key is held, which ends the walk. A different
                    // held direction only turns the leader and also ends the walk; the same
                    // direction continues only if canStep allows it.
                    int nextDir = Character
                            .directionFromKey(MainCanvas.getHeldKey());
                    if (nextDir != 4 && (nextDir != targetDir
                            || this.map.canStep(leader))) {
                        if (nextDir == targetDir) {
                            // same direction still held: keep walking
                            stepCount = 16;
                        } else {
                            leader.setDirection(nextDir);
                        }
                    }

                    if (stepCount <= 0) {
                        // With followers, every active unit resets its sequence with false;
                        // otherwise only the leader does, since the followers did not move.
                        index = this.followLeader ? this.activeUnits.length : 1;

                        for (int u = 0; u < index; u++) {
                            this.activeUnits[u].selectSequenceForFacing(false);
                        }

                        return;
                    }
                }

                long frameTime = System.currentTimeMillis()
                        - tickStart;
                // Frames target 33 ms: a frame that took 20 ms sleeps 13 ms, and one that took 40
                // ms still sleeps 5 ms.
                Draw.sleep(Math.max(5L, 33L - frameTime));
            }
        } else {
            // A new direction only turns the leader; the next press in that direction walks.
            leader.setDirection(targetDir);
            leader.selectSequenceForFacing(false);
            this.updateMessage();
        }
    }

    /**
     * Draw order sets the layering: the map first, then the name box, then sprites, then overlays
     * on top.
     */
    public final void paint(Graphics g, int dx, int dy) {
        if (this.map != null) {
            this.map.paint(g);
        }

        if (this.message != null && this.message.trim().length() != 0) {
            // The box pads the text by 3 pixels on each side and is centred horizontally, one
            // twentieth of the screen height from the top, for example 16 pixels on a
            // 320-pixel-high screen.
            int boxWidth = this.messageWidth + 6;
            int boxHeight = Draw.lineHeight + 6;
            int boxX = MainCanvas.centerX - boxWidth / 2;
            int boxY = MainCanvas.screenHeight / 20;
            g.setColor(6376761);
            g.fillRect(boxX, boxY, boxWidth, boxHeight);
            FramedPanel.drawBorder(g, FramedPanel.borderColors, boxX, boxY, boxWidth,
                    boxHeight);
            g.setColor(16704587);
            g.drawString(this.message, boxX + 3, boxY + 3, Graphics.TOP | Graphics.LEFT);
        }

        // Sprites are painted from the last element to the first, so element 0 ends up on top of
        // the others.
        int i = this.sprites.size() - 1;

        Sprite2 ch;
        while (i >= 0) {
            ch = (Sprite2) this.sprites.elementAt(i);
            ch.paint(g, ch.x, ch.y);
            --i;
        }

        // Overlays are drawn in insertion order after everything else, so later ones cover earlier
        // ones.
        for (i = 0; i < this.overlays.size(); i++) {
            FramedPanel obj = (FramedPanel) this.overlays.elementAt(i);
            obj.draw(g);
        }

    }

    /**
     * Runs the event that map.findTrigger returns for triggerIndex, unless there is none or it is
     * already done, and returns whether it ran. Each frame feeds the polled key to step. With
     * animate set, the world is also painted, updated and ticked; without it, only the screen is
     * flushed.
     */
    private boolean runTrigger(int triggerIndex, boolean animate) {
        EventData event;
        if ((event = this.map.findTrigger(triggerIndex, this)) != null
                && !event.isDone()) {
            EventData.currentTrigger = triggerIndex;
            boolean result;
            if (event != null) {
                this.message = null;

                while (!event.isDone()) {
                    long frameStart = System.currentTimeMillis();
                    event.step(MainCanvas.pollKey());
                    // halted ends the loop before the event finishes, so the event stays undone.
                    if (this.halted) {
                        break;
                    }

                    if (animate) {
                        this.paint(MainCanvas.graphics, 0, 0);
                        this.map.updateSprites();
                        this.map.tick();
                    }

                    MainCanvas.instance.flushGraphics();
                    long elapsed = System.currentTimeMillis()
                            - frameStart;
                    Draw.sleep(Math.max(5L, 33L - elapsed));
                }

                result = true;
            } else {
                result = false;
            }

            // If mapId no longer matches the loaded map, as after setSpawnAt or setSpawnByIndex
            // with another level, the new level loads at once, and its own entry triggers run in
            // turn.
            if (this.map.levelId != this.mapId) {
                this.loadLevel();
            }

            return result;
        } else {
            return false;
        }
    }

    /**
     * restoreState reads these same fields back, so the two must stay paired. The arrays are
     * stored by reference, not copied.
     */
    public final GameData createSaveState() {
        GameData s;
        (s = new GameData()).gold = this.gold;
        s.levelId = this.map.levelId;
        s.title = this.map.name;
        // The position is saved in tiles, and restoreState sets spawn mode 0 with it, so on reload
        // the leader is placed at the tile coordinate times 16.
        s.tileX = this.activeUnits[0].getTileX();
        s.tileY = this.activeUnits[0].getTileY();
        s.direction = this.activeUnits[0].getDirection();
        s.savedAt = Draw.now();
        s.blobs = this.saveBlocks;
        s.slots = this.inventory;
        s.rawData = this.flags;
        s.units = this.units;
        s.events = this.triggers;
        s.enabled = this.followLeader;
        s.level = this.strength;
        s.rank = this.agility;
        s.grade = this.intellect;
        s.cleared = this.freeRoam;
        s.flags = this.turns;
        return s;
    }

    /**
     * Adds amount rather than assigning it: the sum goes through Draw.addClamped with maxGold and
     * 0 as bounds, so a negative amount spends.
     */
    public final void setGold(int amount) {
        this.gold = Draw.addClamped(this.gold, amount, maxGold, 0);
    }

    /**
     * Same lookup as saveLevelData, newest entry first; null when no block carries this level id.
     */
    public final byte[] getSaveBlock(int levelId) {
        if (this.saveBlocks == null) {
            return null;
        } else {
            for (int i = this.saveBlocks.length - 1; i >= 0; i--) {
                if (Draw.toUnsigned(this.saveBlocks[i][0]) == levelId) {
                    return this.saveBlocks[i];
                }
            }

            return null;
        }
    }

    private void updateUnits() {
        if (this.activeUnits != null) {
            for (int i = 0; i < this.activeUnits.length; i++) {
                this.activeUnits[i].loadResourceByName();
            }

        }
    }

    public final Character findUnit(int key) {
        Sprite2 result;
        return (result = findById(this.units, key)) != null ? (Character) result
                : null;
    }

    /**
     * Searches from the end, so the highest-index match wins. Every element must be non-null,
     * because its id is read without a check.
     */
    public static Sprite2 findById(Sprite2[] sprites, int key) {
        if (sprites == null) {
            return null;
        } else {
            for (int i = sprites.length - 1; i >= 0; i--) {
                Sprite2 spr;
                if ((spr = sprites[i]).id == key) {
                    return spr;
                }
            }

            return null;
        }
    }

    /**
     * Tests whether a change can be made without keeping it: a positive delta is added and then
     * removed, and a negative one removed and then re-added. A return of 0 means the change fits
     * and the inventory ends as it began; otherwise the failing step's code is returned with
     * nothing changed. For key -1 only spending more gold than is held fails, with -10.
     */
    public final int changeItemCount(int key, int delta) {
        if (key == -1) {
            if (delta < 0 && this.gold + delta < 0) {
                return -10;
            }

            return 0;
        } else {
            Element item;
            if ((item = ResourceManager.loadRecord(key)) == null) {
                return -1;
            } else if (delta > 0) {
                int result;
                if ((result = this.addItem(key, delta)) == 0) {
                    this.removeItem(key, delta);
                    return 0;
                } else {
                    return result;
                }
            } else if (delta < 0) {
                int result;
                if ((result = this.removeItem(key, -delta)) == 0) {
                    this.addItem(key, -delta);
                    return 0;
                } else {
                    return result;
                }
            } else {
                return 0;
            }
        }
    }

    /**
     * Mode 0 adds value, as gold for key -1 and as items otherwise, ignoring a failed add or
     * remove. Modes other than 0 and 1 do nothing.
     */
    public final void setItemCount(int key, int mode, int value) {
        int freeSlot;
        switch (mode) {
            case 0:
                if (key == -1) {
                    this.gold = Draw.addClamped(this.gold, value, maxGold,
                            0);
                    return;
                }

                if (value > 0) {
                    this.addItem(key, value);
                } else if (value < 0) {
                    this.removeItem(key, -value);
                }

                return;
            // Sets an absolute count, and 0 clears the slot. Unlike addItemStack, the count is not
            // checked against 99. If there is no matching stack and no free slot, or the count is 0,
            // nothing changes.
            case 1:
                int newQty = value;
                int itemKey = key;
                Element item;
                if (newQty >= 0
                        && (item = ResourceManager
                        .loadRecord(itemKey)) != null) {
                    // The loop returns as soon as the item's existing slot is found, so an
                    // existing stack is updated rather than duplicated. Otherwise freeSlot ends on
                    // the highest-index empty slot.
                    freeSlot = -1;

                    for (int i = 0; i < this.inventory.length; i++) {
                        if (this.inventory[i] == null) {
                            freeSlot = i;
                        } else if (this.inventory[i].item == item) {
                            if (newQty == 0) {
                                this.inventory[i] = null;
                            } else {
                                this.inventory[i].count = newQty;
                            }

                            return;
                        }
                    }

                    if (freeSlot != -1 && newQty > 0) {
                        this.inventory[freeSlot] = new Slot(item, newQty);
                    }

                    return;
                }
                break;
        }

    }

    /**
     * Adds a party member at the leader's position facing direction 2; a unit that is already
     * active is ignored. activeUnits must already hold a leader, and is then rebuilt by filtering
     * units.
     */
    public final void addUnit(Character entity) {
        if (entity != null && !entity.isActive()) {
            entity.setActive(true);
            entity.loadResourceByName();
            entity.setDirection(2);
            entity.selectSequenceForFacing(false);
            entity.x = this.activeUnits[0].x;
            entity.y = this.activeUnits[0].y;
            this.activeUnits = ResourceManager
                    .filterActive(this.units);
        }
    }

    /**
     * Deactivates the unit and recalculates its stats, then rebuilds activeUnits from units; an
     * inactive unit is ignored.
     */
    public final void removeUnit(Character entity) {
        if (entity != null && entity.isActive()) {
            entity.setActive(false);
            entity.recalcStats();
            this.activeUnits = ResourceManager
                    .filterActive(this.units);
        }
    }

    /**
     * Codes -9 to -1 map to string table entries; any other code, such as -10 from
     * changeItemCount, is shown as its decimal text.
     */
    public static final String getStatusName(int code) {
        switch (code) {
            case -9:
                return Strings.get(91);
            case -8:
                return Strings.get(89);
            case -7:
                return Strings.get(90);
            case -6:
                return Strings.get(88);
            case -5:
                return Strings.get(87);
            case -4:
                return Strings.get(146);
            case -3:
                return Strings.get(144);
            case -2:
                return Strings.get(147);
            case -1:
                return Strings.get(145);
            default:
                return "" + code;
        }
    }

    /**
     * Resolves key with getResolvedRecord and returns -1 when there is no record, otherwise the
     * result of addItemStack.
     */
    public final int addItem(int key, int quantity) {
        Element it;
        return (it = ResourceManager.getResolvedRecord(key)) == null ? -1
                : this.addItemStack(it, quantity);
    }

    /**
     * Returns 0 on success, -1 for a null item, -2 when quantity > 99 or the stack would pass 99,
     * -3 when no slot is free, and -4 for a negative quantity. For example, a stack of 90 accepts
     * 9 but rejects 10.
     */
    public final int addItemStack(Element item, int quantity) {
        if (quantity == 0) {
            return 0;
        } else if (quantity < 0) {
            return -4;
        } else if (quantity > 99) {
            return -2;
        } else if (item == null) {
            return -1;
        } else {
            // The scan stops at the first slot already holding this item, so a stack grows in
            // place even when an empty slot comes before it. A new stack goes into the
            // highest-index empty slot: with slots 0 and 5 empty, it lands in 5.
            int freeSlot = -1;

            int i;
            for (i = 0; i < this.inventory.length; i++) {
                if (this.inventory[i] == null) {
                    freeSlot = i;
                } else if (this.inventory[i].item == item) {
                    if (this.inventory[i].count + quantity > 99) {
                        return -2;
                    }

                    this.inventory[i].count += quantity;
                    return 0;
                }
            }

            if (freeSlot == -1) {
                return -3;
            } else {
                this.inventory[freeSlot] = new Slot(item, quantity);
                return 0;
            }
        }
    }

    public final boolean isInventoryEmpty() {
        return this.countEmptySlots() == 0;
    }

    public final int countEmptySlots() {
        int free = 0;

        for (int i = this.inventory.length - 1; i >= 0; i--) {
            if (this.inventory[i] == null) {
                ++free;
            }
        }

        return free;
    }

    public final int removeItem(int key, int quantity) {
        return this.removeItemStack(ResourceManager.loadRecord(key), quantity);
    }

    /**
     * Acts only on the first stack of this item and never removes part of a request: asking for 5
     * from a stack of 3 returns -2 and leaves 3. An emptied stack frees its slot, and -1 means the
     * item is null or not held.
     */
    public final int removeItemStack(Element item, int quantity) {
        if (quantity == 0) {
            return 0;
        } else if (quantity < 0) {
            return -4;
        } else if (item == null) {
            return -1;
        } else {
            for (int i = 0; i < this.inventory.length; i++) {
                if (this.inventory[i] != null
                        && this.inventory[i].item == item) {
                    if (this.inventory[i].count < quantity) {
                        return -2;
                    }

                    this.inventory[i].count -= quantity;
                    if (this.inventory[i].count == 0) {
                        this.inventory[i] = null;
                    }

                    return 0;
                }
            }

            return -1;
        }
    }

    /**
     * Matches the slot object itself rather than its item, freeing that slot and returning 0, or
     * -2 when the slot is not in the inventory.
     */
    public final int removeSlot(Slot s) {
        if (s == null) {
            return -1;
        } else {
            for (int i = this.inventory.length - 1; i >= 0; i--) {
                if (this.inventory[i] == s) {
                    this.inventory[i] = null;
                    return 0;
                }
            }

            return -2;
        }
    }

    /**
     * Loads the full unit list, takes the active party from it and loads each active unit's
     * resources. loadLevel needs activeUnits, which this, restoreState or startNewGame provides.
     */
    public final void initUnits() {
        this.units = ResourceManager.loadRecords();
        this.activeUnits = ResourceManager.filterActive(this.units);
        this.updateUnits();
    }

    public final void restoreState(GameData s) {
        this.gold = s.gold;
        // map is cleared so the next loadLevel does not store the old map's block over the
        // restored ones; the position comes back as tile coordinates.
        this.map = null;
        this.mapId = s.levelId;
        this.spawnX = s.tileX;
        this.spawnY = s.tileY;
        this.spawnMode = 0;
        this.saveBlocks = s.blobs;
        this.inventory = s.slots;
        this.flags = s.rawData;
        this.units = s.units;
        this.activeUnits = ResourceManager.filterActive(this.units);
        this.updateUnits();

        // Every active unit faces the saved direction, since only one direction is stored.
        for (int i = 0; i < this.activeUnits.length; i++) {
            this.activeUnits[i].setDirection(s.direction);
            this.activeUnits[i].selectSequenceForFacing(false);
        }

        this.triggers = s.events;
        this.followLeader = s.enabled;
        this.strength = s.level;
        this.agility = s.rank;
        this.intellect = s.grade;
        this.freeRoam = s.cleared;
        this.turns = s.flags;
    }

    /**
     * Starts a new run that keeps part of s: gold, the three stats, freeRoam and each unit's
     * experience carry over. Flags, level blocks, triggers and turns reset, and the world spawns
     * at tile 26, 24 of level 1, which is world 416, 384.
     */
    public final void startNewGame(GameData s) {
        this.turns = 0;
        this.gold = s.gold;
        this.map = null;
        this.mapId = 1;
        this.spawnX = 26;
        this.spawnY = 24;
        this.spawnMode = 0;
        this.saveBlocks = null;
        this.inventory = new Slot[100];
        // The starting items go in before the carried stacks, so a carried stack of the same
        // record object merges with them under the 99 cap: 30 starting plus 80 carried exceeds 99,
        // and that carried stack is not added.
        this.addItem(713, 1);
        this.addItem(700, 30);

        // carry over type 9 items whose text contains '4' or '5', and item 700
        int n;
        for (n = 0; n < s.slots.length; n++) {
            Slot slot;
            if ((slot = s.slots[n]) != null) {
                if (slot.item.type == 9
                        && (slot.item.getText().indexOf(52) != -1
                        || slot.item.getText().indexOf(53) != -1)) {
                    this.addItemStack(slot.item, slot.count);
                } else if (slot.item.getKey() == 700) {
                    this.addItemStack(slot.item, slot.count);
                }
            }
        }

        // Each equipped effect whose text contains '4' or '5' becomes one inventory item,
        // whichever piece of equipment held it.
        for (n = 0; n < s.units.length; n++) {
            ItemContainer[] gear = s.units[n].getEquipment();
            for (int i = 0; i < gear.length; i++) {
                ItemContainer container;
                if ((container = gear[i]) != null && container.slots != null) {
                    ItemEffect[] effects = container.slots;
                    for (int j = 0; j < effects.length; j++) {
                        if (effects[j] != null
                                && (effects[j].getText().indexOf(52) != -1
                                || effects[j].getText().indexOf(53) != -1)) {
                            this.addItemStack(effects[j], 1);
                        }
                    }
                }
            }
        }

        this.flags = new byte[256];
        this.units = ResourceManager.loadRecords();

        // Experience is copied by index into freshly loaded units, so loadRecords must return at
        // least as many units as s holds.
        for (n = 0; n < s.units.length; n++) {
            this.units[n].addExp(s.units[n].getExpPointsValue());
        }

        this.activeUnits = ResourceManager.filterActive(this.units);
        this.updateUnits();

        for (n = 0; n < this.activeUnits.length; n++) {
            this.activeUnits[n].setDirection(s.direction);
            this.activeUnits[n].selectSequenceForFacing(false);
        }

        this.triggers = null;
        this.followLeader = true;
        this.strength = s.level;
        this.agility = s.rank;
        this.intellect = s.grade;
        this.freeRoam = s.cleared;
    }

    /**
     * Returns the flag as 0 to 255; an index outside 0 to 255 reads as 0.
     */
    public final int getFlag(int index) {
        return index >= 0 && index <= 255 ? Draw.toUnsigned(this.flags[index])
                : 0;
    }

    /**
     * Out-of-range indices are ignored, and the value goes through Draw.clampValue before it is
     * stored.
     */
    public final void setFlag(int index, byte value) {
        if (index >= 0 && index < this.flags.length) {
            this.flags[index] = Draw.clampValue(value);
        }
    }

    /**
     * The sum is bounded through addClamped to -128 and 127 so it fits the byte, and getFlag reads
     * it back unsigned, so a stored -1 reads as 255.
     */
    public final void addFlag(int index, byte delta) {
        if (index >= 0 && index < this.flags.length) {
            this.flags[index] = (byte) Draw.addClamped(this.flags[index], delta, 127,
                    -128);
        }
    }

    /**
     * Lists slots holding items of the given type with a positive count, highest slot index first.
     */
    public final Vector getSlotsOfType(int type) {
        Vector matches = new Vector();

        for (int i = this.inventory.length - 1; i >= 0; i--) {
            Slot slot;
            if ((slot = this.inventory[i]) != null
                    && slot.item.type == type && slot.count > 0) {
                matches.addElement(slot);
            }
        }

        return matches;
    }

    /**
     * Same order, keeping the slots whose item reports isValidType.
     */
    public final Vector getEquipmentSlots() {
        Vector matches = new Vector();

        for (int i = this.inventory.length - 1; i >= 0; i--) {
            Slot slot;
            if ((slot = this.inventory[i]) != null
                    && slot.item.isValidType()) {
                matches.addElement(slot);
            }
        }

        return matches;
    }

    /**
     * Totals the counts over every slot holding record 700, the item startNewGame grants 30 of;
     * returns 0 when that record cannot be resolved.
     */
    public final int countCoins(int _unused) {
        Element t = ResourceManager.getResolvedRecord(700);
        if (t == null) {
            return 0;
        } else {
            int total = 0;

            for (int i = 0; i < this.inventory.length; i++) {
                if (this.inventory[i] != null
                        && this.inventory[i].item == t) {
                    total += this.inventory[i].count;
                }
            }

            return total;
        }
    }

    /**
     * Each reroll replaces the stat with a fresh Draw.randomInt(10), as the field initialisers do.
     */
    public final void rerollStrength() {
        this.strength = Draw.randomInt(10);
    }

    public final void rerollAgility() {
        this.agility = Draw.randomInt(10);
    }

    public final void rerollIntellect() {
        this.intellect = Draw.randomInt(10);
    }
}
