/*
 * Runs a turn-based battle between the active party and a list of enemies, drawn as a background
 * with a top banner bar, a bottom hero status panel and depth-ordered sprites. onShow saves the
 * party's map state, moves heroes and enemies into fixed screen slots and sorts all units by
 * speed. onHide restores that state and reloads the map. Each update call either settles the
 * battle's outcome or plays one unit's turn: enemies choose by chance, heroes through a blocking
 * menu loop. All animation waits run their own frame loops at about 33 ms per frame, advancing
 * units, bouncing popups and hit flashes until they settle.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.MainCanvas;

/**
 * Holds the battle's shared state: the hero and enemy arrays, the speed-sorted turnOrder with
 * activeIndex as its cursor, and the popups and flashes lists that every frame loop advances and
 * paints.
 */
public final class BattleScreen extends Component {
	/**
	 * Three 54-pixel hero slots take 162 pixels of width, and the rest is split into four equal
	 * gaps. At a width of 240 that gives (240 - 162) / 4 = 19 pixels, the x of the first slot and
	 * the gap paint adds after each slot.
	 */
	private static int slotMargin = (MainCanvas.screenWidth - 162) / 4;
	private static int leftColumnX = MainCanvas.screenWidth * 7 / 10;
	private static int topY = 138;
	/**
	 * Free height below topY minus the 82-pixel bottom panel, halved for three hero rows. With a
	 * height of 320 that is (320 - 138 - 82) / 2 = 50, so heroes stand at y 138, 188 and 238, and
	 * the middle one sits a tenth of the screen width further right.
	 */
	private static int rowHeight = (MainCanvas.screenHeight - topY - 82) / 2;
	/**
	 * Only three slots exist and onShow indexes this array by hero position, so the party can hold
	 * at most three heroes.
	 */
	private static int[][] partyPositions = { { leftColumnX, topY }, { leftColumnX + MainCanvas.screenWidth / 10, topY + rowHeight },
			{ leftColumnX, topY + rowHeight * 2 } };
	/**
	 * Enemies zigzag between a column at two-fifths of the screen width and one a fifth of the
	 * width to its left.
	 */
	private static int centerX = (MainCanvas.screenWidth << 1) / 5;
	private static int baseY = topY;
	/**
	 * The same free height as rowHeight, split in three because four enemy slots need three gaps.
	 * layoutEnemies indexes enemyPositions by enemy position, so at most four enemies fit.
	 */
	private static int slotSpacing = (MainCanvas.screenHeight - topY - 82) / 3;
	private static int[][] enemyPositions = { { centerX - MainCanvas.screenWidth / 5, baseY }, { centerX, baseY + slotSpacing },
			{ centerX - MainCanvas.screenWidth / 5, baseY + slotSpacing * 2 }, { centerX, baseY + slotSpacing * 3 } };
	/**
	 * Ids handed to the InventoryScreen opened by the menu command Strings.get(149).
	 */
	static private int[] skillIds = { 3, 4, 5, 7, 11, 12, 13, 15, 17, 19, 20, 21, 22, 23 };
	/**
	 * Map position of the first active unit when the battle opened; onHide puts every hero back
	 * there.
	 */
	private int[] origin = new int[2];
	/**
	 * unitNames, unitSequences, unitFrames and unitFlags hold each active unit's name and
	 * animation state as captured in onShow. onHide restores them, because the battle replaces
	 * each hero's sprite resource and sequence.
	 */
	private String[] unitNames = null;
	private int[] unitSequences = null;
	private int[] unitFrames = null;
	private boolean[] unitFlags = null;
	/**
	 * Facing of the first active unit before the battle, given back to every hero on exit.
	 */
	private int side = 2;
	private UnitData[] enemies = null;
	private Character[] heroes = null;
	private Image[] heroImages = null;
	private Image portraitImage = null;
	private Image pointerImage = null;
	/**
	 * All heroes and enemies sorted from fastest to slowest. activeIndex is the slot that acted
	 * last, and -1 makes the next turn start at slot 0.
	 */
	private Character[] turnOrder = null;
	private int activeIndex = -1;
	private int backgroundId = 0;
	private int stageId = 0;
	/**
	 * Track that was playing before the battle, resumed in onHide.
	 */
	private int savedTrack = 0;
	private boolean escapeAllowedFlag = true;
	private boolean showHint = false;
	private Image background = null;
	private boolean initialized = false;
	private SpriteAnimation hitAnim = null;
	private SpriteAnimation dieAnim = null;
	private SpriteAnimation returnAnim = null;
	private SpriteAnimation counterAnim = null;
	/**
	 * Set when a hero chooses to flee. The flight is rolled at the start of the next update call,
	 * before any other unit acts.
	 */
	private boolean fleePending = false;
	/**
	 * Outcome to read once update returns true: 1 after victory, 2 after defeat, 3 after a
	 * successful flight.
	 */
	public int phase = 1;
	/**
	 * Hits landed in the current attack or skill. paint shows it as a combo count once it passes
	 * 1, and update resets it every turn.
	 */
	private int hitCount = 0;
	private static int[] barColors = { 8025733, 8025733, 8025733 };
	/**
	 * popups holds ItemLabel numbers and texts bouncing over units, and flashes holds
	 * AnimationPlayer hit effects. updateEffects moves both and drops finished entries, and
	 * waitEffects blocks until both are empty.
	 */
	private Vector popups = new Vector();
	private Vector flashes = new Vector();
	private String banner = null;
	private BattleMenu menu = null;
	/**
	 * Tells paint to redraw the bottom status panel. paint clears it, and code that changes HP or
	 * MP or closes a dialog sets it again.
	 */
	private boolean needsRedraw = true;
	/**
	 * The menu shows these labels, and playTurn identifies the chosen command by comparing
	 * menu.getSelected() with the same Strings entries, so the two must stay in step.
	 */
	static private String[] menuCommands = { Strings.get(148), Strings.get(141), Strings.get(149), Strings.get(150), Strings.get(151), Strings.get(38) };
	private int frameCounter = 0;
	/**
	 * Head of the Sprite2 linked list that paint walks through next; built once by buildDrawList.
	 */
	private Sprite2 drawList = null;

	/**
	 * Only stores the parameters; all loading happens in onShow. escapeAllowed decides whether the
	 * flee command works, and showHint whether a defeat first shows an extra message.
	 */
	public BattleScreen(UnitData[] enemyList, int backgroundId, int stageId, boolean escapeAllowed, boolean showHint) {
		super(3);
		this.enemies = enemyList;
		this.backgroundId = backgroundId;
		this.stageId = stageId;
		escapeAllowedFlag = escapeAllowed;
		this.showHint = showHint;
	}

