package game;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless host, the way the host starts it, and runs the
 * test class inside the MIDlet's class loader, so that the test reaches the running game's
 * classes. Surefire gives each test class a fresh JVM, so each class starts a fresh game.
 */
public final class MidletRunner extends BlockJUnit4ClassRunner {

	private static ClassLoader loader;

	public MidletRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	/** Runs the test method on an instance of the class as the MIDlet's class loader loads it. */
	protected Statement methodInvoker(final FrameworkMethod method, Object test) {
		return new Statement() {
			public void evaluate() throws Throwable {
				Class<?> inGame = midletLoader().loadClass(getTestClass().getName());
				try {
					inGame.getMethod(method.getName()).invoke(inGame.newInstance());
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
		};
	}

	private static synchronized ClassLoader midletLoader() throws InterruptedException {
		if (loader == null) {
			String classes = new File(MainMIDlet.class.getProtectionDomain().getCodeSource().getLocation().getPath()).getPath();
			String tests = new File(MidletRunner.class.getProtectionDomain().getCodeSource().getLocation().getPath()).getPath();
			final String[] args = { "--rms", "memory", "--logCallLocation", "false", "--appclasspath",
					classes + File.pathSeparator + tests, "game.MainMIDlet", "--propertiesjad",
					System.getProperty("jad", "target/game.jad") };
			Thread host = new Thread() {
				public void run() {
					Headless.main(args);
				}
			};
			host.setDaemon(true);
			host.start();
			for (int i = 0; i < 400 && MIDletBridge.getCurrentMIDlet() == null; i++) {
				Thread.sleep(50);
			}
			loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		}
		return loader;
	}
}
