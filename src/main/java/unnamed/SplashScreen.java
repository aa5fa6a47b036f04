/*
 * Runs the start-up sequence on the canvas thread in one blocking update call. It shows each logo
 * image for two seconds, then loads shared images from /c.pak, the index and the strings while
 * updating the progress bar. The loading screen stays up for at least two seconds. It then blocks
 * in a volume selection loop until the player confirms, and returns true; paint draws nothing.
 */
package unnamed;

import game.MainCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Component {

	/**
	 * Logo file numbers, shown in this order as /logo2.png and then /logo0.png; a logo image that
	 * fails to load is skipped without a pause.
	 */
	private static int[] logoIndices = { 2, 0 };

	public SplashScreen() {
		super(4);
	}

	public final void paint(Graphics graphics, int x, int y) {
	}

	public final boolean update() {
		// 显示 Logo 图片
		for (int i = 0; i < logoIndices.length; i++) {
			Image img;
			if ((img = Draw.loadImage("/logo" + logoIndices[i] + ".png")) != null) {
				MainCanvas.graphics.setColor(16777215);
				MainCanvas.graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

				MainCanvas.graphics.drawImage(img, MainCanvas.centerX, MainCanvas.centerY, Graphics.VCENTER | Graphics.HCENTER);
				MainCanvas.instance.flushGraphics();

				Draw.sleep(2000L);
			}

		}
		long t = System.currentTimeMillis();
		ResourcePack pak;
		// 加载游戏提示
		MainCanvas.loadTip();
		MainCanvas.drawProgress(10);
		MainCanvas.drawProgress(20);

		// 加载游戏资源
		// 边框
		FramedPanel.frameImage = (pak = ResourcePack.open("/c.pak")).getImage("border.png");
		ResourceManager.cursorImage = pak.getImage("num.png");
		// Calling getWidth on these two images throws at once if either one is missing from the
		// pack.
		ResourceManager.cursorImage.getWidth();
		ResourceManager.backgroundImage = pak.getImage("num_big.png");
		ResourceManager.backgroundImage.getWidth();
		ResourceManager.fontImage = pak.getImage("arrow.png");
		ResourceManager.iconImage = pak.getImage("me.png");
		ResourceManager.panelImage = pak.getImage("in.png");
		ResourceManager.buttonImage = pak.getImage("r.png");
		ResourceManager.logoImage = pak.getImage("o.png");
		MainCanvas.drawProgress(30);
		ResourceManager.loadIndex();
		MainCanvas.drawProgress(40);
		Strings.load();
		MainCanvas.drawProgress(100);

		// 启动画面至少显示 2 秒
		Draw.sleep(1000L);
		// After the fixed one-second pause, this sleep covers whatever is left of two seconds
		// counted from t, which was taken before loading began.
		Draw.sleep(t + 2000L - System.currentTimeMillis());

		MainCanvas.tip = null;
		MainCanvas.clearScreen(MainCanvas.graphics);
		MainCanvas.instance.flushGraphics();
		runVolumeSelect();
		return true;
	}

	/**
	 * Blocks in its own frame loop at about 30 frames per second until key 5 (KEY_NUM5) confirms;
	 * the choice is then stored in volumeIndex and applied through setVolume. Keys 4 and 6 step
	 * backwards and forwards through volumeLevels and wrap at both ends. fi cycles 0..19, so the
	 * arrows drift by fi / 4, up to 4 pixels.
	 */
	public static void runVolumeSelect() {
		int pw = 100;
		// Two rows of lineHeight + 2 each (the shift doubles the sum) plus 6 pixels of frame;
		// lineHeight 14 gives 38.
		int ph = (Draw.lineHeight + 2 << 1) + 6;
		int px = (MainCanvas.screenWidth - pw) / 2;
		int py = (MainCanvas.screenHeight - ph) / 2;
		int initLevel = ResourceManager.volumeIndex;
		// 光标帧索引
		int fi = 0;
		// 当前选择的初始值
		int n = initLevel;
		String name = ResourceManager.getDifficultyName(initLevel);
		Graphics g = MainCanvas.graphics;
		while (true) {
			int w = pw;
			int h = ph;
			int x = px;
			int y = py;

			// 循环计数器 0~19
			fi = (fi + 1) % 20;
			// 记录当前时间，用于控制帧率
			long st = System.currentTimeMillis();

			switch (MainCanvas.pollKey()) {
			case 52:
				n = (n - 1 + ResourceManager.volumeLevels.length) % ResourceManager.volumeLevels.length;
				name = ResourceManager.getDifficultyName(n);
				break;
			case 53:
				ResourceManager.volumeIndex = n;
				ResourceManager.setVolume(n);
				return;
			case 54:
				n = (n + 1 + ResourceManager.volumeLevels.length) % ResourceManager.volumeLevels.length;
				name = ResourceManager.getDifficultyName(n);
				break;
			}
			// 内容区域坐标和宽度
			int cx2 = x;
			int cy2 = y + 3;
			int cw2 = w;
			// 绘制标题背景矩形
			g.setColor(9666913);
			g.fillRect(cx2, cy2, cw2, (Draw.lineHeight << 1) + 4);
			// 绘制标题文本
			Sprite.drawOutlinedText(g, 0, 16777215, Strings.get(143), cx2 + (cw2 >> 1), cy2, Graphics.TOP | Graphics.HCENTER);
			// 内容区域起始 Y 坐标
			cy2 += Draw.lineHeight + 2;
			// 绘制选项背景矩形
			g.setColor(12955798);
			g.fillRect(cx2, cy2, cw2, Draw.lineHeight + 2);
			// 绘制当前选择的选项文本
			Sprite.drawOutlinedText(g, 0, 16777215, name, cx2 + (cw2 >> 1), cy2, Graphics.TOP | Graphics.HCENTER);
			// 绘制左右箭头：左箭头朝左
			int ay = cy2 + (Draw.lineHeight >> 1) + 1;
			Draw.drawImage(g, ResourceManager.fontImage, javax.microedition.lcdui.game.Sprite.TRANS_NONE, cx2 + 3 + 5 - fi / 4, ay,
					Graphics.VCENTER | Graphics.LEFT);
			// 绘制右箭头：朝右
			Draw.drawImage(g, ResourceManager.fontImage, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, cx2 + cw2 - 3 - 5 + fi / 4, ay,
					Graphics.VCENTER | Graphics.RIGHT);
			// 绘制选择面板边框
			FramedPanel.drawBorder(g, FramedPanel.borderColors, x, y, w, h);
			MainCanvas.instance.flushGraphics();
			// Waits out the rest of a 33 ms frame, but always at least 5 ms.
			Draw.sleep(Math.max(5L, 33L - (System.currentTimeMillis() - st)));
		}
	}
}
