/*
 * Title menu drawn over a gradient band, with one item visible at a time. onShow loads settings,
 * images, the version text and music. update is called repeatedly and handles one polled key: 4
 * and 6 cycle the item, and 5 or soft key -6 runs it. Items are told apart by comparing their text
 * with Strings entries. The new-game and load items create a GameWorld and show it, releasing the
 * title images before and reloading them after. update returns true only when the exit item is
 * chosen.
 */
package unnamed;

import game.MainMIDlet;
import game.MainCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Title menu; update handles one key and returns true only when the exit item is chosen.
 */
public final class TitleScreen extends Component {
	private String versionText = "null";
	private Image titleImage = null, ornamentImage = null;
	private int menuIndex = 0;
	private int animFrame = 0;
	/**
	 * The band is centred at four fifths of the screen height: 208 gives 832/5 = 166.
	 */
	private int bandY = (MainCanvas.screenHeight << 2) / 5, bandHeight = Draw.fontHeight + 2;
	/**
	 * This array's order is the cycling order only. The branches in update match items by string,
	 * so reordering does not change what an item does.
	 */
	private static String[] menuItems = { Strings.get(111), Strings.get(110),
			Strings.get(115), Strings.get(113),
			Strings.get(112), Strings.get(114), Strings.get(116) };
	private static String introLine1 = Strings.get(134);
	private static String introLine2 = Strings.get(135);
	private static String chosenPrefix = Strings.get(136);
	private static String chosenSuffix = Strings.get(137);
	private static String[] confirmOptions = { Strings.get(122), Strings.get(123) };
	private static String[] growthNames = { Strings.get(124), Strings.get(125),
			Strings.get(126), Strings.get(127), Strings.get(128) };
	private static String[] growthDescriptions = { Strings.get(129), Strings.get(130),
			Strings.get(131), Strings.get(132), Strings.get(133) };
	private boolean busy = false;

	public TitleScreen() {
		super(2);
	}

	public final void paint(Graphics g, int x, int y) {
		//绘制背景
		MainCanvas.fillScreen(g, 0);

		//条件
		if (busy) {
			// While busy, only the black fill is drawn, so the new-game dialogs appear over a
			// cleared screen.
			return;
		}

		//绘制背景
		if (titleImage != null) {
			g.drawImage(titleImage, MainCanvas.centerX, MainCanvas.centerY, Graphics.HCENTER
					| Graphics.VCENTER);
		}
		//渐变
		int top = bandY - bandHeight / 2;
		if (bandHeight != 0) {
			// Steps are hundredths of a colour unit per row. With bandHeight 14, stepR = -414,
			// stepG = 7 and stepB = -7, so the last row gets red 76 - 57 = 19, with green 8 and
			// blue 7 unchanged by truncation.
			int stepR = -5800 / bandHeight;
			int stepG = 100 / bandHeight;
			int stepB = -100 / bandHeight;
			int clr = 0x4C0807;
			// bandHeight + 1 lines are drawn. Each row uses the colour computed after the previous
			// row, so row 0 is always 0x4C0807.
			for (int i = 0; i <= bandHeight; i++) {
				g.setColor(clr);
				g.drawLine(0, top + i, MainCanvas.screenWidth, top + i);
				// Recomputation stops once the colour equals 0x120906, and later rows then keep
				// that colour.
				if (clr != 0x120906) {
					int red = 76 + i * stepR / 100;
					if (red > 255) {
						red = 255;
					} else if (red < 0) {
						red = 0;
					}
					int green = 8 + i * stepG / 100;
					if (green > 255) {
						green = 255;
					} else if (green < 0) {
						green = 0;
					}
					int blue = 7 + i * stepB / 100;
					if (blue > 255) {
						blue = 255;
					} else if (blue < 0) {
						blue = 0;
					}
					clr = red << 16 | green << 8 | blue;
				}
			}
		}
		//文字
		g.setColor(0xFDECC1);
		g.drawString(menuItems[menuIndex], MainCanvas.centerX, bandY - bandHeight / 2,
				Graphics.TOP | Graphics.HCENTER);
		// Each paint advances animFrame through 0 to 19, so animFrame/5 pushes the ornaments 0 to
		// 3 pixels outward from their 60-pixel offsets.
		animFrame = (animFrame + 1) % 20;
		//装饰
		Draw.drawImage(g, ornamentImage, javax.microedition.lcdui.game.Sprite.TRANS_NONE, MainCanvas.centerX - 60 - animFrame / 5, bandY,
				Graphics.HCENTER | Graphics.VCENTER);
		Draw.drawImage(g, ornamentImage, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, MainCanvas.centerX + 60 + animFrame / 5, bandY,
				Graphics.HCENTER | Graphics.VCENTER);

		//版权
		Sprite.drawOutlinedText(g, 0x1D0709, 0xFFFFFF, "© 2009 Example Co.",
				MainCanvas.centerX, MainCanvas.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);

		Sprite.drawOutlinedText(g, 0x0, 0xFF0000, versionText, 0, 0, Graphics.TOP
				| Graphics.LEFT);
	}