	public final void onShow() {
		super.onShow();
		// Taken before loading so that the sleep at the end can keep the loading screen up for at
		// least 2000 ms in total.
		long startTime = System.currentTimeMillis();
		MainCanvas.loadTip();
		Draw.drawBackground(MainCanvas.graphics, MainCanvas.instance, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		CollisionMap map = GameWorld.instance.map;
		// The level's state is saved before map.init runs and the map enemies are unloaded, so
		// that onHide can rebuild the map from the save block.
		GameWorld.instance.saveLevelData();
		MainCanvas.drawProgress(10);
		map.init();
		if (map.enemies != null) {
			for (int i = map.enemies.length - 1; i >= 0; i--) {
				map.enemies[i].unload();
			}
		}
		MainCanvas.drawProgress(20);
		// units and heroes are the same activeUnits array, so every change made in battle lands on
		// the world's party.
		Character[] units = GameWorld.instance.activeUnits;
		origin[0] = units[0].x;
		origin[1] = units[0].y;
		side = units[0].getDirection();
		unitSequences = new int[units.length];
		unitFrames = new int[units.length];
		unitFlags = new boolean[units.length];
		unitNames = new String[units.length];
		for (int i = 0; i < units.length; i++) {
			AnimationPlayer unit = units[i];
			unitSequences[i] = unit.sequenceId;
			unitFrames[i] = unit.getFrameIndex();
			unitFlags[i] = unit.isFlipped();
			unitNames[i] = unit.getName();
		}
		heroes = GameWorld.instance.activeUnits;
		heroImages = new Image[heroes.length];
		for (int i = 0; i < heroes.length; i++) {
			// Each hero gets a name image, a head image for the status panel and a battle sprite
			// set loaded as r + id + s. It then stands in its slot facing direction 1.
			Character hero;
			(hero = heroes[i]).icon = Draw.loadImage("/name" + hero.id + ".png");
			heroImages[i] = hero.getHeadImage();
			hero.setResource(SpriteAnimation.load("r" + hero.id + "s"));
			hero.x = partyPositions[i][0];
			hero.y = partyPositions[i][1];
			hero.applySequence(0, 0, -1, false, true);
			hero.setDirection(1);
		}
		MainCanvas.drawProgress(30);
		// Enemies are placed before the draw list and turn order are built, because both read the
		// units as they stand at that moment.
		layoutEnemies();
		MainCanvas.drawProgress(40);
		buildDrawList();
		MainCanvas.drawProgress(50);
		buildTurnOrder();
		MainCanvas.drawProgress(60);
		background = Draw.loadImage("/bg" + backgroundId + ".png");
		// A background missing for this id falls back to bg0.
		if (background == null) {
			background = Draw.loadImage("/bg0.png");
		}
		pointerImage = Draw.loadImage("/pointer.png");
		hitAnim = SpriteAnimation.load("hit");
		dieAnim = SpriteAnimation.load("die");
		counterAnim = SpriteAnimation.load("counter");
		returnAnim = SpriteAnimation.load("return");
		MainCanvas.drawProgress(100);
		// Sleeps for what is left of 2000 ms since startTime. If loading took 1500 ms, the screen
		// stays up 500 ms longer.
		Draw.sleep(startTime + 2000L - System.currentTimeMillis());
		loadMenu();
		// The current track is stored before the stage track starts, so that onHide can put it
		// back.
		savedTrack = ResourceManager.currentMusic;
		ResourceManager.playMusic(stageId, -1, ResourceManager.volumeIndex);
		needsRedraw = true;
		MainCanvas.tip = null;
	}

	/**
	 * Reads six icons, i0 to i5, and three bar images, bm0 to bm2, from battle.pak and builds the
	 * centred command menu. The offset (bar height - icon height) / 2 centres an icon inside its
	 * bar: heights 30 and 20 give 5.
	 */
	private void loadMenu() {
		ResourcePack pack = ResourcePack.open("/battle.pak");
		Image[] images = new Image[6];
		for (int i = 0; i < images.length; i++) {
			images[i] = pack.getImage("i" + i + ".png");
		}
		Image[] bars = new Image[3];
		for (int i = 0; i < bars.length; i++) {
			bars[i] = pack.getImage("bm" + i + ".png");
		}
		menu = new BattleMenu(MainCanvas.centerX, MainCanvas.centerY, (bars[0].getHeight() - images[0].getHeight()) / 2, images, menuCommands, bars);
	}

	/**
	 * Inserts heroes first and then enemies, so the array ends sorted by getSpeedWithBonus from
	 * fastest to slowest. update rebuilds it after each full round, so a speed change during a
	 * round takes effect only in the next one.
	 */
	private void buildTurnOrder() {
		turnOrder = new Character[heroes.length + enemies.length];
		int count = 0;
		for (int i = 0; i < heroes.length; i++) {
			insertSorted(turnOrder, count++, heroes[i]);
		}
		for (int i = 0; i < enemies.length; i++) {
			insertSorted(turnOrder, count++, enemies[i]);
		}
	}

	/**
	 * Places unit before the first of the count filled entries that is strictly slower and shifts
	 * the rest one slot right. A unit no faster than all of them goes at the end. Because the test
	 * is strict, ties keep insertion order, so a hero stays ahead of an equally fast enemy. Speeds
	 * 5, 9, 7 give [5], then [9, 5], then [9, 7, 5]. A null unit or a full array leaves the array
	 * untouched.
	 */
	private static void insertSorted(Character[] order, int count, Character unit) {
		if (count >= order.length || unit == null) {
			return;
		}
		if (count == 0) {
			order[0] = unit;
			return;
		}
		for (int i = 0; i < count; i++) {
			if (unit.getSpeedWithBonus() > order[i].getSpeedWithBonus()) {
				for (int j = count; j > i; j--) {
					order[j] = order[j - 1];
				}
				order[i] = unit;
				return;
			}
		}
		order[count] = unit;
	}

	/**
	 * An enemy with the same name as an earlier one reuses that enemy's sprite resource, and only
	 * those still without one load by name. Each enemy goes into slot i of enemyPositions with
	 * sequence 0, facing direction 0.
	 */
	private void layoutEnemies() {
		for (int i = 0; i < enemies.length; i++) {
			UnitData enemy = enemies[i];
			for (int j = 0; j < i; j++) {
				if (enemies[j].getName().equals(enemy.getName())) {
					enemy.setResource(enemies[j].getResource());
				}
			}
			if (enemy.getResource() == null) {
				enemy.loadResourceByName();
			}
			enemy.setSequence(0);
			enemy.x = enemyPositions[i][0];
			enemy.y = enemyPositions[i][1];
			enemy.setDirection(0);
		}
	}

	/**
	 * Undoes onShow behind a loading screen. Each hero gets back its name, sprite resources,
	 * position, sequence, frame, flip flag and facing, and loses its battle-only state; a dead
	 * hero is left with 1 HP. The map is then reloaded from its level's save block, rebuilt and
	 * ticked once before the old music resumes and the world is drawn.
	 */
	public final void onHide() {
		long startTime = System.currentTimeMillis();
		MainCanvas.loadTip();
		Draw.drawBackground(MainCanvas.graphics, MainCanvas.instance, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		super.onHide();
		MainCanvas.drawProgress(10);
		for (int i = 0; i < heroes.length; i++) {
			Character hero;
			(hero = GameWorld.instance.activeUnits[i]).queue.removeAllElements();
			hero.setName(unitNames[i]);
			hero.loadResourceByName();
			hero.x = origin[0];
			hero.y = origin[1];
			hero.applySequence(unitSequences[i], unitFrames[i], -1, unitFlags[i], true);
			hero.setDirection(side);
			hero.resetToBase();
			hero.clearStatus();
			// The draw-list links are cleared so that the hero keeps no references into the
			// battle's sprite list.
			hero.prev = null;
			hero.next = null;
			hero.icon = null;
			// A hero who fell in battle leaves it alive with 1 HP.
			if (hero.isDead()) {
				hero.setHp(1);
			}
		}
		MainCanvas.drawProgress(20);
		heroes = null;
		enemies = null;
		MainCanvas.drawProgress(30);
		CollisionMap map;
		(map = GameWorld.instance.map).loadBlock(GameWorld.instance.getSaveBlock(map.levelId));
		MainCanvas.drawProgress(40);
		// The map was just reloaded from the save block for its level; build and one tick prepare
		// it to be drawn again.
		map.build();
		MainCanvas.drawProgress(50);
		map.tick();
		MainCanvas.drawProgress(100);
		Draw.sleep(startTime + 2000L - System.currentTimeMillis());
		ResourceManager.playMusic(savedTrack, -1, ResourceManager.volumeIndex);
		Draw.drawWorld(MainCanvas.graphics, GameWorld.instance, MainCanvas.instance, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		MainCanvas.tip = null;
	}

	/**
	 * Draws the background under the 47-pixel top bar, clipped so it stops above the 82-pixel
	 * bottom panel. Then come the top bar with the banner, the status panel when needsRedraw is
	 * set, every sprite in draw-list order, popups, flashes and finally the combo count.
	 */
	public final void paint(Graphics graphics, int x, int y) {
		if (background != null) {
			Draw.drawRegion(graphics, background, 0, 0, Math.min(background.getWidth(), MainCanvas.screenWidth), Math.min(background.getHeight(), MainCanvas.screenHeight - 47 - 82), 0, 0, 47, Graphics.TOP | Graphics.LEFT);
		} else {
			MainCanvas.fillRect(graphics, 0, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight - 82);
		}
		graphics.setColor(3417129);
		graphics.fillRect(0, 0, MainCanvas.screenWidth, 47);
		FramedPanel.drawBorder(graphics, barColors, 0, 0, MainCanvas.screenWidth, 47);
		if (portraitImage != null) {
			// Anchor 10 is RIGHT | VCENTER in MIDP, so the portrait's right edge sits 3 pixels
			// from the screen edge on the bar's middle line, y 23. The banner is then centred on
			// half of the width left over by the portrait.
			graphics.drawImage(portraitImage, MainCanvas.screenWidth - 3, 23, 10);
			Sprite.drawText(MainCanvas.graphics, 12237510, banner, (MainCanvas.screenWidth - portraitImage.getWidth()) / 2, 23 - Draw.fontHeight / 2, Graphics.TOP | Graphics.HCENTER);
		} else {
			Sprite.drawText(MainCanvas.graphics, 12237510, banner, MainCanvas.centerX, 23 - Draw.fontHeight / 2, Graphics.TOP | Graphics.HCENTER);
		}
		// The status panel at the bottom is only redrawn when something changed.
		if (needsRedraw) {
			int panelY = MainCanvas.screenHeight - 82;
			graphics.setColor(14071180);
			graphics.fillRect(0, panelY, MainCanvas.screenWidth, 82);
			FramedPanel.drawBorder(graphics, barColors, 0, panelY, MainCanvas.screenWidth, 82);
			int slot = 0;
			int slotX = slotMargin;
			// Slot x starts at slotMargin and advances by 54 + slotMargin, so with a margin of 19
			// the slots begin at x 19, 92 and 165.
			while (slot < heroes.length) {
				int rowY = panelY + 5;
				if (slot < heroes.length) {
					Character hero = heroes[slot];
					// midX is the centre of the 54-pixel slot; anchor 17 is TOP | HCENTER.
					int midX = slotX + 27;
					Image image;
					if ((image = slot >= heroImages.length ? null : heroImages[slot]) != null) {
						graphics.drawImage(image, midX, rowY, 17);
					}
					rowY += 20;
					graphics.setColor(4471353);
					// A 54 x 23 backing holds the HP bar, the maximum and current HP set around a
					// slash, the MP bar and the MP numbers.
					graphics.fillRect(slotX, rowY, 54, 23);
					rowY++;
					Draw.drawBar(graphics, 51, slotX + 1, rowY, hero.getHpPercent(), HeroStatusPanel.hpBarColors);
					int hpY = rowY + HeroStatusPanel.hpBarColors.length;
					// The slash is centred on midX and returns its width, so the maximum ends just
					// left of it and the current value starts just right of it.
					int hpLabelWidth = Draw.drawSlash(graphics, ResourceManager.cursorImage, midX, hpY, Graphics.TOP | Graphics.HCENTER);
					Draw.drawNumber(graphics, ResourceManager.cursorImage, hero.getMaxHp(), midX - hpLabelWidth / 2, hpY, Graphics.TOP | Graphics.RIGHT);
					Draw.drawNumber(graphics, ResourceManager.cursorImage, hero.getHp(), midX + hpLabelWidth / 2, hpY, Graphics.TOP | Graphics.LEFT);
					int mpBarY = hpY + ResourceManager.cursorImage.getHeight();
					Draw.drawBar(graphics, 51, slotX + 1, mpBarY, hero.getMpPercent(), HeroStatusPanel.mpBarColors);
					// hpBarColors.length also serves as the MP bar's height here, so both rows
					// step down by the same amount.
					int mpY = mpBarY + HeroStatusPanel.hpBarColors.length;
					int mpLabelWidth = Draw.drawSlash(graphics, ResourceManager.cursorImage, midX, mpY, Graphics.TOP | Graphics.HCENTER);
					Draw.drawNumber(graphics, ResourceManager.cursorImage, hero.getMaxMp(), midX - mpLabelWidth / 2, mpY, Graphics.TOP | Graphics.RIGHT);
					Draw.drawNumber(graphics, ResourceManager.cursorImage, hero.getMp(), midX + mpLabelWidth / 2, mpY, Graphics.TOP | Graphics.LEFT);
					mpY += 15;
					if (hero.icon != null) {
						graphics.drawImage(hero.icon, midX, mpY, 17);
					}
				}
				slot++;
				slotX += 54 + slotMargin;
			}
			needsRedraw = false;
		}
		// The list holds heroes and enemies in the order buildDrawList sorted them, so later
		// entries paint over earlier ones.
		for (Sprite2 sprite = drawList; sprite != null; sprite = sprite.next) {
			sprite.paint(graphics, sprite.x, sprite.y);
		}
		paintPopups(graphics);
		paintFlashes(graphics);
		// Shown at the top right, just under the top bar, only from the second hit on.
		if (hitCount > 1) {
			Sprite.drawOutlinedText(graphics, 0, 16711680, hitCount + " " + Strings.get(56), MainCanvas.screenWidth, 47, Graphics.TOP | Graphics.RIGHT);
		}
	}

	private void paintFlashes(Graphics graphics) {
		for (int i = 0; i < flashes.size(); i++) {
			Sprite2 flash;
			(flash = (Sprite2) flashes.elementAt(i)).paint(graphics, flash.x, flash.y);
		}
	}

	private void paintPopups(Graphics graphics) {
		for (int i = 0; i < popups.size(); i++) {
			Sprite2 popup;
			(popup = (Sprite2) popups.elementAt(i)).paint(graphics, popup.x, popup.y);
		}
	}

	/**
	 * Plays one step of the battle and returns true when it is over. Victory is checked first,
	 * then defeat, then a pending flight; only when none applies does the next living unit act.
	 * Victory and a successful flight always end the battle, and defeat ends it unless setting 8
	 * is on.
	 */
	public final boolean update() {
		// hitCount is per turn, so the combo display starts from zero at every update.
		hitCount = 0;
		needsRedraw = true;
		if (allDead(enemies)) {
			banner = Strings.get(155);
			phase = 1;
			for (int i = 0; i < heroes.length; i++) {
				Character hero;
				(hero = heroes[i]).setSequenceAt(9, 0);
			}
			// Every hero plays sequence 9, and the rewards wait until all of them have finished
			// it.
			waitForUnits(heroes);
			short[][] skillTable = ResourceManager.loadSkillTable();
			int expSum = 0;
			for (int i = 0; i < enemies.length; i++) {
				expSum += enemies[i].exp;
			}
			int avgEnemyLevel = Character.averageLevel(enemies);
			int avgHeroLevel = Character.averageLevel(heroes);
			int expGained;
			// Experience doubles when the enemies average more than 5 levels above the party;
			// otherwise each level of difference moves it by a fifth. With 100 experience, enemies
			// at 12 and heroes at 10 give 2 * 100 / 5 + 100 = 140, halved to 70 unless
			// Settings.fullExp is set. Enemies at 5 against heroes at 12 give -40, clamped to 0.
			if (avgEnemyLevel - 5 > avgHeroLevel) {
				expGained = expSum << 1;
			} else {
				expGained = (avgEnemyLevel - avgHeroLevel) * expSum / 5 + expSum;
			}
			if (!Settings.fullExp) {
				expGained /= 2;
			}
			int totalExpGain = Math.max(0, expGained);
			new MessageBox(Strings.get(159) + totalExpGain, 2000L).show();
			// Only living heroes gain experience. One gain may cross several thresholds: the loop
			// subtracts expNeeded once per level and calls levelUp with the hero's row of the
			// skill table, announcing the new level and any skill learned.
			for (int i = 0; i < heroes.length; i++) {
				Character hero;
				if (!(hero = heroes[i]).isDead()) {
					hero.exp += totalExpGain;
					while (hero.exp >= hero.expNeeded) {
						hero.exp -= hero.expNeeded;
						Skill learned = hero.levelUp(skillTable == null ? null : skillTable[hero.id]);
						new MessageBox(hero.displayName + Strings.get(160) + hero.getLevel() + Strings.get(162), 2000L).show();
						if (learned != null) {
							new MessageBox(hero.displayName + Strings.get(161) + learned.getText(), 2000L).show();
						}
					}
				}
			}
			// Points use the same level scaling as experience but are not halved, and each living
			// hero receives them through addExp.
			int totalPoints = totalPoints();
			new MessageBox(Strings.get(163) + totalPoints, 2000L).show();
			for (int i = 0; i < heroes.length; i++) {
				Character hero;
				if (!(hero = heroes[i]).isDead()) {
					hero.addExp(totalPoints);
				}
			}
			int totalGold = totalGold();
			new MessageBox(Strings.get(164) + totalGold, 2000L).show();
			// setGold receives the battle's gold total as computed by totalGold.
			GameWorld.instance.setGold(totalGold);
			Element[] drops;
			if ((drops = rollDrops()) != null) {
				for (int i = 0; i < drops.length; i++) {
					Element drop;
					String text = (drop = drops[i]).getText();
					// Drops of type 9 are announced through toString instead of getText.
					if (drop.type == 9) {
						text = drop.toString();
					}
					new MessageBox(Strings.get(165) + text, 2000L).show();
					int status;
					// A negative result from addItemStack is a status whose name is shown after
					// the drop has already been announced.
					if ((status = GameWorld.instance.addItemStack(drop, 1)) < 0) {
						new MessageBox(GameWorld.getStatusName(status), 2000L).show();
					}
				}
			}
			return true;
		} else if (allDead(heroes)) {
			return defeat();
		} else if (fleePending) {
			fleePending = false;
			int enemyLevel = Character.averageLevel(enemies);
			// The chance moves by only 5 / 100 per level of difference, and integer division
			// rounds toward zero. A party 10 levels ahead gets 50 - 50 / 100 = 50, one 20 ahead
			// gets 49, and one 40 behind gets 52. A failed flight returns false, and the next call
			// goes on with the next unit.
			int fleeChance = 50 - (Character.averageLevel(heroes) - enemyLevel) * 5 / 100;
			if (Draw.randomInt(100) <= fleeChance) {
				phase = 3;
				new MessageBox(Strings.get(153), 2000L).show();
				return true;
			} else {
				new MessageBox(Strings.get(154), 2000L).show();
				return false;
			}
		}

		// Moves to the next living unit after the one that acted last, wrapping around the order.
		activeIndex = nextAlive(turnOrder, activeIndex, false);
		if (activeIndex != -1 && activeIndex < turnOrder.length) {
			needsRedraw = true;
			Character actor;
			// Type 3 marks an enemy, whose action is chosen below. Any other unit is a hero,
			// played through the menu in playTurn.
			if ((actor = turnOrder[activeIndex]).type == 3) {
				UnitData enemy = (UnitData) actor;
				banner = enemy.displayName;
				// An impaired or killed enemy skips its action, but its status and buffs are still
				// ticked below.
				if (!applyStatusEffects(enemy)) {
					int skillIndex;
					if (enemy.skills.size() <= 0) {
						skillIndex = -1;
					} else {
						// The skill index is picked first and used only if the 60 in 100 roll
						// below succeeds.
						skillIndex = Draw.randomInt(enemy.skills.size());
					}

					// An enemy that has skills uses one with a 60 in 100 chance, unless it is in
					// status 2. Otherwise it makes a plain attack on a random living hero.
					if (skillIndex >= 0 && Draw.randomInt(100) < 60 && enemy.statusType != 2) {
						Skill selectedSkill = null;
						if (skillIndex >= 0 && skillIndex < enemy.skills.size() && enemy.skills.size() != 0) {
							// skillCounts runs parallel to skills and holds the remaining uses as
							// Integer. A skill whose count drops to 0 is removed from both, so
							// with 1 use left it is used once more and then gone.
							int remainingUses = (Integer) enemy.skillCounts.elementAt(skillIndex);
							Skill picked = (Skill) enemy.skills.elementAt(skillIndex);
							if (--remainingUses <= 0) {
								if (skillIndex >= 0 && skillIndex < enemy.skills.size()) {
									enemy.skills.removeElementAt(skillIndex);
									enemy.skillCounts.removeElementAt(skillIndex);
								}
							} else {
								enemy.skillCounts.setElementAt(new Integer(remainingUses), skillIndex);
							}
							selectedSkill = picked;
						}
						Skill skill = selectedSkill;
						// Target type 1 means the opposing side: for an enemy caster that is the
						// heroes, otherwise the enemy's own side. Up to targetCount targets are
						// drawn at random from the living.
						Character[] targets = pickRandomTargets(skill.getTargetType() == 1 ? heroes : enemies, skill.definition.targetCount);
						if (enemy != null && targets != null && targets.length != 0 && skill != null) {
							banner = skill.getText();
							// Enemies without sequence 4 use sequence 1 as the casting pose. The
							// caster returns to sequence 0 before the skill animation plays.
							if (enemy.hasSequence(4)) {
								enemy.setSequenceAt(4, 0);
							} else {
								enemy.setSequenceAt(1, 0);
							}
							waitForUnit(enemy);
							enemy.setSequence(0);
							drawFrame();
							playSkill(enemy, skill, targets);
							drawFrame();
							banner = null;
						}
					} else {
						resolveEnemyAttack(enemy, pickRandomUnit(heroes), false);
					}
				}
				waitEffects();
				enemy.tickStatus();
				enemy.tickBuffs();
				if (enemy.isDead()) {
					enemy.setSequence(-1);
				}
				banner = null;
			} else {
				playTurn(actor);
			}
			// After the last living slot has acted, the order is rebuilt, and activeIndex goes back
			// before slot 0, so the next nextAlive call starts at slot 0 of the new order.
			if (nextAlive(turnOrder, activeIndex, false) <= activeIndex) {
				buildTurnOrder();
				activeIndex = -1;
			}
		}

		return false;
	}

	/**
	 * Returns true when the unit loses its turn, either because its status is impairing or because
	 * it died. While a status popup is showing, the whole battle waits until that popup has
	 * settled and been removed.
	 */
	private boolean applyStatusEffects(Character unit) {
		if (unit != null && unit.statusType != 0 && unit.statusTurns != 0) {
			// Impairment is read before the status damage is applied, so the result reflects the
			// status as it stood at the start of the turn.
			boolean impaired = unit.isStatusImpairing();
			ItemLabel statusText;
			int type;
			// A positive value is damage shown as a number. Zero or a negative code becomes status
			// text, and a code with no text returns at once without a popup or any waiting.
			if ((type = unit.applyStatusDamage()) > 0) {
				statusText = createIconText(type, ResourceManager.iconImage, unit.x, unit.y, unit.getDirection());
			} else if ((statusText = createStatusText(type, unit.x, unit.y, unit.getDirection())) == null) {
				return impaired;
			}
			popups.addElement(statusText);
			needsRedraw = true;
			if (statusText != null && (popups.contains(statusText) || flashes.contains(statusText))) {
				do {
					long frameStart = System.currentTimeMillis();
					updateEffects();
					drawFrame();
					if (!popups.contains(statusText) && !flashes.contains(statusText)) {
						break;
					}
					Draw.sleep(Math.max(5L, 33L - (System.currentTimeMillis() - frameStart)));
				} while (true);
			}
			// Code -5 makes the unit attack a random living unit from either side with even odds,
			// without stepping forward. The target may be an ally or the unit itself.
			if (type == -5) {
				if (unit.type == 3) {
					if (Draw.randomInt(100) < 50) {
						resolveEnemyAttack((UnitData) unit, pickRandomUnit(enemies), true);
					} else {
						resolveEnemyAttack((UnitData) unit, pickRandomUnit(heroes), true);
					}
				} else if (Draw.randomInt(100) < 50) {
					resolveAttack(unit, pickRandomUnit(heroes), true);
				} else {
					resolveAttack(unit, pickRandomUnit(enemies), true);
				}
			}
			if (unit.isDead()) {
				return true;
			}
			return impaired;
		}
		return false;
	}

	/**
	 * Runs frames until every popup and flash has finished. Each frame advances units and effects,
	 * draws, and then sleeps for the rest of a 33 ms frame but at least 5 ms: a frame that took 10
	 * ms sleeps 23 ms, and one that took 40 ms sleeps 5 ms.
	 */
	private void waitEffects() {
		if (popups.isEmpty() && flashes.isEmpty()) {
			return;
		}
		do {
			long frameStart = System.currentTimeMillis();
			updateEffects();
			drawFrame();
			if (popups.isEmpty() && flashes.isEmpty()) {
				break;
			}
			Draw.sleep(Math.max(5L, 33L - (System.currentTimeMillis() - frameStart)));
		} while (true);
	}

	/**
	 * Runs one hero turn as a blocking menu loop. Each pass polls a key, may act on it, advances
	 * effects and draws the battle with the menu. A command that sets handled to true ends the
	 * loop and the turn. false keeps the menu open, so cancelling a target list or dialog lets the
	 * hero choose again. Status and buffs are ticked afterwards even when a status skipped the
	 * menu.
	 */
	private void playTurn(Character actor) {
		banner = actor.displayName;
		portraitImage = actor.icon;
		if (!applyStatusEffects(actor)) {
			menu.reset();
			banner = menu.getSelected();
			MainCanvas.clearKeys();
			outer: while (true) {
				long startTime = System.currentTimeMillis();
				// In MIDP key codes, 50, 52, 53, 54 and 56 are the number keys 2, 4, 5, 6 and 8.
				// Here 2 or 4 moves to the previous command, 6 or 8 to the next, 5 confirms, and
				// -7 resets the menu.
				switch (MainCanvas.pollKey()) {
				case -7:
					menu.reset();
					banner = menu.getSelected();
					break;
				case 50:
				case 52:
					menu.previous();
					banner = menu.getSelected();
					break;
				case 53: {
					String choice = menu.getSelected();
					boolean handled;
					// A null selection counts as handled and ends the turn with no action.
					if (choice == null) {
						handled = true;
					} else if (choice.equals(Strings.get(148))) {
						Character[] targets;
						UnitData enemy;
						// The attack picks one living enemy; cancelling the target list keeps the
						// menu open.
						if ((targets = selectTargets(enemies, false, 1)) != null && (enemy = (UnitData) targets[0]) != null) {
							resolveAttack(actor, enemy, false);
							handled = true;
						} else {
							handled = false;
						}
					} else if (choice.equals(Strings.get(150))) {
						if (escapeAllowedFlag) {
							// Flight is only requested here; update rolls for it on its next call.
							fleePending = true;
							handled = true;
						} else {
							new MessageBox(Strings.get(152), 2000L).show();
							handled = false;
						}
					} else if (choice.equals(Strings.get(38))) {
						// A hero in status 2 cannot open the skill list, just as an enemy in
						// status 2 never chooses a skill in update.
						if (actor.statusType == 2) {
							new MessageBox(Strings.get(157), 2000L).show();
							handled = false;
						} else {
							Skill skill;
							if (actor == null) {
								skill = null;
							} else {
								ItemPickMenu screen = new ItemPickMenu(this, actor);
								Dialog dialog = new Dialog(screen, MainCanvas.screenWidth / 8, MainCanvas.screenHeight / 8, MainCanvas.screenWidth * 3 / 4, MainCanvas.screenHeight * 3 / 4);
								dialog.show();
								needsRedraw = true;
								skill = screen.getSelected();
							}
							Character[] targets;
							// Skills of target type 1 aim at the enemies and the rest at the
							// heroes, and dead heroes can be chosen only for variant 4 of tier 32.
							// MP is taken only after the targets are confirmed, so cancelling
							// costs nothing.
							if (skill != null && (targets = selectTargets(skill.getTargetType() == 1 ? enemies : heroes, skill.definition.variant == 4 && skill.definition.tier == 32, skill.definition.targetCount)) != null) {
								actor.addMp(-skill.getValue());
								if (actor != null && targets != null && targets.length != 0 && skill != null) {
									banner = skill.getText();
									actor.setSequenceAt(2, 0);
									waitForUnit(actor);
									actor.setSequence(0);
									drawFrame();
									playSkill(actor, skill, targets);
									drawFrame();
									banner = null;
								}
								handled = true;
							} else {
								handled = false;
							}
						}
					} else if (choice.equals(Strings.get(141))) {
						InventoryScreen2 invScreen = new InventoryScreen2(this);
						Dialog dialog = new Dialog(invScreen, MainCanvas.screenWidth / 8, MainCanvas.screenHeight / 8, MainCanvas.screenWidth * 3 / 4, MainCanvas.screenHeight * 3 / 4);
						dialog.show();
						needsRedraw = true;
						ItemEffect2 item;
						if ((item = invScreen.getChosen()) != null) {
							Character[] targets;
							// Items whose targetScope is 2 reach every hero. item.endsTurn decides
							// whether using the item ends the turn.
							if ((targets = selectTargets(heroes, item.statusMask == 32, item.targetScope == 2 ? heroes.length : 1)) != null) {
								// The item leaves the inventory before its animation plays. Dead
								// heroes are selectable only when statusMask is 32.
								GameWorld.instance.removeItemStack(item, 1);
								if (actor != null && targets != null && targets.length != 0 && item != null) {
									banner = item.getLabel();
									actor.setSequenceAt(5, 0);
									waitForUnit(actor);
									actor.setSequence(0);
									drawFrame();
									playItem(actor, item, targets);
									drawFrame();
									banner = actor.displayName;
								}
								// Whether the turn ends comes from item.enabled. When it is false,
								// the menu stays open even though the item was used.
								handled = item.enabled;
							} else {
								handled = false;
							}
						} else {
							handled = false;
						}
					} else if (choice.equals(Strings.get(149))) {
						// This command only shows the InventoryScreen with skillIds and returns to
						// the menu; it never ends the turn.
						InventoryScreen pickMenu = new InventoryScreen(skillIds);
						Dialog dialog = new Dialog(pickMenu, MainCanvas.offsetX, MainCanvas.offsetY, MainCanvas.gameWidth, MainCanvas.gameHeight);
						dialog.show();
						needsRedraw = true;
						handled = false;
					} else if (choice.equals(Strings.get(151))) {
						// This command ends the turn with no action.
						handled = true;
					} else {
						handled = false;
					}
					if (!handled) {
						break;
					}
					break outer;
				}
				case 54:
				case 56:
					menu.next();
					banner = menu.getSelected();
					break;
				default:
					break;
				}
				// menu.handleKey(0, 0) runs every frame, whichever key was polled.
				menu.handleKey(0, 0);
				updateEffects();
				draw(MainCanvas.graphics);
				menu.paint(MainCanvas.graphics);
				MainCanvas.instance.flushGraphics();
				Draw.sleep(Math.max(5L, 33L - (System.currentTimeMillis() - startTime)));
			}
		}
		waitEffects();
		actor.tickStatus();
		actor.tickBuffs();
		if (actor.isDead()) {
			actor.setSequence(6);
		}
		banner = null;
		portraitImage = null;
	}

	/**
	 * Plays the shared item animation r111 once over every target and then applies the item to
	 * each. A non-negative result from applyTo is shown as a number and a negative one as status
	 * text. Living targets are queued back to sequence 0, and the method returns only after all
	 * popups and flashes are gone.
	 */
	private void playItem(Character user, ItemEffect2 item, Character[] targets) {
		if (user == null || item == null || targets == null) {
			return;
		}
		SpriteAnimation sheet = SpriteAnimation.load("r111");
		Animation anim = null;
		if (sheet != null) {
			(anim = sheet.playAction(0, false)).setLoopCount(0);
		}
		while (anim != null && !anim.isFinished()) {
			long frameStart = System.currentTimeMillis();
			updateEffects();
			anim.advance();
			Graphics g = MainCanvas.graphics;
			draw(g);
			for (int i = 0; i < targets.length; i++) {
				anim.draw(g, targets[i].x, targets[i].y);
			}
			MainCanvas.instance.flushGraphics();
			Draw.sleep(Math.max(5L, 33L - (System.currentTimeMillis() - frameStart)));
		}
		for (int i = 0; i < targets.length; i++) {
			Character target = targets[i];
			int amount;
			ItemLabel statusText;
			if ((amount = item.applyTo(target)) >= 0) {
				statusText = createIconText(amount, ResourceManager.iconImage, target.x, target.y, user.getDirection());
			} else {
				statusText = createStatusText(amount, target.x, target.y, user.getDirection());
			}
			popups.addElement(statusText);
		}
		needsRedraw = true;
		for (int i = 0; i < targets.length; i++) {
			if (!targets[i].isDead()) {
				targets[i].queueSequence(0, -1);
			}
		}
		waitEffects();
	}

	/**
	 * Lets the player move a cursor over group and returns the highlighted targets, or null when
	 * no unit is eligible or the choice is cancelled. The cursor starts on the first eligible
	 * unit. Up to maxTargets eligible units from the cursor onward, wrapping, are highlighted and
	 * returned when the player confirms.
	 */
	private Character[] selectTargets(Character[] group, boolean includeDead, int maxTargets) {
		if (group == null) {
			return null;
		}
		int cur;
		if ((cur = nextAlive(group, -1, includeDead)) == -1) {
			return null;
		}
		Character[] targets = collectTargets(group, cur, maxTargets, includeDead);

		while (true) {
			long frameStart = System.currentTimeMillis();
			switch (MainCanvas.pollKey()) {
			case -7:
				return null;
			case 50: {
				int result = cur;
				// Key 2 searches backwards, wrapping, from the slot before the cursor for an
				// eligible unit, and the cursor stays put if none is found. In a group of 3 with
				// the cursor on 0, the search tries 2, then 1, then 0.
				int candidate = (cur - 1 + group.length) % group.length;
				for (int i = 0; i < group.length; i++) {
					Character unit = group[candidate];
					if (unit != null && (includeDead || !unit.isDead())) {
						result = candidate;
						break;
					}
					candidate = (candidate - 1 + group.length) % group.length;
				}
				cur = result;
				targets = collectTargets(group, cur, maxTargets, includeDead);
				break;
			}
			case 53:
				return targets;
			case 56:
				// Key 8 moves forward with nextAlive, which wraps from the last slot to the first.
				cur = nextAlive(group, cur, includeDead);
				targets = collectTargets(group, cur, maxTargets, includeDead);
				break;
			default:
				break;
			}
			updateEffects();
			draw(MainCanvas.graphics);
			if (targets != null) {
				for (int ti = 0; ti < targets.length; ti++) {
					Graphics g = MainCanvas.graphics;
					Character target = targets[ti];
					// frameCounter advances once per highlighted target each frame and wraps at
					// 20, so frameCounter / 5 shifts the pointer by 0 to 3 pixels.
					frameCounter = (frameCounter + 1) % 20;
					if (pointerImage != null && target != null) {
						// For heroes (type 2) the mirrored pointer ends left of the unit's middle,
						// and for enemies (type 3) the plain pointer starts right of it. Each
						// pointer's bottom sits at y - offsetY / 2, and other types get no
						// pointer.
						switch (target.type) {
						case 2:
							Draw.drawImage(g, pointerImage, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, target.x - target.offsetX / 2 + frameCounter / 5, target.y - target.offsetY / 2, Graphics.BOTTOM | Graphics.RIGHT);
							break;
						case 3:
							g.drawImage(pointerImage, target.x + target.offsetX / 2 - frameCounter / 5, target.y - target.offsetY / 2, Graphics.BOTTOM | Graphics.LEFT);
							break;
						default:
							break;
						}
						// Enemies also get a small health bar above the pointer.
						if (target.type == 3) {
							Character enemy = target;
							if (enemy != null) {
								int barX = enemy.x - 20;
								int barY = enemy.y - 7;
								g.setColor(65280);
								// The bar is 40 pixels wide inside a 1-pixel outline. At 50% HP
								// the fill is 40 * 50 / 100 - 2 = 18 pixels.
								g.fillRect(barX + 1, barY + 1, 40 * enemy.getHpPercent() / 100 - 2, 5);
								g.setColor(0);
								g.drawRect(barX, barY, 39, 6);
							}
						}
					}
				}
			}
			MainCanvas.instance.flushGraphics();
			Draw.sleep(Math.max(5L, 33L - (System.currentTimeMillis() - frameStart)));
		}
	}

	/**
	 * Walks units once from startIndex, wrapping, and keeps eligible units until maxTargets are
	 * found. With three living units, startIndex 2 and maxTargets 2, it returns units 2 and 0. It
	 * returns null for a null array, a maximum of zero or less, or no eligible unit.
	 */
	private static Character[] collectTargets(Character[] units, int startIndex, int maxTargets, boolean includeDead) {
		if (units == null || maxTargets <= 0) {
			return null;
		}
		Vector<Character> result = new Vector<Character>();
		int index = startIndex;
		int count = 0;
		for (int i = 0; i < units.length; i++) {
			Character currentUnit = units[index];
			if (includeDead || !currentUnit.isDead()) {
				result.addElement(currentUnit);
				count++;
				if (count == maxTargets) {
					break;
				}
			}
			index = (index + 1) % units.length;
		}
		if (result.size() == 0) {
			return null;
		}
		Character[] output = new Character[result.size()];
		for (int i = 0; i < output.length; i++) {
			output[i] = (Character) result.elementAt(i);
		}
		return output;
	}

	/**
	 * Returns a living unit chosen at random, or null when none is alive.
	 */
	private static Character pickRandomUnit(Character[] units) {
		Vector<?> aliveUnits = aliveUnits(units);
		if (aliveUnits == null || aliveUnits.size() == 0) {
			return null;
		}
		return (Character) aliveUnits.elementAt(Draw.randomInt(aliveUnits.size()));
	}

	/**
	 * Draws targetCount distinct living units at random, removing each pick from the pool. When
	 * targetCount covers all living units, all of them come back in aliveUnits' reversed order.
	 * null means no unit is alive.
	 */
	private static Character[] pickRandomTargets(Character[] units, int targetCount) {
		Vector<?> alive = aliveUnits(units);
		if (alive == null || alive.size() == 0) {
			return null;
		}
		if (targetCount >= alive.size()) {
			Character[] result = new Character[alive.size()];
			for (int i = 0; i < result.length; i++) {
				result[i] = (Character) alive.elementAt(i);
			}
			return result;
		}
		Character[] chosen = new Character[targetCount];
		for (int i = 0; i < chosen.length; i++) {
			int idx = Draw.randomInt(alive.size());
			chosen[i] = (Character) alive.elementAt(idx);
			alive.removeElementAt(idx);
		}
		return chosen;
	}

	/**
	 * Collects the living non-null units from the last index down to the first, so the result runs
	 * in reverse array order. Returns null for a null or empty array.
	 */
	private static Vector aliveUnits(Character[] units) {
		if (units == null || units.length == 0) {
			return null;
		}
		Vector<Character> alive = new Vector<Character>();
		for (int i = units.length - 1; i >= 0; i--) {
			if (units[i] != null && !units[i].isDead()) {
				alive.addElement(units[i]);
			}
		}
		return alive;
	}

	/**
	 * Searches forward, wrapping, from the slot after currentIndex for a living unit, or for any
	 * unit when includeDead is set; -1 as currentIndex starts at slot 0. If no unit qualifies, the
	 * loop ends where it began and that start index is returned, not -1. Only a null array gives
	 * -1.
	 */
	private static int nextAlive(Character[] units, int currentIndex, boolean includeDead) {
		if (units == null) {
			return -1;
		}
		int index = (currentIndex + 1) % units.length;
		for (int i = 0; i < units.length; i++) {
			Character unit = units[index];
			if (includeDead || !unit.isDead()) {
				return index;
			}
			index = (index + 1) % units.length;
		}
		return index;
	}

	/**
	 * A null array counts as all dead. Entries are assumed to be non-null.
	 */
	private static boolean allDead(Character[] units) {
		if (units == null) {
			return true;
		}
		for (int i = 0; i < units.length; i++) {
			if (!units[i].isDead()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Sets the defeat banner and phase 2 and ends the battle, unless setting 8 is on. In that case
	 * heroes lose their buffs and return to sequence 0, every living enemy loses half its maximum
	 * HP, and the battle goes on. With showHint, a message with duration -1 is shown first.
	 */
	private boolean defeat() {
		banner = Strings.get(156);
		phase = 2;
		if (showHint) {
			new MessageBox(Strings.get(213), -1L).show();
		}
		if (Settings.isEnabled(8)) {
			for (int i = 0; i < heroes.length; i++) {
				heroes[i].clearBuffs();
				heroes[i].setSequence(0);
			}
			for (int i1 = 0; i1 < enemies.length; i1++) {
				if (!enemies[i1].isDead()) {
					enemies[i1].addHp(-enemies[i1].getMaxHp() / 2);
				}
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Rolls one drop chance per enemy, and each success adds one random record from that enemy's
	 * drop group. There are no drops at all when the first hero is more than 5 levels above the
	 * enemies' average. The drop table is read on the first success and reused for the rest.
	 */
	private Element[] rollDrops() {
		if (heroes[0].getLevel() > Character.averageLevel(enemies) + 5) {
			return null;
		}
		short[][] dropTable = null;
		Vector collected = new Vector();
		for (int i = 0; i < enemies.length; i++) {
			UnitData enemy;
			int dropChance = (enemy = enemies[i]).dropChance;
			// Each bonus doubles the chance: 20 becomes 40 with double drops, and 80 when free
			// roam is also on.
			if (Settings.doubleDrops) {
				dropChance <<= 1;
			}
			if (GameWorld.instance.freeRoam) {
				dropChance <<= 1;
			}
			int roll;
			if ((roll = Draw.randomInt(100)) < dropChance) {
				if (dropTable == null) {
					dropTable = loadDropTable();
				}
				// If the table cannot be read, the whole roll returns null, including successes
				// already collected.
				if (dropTable == null) {
					return null;
				}
				Vector found;
				if ((found = findDrops(enemy.dropGroup, dropTable)) != null && found.size() > 0) {
					collected.addElement(found.elementAt(Draw.randomInt(found.size())));
				}
			}
		}
		if (collected.size() == 0) {
			return null;
		}
		Element[] result = new Element[collected.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = (Element) collected.elementAt(i);
		}
		return result;
	}

	/**
	 * Each table row is a group id followed by record ids. The first row matching groupId yields a
	 * Vector of the records that resolve, skipping ids that don't; the result is null when no row
	 * matches.
	 */
	private static Vector findDrops(int groupId, short[][] table) {
		if (table == null) {
			return null;
		}
		for (int i = 0; i < table.length; i++) {
			short[] entry;
			if ((entry = table[i]) != null && entry.length != 0 && entry[0] == groupId) {
				Vector result = new Vector();
				for (int j = 1; j < entry.length; j++) {
					Element drop;
					if ((drop = ResourceManager.getResolvedRecord(entry[j])) != null) {
						result.addElement(drop);
					}
				}
				return result;
			}
		}
		return null;
	}

	/**
	 * Parses d.dat: a short row count, then for each row a short group id, one byte giving the
	 * number of records, and that many shorts. The byte is signed, so a count above 127 reads as
	 * negative and the row keeps only its group id. A row count of zero or less, a missing file or
	 * a read error gives null.
	 */
	private static short[][] loadDropTable() {
		byte[] data;
		if ((data = Draw.readResource("/d.dat")) == null) {
			return null;
		}
		ByteArrayInputStream input = new ByteArrayInputStream(data);
		DataInputStream stream = new DataInputStream(input);
		try {
			short count;
			if ((count = stream.readShort()) <= 0) {
				return null;
			}
			short[][] result = new short[count][];
			for (int i = 0; i < result.length; i++) {
				short dropGroup = stream.readShort();
				short dropCount;
				if ((dropCount = (short) stream.readByte()) <= 0) {
					result[i] = new short[1];
					result[i][0] = dropGroup;
				} else {
					result[i] = new short[dropCount + 1];
					result[i][0] = dropGroup;
					for (int j = 1; j < result[i].length; j++) {
						result[i][j] = stream.readShort();
					}
				}
			}
			return result;
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		} finally {
			Draw.close(input);
			Draw.close(stream);
		}
	}

	/**
	 * Sums enemy points and applies the same level scaling as experience, clamped at 0 but never
	 * halved. For example, 50 points with enemies at 14 and a party at 8 gives 100, since 14 - 5 >
	 * 8.
	 */
	private int totalPoints() {
		int sum = 0;
		for (int i = 0; i < enemies.length; i++) {
			sum += enemies[i].points;
		}
		int enemyLevel = Character.averageLevel(enemies);
		int averageHeroLevel = Character.averageLevel(heroes);
		int result;
		if (enemyLevel - 5 > averageHeroLevel) {
			result = sum << 1;
		} else {
			result = (enemyLevel - averageHeroLevel) * sum / 5 + sum;
		}
		return Math.max(0, result);
	}

	/**
	 * Gold is only ever reduced: it shrinks by a fifth for each level the enemies are below the
	 * party. 100 gold with enemies at 8 and heroes at 10 gives -2 * 100 / 5 + 100 = 60, halved to
	 * 30 unless Settings.fullGold is set, and clamped at 0.
	 */
	private int totalGold() {
		int sum = 0;
		for (int i = 0; i < enemies.length; i++) {
			sum += enemies[i].gold;
		}
		int enemyLevel = Character.averageLevel(enemies);
		int averageHeroLevel = Character.averageLevel(heroes);
		if (enemyLevel < averageHeroLevel) {
			sum = (enemyLevel - averageHeroLevel) * sum / 5 + sum;
		}
		if (!Settings.fullGold) {
			sum /= 2;
		}
		return Math.max(0, sum);
	}

	/**
	 * A hero-side physical attack, also used for status code -5 with skipAnimation set. The
	 * attacker steps to 50 pixels right of the defender and strikes once. The defender may then
	 * drain or counter, and a hit can chain up to two more strikes, each needing a new rollCrit.
	 * With skipAnimation the attacker stays put and neither counter nor extra strikes happen,
	 * though drain still can. Afterwards the attacker's position is restored and it ends in
	 * sequence 0, or 6 if dead.
	 */
	private void resolveAttack(Character attacker, Character defender, boolean skipAnimation) {
		if (attacker == null) {
			return;
		}
		int startX = attacker.x;
		int startY = attacker.y;
		if (!skipAnimation) {
			attacker.setSequenceAt(7, 0);
			waitForUnit(attacker);
			attacker.x = defender.x + 50;
			attacker.y = defender.y;
		}
		// A rollSkill success doubles the damage and also forces a hit even when rollEvade fails.
		boolean critical = attacker.rollSkill();
		boolean hit = attacker.rollEvade(defender) || critical;
		attacker.forceSequence(1, 0, true);
		playExchange(attacker, defender, critical, hit);
		boolean hasCounterEffect = defender.rollStun();
		// Drain is checked before the counter, so a defender that drains never counters in the
		// same attack. rollStun is still rolled, and a true result blocks the extra strikes.
		if (!defender.isDead() && hit && defender.type == 3 && ((UnitData) defender).drainPercent > 0) {
			// Defender drains part of the damage back from the attacker.
			playAnimation(returnAnim.playAction(0, false), 0, defender.x + (defender.getDirection() == 0 ? defender.offsetX / 2 : -defender.offsetX / 2), defender.y - defender.offsetY / 2);
			attacker.setSequenceAt(4, 0);
			// The drain is a share of the attacker's damage against this defender: 40 damage with
			// drainPercent 25 costs the attacker 10 HP.
			int drained = attacker.calcPhysicalDamage(defender) * defender.drainPercent / 100;
			attacker.addHp(-drained);
			ItemLabel popup = createIconText(drained, ResourceManager.iconImage, attacker.x, attacker.y, attacker.getDirection());
			popups.addElement(popup);
			if (!attacker.isDead()) {
				attacker.queueSequence(0, -1);
			} else {
				attacker.queueSequence(6, 0);
			}
			needsRedraw = true;
			waitForUnit(attacker);
			waitEffects();
		} else if (hasCounterEffect && !defender.isDead() && !skipAnimation) {
			// The counter resets hitCount so that the combo display shows only the counter's hits.
			hitCount = 0;
			banner = new StringBuffer().append(defender.displayName).append(Strings.get(166)).toString();
			playAnimation(counterAnim.playAction(0, false), 0, defender.x, defender.y - defender.offsetY / 2);
			defender.forceSequence(1, 0, true);
			playExchange(defender, attacker, false, true);
			waitEffects();
			defender.queueSequence(0, -1);
			banner = attacker.displayName;
		}
		// Each extra strike needs the previous one to have hit, and the third needs a second
		// rollCrit success as well.
		if (!attacker.isDead() && attacker.rollCrit() && !skipAnimation && !hasCounterEffect && !defender.isDead() && hit) {
			boolean secondCritical = attacker.rollSkill();
			boolean secondHit = attacker.rollEvade(defender) || secondCritical;
			attacker.forceSequence(2, 0, true);
			playExchange(attacker, defender, secondCritical, secondHit);
			if (!attacker.isDead() && attacker.rollCrit() && !defender.isDead() && secondHit) {
				boolean thirdCritical = attacker.rollSkill();
				boolean thirdHit = attacker.rollEvade(defender) || thirdCritical;
				attacker.forceSequence(3, 0, true);
				playExchange(attacker, defender, thirdCritical, thirdHit);
			}
		}
		if (!skipAnimation) {
			if (!attacker.isDead()) {
				attacker.setSequenceAt(8, 0);
				waitForUnit(attacker);
			}
			attacker.x = startX;
			attacker.y = startY;
		}
		if (!attacker.isDead()) {
			attacker.queueSequence(0, -1);
		} else {
			attacker.queueSequence(6, 0);
		}
		drawFrame();
		waitEffects();
		waitForUnit(attacker);
	}

	private void drawFrame() {
		draw(MainCanvas.graphics);
		MainCanvas.instance.flushGraphics();
	}

	/**
	 * Enemy counterpart of resolveAttack: the enemy steps to 50 pixels left of the defender, never
	 * lands a critical and has no drain. Its extra strikes all use sequence 1 with a banner from
	 * Strings.get(167). It returns to sequence 0 only if still alive and does not wait for
	 * remaining effects at the end.
	 */
	private void resolveEnemyAttack(UnitData attacker, Character defender, boolean skipAnimation) {
		if (attacker == null) {
			return;
		}
		int startX = attacker.x;
		int startY = attacker.y;
		if (!skipAnimation) {
			attacker.x = defender.x - 50;
			attacker.y = defender.y;
			draw(MainCanvas.graphics);
			MainCanvas.instance.flushGraphics();
		}
		boolean hit = attacker.rollEvade(defender);
		attacker.forceSequence(1, 0, true);
		playExchange(attacker, defender, false, hit);
		// The defender's rollStun both triggers the counter and cancels any extra strikes.
		boolean countered = defender.rollStun();
		if (!skipAnimation && countered && !defender.isDead()) {
			hitCount = 0;
			banner = new StringBuffer().append(defender.displayName).append(Strings.get(166)).toString();
			playAnimation(counterAnim.playAction(0, false), 0, defender.x, defender.y - defender.offsetY / 2);
			defender.forceSequence(1, 0, true);
			playExchange(defender, attacker, false, true);
			waitEffects();
			defender.setSequence(0);
			drawFrame();
			banner = attacker.displayName;
		}
		if (attacker.rollCrit() && !skipAnimation && !defender.isDead() && !countered && hit) {
			banner = new StringBuffer().append(attacker.displayName).append(Strings.get(167)).toString();
			boolean secondHit = attacker.rollEvade(defender);
			attacker.forceSequence(1, 0, true);
			playExchange(attacker, defender, false, secondHit);
			if (attacker.rollCrit() && !defender.isDead() && secondHit) {
				banner = new StringBuffer().append(attacker.displayName).append(Strings.get(167)).toString();
				boolean thirdHit = attacker.rollEvade(defender);
				attacker.forceSequence(1, 0, true);
				playExchange(attacker, defender, false, thirdHit);
			}
			banner = attacker.displayName;
		}
		if (!skipAnimation) {
			attacker.x = startX;
			attacker.y = startY;
		}
		if (!attacker.isDead()) {
			attacker.setSequence(0);
		}
	}

	/**
	 * Makes a number popup that starts on its base line rising 8 pixels per frame and drifting 1
	 * pixel per frame, right for direction 1 and left otherwise. Under gravity 1 it rises 28
	 * pixels, lands, bounces 3 pixels, lands again and is removed on the next update.
	 */
	private static ItemLabel createIconText(int value, Image image, int x, int y, int direction) {
		ItemLabel obj = new ItemLabel(value, image);
		obj.x = x;
		obj.y = y;
		obj.baseY = y;
		obj.dy = -8;
		obj.gravity = 1;
		if (direction == 1) {
			obj.dir = 1;
		} else {
			obj.dir = -1;
		}
		return obj;
	}

	/**
	 * Maps the negative codes -1 to -14 returned by statuses, items and skills to popup text; the
	 * first four get a plus sign. Any other code gives null and so no popup.
	 */
	private static ItemLabel createStatusText(int effect, int x, int y, int direction) {
		String text;
		switch (effect) {
		case -1:
			text = new StringBuffer().append("+").append(Strings.get(93)).toString();
			break;
		case -2:
			text = new StringBuffer().append("+").append(Strings.get(96)).toString();
			break;
		case -3:
			text = new StringBuffer().append("+").append(Strings.get(97)).toString();
			break;
		case -4:
			text = new StringBuffer().append("+").append(Strings.get(100)).toString();
			break;
		case -5:
			text = Strings.get(4);
			break;
		case -6:
			text = Strings.get(5);
			break;
		case -7:
			text = Strings.get(3);
			break;
		case -8:
			text = Strings.get(1);
			break;
		case -9:
			text = Strings.get(2);
			break;
		case -10:
			text = Strings.get(101);
			break;
		case -11:
			text = Strings.get(102);
			break;
		case -12:
			text = Strings.get(103);
			break;
		case -13:
			text = Strings.get(104);
			break;
		case -14:
			text = "\u514d\u75ab";
			break;
		default:
			text = null;
			break;
		}
		return createText(text, x, y);
	}

	/**
	 * Text popups start with the same upward speed and gravity as number popups; null text
	 * produces no label.
	 */
	private static ItemLabel createText(String str, int x, int y) {
		if (str == null) {
			return null;
		} else {
			ItemLabel obj = new ItemLabel(str, 16711680);
			obj.x = x;
			obj.y = y;
			obj.baseY = y;
			obj.dy = -8;
			obj.gravity = 1;
			return obj;
		}
	}

	/**
	 * Plays the attacker's current sequence to its end. Each time a new key frame appears on a
	 * hit, the defender plays its hurt sequence (2 for enemies, 4 for heroes), a hit flash starts,
	 * and calcPhysicalDamage, doubled on a critical, is subtracted and shown. lastHitFrame keeps a
	 * key frame that stays up for several ticks from hitting twice. Nothing happens if the
	 * defender is already dead.
	 */
	private void playExchange(Character attacker, Character defender, boolean critical, boolean hit) {
		if (attacker == null) {
			return;
		} else if (defender == null || defender.isDead()) {
			return;
		}
		int lastHitFrame = -1;
		while (!attacker.isSequenceFinished()) {
			long frameStart = System.currentTimeMillis();
			updateEffects();
			if (attacker.isOnKeyFrame() && lastHitFrame != attacker.getFrameIndex() && hit) {
				hitCount++;
				needsRedraw = true;
				if (defender.type == 3) {
					defender.setSequenceAt(2, 0);
					defender.queueSequence(0, -1);
				} else {
					defender.setSequenceAt(4, 0);
					defender.queueSequence(0, -1);
				}
				lastHitFrame = attacker.getFrameIndex();
				AnimationPlayer flash = new AnimationPlayer(hitAnim);
				flash.setSequenceAt(0, 0);
				flash.x = defender.x;
				flash.y = defender.y;
				flashes.addElement(flash);
				int dmg = attacker.calcPhysicalDamage(defender);
				// A critical doubles every hit, so 15 becomes 30.
				int total = critical ? dmg << 1 : dmg;
				ItemLabel statusText = createIconText(total, ResourceManager.iconImage, defender.x, defender.y, defender.getDirection());
				popups.addElement(statusText);
				defender.addHp(-total);
			}
			Graphics g = MainCanvas.graphics;
			// During a critical only the two fighters and the effects are drawn, on a cleared
			// screen.
			if (critical) {
				MainCanvas.clearScreen(g);
				defender.paint(g, defender.x, defender.y);
				attacker.paint(g, attacker.x, attacker.y);
				paintPopups(g);
				paintFlashes(g);
			} else {
				draw(g);
			}
			MainCanvas.instance.flushGraphics();
			Draw.sleep(Math.max(5L, 33L - (System.currentTimeMillis() - frameStart)));
		}
		// The animation had no hit frame, so the damage is applied at once.
		if (lastHitFrame == -1) {
			if (hit) {
				int dmg = attacker.calcPhysicalDamage(defender);
				int total = critical ? dmg << 1 : dmg;
				ItemLabel statusText = createIconText(total, ResourceManager.iconImage, defender.x, defender.y, defender.getDirection());
				popups.addElement(statusText);
				defender.addHp(-total);
				needsRedraw = true;
			} else {
				ItemLabel statusText = createText(Strings.get(104), defender.x, defender.y);
				popups.addElement(statusText);
			}
		}
		// A dead hero queues sequence 6 and is waited for. An enemy plays its own sequence 3 if it
		// has one; otherwise it is set to -1 and the shared die animation plays at its spot.
		if (defender.isDead()) {
			if (defender.type == 2) {
				defender.queueSequence(6, 0);
				waitForUnit(defender);
			} else if (defender.hasSequence(3)) {
				defender.queueSequence(3, 0);
			} else {
				defender.setSequence(-1);
				playAnimation(dieAnim.playAction(0, false), 0, defender.x, defender.y);
			}
		}
		// A landed hit wakes a defender in status 4.
		if (hit && defender.statusType == 4) {
			defender.clearStatus();
		}
	}

	/**
	 * Plays the skill's animation r + animationId over every target, mirrored when the caster
	 * faces direction 0. Each new key frame hits all targets at once through skill.apply. The loop
	 * waits on the animation only; afterwards each target either dies or returns to sequence 0.
	 */
	private void playSkill(Character attacker, Skill skill, Character[] targets) {
		if (attacker == null || skill == null || targets == null) {
			return;
		}
		SpriteAnimation sheet = SpriteAnimation.load(new StringBuffer().append("r").append(skill.definition.animationId).toString());
		Animation anim = null;
		if (sheet != null) {
			(anim = sheet.playAction(0, attacker.getDirection() == 0)).setLoopCount(0);
		}
		boolean hitRegistered = false;
		int lastFrameIndex = -1;
		while (anim != null && !anim.isFinished()) {
			long frameStart = System.currentTimeMillis();
			updateEffects();
			anim.advance();
			if (anim.hasKeyFrame() && lastFrameIndex != anim.getFrameIndex()) {
				hitCount++;
				needsRedraw = true;
				for (int i = 0; i < targets.length; i++) {
					Character target = targets[i];
					if (target.type == 3) {
						target.setSequenceAt(2, 0);
						target.queueSequence(0, -1);
					} else {
						target.setSequenceAt(4, 0);
						target.queueSequence(0, -1);
					}
					lastFrameIndex = anim.getFrameIndex();
					AnimationPlayer flash = new AnimationPlayer(hitAnim);
					flash.setSequenceParams(0, 0, 0, target.getDirection() == 0);
					flash.x = target.x;
					flash.y = target.y;
					flashes.addElement(flash);
					ItemLabel statusText;
					int result;
					if ((result = skill.apply(attacker, target)) >= 0) {
						// Only variant 0 takes HP off here. For other variants any effect has to come
						// from skill.apply itself. A negative result is a status code, shown as
						// text through createStatusText.
						if (skill.definition.variant == 0) {
							target.addHp(-result);
						}
						hitRegistered = true;
						statusText = createIconText(result, ResourceManager.iconImage, target.x, target.y, target.getDirection());
					} else {
						statusText = createStatusText(result, target.x, target.y, attacker.getDirection());
					}
					popups.addElement(statusText);
				}
			}
			Graphics g = MainCanvas.graphics;
			draw(g);
			for (int i = 0; i < targets.length; i++) {
				anim.draw(g, targets[i].x, targets[i].y);
			}
			MainCanvas.instance.flushGraphics();
			Draw.sleep(Math.max(5L, 33L - (System.currentTimeMillis() - frameStart)));
		}
		// The animation had no key frame, so every target is resolved once here. For variant 0 the
		// loss is scaled by hitCount.
		if (lastFrameIndex == -1) {
			for (int i = 0; i < targets.length; i++) {
				Character target = targets[i];
				ItemLabel statusText;
				int result;
				if ((result = skill.apply(attacker, target)) >= 0) {
					hitRegistered = true;
					if (skill.definition.variant == 0) {
						// The popup shows the single-hit value: a result of 12 with hitCount 3
						// removes 36 HP but shows 12.
						target.addHp(-result * skill.definition.hitCount);
					}
					statusText = createIconText(result, ResourceManager.iconImage, target.x, target.y, attacker.getDirection());
				} else {
					statusText = createStatusText(result, target.x, target.y, attacker.getDirection());
				}
				popups.addElement(statusText);
			}
		}
		for (int i = 0; i < targets.length; i++) {
			Character t;
			if ((t = targets[i]).isDead()) {
				if (t.type == 2) {
					t.queueSequence(6, 0);
					waitForUnit(t);
				} else if (t.hasSequence(3)) {
					t.queueSequence(3, 0);
				} else {
					t.setSequence(-1);
					playAnimation(dieAnim.playAction(0, false), 0, t.x, t.y);
				}
			} else {
				targets[i].queueSequence(0, -1);
			}
			// hitRegistered is set if any target took a non-negative result, and then every target
			// in status 4 wakes.
			if (hitRegistered && t.statusType == 4) {
				t.clearStatus();
			}
		}
	}

	/**
	 * Plays anim once at x, y over the battle and blocks until it finishes. Units and effects are
	 * not advanced meanwhile.
	 */
	private void playAnimation(Animation anim, int i, int x, int y) {
		if (anim == null) {
			return;
		}
		anim.setLoopCount(0);
		while (!anim.isFinished()) {
			long frameStart = System.currentTimeMillis();
			anim.advance();
			draw(MainCanvas.graphics);
			anim.draw(MainCanvas.graphics, x, y);
			MainCanvas.instance.flushGraphics();
			Draw.sleep(Math.max(5L, 33L - (System.currentTimeMillis() - frameStart)));
		}
	}

	private void waitForUnit(Character unit) {
		if (unit == null) {
			return;
		}
		waitForUnits(new AnimationPlayer[] { unit });
	}

	/**
	 * Blocks until every non-null player has finished its sequence and emptied its queue. Each
	 * frame advances all units and effects, so the players being waited on keep moving.
	 */
	private void waitForUnits(AnimationPlayer[] units) {
		if (units == null || units.length == 0) {
			return;
		}
		do {
			boolean allFinished = true;
			if (units != null && units.length != 0) {
				for (int i = units.length - 1; i >= 0; i--) {
					AnimationPlayer p = units[i];
					if (p != null) {
						if (p.isSequenceFinished() && (p.queue == null || p.queue.isEmpty())) {
							continue;
						}
						allFinished = false;
						break;
					}
				}
			}
			if (allFinished) {
				break;
			}
			long frameStart = System.currentTimeMillis();
			updateEffects();
			drawFrame();
			Draw.sleep(Math.max(5L, 33L - (System.currentTimeMillis() - frameStart)));
		} while (true);
	}

	/**
	 * One tick of everything that moves: all heroes and enemies advance, popups move, and finished
	 * popups and flashes are removed. Finished entries are gathered first and removed after the
	 * loop, so removal never shifts indices mid-loop.
	 */
	private void updateEffects() {
		for (int i = 0; i < heroes.length; i++) {
			heroes[i].advance();
		}
		for (int i = 0; i < enemies.length; i++) {
			enemies[i].advance();
		}
		Vector expired = new Vector();
		for (int i = 0; i < popups.size(); i++) {
			ItemLabel popup = (ItemLabel) popups.elementAt(i);
			// Popups fall under gravity and bounce on their base line until they come to rest.
			if (popup.y != popup.baseY || popup.dy != 0) {
				popup.dy += popup.gravity;
				popup.x += popup.dir;
				popup.y += popup.dy;
				if (popup.y >= popup.baseY) {
					// Each landing halves the speed and turns it upward, so the bounces shrink
					// until the speed reaches 0 on the base line.
					popup.dy = -Math.abs(popup.dy / 2);
					popup.y = popup.baseY;
				}
			}
			if (popup.dy == 0 && popup.baseY == popup.y) {
				expired.addElement(popup);
			}
		}
		for (int i = 0; i < expired.size(); i++) {
			popups.removeElement(expired.elementAt(i));
		}
		updateFlashes();
	}

	private void updateFlashes() {
		Vector expired = new Vector();
		for (int i = 0; i < flashes.size(); i++) {
			AnimationPlayer flash;
			(flash = (AnimationPlayer) flashes.elementAt(i)).advance();
			if (flash.isSequenceFinished()) {
				expired.addElement(flash);
			}
		}
		for (int i = 0; i < expired.size(); i++) {
			flashes.removeElement(expired.elementAt(i));
		}
	}

	/**
	 * Starts with heroes[0], so at least one hero is required. The other heroes and all enemies
	 * are added with Sprite2.insertSorted, which places each one in the list's order.
	 */
	private void buildDrawList() {
		drawList = heroes[0];
		for (int i = 1; i < heroes.length; i++) {
			if (heroes[i] != null) {
				drawList = Sprite2.insertSorted(drawList, heroes[i]);
			}
		}
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i] != null) {
				drawList = Sprite2.insertSorted(drawList, enemies[i]);
			}
		}
	}
}
