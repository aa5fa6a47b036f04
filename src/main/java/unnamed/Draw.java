package unnamed;

import game.MainCanvas;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Static helpers for drawing, text, numbers, resources and records.
 */
public final class Draw {

	public static Font font = Font.getDefaultFont();
	public static int fontHeight = font.getHeight();
	/** Pixel height of one text line. */
	public static int lineHeight = fontHeight;
	/** Least height of a list row. */
	public static final int DEFAULT_HEIGHT = lineHeight;

	private static Random random = new Random();

	//===== text =====

	/**
	 * Splits text into lines no wider than width: at each '\n' and wherever the next character
	 * would not fit. Colour spans "#RRGGBB...#" stay in the lines and take no width.
	 */
	public static String[] wrap(String text, Font font, int width) {
		if (text == null) {
			return new String[0];
		}
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		int w = 0;
		boolean coloured = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				lines.addElement(line.toString());
				line = new StringBuffer();
				w = 0;
				continue;
			}
			if (c == '#') {
				if (isColour(text, i)) {
					line.append(text.substring(i, i + 7));
					coloured = true;
					i += 6;
					continue;
				}
				if (coloured) {
					line.append(c);
					coloured = false;
					continue;
				}
			}
			int cw = font.charWidth(c);
			if (w > 0 && w + cw > width) {
				lines.addElement(line.toString());
				line = new StringBuffer();
				w = 0;
			}
			line.append(c);
			w += cw;
		}
		lines.addElement(line.toString());
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	public static int countLines(String text, int width) {
		return wrap(text, font, width).length;
	}

	/**
	 * Draws the text wrapped to width from textTopY down, only inside clipY..clipY+clipHeight.
	 * Returns true when the last line lies inside that area.
	 */
	public static boolean drawWrapped(Graphics g, String text, int color, int textTopY, int x,
			int clipY, int width, int clipHeight) {
		String[] lines = wrap(text, font, width);
		int[] clip = saveClip(g);
		g.clipRect(x, clipY, width, clipHeight);
		int[] colour = { color, color, 0 };
		int y = textTopY;
		for (int i = 0; i < lines.length; i++) {
			drawLine(g, lines[i], colour, x, y, y + lineHeight > clipY && y < clipY + clipHeight);
			y += lineHeight;
		}
		restoreClip(g, clip);
		return y <= clipY + clipHeight;
	}

	/**
	 * colour[0] is the base colour, colour[1] the one in use, colour[2] 1 inside a span; a span
	 * runs on to later lines.
	 */
	private static void drawLine(Graphics g, String line, int[] colour, int x, int y, boolean visible) {
		int start = 0;
		for (int i = 0; i <= line.length(); i++) {
			boolean mark = i < line.length() && line.charAt(i) == '#'
					&& (isColour(line, i) || colour[2] == 1);
			if (i == line.length() || mark) {
				if (visible && i > start) {
					g.setColor(colour[1]);
					g.drawSubstring(line, start, i - start, x, y, Graphics.TOP | Graphics.LEFT);
				}
				x += font.substringWidth(line, start, i - start);
				if (mark) {
					if (isColour(line, i)) {
						colour[1] = Integer.parseInt(line.substring(i + 1, i + 7), 16);
						colour[2] = 1;
						i += 6;
					} else {
						colour[1] = colour[0];
						colour[2] = 0;
					}
				}
				start = i + 1;
			}
		}
	}

	private static boolean isColour(String text, int i) {
		if (i + 7 > text.length()) {
			return false;
		}
		for (int j = i + 1; j < i + 7; j++) {
			if (java.lang.Character.digit(text.charAt(j), 16) < 0) {
				return false;
			}
		}
		return true;
	}

	//===== numbers from a digit strip =====

	/**
	 * The strip holds 11 cells of equal width: the digits 0 to 9, then '/'. Returns the width
	 * drawn.
	 */
	public static int drawNumber(Graphics g, Image digits, int value, int x, int y, int anchor) {
		return drawCells(g, digits, String.valueOf(Math.abs(value)), x, y, anchor);
	}

	public static int drawSlash(Graphics g, Image digits, int x, int y, int anchor) {
		return drawCells(g, digits, "/", x, y, anchor);
	}

	private static int drawCells(Graphics g, Image digits, String cells, int x, int y, int anchor) {
		if (digits == null) {
			return 0;
		}
		int cw = digits.getWidth() / 11;
		int h = digits.getHeight();
		int w = cw * cells.length();
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= w / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= w;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= h / 2;
		} else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
			y -= h;
		}
		for (int i = 0; i < cells.length(); i++) {
			char c = cells.charAt(i);
			int cell = c == '/' ? 10 : c - '0';
			g.drawRegion(digits, cell * cw, 0, cw, h, 0, x + i * cw, y, Graphics.TOP | Graphics.LEFT);
		}
		return w;
	}

	//===== shapes and images =====

	/** Draws the whole image with a Sprite transform. */
	public static void drawImage(Graphics g, Image img, int transform, int x, int y, int anchor) {
		if (img != null) {
			g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
		}
	}

	public static void drawRegion(Graphics g, Image img, int sx, int sy, int sw, int sh,
			int transform, int x, int y, int anchor) {
		if (img != null) {
			g.drawRegion(img, sx, sy, sw, sh, transform, x, y, anchor);
		}
	}

	/** The transform that also mirrors left to right. */
	public static int toMirrored(int transform) {
		return new int[] { 2, 3, 0, 1, 5, 4, 7, 6 }[transform];
	}

	/** A square of side size in the current colour, centred on x, y. */
	public static void drawSquare(Graphics g, int x, int y, int size) {
		g.fillRect(x - size / 2, y - size / 2, size, size);
	}

	/** One 1-px row per colour, filled for percent of width. */
	public static void drawBar(Graphics g, int width, int x, int y, int percent, int[] colors) {
		int w = width * clamp(percent, 100, 0) / 100;
		for (int i = 0; i < colors.length; i++) {
			g.setColor(colors[i]);
			g.fillRect(x, y + i, w, 1);
		}
	}

	/** A 6-px-wide vertical bar; the thumb shows rows first..first+visible of total. */
	public static void drawScrollBar(Graphics g, int total, int first, int visible, int x, int y, int height) {
		g.setColor(0x453736);
		g.fillRect(x, y, 6, height);
		if (total <= 0) {
			return;
		}
		g.setColor(8091785);
		g.fillRect(x + 1, y + height * first / total, 4, Math.max(2, height * visible / total));
	}

	public static int[] saveClip(Graphics g) {
		return new int[] { g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight() };
	}

	public static void restoreClip(Graphics g, int[] clip) {
		g.setClip(clip[0], clip[1], clip[2], clip[3]);
	}

	/** Clears the screen before a load. */
	public static void drawBackground(Graphics g, MainCanvas canvas, int x, int y, int w, int h) {
		g.setColor(0);
		g.fillRect(x, y, w, h);
		canvas.flushGraphics();
	}

	/** Shows the world's frame after a load. */
	public static void drawWorld(Graphics g, GameWorld world, MainCanvas canvas, int x, int y, int w, int h) {
		int[] clip = saveClip(g);
		g.clipRect(x, y, w, h);
		world.paint(g, x, y);
		restoreClip(g, clip);
		canvas.flushGraphics();
	}

	//===== numbers =====

	/** One step of an animation toward target, half the way and at least one. */
	public static int stepToward(int current, int target) {
		int step = (target - current) / 2;
		if (step == 0) {
			return target;
		}
		return current + step;
	}

	public static int distance(int x1, int y1, int x2, int y2) {
		return axisDistance(x1, x2) + axisDistance(y1, y2);
	}

	public static int axisDistance(int a, int b) {
		return Math.abs(a - b);
	}

	public static int clamp(int value, int max, int min) {
		return value > max ? max : (value < min ? min : value);
	}

	public static int addClamped(int value, int delta, int max, int min) {
		return clamp(value + delta, max, min);
	}

	public static byte clampValue(int value) {
		return (byte) clamp(value, 127, -128);
	}

	public static short toUnsigned(int b) {
		return (short) (b & 0xFF);
	}

	public static byte fromUnsigned(int value) {
		return (byte) value;
	}

	/** 0 to |n|-1. */
	public static int randomInt(int n) {
		return n == 0 ? 0 : (random.nextInt() & 0x7FFFFFFF) % Math.abs(n);
	}

	/** min to max, both included. */
	public static int randomRange(int min, int max) {
		return min + randomInt(max - min + 1);
	}

	/** -n to n. */
	public static int randomOffset(int n) {
		return randomInt(2 * n + 1) - n;
	}

	/** Binary search of a sorted key array; -1 when the key is absent. */
	public static int findIndex(short[] keys, int key) {
		if (keys == null) {
			return -1;
		}
		int low = 0;
		int high = keys.length - 1;
		while (low <= high) {
			int mid = (low + high) / 2;
			if (keys[mid] == key) {
				return mid;
			}
			if (keys[mid] < key) {
				low = mid + 1;
			} else {
				high = mid - 1;
			}
		}
		return -1;
	}

	/** The date and time as "yyyy-mm-dd hh:mm". */
	public static String now() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.YEAR) + "-" + twoDigits(c.get(Calendar.MONTH) + 1) + "-"
				+ twoDigits(c.get(Calendar.DAY_OF_MONTH)) + " " + twoDigits(c.get(Calendar.HOUR_OF_DAY)) + ":"
				+ twoDigits(c.get(Calendar.MINUTE));
	}

	private static String twoDigits(int n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	public static void sleep(long ms) {
		if (ms <= 0) {
			return;
		}
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	//===== resources and records =====

	/** null when the image is missing. */
	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			return null;
		}
	}

	/** The bytes of a resource, null when it is missing. */
	public static byte[] readResource(String path) {
		InputStream in = Draw.class.getResourceAsStream(path);
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		} finally {
			close(in);
		}
	}

	/** A UTF-8 text resource, null when it is missing. */
	public static String readText(String path) {
		byte[] bytes = readResource(path);
		if (bytes == null) {
			return null;
		}
		try {
			return new String(bytes, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** A u2 count, then that many writeUTF strings; null when missing or unreadable. */
	public static String[] readStrings(String path) {
		InputStream in = Draw.class.getResourceAsStream(path);
		if (in == null) {
			return null;
		}
		DataInputStream dis = new DataInputStream(in);
		try {
			String[] strings = new String[dis.readUnsignedShort()];
			for (int i = 0; i < strings.length; i++) {
				strings[i] = dis.readUTF();
			}
			return strings;
		} catch (Exception e) {
			return null;
		} finally {
			close(dis);
		}
	}

	/** Stores bytes as the one record of the named store. */
	public static void writeRecord(String name, byte[] data) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(name, true);
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(rs.enumerateRecords(null, null, false).nextRecordId(), data, 0, data.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(rs);
		}
	}

	/** The one record of the named store, null when there is none. */
	public static byte[] readRecord(String name) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(name, false);
			if (rs.getNumRecords() == 0) {
				return null;
			}
			return rs.getRecord(rs.enumerateRecords(null, null, false).nextRecordId());
		} catch (Exception e) {
			return null;
		} finally {
			close(rs);
		}
	}

	private static void close(RecordStore rs) {
		try {
			if (rs != null) {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}

	public static void close(InputStream in) {
		try {
			if (in != null) {
				in.close();
			}
		} catch (Exception e) {
		}
	}

	public static void close(OutputStream out) {
		try {
			if (out != null) {
				out.close();
			}
		} catch (Exception e) {
		}
	}
}
