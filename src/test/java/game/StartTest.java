package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.Component;
import unnamed.ResourceManager;
import unnamed.SplashScreen;
import unnamed.TitleScreen;

@RunWith(MidletRunner.class)
public class StartTest {

	@Test
	public void startReachesTheTitleScreen() throws Exception {
		// Two logos, 2 s each, then the loading screen with a tip; the tip goes when the volume choice opens.
		long start = System.currentTimeMillis();
		for (int i = 0; i < 1000 && MainCanvas.tip == null; i++) {
			Thread.sleep(10);
		}
		assertTrue(MainCanvas.tip != null && System.currentTimeMillis() - start > 3000);
		assertSame(SplashScreen.class, Component.getCurrent().getClass());
		for (int i = 0; i < 1000 && MainCanvas.tip != null; i++) {
			Thread.sleep(10);
		}
		int volume = ResourceManager.volumeIndex;
		Play.press(Play.RIGHT);
		Play.press(Play.FIRE);
		Play.waitFor(TitleScreen.class, 5000);
		assertEquals(volume + 1, ResourceManager.volumeIndex);
		// The title music goes through playMusic (in onShow, after the title is current).
		for (int i = 0; i < 500 && ResourceManager.currentMusic != 0; i++) {
			Thread.sleep(20);
		}
		assertEquals(0, ResourceManager.currentMusic);
		assertSame(MainMIDlet.midlet, MainMIDlet.instance);
		assertSame(MainCanvas.instance, Display.getDisplay(MainMIDlet.midlet).getCurrent());
		assertEquals("1.0.0", MainMIDlet.midlet.getAppProperty("MIDlet-Version"));
	}
}