	public final void onShow() {
		// Settings are loaded before music starts, so playMusic gets the stored volumeIndex.
		super.onShow();
		//读取设置
		Settings.load();
		//加载
		titleImage = Draw.loadImage("/title.png");
		ornamentImage = Draw.loadImage("/ta.png");
		//版本
		versionText = MainMIDlet.midlet.getAppProperty("MIDlet-Version");
		//音乐
		ResourceManager.playMusic(0, -1, ResourceManager.volumeIndex);
	}

	public final boolean update() {
		boolean exit = false;

		// One key is consumed per update call, and a press made during a long action is handled on
		// the next call.
		int keyCode = MainCanvas.pollKey();
		switch (keyCode) {
		case -6:
		case Canvas.KEY_NUM5: {
			String selected = menuItems[menuIndex];
			//处理
			if (selected.equals(Strings.get(110))) {
				//存档
				GameData save = ResourceManager.loadGame();
				GameWorld ctx = new GameWorld(1, 26, 24);
				//通关存档
				if (save != null && save.cleared) {
					new MessageBox("检查到有通关存档,是否已继承此通关存档的数据?", -1L).show();
					if (TextPanel.confirm(false)) {
						//继承
						ctx.startNewGame(save);
					} else {
						//初始化
						ctx.initUnits();
					}
				} else {
					//初始化
					ctx.initUnits();
				}

				//背景
				busy = true;
				// busy is set and painted at once so the title art disappears before the intro
				// dialogs.
				repaintNow();
				//菜单
				Image icon = Draw.loadImage("/head_r0.png");
				//消息
				new MessageBox2(Strings.get(117), introLine1, icon, Graphics.BOTTOM
						| Graphics.LEFT).show();
				new MessageBox2(Strings.get(117), introLine2, icon, Graphics.BOTTOM
						| Graphics.LEFT).show();
				TextPanel menu = new TextPanel(growthNames, 4, 0, false);
				// The growth menu runs its own frame loop inside update. Each pass sleeps 1000/30
				// ms minus the time spent, with at least 5 ms: a 10 ms pass sleeps 23 ms.
				menuLoop: while (true) {
					//间隔
					long frameStart = System.currentTimeMillis();
					//按键
					int key = MainCanvas.pollKey();
					//处理
					switch (key) {
					case Canvas.KEY_NUM2:
						menu.moveUp();
						break;
					case Canvas.KEY_NUM8:
						menu.moveDown();
						break;
					case Canvas.KEY_NUM5: {
						//消息
						MainCanvas.clearScreen(MainCanvas.graphics);
						MainCanvas.instance.flushGraphics();
						//菜单
						String item = menu.getSelectedText();
						// Each growth name shows the description at the same index in
						// growthDescriptions.
						if (item.equals(Strings.get(124))) {
							new MessageBox2(Strings.get(117), growthDescriptions[0], icon,
									Graphics.BOTTOM | Graphics.LEFT).show();
						} else if (item.equals(Strings.get(125))) {
							new MessageBox2(Strings.get(117), growthDescriptions[1], icon,
									Graphics.BOTTOM | Graphics.LEFT).show();
						} else if (item.equals(Strings.get(126))) {
							new MessageBox2(Strings.get(117), growthDescriptions[2], icon,
									Graphics.BOTTOM | Graphics.LEFT).show();
						} else if (item.equals(Strings.get(127))) {
							new MessageBox2(Strings.get(117), growthDescriptions[3], icon,
									Graphics.BOTTOM | Graphics.LEFT).show();
						} else if (item.equals(Strings.get(128))) {
							new MessageBox2(Strings.get(117), growthDescriptions[4], icon,
									Graphics.BOTTOM | Graphics.LEFT).show();
						}
						//确认
						TextPanel confirmMenu = new TextPanel(confirmOptions, 4, 0, false);
						confirmMenu.show();
						//结果
						if (confirmMenu.getSelectedText().equals(confirmOptions[0])) {
							//状态
							ctx.units[0].growthVitality = Character.slotBonusTable[menu
									.getSelectedIndex()][0];
							ctx.units[0].growthStrength = Character.slotBonusTable[menu
									.getSelectedIndex()][1];
							ctx.units[0].growthIntellect = Character.slotBonusTable[menu
									.getSelectedIndex()][2];
							ctx.units[0].growthAgility = Character.slotBonusTable[menu
									.getSelectedIndex()][3];
							//消息
							new MessageBox2(Strings.get(117), chosenPrefix + "#990033"
									+ growthNames[menu.getSelectedIndex()] + "#" + chosenSuffix, icon,
									Graphics.BOTTOM | Graphics.LEFT).show();
							//继续
							busy = false;
							//释放
							releaseAssets();
							//上下文
							ctx.show();
							//表现
							loadAssets();
							break menuLoop;
						}
					}
					}
					//绘制
					menu.draw(MainCanvas.graphics);
					// The menu is redrawn and flushed on every pass, whether or not a key arrived.
					MainCanvas.instance.flushGraphics();
					//等待
					Draw.sleep(Math.max(5, 1000 / 30 - (System.currentTimeMillis() - frameStart)));
				}
			} else if (selected.equals(Strings.get(111))) {
				GameData load = ResourceManager.loadGame();
				//检查
				if (load == null) {
					// With no save, a timed message is shown and the title stays as it is.
					new MessageBox(Strings.get(107), 2000).show();
				} else {
					//背景
					releaseAssets();
					//加载
					GameWorld ctx = new GameWorld(1, 1, 1);
					// The 1,1,1 world is a blank shell that restoreState fills from the loaded
					// save.
					ctx.restoreState(load);
					ctx.show();
					//表现
					loadAssets();
				}
			} else if (selected.equals(Strings.get(116))) {
				// This is the only path that sets exit, which ends the title screen.
				exit = true;
			} else if (selected.equals(Strings.get(114))) {
				//信息
				TextScreen2 info = new TextScreen2(Strings.get(108),
						"#F8DF83封魔录-斩妖问情# \n"
								+ "Example Co.出品\n"
						+ "© 2009 Sample Ltd\n\n"
						+ "邮箱:\nsupport@sample.example\n"
						+ "电话:\n000-00000000\n\n"
						+ "制作群:\n"
						+ "样板团队\n"
						+ "项目负责:成员A\n"
						+ "游戏策划:成员B\n"
						+ "主程序:成员A\n"
						+ "程序:成员C,成员D\n"
						+ "人物动画:成员E\n"
						+ "地图制作:成员F\n"
						+ "技能效果:成员G\n"
						+ "游戏界面:成员E,成员F\n"
						+ "质量监控:成员H,成员I");
				//显示
				new Dialog(info, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight).show();
			}
			else if (selected.equals(Strings.get(112))) {
				// Both help texts are joined with a blank line into one scrolling text screen.
				String info = Draw.readText("/help.dat") + "\n\n"
						+ Draw.readText("/help2.dat");
				//信息
				TextScreen2 helpScreen = new TextScreen2(Strings.get(109), info);
				//显示
				new Dialog(helpScreen, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight).show();
			} else if (selected.equals(Strings.get(115))) {
				MainMenuScreen menuScreen = new MainMenuScreen();
				new Dialog(menuScreen, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight).show();
			} else if (selected.equals(Strings.get(113))) {
				// The soft key codes -6 and -7 are passed along so the launched component can read
				// the same soft keys.
				PlatformLink.launch(MainMIDlet.midlet, MainCanvas.instance,
						"YOUR_GAME_ID",
						"封魔录-斩妖问情",
						"10", MainCanvas.screenWidth, MainCanvas.screenHeight,
						-6, -7);
			}
		}
			break;
		case Canvas.KEY_NUM4:
			// Adding the length keeps the index non-negative: moving left from 0 with 7 items
			// gives 6.
			menuIndex = (menuIndex - 1 + menuItems.length) % menuItems.length;
			break;
		case Canvas.KEY_NUM6:
			// Moving right from the last item (6) wraps to 0.
			menuIndex = (menuIndex + 1 + menuItems.length) % menuItems.length;
			break;
		}

		return exit;
	}

	private void loadAssets() {
		// This reloads the same images and music as onShow, but not the settings or the version
		// text.
		titleImage = Draw.loadImage("/title.png");
		ornamentImage = Draw.loadImage("/ta.png");
		//音乐
		ResourceManager.playMusic(0, -1, ResourceManager.volumeIndex);
	}

	private void releaseAssets() {
		// The image references are dropped while a game world runs, and loadAssets restores them.
		titleImage = ornamentImage = null;
	}
}
