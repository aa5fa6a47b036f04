/*
 * Shows a text message in a framed box centred on screen and sized to the text, and reports
 * through handleKey whether the box may close.
 */
package unnamed;

import game.MainCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MessageBox extends FramedPanel {

	private String message = null;

	private long timeout = -1L;

	private long startTime = 0L;

	/**
	 * Width is the text width plus 12, capped at screen width minus 30. Height is 6 plus one
	 * lineHeight per wrapped line, capped to fit within screen height minus 36. For example, a
	 * 100-pixel message on a 240-wide screen gets width 112 and wraps within 100 pixels.
	 */
	public MessageBox(String msg, long timeout) {
		this.fillColor = 6376761;
		MessageBox self = this;
		self.timeout = timeout;
		self.message = msg;
		int width = MainCanvas.screenWidth - 30;
		int i = Draw.font.stringWidth(msg) + 12;
		if (i < width) {
			width = i;
		}
		int maxLines = (MainCanvas.screenHeight - 30 - 6) / Draw.lineHeight;
		i = Draw.countLines(msg, width - 6 - 6);
		int height;
		if (i > maxLines) {
			height = 6 + maxLines * Draw.lineHeight;
		} else {
			height = 6 + i * Draw.lineHeight;
		}
		self.posX = ((MainCanvas.screenWidth - width) / 2);
		self.posY = (MainCanvas.screenHeight / 2 - height / 2);
		self.width = width;
		self.height = height;
	}

	public final void onShow() {
		super.onShow();
		// The timeout counts from when the box is shown.
		this.startTime = System.currentTimeMillis();
	}

	public final void paint(Graphics g, int offsetX, int offsetY) {
		MessageBox self = this;
		int[] clip = Draw.saveClip(g);
		// The clip is saved first and restored at the end, so the wrapped text stays inside the
		// box and the caller's clip survives.
		g.clipRect(self.posX, self.posY, self.width - 1, self.height - 1);
		self.paintFill(g);
		self.paintFrame(g);
		int yPos = self.posY + 3;
		Draw.drawWrapped(g, self.message, self.borderColor, yPos, offsetX + 6, yPos, self.width - 12,
				self.height - 6);
		Draw.restoreClip(g, clip);
	}

	public final boolean handleKey(int key, int heldKey) {
		if (key == 0 && heldKey != Canvas.KEY_NUM0) {
			// A timeout of -1 never expires. Key 0 returns true only after timeout ms, unless
			// KEY_NUM0 is held.
			return timeout != -1L && startTime + timeout < System.currentTimeMillis();
		}
		// Any nonzero key, or key 0 while KEY_NUM0 is held, returns true at once.
		return true;
	}

}
