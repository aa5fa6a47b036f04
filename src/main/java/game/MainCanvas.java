/*
 * Full-screen game canvas that holds the screen metrics, the shared Graphics and the key latch as
 * statics, so every screen class can draw and read input without a reference to the canvas. The
 * constructor fills these statics. run() then shows the splash and title screens in turn and
 * destroys the MIDlet after both show calls return. keyPressed turns direction and fire keys into
 * number-key codes and latches them for pollKey, and flushGraphics draws the current component's
 * soft-key strips before pushing each frame.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import unnamed.Component;
import unnamed.Draw;
import unnamed.SplashScreen;
import unnamed.Sprite;
import unnamed.TitleScreen;

public final class MainCanvas extends GameCanvas implements Runnable {
	
	//===== static variable(s) =====
	
	//Fields
	public static MainCanvas instance=null;
	public static int screenWidth=0, screenHeight=0;
	public static int centerX=0, centerY=0;
	public static int offsetX=0, offsetY=0;
	public static int gameWidth=0, gameHeight=0;
	public static Graphics graphics=null;
	private static int lastKey=0, heldKey=0;
	public static String tip = null;
	
	public MainCanvas() {
		super(false);
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		centerX = (screenWidth >> 1);
		centerY = (screenHeight >> 1);
		gameWidth = 176;
		// The play area is 176 wide and at most 208 tall, centred on the screen: a 240-pixel-high
		// screen gives gameHeight 208 and offsetY (240-208)/2 = 16.
		gameHeight = Math.min(screenHeight, 208);
		offsetX = (screenWidth-gameWidth)/2;
		offsetY = (screenHeight-gameHeight)/2;
		// The static draw helpers and drawProgress write through this Graphics, so they depend on
		// a canvas having been constructed first.
		graphics = super.getGraphics();
		graphics.setFont(Draw.font);
	}

	public final void run() {
		SplashScreen ss=new SplashScreen();
		ss.show();
		TitleScreen ts=new TitleScreen();
		ts.show();
		// Leaving the title screen ends the application.
		MainMIDlet.midlet.notifyDestroyed();
	}

	//Draw
	public static void fillScreen(Graphics g, int clr) {
		// fillScreen and clearScreen cover the whole physical screen, not only the centred game
		// area.
		fillRect(g, clr, 0, 0, screenWidth, screenHeight);
	}

	public static void fillRect(Graphics g, int clr, int x, int y, int w, int h) {
		g.setColor(clr);
		g.fillRect(x, y, w, h);
	}

	public static void clearScreen(Graphics g) {
		fillScreen(g, 0x000000);
	}

	//Key
	protected final void keyPressed(int keyCode) {
		//软键保持原键值
		if(keyCode!=-6 && keyCode!=-7) {
			// Soft keys -6 and -7 keep their raw codes. Arrow and fire actions become
			// KEY_NUM2/4/5/6/8, so an up-arrow press reaches screens as KEY_NUM2 and callers test
			// only number keys.
			switch(getGameAction(keyCode)) {
			case LEFT: keyCode=Canvas.KEY_NUM4; break;
			case RIGHT: keyCode=Canvas.KEY_NUM6; break;
			case UP: keyCode=Canvas.KEY_NUM2; break;
			case DOWN: keyCode=Canvas.KEY_NUM8; break;
			case FIRE: keyCode=Canvas.KEY_NUM5; break;
			}
		}
		// This takes the same class lock as the static synchronized pollKey, so a press cannot
		// land between pollKey reading lastKey and clearing it.
		synchronized (MainCanvas.class) {
			heldKey=lastKey=keyCode;
		}
	}

	protected final void keyReleased(int keyCode) {
		// Release clears only the held key. A latched press in lastKey survives until pollKey or
		// clearKeys consumes it.
		heldKey=0;
	}

	public static synchronized int pollKey() {
		// Each press is handed out once: a second call returns 0 until another key is pressed.
		int key=lastKey;
		lastKey=0;
		return key;
	}

	public static void clearKeys() {
		lastKey=0;
		heldKey=0;
	}

	public static int getHeldKey() {
		return heldKey;
	}

	//APP 绘制
	public final void flushGraphics() {
		//图标绘制
		Component current = Component.getCurrent();
		// The soft-key strips are drawn over whatever the screen painted, just before the buffer
		// is flushed, so they appear on every frame.
		if (current != null) {
			Component.drawStrip(graphics, current.leftSoftKeyImage, 0, screenHeight,
					Graphics.BOTTOM | Graphics.LEFT);
			Component.drawStrip(graphics, current.rightSoftKeyImage, screenWidth, screenHeight,
					Graphics.BOTTOM | Graphics.RIGHT);
		}

		super.flushGraphics();
	}

	//扩展
	public static void loadTip() {
		String[] tips = Draw.readStrings("/tips.dat");
		if (tips == null) {
			return;
		}
		// tip stays at its previous value when the tips file cannot be read.
		tip = tips[Draw.randomInt(tips.length)];
	}

	public static void drawProgress(int percent) {
		// Progress is drawn straight to the canvas: a black screen, the percentage at the bottom
		// centre and the tip wrapped over the screen, then flushed through instance.
		fillScreen(graphics, 0);
		Sprite.drawOutlinedText(graphics, 0, 0xFFFFFF,
				percent + "%", centerX, screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
		//提示
		if (tip != null) {
			Draw.drawWrapped(graphics, tip, 0xFFFFFF, 0, 0, 0,
					screenWidth, screenHeight);
		}
		instance.flushGraphics();
	}
}
