package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

import com.synolix.spicyredcliff.mian.SpicyRedCliff;

/**
 * Test helper: starts the game's MIDlet in MicroEmulator with no window, as org.microemu.app.Headless does
 * (record stores in memory), on the system class loader so that a test sees the game's own classes,
 * and presses keys on the screen the phone shows.
 */
final class Phone {
	static final int SOFT_L = -6, SOFT_R = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	interface Condition {
		boolean holds();
	}

	private Phone() {
	}

	/** Starts the MIDlet once per test JVM. */
	static synchronized void start() {
		if (SpicyRedCliff.getInstance() == null) {
			Headless.main(new String[] {"--usesystemclassloader", SpicyRedCliff.class.getName()});
		}
	}

	/** Starts the MIDlet and answers the splash (sound off), then waits for the title menu. */
	static MenuScreen toTitleMenu() {
		start();
		waitFor(new Condition() {
			public boolean holds() {
				return current() instanceof SplashCanvas;
			}
		});
		waitFor(new Condition() {
			public boolean holds() {
				press(SOFT_R);
				return current() == GameView.getInstance();
			}
		});
		waitFor(new Condition() {
			public boolean holds() {
				return shows(MenuScreen.class);
			}
		});
		return (MenuScreen) scene();
	}

	static Displayable current() {
		return Display.getDisplay(SpicyRedCliff.getInstance()).getCurrent();
	}

	/** The scene GameView shows now. */
	static Scene scene() {
		return (Scene) field(GameView.getInstance(), "currentScene");
	}

	/** Whether GameView shows a scene of that class and has finished switching to it (keys reach it). */
	static boolean shows(Class scene) {
		return scene.isInstance(scene()) && !((Boolean) field(GameView.getInstance(), "switching")).booleanValue();
	}

	static Object field(Object owner, String name) {
		return field(owner, owner.getClass(), name);
	}

	/** A field declared by class c (owner null for a static one). */
	static Object field(Object owner, Class<?> c, String name) {
		try {
			java.lang.reflect.Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static void set(Object owner, String name, Object value) {
		try {
			java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.set(owner, value);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A static field of a game class (the game keeps much of its state in statics). */
	static Object staticField(Class owner, String name) {
		try {
			java.lang.reflect.Field f = owner.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A text file of the game's resources, as the game reads it. */
	static String text(String path) {
		try {
			return TextResourceReader.getInstance().readTextFile(path);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The colour at (x, y) of an image. */
	static int rgb(javax.microedition.lcdui.Image img, int x, int y) {
		int[] px = new int[1];
		img.getRGB(px, 0, 1, x, y, 1, 1);
		return px[0] & 0xFFFFFF;
	}

	/** A key press and release on the screen shown, as the phone delivers them. */
	static void press(int key) {
		Displayable d = current();
		if (d == GameView.getInstance()) {
			GameView.getInstance().keyPressed(key);
			GameView.getInstance().keyReleased(key);
		} else if (d instanceof SplashCanvas) {
			((SplashCanvas) d).keyPressed(key);
			((SplashCanvas) d).keyReleased(key);
		}
		pause(2 * GameView.frameDelay);
	}

	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	static void waitFor(Condition c) {
		long end = System.currentTimeMillis() + 20000;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			pause(50);
		}
	}
}
