/*
 * Drives one MIDlet from launch to the title menu, and the tests run in name order because later
 * ones rely on the screen and state that earlier ones leave. a_ launches the phone and answers the
 * sound prompt, b_ waits out the credits, c_ compares what loading read with the resource files,
 * and d_ opens help from the menu. e_ and f_ then drive the loader directly, and f_ ends by
 * waiting for it to go idle. Screens are checked by painting a Canvas into an off-screen Image and
 * sampling its pixels. Private state is read through Phone's reflection helpers, and expected
 * values come from the same files the game reads.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The start as a new user sees it, in order on one MIDlet: splash and sound prompt, credits, what start-up reads,
 * the configs.inf switches and the loading banner.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

	/**
	 * Reads a static Boolean field of SplashCanvas by name through reflection and unboxes it, so a
	 * missing or non-Boolean field fails the test.
	 */
	private static boolean splashFlag(String name) {
		return ((Boolean) Phone.staticField(SplashCanvas.class, name)).booleanValue();
	}

	/**
	 * Paints the canvas into a new image the size of the configured screen. Any canvas that is
	 * neither a SplashCanvas nor a GameView fails the cast with a ClassCastException.
	 */
	private static Image draw(Canvas c) {
		Image img = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
		if (c instanceof SplashCanvas) {
			((SplashCanvas) c).paint(img.getGraphics());
		} else {
			((GameView) c).paint(img.getGraphics());
		}
		return img;
	}

	/** Whether the box has a pixel of the colour, or (colour -1) of any colour but black. */
	private static boolean drawn(Image img, int x, int y, int w, int h, int colour) {
		// getRGB copies the box row by row with a scan length of w, so px holds exactly w*h
		// pixels. The 0xFFFFFF mask drops alpha, so colour 0xFF0000 also matches pixel 0xFFFF0000,
		// and with colour -1 an opaque black pixel (0xFF000000 masks to 0) does not count as
		// drawn.
		int[] px = new int[w * h];
		img.getRGB(px, 0, w, x, y, w, h);
		for (int p : px) {
			if (colour < 0 ? (p & 0xFFFFFF) != 0 : (p & 0xFFFFFF) == colour) {
				return true;
			}
		}
		return false;
	}

	/** A value of configs.inf, read line by line. */
	private static String config(String key) {
		// Lines are split on CRLF only. Matching on key plus "=" keeps "money" from matching a
		// "moneymultiple=" line, and the first matching line wins. A missing key throws an
		// AssertionError that carries the key, so the failing test names it.
		for (String line : Phone.text("/_configs/configs.inf").split("\r\n")) {
			if (line.startsWith(key + "=")) {
				return line.substring(key.length() + 1);
			}
		}
		throw new AssertionError(key);
	}

	private static int[] configNumbers(String key) {
		// Each comma-separated cell is trimmed before parsing, so "0, 1" gives {0, 1}; an empty
		// cell throws NumberFormatException.
		String[] cells = config(key).split(",");
		int[] n = new int[cells.length];
		for (int i = 0; i < n.length; i++) {
			n[i] = Integer.parseInt(cells[i].trim());
		}
		return n;
	}

	@Test
	public void a_splashShowsTheLogoAsksForSoundThenPlaysThreeFrames() throws Exception {
		Phone.start();
		Phone.waitFor(() -> Phone.current() instanceof SplashCanvas);
		long shown = System.currentTimeMillis();
		SplashCanvas splash = (SplashCanvas) Phone.current();
		// introPending clears only once the logo has been shown, and it must have stayed at least
		// 1800 ms since the splash became current.
		Phone.waitFor(() -> !splashFlag("introPending"));
		assertTrue(System.currentTimeMillis() - shown >= 1800);
		// the prompt: yes over soft-left, no over soft-right; LEFTHAND swaps the images
		int yes = Phone.rgb(Image.createImage("/g/yes.png"), 0, 0);
		int no = Phone.rgb(Image.createImage("/g/no.png"), 0, 0);
		// Samples 4 px in from the bottom corners: x = 4 for the soft-left side and screenWidth -
		// 4 for the soft-right side.
		int bottom = GameConfig.screenHeight - 4;
		assertEquals(yes, Phone.rgb(draw(splash), 4, bottom));
		// leftHandMode is a static switch read at paint time, so flipping it between two draws
		// swaps the images. It is reset before any key is pressed so that later paints see the
		// default again.
		GameConfig.leftHandMode = true;
		assertEquals(no, Phone.rgb(draw(splash), 4, bottom));
		assertEquals(yes, Phone.rgb(draw(splash), GameConfig.screenWidth - 4, bottom));
		GameConfig.leftHandMode = false;
		Phone.press(Phone.FIRE);
		// FIRE leaves askingSound set: the prompt stays open until a soft key answers it.
		assertTrue("only the soft keys answer", splashFlag("askingSound"));
		Phone.press(Phone.SOFT_L);
		long answered = System.currentTimeMillis();
		Phone.waitFor(() -> Phone.current() == GameView.getInstance());
		// Three frames of 1500 ms each after the answer, less 200 ms of slack for timing, before
		// the GameView takes over.
		assertTrue(System.currentTimeMillis() - answered >= 3 * 1500 - 200);
		assertFalse("soft-left turns the sound on", MidiPlayer.muted);
	}

	@Test
	public void b_creditsShowAlllogosThenTheTitleMenuOnceLoaded() {
		long shown = System.currentTimeMillis();
		// After a_ the GameView's scene is the credits. Their lines must equal the alllogos
		// section of global.inf, read with the same reader calls the game uses.
		LogoScreen credits = (LogoScreen) Phone.scene();
		String global = Phone.text("/datas/global.inf");
		assertArrayEquals(TextResourceReader.readLines(TextResourceReader.extractBetween(global, "alllogos")),
				(String[]) Phone.field(credits, "logoLines"));
		Phone.waitFor(() -> Phone.shows(MenuScreen.class));
		assertTrue(GameDataLoader.isLoaded());
		// The credits stay up at least 2800 ms, and the menu appears only after the data has
		// loaded.
		assertTrue(System.currentTimeMillis() - shown >= 2800);
	}

	@Test
	public void c_startReadsConfigsAndTheDataFiles() {
		assertEquals(Short.parseShort(config("WIDTH")), GameConfig.screenWidth);
		assertEquals(Short.parseShort(config("HEIGHT")), GameConfig.screenHeight);
		// Both arrays list the keys in the same order, SOFT_L through RIGHT, and the first number
		// of each config entry is compared.
		assertArrayEquals(new int[] {configNumbers("SOFT_L")[0], configNumbers("SOFT_R")[0], configNumbers("FIRE")[0],
				configNumbers("UP")[0], configNumbers("DOWN")[0], configNumbers("LEFT")[0], configNumbers("RIGHT")[0]},
				new int[] {GameConfig.keySoftLeft, GameConfig.keySoftRight, GameConfig.keyFire, GameConfig.keyUp,
						GameConfig.keyDown, GameConfig.keyLeft, GameConfig.keyRight});
		assertEquals(configNumbers("mapid")[0], GameConfig.mapId);
		assertEquals(configNumbers("posid")[0], GameConfig.posId);
		// teams and teamlvs are read in parallel by index, and member i's equipment comes from the
		// key teamEquipment followed by i (teamEquipment0, teamEquipment1, ...), one cell per
		// source slot.
		int[] teams = configNumbers("teams"), levels = configNumbers("teamlvs");
		for (int i = 0; i < teams.length; i++) {
			LevelStats member = GameState.actors[i];
			assertEquals(teams[i], member.type);
			assertEquals(levels[i], member.level);
			int[] equipment = configNumbers("teamEquipment" + i);
			for (int slot = 0; slot < equipment.length; slot++) {
				assertEquals(equipment[slot], member.source[slot]);
			}
		}
		assertEquals(configNumbers("money")[0], GameState.getScore());
		// package is a flat list of triples (bag, item id, amount), so "5,0,3" means bag 5 holds 3
		// of item 0. The amounts of all stacks of that id in the bag are summed, since one id can
		// occupy several entries.
		int[] bag = configNumbers("package");
		for (int i = 0; i < bag.length; i += 3) {
			Vector list = ItemInventory.getList((byte) bag[i]);
			int amount = 0;
			for (int j = 0; j < list.size(); j++) {
				Item item = (Item) list.elementAt(j);
				amount += item.getTypeId() == bag[i + 1] ? item.getAmount() : 0;
			}
			assertEquals(bag[i + 2], amount);
		}
		// the loader has read each data file: the names the game holds come from them
		assertTrue(GameDataLoader.isLoaded());
		byte leader = GameState.actors[0].type;
		assertTrue(Phone.text("/datas/global.inf").contains(GlobalData.getEnemyFileName(leader)));
		assertTrue(Phone.text("/datas/roles.inf").contains(RolesInfo.getName(leader)));
		assertTrue(Phone.text("/datas/enemys.inf").contains(EnemyData.getName(leader)));
		String items = Phone.text("/datas/items.inf");
		// bag[1] is the item id of the first package triple.
		assertTrue(items.contains(DataTable.getName(bag[1])));
		assertTrue(items.contains(ItemTable.getName(GameState.actors[0].source[0])));
		assertTrue(Phone.text("/datas/skills.inf").contains(SkillData.getName(0)));
		assertTrue(Phone.text("/datas/missions.inf").contains(MissionLoader.getTitle(0)));
		// an equipment table of more than 127 rows loads whole
		StringBuffer rows = new StringBuffer();
		// 130 rows numbered 0 to 129 go past 127, the largest byte value, and the last row's name
		// must still come back. Reloading the real equipments section afterwards restores the
		// table for later tests.
		for (int i = 0; i < 130; i++) {
			rows.append(i).append("=e").append(i).append("|0|-1|1|1|10|0|0|0|0|0|0|0|0|0|0|0|0|x\r\n");
		}
		ItemTable.load(rows.toString());
		assertEquals("e129", ItemTable.getName(129));
		ItemTable.load(TextResourceReader.extractBetween(items, "equipments"));
	}

	@Test
	public void d_switchesLogShowFreeMemoryAndSwapSoftKeyLabels() {
		// A switch is on only when its value is exactly "1"; any other value reads as false.
		assertEquals(config("CONSOLE").equals("1"), GameConfig.consoleMode);
		assertEquals(config("SCREEN").equals("1"), GameConfig.fullScreen);
		assertEquals(config("LEFTHAND").equals("1"), GameConfig.leftHandMode);
		// CONSOLE=1: Log writes to standard output
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			GameConfig.consoleMode = false;
			Log.log("console off");
			GameConfig.consoleMode = true;
			Log.log("console on");
		} finally {
			GameConfig.consoleMode = false;
			System.setOut(out);
		}
		assertFalse(printed.toString().contains("console off"));
		assertTrue(printed.toString().contains("console on"));
		// SCREEN=1: the free memory in red at the top right
		GameView view = GameView.getInstance();
		int w = GameConfig.screenWidth, h = GameConfig.screenHeight;
		// The red free-memory text is looked for in a 40x20 box at the top-right corner. It must
		// be absent while fullScreen is off and present once it is on.
		assertFalse(drawn(draw(view), w - 40, 0, 40, 20, 0xFF0000));
		GameConfig.fullScreen = true;
		assertTrue(drawn(draw(view), w - 40, 0, 40, 20, 0xFF0000));
		// and outlines the map's elements, an animated one drawn from a single image too
		AnimatedSprite element = new AnimatedSprite((byte) 0, 20, 40, Graphics.LEFT | Graphics.BOTTOM, (byte) 0, (byte) 1,
				(byte) 4, new String[] {"0"}, (byte) 1);
		element.setImage(Image.createImage(16, 16));
		Image map = Image.createImage(w, h);
		element.paint(map.getGraphics(), 0, 0);
		GameConfig.fullScreen = false;
		assertTrue(drawn(map, 20, 24, 1, 1, 0xFFFF33));
		// LEFTHAND=1: help's "back" label moves from the right corner to the left one
		MenuScreen menu = (MenuScreen) Phone.scene();
		// From entry 0, three RIGHT presses reach entry 3 (help), which puts the menu in state 8.
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		assertEquals(8, (byte) (Byte) Phone.field(menu, "state"));
		Image right = draw(view);
		GameConfig.leftHandMode = true;
		Image left = draw(view);
		GameConfig.leftHandMode = false;
		// Checks 30x20 boxes at the bottom corners for any non-black pixel. The label must be in
		// exactly one corner, and which one depends on leftHandMode.
		assertTrue(drawn(right, w - 30, h - 20, 30, 20, -1) && !drawn(right, 0, h - 20, 30, 20, -1));
		assertTrue(drawn(left, 0, h - 20, 30, 20, -1) && !drawn(left, w - 30, h - 20, 30, 20, -1));
		// SOFT_R leaves help so that e_ starts from the menu.
		Phone.press(Phone.SOFT_R);
	}

	@Test
	public void e_loadingBannerShowsTipsAndLeavesOnlyAfterLoading() {
		Object loader = Phone.staticField(GameDataLoader.class, "instance");
		// The loader thread needs this monitor to start loading, so the banner must stay current
		// for as long as the test holds it, here across a 4 s pause.
		synchronized (loader) {
			// holding the loader's lock keeps it from starting the load
			GameView.getInstance().switchScene((byte) 0, 0, -1);
			TipBanner banner = TipBanner.getInstance();
			assertSame(banner, Phone.scene());
			String[] lines = TextResourceReader.readLines(Phone.text("/datas/loading.inf"));
			assertArrayEquals(lines, GameResources.loadingInfo);
			assertNotNull(GameResources.loadingImages[0]);
			Phone.pause(4000);
			assertSame("the banner waits for the load", banner, Phone.scene());
			int tip = (Integer) Phone.field(banner, "tipStringId");
			// The chosen tip indexes the lines of loading.inf from 1, never 0, and stays below
			// their count.
			assertTrue(tip >= 1 && tip < lines.length);
		}
		// Once the lock is released the load runs and the menu returns; a non-null sysMenuBack
		// shows that the menu's resources were loaded.
		Phone.waitFor(() -> Phone.shows(MenuScreen.class));
		assertNotNull(GameResources.sysMenuBack);
	}

	@Test
	public void f_aLoadAskedForWhileTheLoaderIsBusyRunsAfterIt() {
		// The list is a Vector because the loader thread adds to it while the test thread reads
		// it.
		final java.util.List<Integer> entered = new java.util.Vector<Integer>();
		final Object busy = new Object();
		// a scene that the loader enters and that holds it there until the test lets go
		Scene pending = new Scene() {
			public void enter(int arg) {
				// enter blocks on busy while the test holds that lock, which keeps the loader
				// inside its first load.
				synchronized (busy) {
					entered.add(arg);
				}
			}

			public void tick() {
			}

			public void paint(javax.microedition.lcdui.Graphics g) {
			}

			public void keyPressed(int key) {
			}

			public void keyReleased(int key) {
			}

			public void pointerPressed(int x, int y) {
			}

			public void release() {
			}

			public void reset() {
			}
		};
		GameView view = GameView.getInstance();
		// The next scene is set by reflection, so the requested loads enter the pending scene; the
		// finally block clears it again.
		Phone.set(view, "nextScene", pending);
		try {
			synchronized (busy) {
				GameDataLoader.requestLoad((byte) 0, 1);
				// The loader's loadTask being pending, while the loader is not idle, shows the
				// loader thread is inside the first enter and blocked on busy. The second request
				// arrives at that point, and once the lock is released both loads run in request
				// order, 1 then 2.
				Phone.waitFor(() -> Phone.field(Phone.staticField(GameDataLoader.class, "instance"), "loadTask") == pending
						&& !GameDataLoader.isIdle());
				// the loader is in the first load now, not waiting for a request
				GameDataLoader.requestLoad((byte) 0, 2);
			}
			Phone.waitFor(() -> entered.size() == 2);
			assertEquals(java.util.Arrays.asList(1, 2), entered);
		} finally {
			Phone.set(view, "nextScene", null);
		}
		// The test waits for the loader to go idle so that later tests start with a free loader.
		Phone.waitFor(GameDataLoader::isIdle);
	}
}
