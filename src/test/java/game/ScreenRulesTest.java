package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.Draw;
import unnamed.MessageBox;
import unnamed.TextPanel;
import unnamed.TextScreen;

@RunWith(MidletRunner.class)
public class ScreenRulesTest {

	@Test
	public void wrapKeepsColourSpansWithoutWidth() throws Exception {
		int w = Draw.font.stringWidth("WWWW");
		assertArrayEquals(new String[] { "WW", "WW" }, Draw.wrap("WW\nWW", Draw.font, w));
		assertArrayEquals(new String[] { "WWWW", "W" }, Draw.wrap("WWWWW", Draw.font, w));
		// The span marks take no width, and a span runs on into the next line.
		String text = "#00FF00WWWW#W\nW#0000FFW#";
		assertArrayEquals(new String[] { "#00FF00WWWW#", "W", "W#0000FFW#" }, Draw.wrap(text, Draw.font, w));
		assertEquals(3, Draw.countLines(text, w));
		int h = Draw.lineHeight;
		Image img = Image.createImage(w, 3 * h);
		Graphics g = img.getGraphics();
		assertFalse(Draw.drawWrapped(g, "#00FF00WWWWWW#W", 0xFF0000, 0, 0, 0, w, h));
		assertTrue(Screens.pixels(img, 0, h, 0x00FF00) > 0 && Screens.pixels(img, 0, h, 0xFF0000) == 0);
		assertTrue(Draw.drawWrapped(g, "#00FF00WWWWWW#W", 0xFF0000, h, 0, h, w, 2 * h));
		assertTrue(Screens.pixels(img, 2 * h, 3 * h, 0x00FF00) > 0 && Screens.pixels(img, 2 * h, 3 * h, 0xFF0000) > 0);
		// In a one-line window, text scrolled up by two lines shows its last line.
		assertFalse(Draw.drawWrapped(g, "W\nW\nW", 0, h, 0, 2 * h, w, h));
		assertTrue(Draw.drawWrapped(g, "W\nW\nW", 0, 0, 0, 2 * h, w, h));
	}

	@Test
	public void messageBoxTimeout() throws Exception {
		MessageBox box = new MessageBox("m", 1000L);
		Thread.sleep(1100);
		box.onShow();
		// Counted from onShow (its running out is in BoxesAndMenusTest); held 0 or any key closes it at once.
		assertFalse(box.handleKey(0, 0));
		assertTrue(box.handleKey(0, 48));
		assertTrue(box.handleKey(50, 0));
		MessageBox forever = new MessageBox("m", -1L);
		forever.onShow();
		Thread.sleep(50);
		assertFalse(forever.handleKey(0, 0));
	}

	@Test
	public void textScreenKeepsItsLastPageWrittenOut() throws Exception {
		int rows = MainCanvas.screenHeight / Draw.lineHeight;
		StringBuffer text = new StringBuffer("W");
		for (int i = 1; i < rows; i++) {
			text.append("\nW");
		}
		TextScreen page = new TextScreen(text.toString());
		for (int i = 0; i < rows; i++) {
			assertFalse(page.handleKey(50, 0));
		}
		assertFalse(page.handleKey(0, 0)); // all written out: it waits for a key
		Image img = Image.createImage(MainCanvas.screenWidth, MainCanvas.screenHeight);
		page.paint(img.getGraphics(), 0, 0);
		assertTrue(Screens.pixels(img, 0, img.getHeight(), 0xFFFFFF) > 0);
	}

	@Test
	public void textPanelAcceptsAndCancels() throws Exception {
		String[] rows = new String[40];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = "row " + i;
		}
		TextPanel fixed = new TextPanel(rows, 4, 0, false);
		assertFalse(fixed.handleKey(-7, 0));
		assertEquals(-1, fixed.getResult());
		// Up from the first row goes round to the last, which is scrolled into view.
		assertFalse(fixed.handleKey(50, 0));
		assertEquals("row 39", fixed.getSelectedText());
		assertEquals(39 - (Integer) Screens.get(fixed, "visibleRows") + 1, Screens.get(fixed, "topLine"));
		assertTrue(fixed.handleKey(-6, 0));
		assertEquals(0, fixed.getResult());
		TextPanel cancelable = new TextPanel(rows, 4, 0, true);
		assertTrue(cancelable.handleKey(-7, 0));
		assertEquals(1, cancelable.getResult());
	}
}
