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
	/**
	 * Raw key codes passed to the canvas's keyPressed and keyReleased; soft keys and arrows are
	 * negative.
	 */
	static final int SOFT_L = -6, SOFT_R = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	interface Condition {
		boolean holds();
	}

	private Phone() {
	}

	/** Starts the MIDlet once per test JVM. */
	static synchronized void start() {
		// getInstance() stays null until the MIDlet has started, so later calls in the same JVM do
		// nothing.
		if (SpicyRedCliff.getInstance() == null) {
			// With the system class loader, the game's statics are the ones the tests read and
			// write.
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
		// Keeps pressing the right soft key, which answers the splash with sound off, until
		// GameView is the current screen.
		pressUntil(SOFT_R, new Condition() {
			public boolean holds() {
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
		// Keys sent during a switch are dropped, so a scene only counts as shown once switching is
		// over.
		return scene.isInstance(scene()) && !switching();
	}

	/** GameView is switching scenes: it drops keys meanwhile. */
	static boolean switching() {
		return ((Boolean) field(GameView.getInstance(), "switching")).booleanValue();
	}

	static Object field(Object owner, String name) {
		// Looks only at fields the runtime class itself declares; a field inherited from a
		// superclass fails the test.
		return field(owner, owner.getClass(), name);
	}

	/** A field declared by class c (owner null for a static one). */
	static Object field(Object owner, Class<?> c, String name) {
		try {
			java.lang.reflect.Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (Exception e) {
			// Any reflection failure fails the test, so callers need no throws clause.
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
		// Drops the alpha byte, leaving 0xRRGGBB.
		return px[0] & 0xFFFFFF;
	}

	/** A key press and release on the screen shown, as the phone delivers them, once no scene switch holds keys back. */
	static void press(int key) {
		// Waits while GameView is switching or the game has its state locked, since a key sent
		// then would be lost.
		waitFor(new Condition() {
			public boolean holds() {
				return current() != GameView.getInstance()
						|| !switching() && (game() == null || !((Boolean) field(game(), "stateLocked")).booleanValue());
			}
		});
		Displayable d = current();
		if (d == GameView.getInstance()) {
			// Press and release go together, then two frames pass so the game loop sees both.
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
		// Every wait fails after 20 s; the condition is polled every 50 ms.
		long end = deadline(20);
		while (!c.holds()) {
			inTime(end, "timed out waiting");
			pause(50);
		}
	}

	/** Presses key until c holds, as a player presses a key until the screen shows what they want; fails after 20 s. */
	static void pressUntil(final int key, final Condition c) {
		waitFor(new Condition() {
			public boolean holds() {
				// The condition is checked before each press, so no press is sent once it holds.
				if (c.holds()) {
					return true;
				}
				press(key);
				return false;
			}
		});
	}

	/** The time a test's loop may run until, seconds from now: the loop calls inTime with it each round. */
	static long deadline(int seconds) {
		// Long arithmetic, added to the current time in ms.
		return System.currentTimeMillis() + seconds * 1000L;
	}

	/** Fails with the message once the deadline has passed, so that no test loop runs for ever. */
	static void inTime(long deadline, String message) {
		if (System.currentTimeMillis() > deadline) {
			throw new AssertionError(message);
		}
	}

	/**
	 * Turns the battle's command wheel (menu level 1) to tab t (0 skill, 1 item, 2 shop, 3 flee): a key each time
	 * the wheel stands still; fails after 20 s.
	 */
	static void tab(final BattleScene battle, final int t) {
		waitFor(new Condition() {
			public boolean holds() {
				// Only a still wheel is read or turned, so each press is one step and rotation is
				// compared after a turn ends.
				if (((Boolean) field(battle, "rotatingLeft")).booleanValue() || ((Boolean) field(battle, "rotatingRight")).booleanValue()) {
					return false;
				}
				if (((Byte) field(battle, "rotation")).byteValue() == t) {
					return true;
				}
				press(RIGHT);
				return false;
			}
		});
	}

	// ---- world helpers ----

	static GameController game() {
		return GameController.getInstance();
	}

	static Missile leader() {
		return game().teams[0];
	}

	/** From the title menu, New game, until the first map is shown with no script running. */
	static void newGame() {
		toTitleMenu();
		waitFor(new Condition() {
			public boolean holds() {
				// Fire is pressed only while the menu shows; the loading banner means the new game
				// has begun.
				if (scene() instanceof MenuScreen) {
					press(FIRE);
				}
				return scene() instanceof TipBanner;
			}
		});
		waitFor(new Condition() {
			public boolean holds() {
				return onMap();
			}
		});
	}

	/** The map is shown, loaded, and no script runs. */
	static boolean onMap() {
		GameController g = game();
		return g != null && shows(GameController.class) && field(g, "currentState") == GameMap.getInstance() && GameDataLoader.isIdle()
				&& !g.isScriptRunning();
	}

	static Condition scriptRuns() {
		return new Condition() {
			public boolean holds() {
				return game().isScriptRunning();
			}
		};
	}

	/** Loads map id with the party at (x,y) facing dir, as after loading a save (GameConfig's saved spot). */
	static void enterMap(int id, int x, int y, int dir) {
		// With loadedFromSave set, entering the map places the leader at savedX, savedY and
		// savedDirection.
		GameConfig.loadedFromSave = true;
		GameConfig.savedX = x;
		GameConfig.savedY = y;
		GameConfig.savedDirection = (byte) dir;
		GameView.getInstance().switchScene((byte) 2, 0, id);
		// The loading banner is expected straight after switchScene returns.
		if (!(scene() instanceof TipBanner)) {
			throw new AssertionError("no loading banner");
		}
		waitFor(new Condition() {
			public boolean holds() {
				return shows(GameController.class);
			}
		});
		// Gives the entered map time to settle before keys are sent.
		pause(200);
	}

	/** Holds a key down (as a player does) until c holds, checked every 5 ms. */
	static void hold(int key, Condition c) {
		// The key is released even when the wait times out, so no held key leaks into later tests.
		GameView.getInstance().keyPressed(key);
		try {
			waitFor(c);
		} finally {
			GameView.getInstance().keyReleased(key);
		}
		pause(2 * GameView.frameDelay);
	}

	/** Holds a key down until the leader stops moving (blocked). */
	static void holdUntilStuck(int key) {
		GameView.getInstance().keyPressed(key);
		long end = deadline(20);
		int x, y;
		// Stuck means the same position before and after six frames.
		do {
			inTime(end, "the leader does not stop");
			x = leader().getPosX();
			y = leader().getPosY();
			pause(6 * GameView.frameDelay);
		} while (x != leader().getPosX() || y != leader().getPosY());
		GameView.getInstance().keyReleased(key);
		pause(2 * GameView.frameDelay);
	}

	/** The dialog shown: 0 typing text box, 1 choice menu, 2 tip box; -1 none. */
	static int dialog() {
		GameController g = game();
		return g != null && ((Boolean) field(g, "dialogShown")).booleanValue() ? ((Byte) field(g.getDialog(), "mode")).intValue() : -1;
	}

	static Object view(String name) {
		return field(game().getDialog(), name);
	}

	/** Waits for a text box, pages it through with fire until it closes; returns its text. */
	static String readText() {
		waitFor(new Condition() {
			public boolean holds() {
				return dialog() == 0 && ((Byte) field(view("textView"), "state")).byteValue() == 0;
			}
		});
		String text = (String) field(view("textView"), "text");
		// Fire pages through the box; its text becomes null when it closes.
		pressUntil(FIRE, new Condition() {
			public boolean holds() {
				return field(view("textView"), "text") == null;
			}
		});
		// Afterwards waits until another dialog mode shows or the box holds new text.
		waitFor(new Condition() {
			public boolean holds() {
				return dialog() != 0 || field(view("textView"), "text") != null;
			}
		});
		return text;
	}

	/** Waits for a tip box and for it to close (by its timer, or by fire when it has none); returns its first page. */
	static String readTip() {
		waitFor(new Condition() {
			public boolean holds() {
				return dialog() == 2 && ((Byte) field(view("listView"), "state")).byteValue() == 2;
			}
		});
		// The pages array is kept and compared by identity, so the next tip with equal text still
		// counts as a change.
		final Object pages = field(view("listView"), "pages");
		// A page duration of zero or less means no timer, so only fire closes the tip.
		if (((Long) field(view("listView"), "pageDuration")).longValue() <= 0) {
			press(FIRE);
		}
		waitFor(new Condition() {
			public boolean holds() {
				return dialog() != 2 || field(view("listView"), "pages") != pages;
			}
		});
		return ((String[]) pages)[0];
	}

	/** Waits for the choice menu and picks option n (1-based). */
	static void choose(int n) {
		waitFor(new Condition() {
			public boolean holds() {
				return dialog() == 1;
			}
		});
		// n - 1 presses down from the first option, which the cursor is expected to start on.
		for (int i = 1; i < n; i++) {
			press(DOWN);
		}
		press(FIRE);
	}

	/** Waits until the running script has ended and the map takes keys again. */
	static void scriptEnds() {
		waitFor(new Condition() {
			public boolean holds() {
				return onMap();
			}
		});
	}

	/** Starts a script of the shipped events file as GameMap starts a map event's (type 2). */
	static void runEvent(int mapId, String title) {
		try {
			// The section "event" + title of events_<mapId>.spt holds the rows as key=cmd|args
			// lines.
			String inf = TextResourceReader.getInstance().readTextFile("/datas/maps/details/scripts/events_" + mapId + ".spt");
			// NPC id -1 and type 2 start it as a map event rather than an NPC's script.
			game().loadScript(title, TextResourceReader.parseTable(TextResourceReader.extractBetween(inf, "event" + title), '=', '|'), -1,
					(byte) 2, null);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		game().startScript(true);
	}

	/** Talks to an NPC as GameMap does when fire is pressed beside it: it turns to the leader, its script starts. */
	static void talk(ActorController npc) {
		// The NPC turns the same way as the leader's direction.
		npc.turnAround(leader().getDirection());
		game().loadScript(npc.getName(), npc.getScript(), npc.getNpcId(), (byte) 1, npc.getSubScripts());
		game().startScript(true);
	}
}
