/*
 * Drives the title menu's MenuScreen by key presses on one running MIDlet, in name order, because
 * each test starts where the previous one left off: on the menu in state 0. Entries are reached
 * through choose(), and the selection and screen are read from MenuScreen's fields by reflection.
 * Expected texts are taken from the sections of global.inf. g_ stops the MIDlet, so it has to run
 * last.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import com.synolix.spicyredcliff.mian.SpicyRedCliff;

/** The title menu's entries through MenuScreen's key handling, in order on one MIDlet (Quit last). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleMenuTest {

	private static MenuScreen menu() {
		return (MenuScreen) Phone.scene();
	}

	private static int selected() {
		return (Byte) Phone.field(menu(), "selected");
	}

	private static int state() {
		return (Byte) Phone.field(menu(), "state");
	}

	/** Cycles right to the entry and selects it with the key. */
	private static void choose(int entry, int key) {
		// Presses RIGHT at most mainItems.length times, which is enough to cycle to any entry, and
		// stops as soon as it lands. Going from 0 to 3 takes three presses; if the entry is never
		// reached, the assertion fails.
		for (int i = ((String[]) Phone.field(menu(), "mainItems")).length; i > 0 && selected() != entry; i--) {
			Phone.press(Phone.RIGHT);
		}
		assertEquals(entry, selected());
		Phone.press(key);
	}

	private static String[] globalLines(String section) {
		return TextResourceReader.readLines(TextResourceReader.extractBetween(Phone.text("/datas/global.inf"), section));
	}

	@Test
	public void a_leftRightAnd4And6CycleTheEntries() {
		Phone.toTitleMenu();
		int last = ((String[]) Phone.field(menu(), "mainItems")).length - 1;
		assertEquals(0, selected());
		// LEFT from entry 0 wraps to the last entry, and KEY_NUM6 and KEY_NUM4 move like RIGHT and
		// LEFT.
		Phone.press(Phone.LEFT);
		assertEquals(last, selected());
		Phone.press(Canvas.KEY_NUM6);
		assertEquals(0, selected());
		Phone.press(Phone.RIGHT);
		assertEquals(1, selected());
		Phone.press(Canvas.KEY_NUM4);
		assertEquals(0, selected());
		assertEquals(0, state());
	}

	@Test
	public void b_continueShowsTheSlotsAndAnEmptySlotHasNoSave() {
		choose(1, Phone.FIRE);
		assertEquals(1, state());
		SaveSlotScreen slots = SaveSlotScreen.getInstance();
		assertTrue((Boolean) Phone.staticField(SaveSlotScreen.class, "readMode"));
		// An empty slot shows "空". FIRE on it puts the slot screen in state 1 with no save loaded,
		// and any key, here DOWN, returns it to state 0.
		assertEquals("空", ((String[]) Phone.field(slots, "slots"))[0]);
		Phone.press(Phone.FIRE);
		// "无可用存档" until any key
		assertEquals(1, (byte) (Byte) Phone.field(slots, "state"));
		assertFalse((Boolean) Phone.field(slots, "slotFilled"));
		Phone.press(Phone.DOWN);
		assertEquals(0, (byte) (Byte) Phone.field(slots, "state"));
		Phone.press(Phone.SOFT_R);
		assertEquals(0, state());
	}

	@Test
	public void c_settingsTurnTheSoundOnAndOff() {
		// This relies on the sound answer given earlier on this MIDlet.
		assertTrue("the splash was answered with soft-right: sound off", MidiPlayer.muted);
		choose(2, Phone.FIRE);
		assertEquals(2, state());
		Phone.press(Phone.RIGHT);
		// SOFT_R leaves the settings without applying the RIGHT change. The SOFT_L and FIRE
		// presses that follow apply a change.
		Phone.press(Phone.SOFT_R);
		assertEquals(0, state());
		assertTrue("soft-right drops the change", MidiPlayer.muted);
		choose(2, Phone.SOFT_L);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.FIRE);
		assertFalse(MidiPlayer.muted);
		choose(2, Phone.FIRE);
		Phone.press(Canvas.KEY_NUM6);
		Phone.press(Phone.SOFT_L);
		assertTrue(MidiPlayer.muted);
		assertEquals(0, state());
	}

	@Test
	public void d_helpAndAboutShowTheirLinesUntilSoftRight() {
		choose(3, Phone.FIRE);
		assertEquals(8, state());
		assertArrayEquals(globalLines("help"), GameResources.helpTexts);
		// FIRE does not leave help; only SOFT_R returns to state 0.
		Phone.press(Phone.FIRE);
		assertEquals(8, state());
		Phone.press(Phone.SOFT_R);
		assertEquals(0, state());
		choose(4, Phone.FIRE);
		assertEquals(4, state());
		assertArrayEquals(globalLines("aboutus"), GameResources.aboutTexts);
		Phone.press(Phone.SOFT_R);
		assertEquals(0, state());
	}

	@Test
	public void e_hiddenGameWaitsThenAsksForAKey() throws Exception {
		GameView view = GameView.getInstance();
		Display display = Display.getDisplay(SpicyRedCliff.getInstance());
		// Showing a Form hides the game canvas. An unchanged frame counter over 300 ms shows that
		// the game thread is waiting.
		display.setCurrent(new Form("call"));
		Phone.waitFor(() -> SpicyRedCliff.isPaused());
		Phone.pause(200);
		byte frame = GameView.frame;
		Phone.pause(300);
		assertEquals("the game thread waits", frame, GameView.frame);
		display.setCurrent(view);
		Phone.waitFor(() -> GameView.frame != frame);
		// When the canvas returns, a hint is shown, and the first key clears it without moving the
		// selection.
		assertTrue((Boolean) Phone.field(view, "showingHint"));
		int entry = selected();
		Phone.press(Phone.RIGHT);
		assertFalse((Boolean) Phone.field(view, "showingHint"));
		assertEquals("the key only clears the hint", entry, selected());

		// paused and resumed by the phone (startApp runs again): the game stays where it was
		MIDletAccess midlet = MIDletBridge.getMIDletAccess(SpicyRedCliff.getInstance());
		// pauseApp and startApp are called directly on the MIDlet, and the view must stay current
		// and keep drawing with the same selection.
		midlet.pauseApp();
		midlet.startApp();
		assertSame(view, display.getCurrent());
		final byte shown = GameView.frame;
		Phone.waitFor(() -> GameView.frame != shown);
		assertEquals(entry, selected());
	}

	@Test
	public void f_newGameOpensTheStartMapAtConfigsEntrance() {
		choose(0, Phone.SOFT_L);
		Phone.waitFor(() -> Phone.shows(GameController.class));
		assertEquals(GameConfig.mapId, GameMap.getInstance().getMapId());
		// Reads the actorpos section of the start map's mapinfo file as a table. Row posId holds
		// the entrance, with x in cell 1 and y in cell 2.
		String[] entrance = TextResourceReader.parseTable(TextResourceReader.extractBetween(
				Phone.text("/datas/maps/details/infos/mapinfo_" + GameConfig.mapId + ".cfg"), "actorpos"), '=', '|')[GameConfig.posId];
		Missile leader = GameController.getInstance().getTeams()[0];
		assertEquals(Integer.parseInt(entrance[1]), leader.getPosX());
		assertEquals(Integer.parseInt(entrance[2]), leader.getPosY());
	}

	@Test
	public void g_quitAsksThenSoftRightGoesBackAndSoftLeftQuits() {
		// script command 91 opens the title menu on the question
		GameView.getInstance().switchScene((byte) 0, 16, -1);
		Phone.waitFor(() -> Phone.shows(MenuScreen.class));
		assertEquals(16, state());
		Phone.press(Phone.SOFT_R);
		assertEquals(0, state());
		choose(5, Phone.FIRE);
		assertEquals(16, state());
		Phone.press(Phone.FIRE);
		assertTrue(SpicyRedCliff.isRunning());
		Phone.press(Phone.SOFT_L);
		assertFalse(SpicyRedCliff.isRunning());
	}
}
