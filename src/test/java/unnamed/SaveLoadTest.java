package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.synolix.spicyredcliff.mian.SpicyRedCliff;

/**
 * Saving at the well (script cmd 90 on map 0) and loading with Continue in the title menu.
 * The tests share one phone and its record store and run in name order: a fills slot 0, b and c use it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveLoadTest {

	@Test
	public void a_saveAtTheWellAndContinueFindTheSameGame() {
		toMenu();
		Phone.press(Phone.FIRE); // 新游戏
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				// The new game's opening is over once the TIP event is counted and no script runs.
				return inGame() && GameProgress.getEventCount("TIP") > 0 && !GameController.getInstance().isScriptRunning();
			}
		});
		LevelStats lead = GameState.actors[0], mate = GameState.actors[1];
		// Each saved field is changed away from a new game's value, so a load that drops one shows
		// up in game().
		lead.addExp(lead.maxExp + 3);
		lead.setHp(lead.maxHp / 2);
		mate.source[2] = 2;
		mate.upgrade(mate.level);
		mate.addExp(2);
		mate.setMp(1);
		mate.frameYs[1] = 3;
		GameState.addScore(55);
		ItemInventory.addItem(5, 4, 1);
		ItemInventory.addPackageId(0);
		GameProgress.markBoxOpened(0, 0);

		openSaveAtTheWell();
		// Slot state 3 is the saved message.
		pick(0); // an empty slot is written at once
		Phone.waitFor(slotState(3)); // 存储成功
		// A used slot's label starts with the map name, the leader's level and "级", then a
		// newline.
		assertTrue(slots()[0].startsWith(GameMap.getInstance().getMapName() + " " + lead.level + "级\n"));
		Phone.press(Phone.FIRE);
		Phone.press(Phone.SOFT_R); // back to the map, the script ends
		Phone.scriptEnds();
		// The snapshot is taken after the script ends, so it holds the state the save wrote.
		String saved = game();

		// Changes every snapshotted field after saving; loading slot 0 must undo each of them.
		lead.addExp(lead.maxExp + 1);
		mate.frameYs[1] = 4;
		GameState.addScore(7);
		ItemInventory.addItem(5, 0, 1);
		ItemInventory.removePackageId(0);
		GameProgress.markBoxOpened(0, 1);
		GameProgress.countEvent("X");
		GameController.getInstance().teams[0].setDirectionAndPosition((byte) 0, 160, 208);

		load(0);
		assertEquals(saved, game());
		// Loading a second time in one run must give the same game again.
		load(0); // a second load in the same run
		assertEquals(saved, game());
	}

	@Test
	public void b_anEmptySlotHasNoSaveAndAUsedSlotAsksBeforeOverwriting() throws Exception {
		toMenu();
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE); // 继续游戏
		// Slot 2 has not been written yet; a writes only slot 0.
		pick(2);
		assertEquals(1, slotState()); // 无可用存档
		Phone.press(Phone.FIRE);
		assertEquals(0, slotState());
		Phone.press(Phone.SOFT_R);
		assertEquals(Byte.valueOf((byte) 0), Phone.field(Phone.scene(), "state")); // the title menu again

		load(0);
		// The record's bytes before the prompt; turning the overwrite down must leave them
		// unchanged.
		byte[] before = record(0);
		GameState.addScore(1);
		openSaveAtTheWell();
		pick(0);
		assertEquals(1, slotState()); // 确定覆盖?
		Phone.press(Phone.SOFT_R);
		assertEquals(0, slotState());
		assertArrayEquals(before, record(0));
		// Fire picks the slot again, then fire confirms the overwrite.
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.waitFor(slotState(3));
		// The score changed since the load, so the written record differs.
		assertFalse(Arrays.equals(before, record(0)));
		Phone.press(Phone.FIRE);
		Phone.press(Phone.SOFT_R);
	}

	@Test
	public void c_aMemberWhoLeftBeforeSavingIsNotLoaded() {
		load(0);
		// as script cmd 82 (leave the party) does
		GameState.removeActor((byte) 1);
		GameController.getInstance().setTeam(null, 1);
		openSaveAtTheWell();
		pick(2);
		Phone.waitFor(slotState(3));
		Phone.press(Phone.FIRE);
		Phone.press(Phone.SOFT_R);

		load(2);
		assertEquals(1, GameState.activeActorCount);
		assertNull(GameState.actors[1]);
	}

	@Test
	public void d_aSaveThatCannotBeWrittenIsNotShownAsSaved() throws Exception {
		load(0);
		byte[] empty = record(1);
		openSaveAtTheWell();
		// the store the screen writes to fails every write, as a full one does
		SaveSlotScreen screen = SaveSlotScreen.getInstance();
		// Every operation on a closed RecordStore throws, so each write the screen tries fails.
		RecordStore failing = RecordStore.openRecordStore("SpicyRedCliff", false);
		failing.closeRecordStore();
		Phone.set(screen, "recordStore", failing);
		// Marked open so the screen uses the closed store instead of opening one of its own.
		Phone.set(screen, "storeOpen", true);
		try {
			pick(1);
			Phone.waitFor(() -> !(Boolean) Phone.field(screen, "pendingSave"));
			assertEquals(0, slotState()); // back to the slots, no 存储成功
			assertEquals("空", slots()[1]);
		} finally {
			// Cleared even when the test fails, so the screen opens a working store next time.
			Phone.set(screen, "storeOpen", false);
		}
		assertArrayEquals(empty, record(1));
		Phone.press(Phone.SOFT_R);
		Phone.scriptEnds();
	}

	/** The title menu: a fresh phone, or back from the game as script cmd 91 and the item screen go. */
	private static void toMenu() {
		// A fresh JVM has no MIDlet yet; otherwise scene 0 takes the game back to the title menu.
		if (SpicyRedCliff.getInstance() == null) {
			Phone.toTitleMenu();
			return;
		}
		GameView.getInstance().switchScene((byte) 0, 0, -1);
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return Phone.shows(MenuScreen.class);
			}
		});
	}

	/** Continue, then the given slot. */
	private static void load(int slot) {
		toMenu();
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		pick(slot);
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return inGame();
			}
		});
	}

	/** Stands the leader below the well facing it, fires at the SAVE event and chooses 存档 (cmd 90). */
	private static void openSaveAtTheWell() {
		GameController g = GameController.getInstance();
		// Direction 1 at (240, 92) faces the well from below; the front point is updated so
		// checkEvents finds the SAVE event without moving.
		g.teams[0].setDirectionAndPosition((byte) 1, 240, 92);
		g.teams[0].updateFrontPoint();
		GameMap.getInstance().checkEvents();
		Phone.pressUntil(Phone.FIRE, Phone.scriptRuns());
		Phone.choose(1);
		Phone.waitFor(() -> (Boolean) Phone.field(g, "saveShown"));
	}

	private static void pick(int slot) {
		// Moves the cursor down until it rests on the slot.
		Phone.pressUntil(Phone.DOWN, () -> ((Byte) Phone.field(SaveSlotScreen.getInstance(), "cursor")).intValue() == slot);
		Phone.press(Phone.FIRE);
	}

	private static int slotState() {
		return ((Byte) Phone.field(SaveSlotScreen.getInstance(), "state")).intValue();
	}

	private static Phone.Condition slotState(final int state) {
		return new Phone.Condition() {
			public boolean holds() {
				return slotState() == state;
			}
		};
	}

	private static String[] slots() {
		return (String[]) Phone.field(SaveSlotScreen.getInstance(), "slots");
	}

	private static byte[] record(int slot) throws Exception {
		RecordStore rs = RecordStore.openRecordStore("SpicyRedCliff", false);
		try {
			// Slot n is record n + 2 of the store.
			return rs.getRecord(slot + 2);
		} finally {
			rs.closeRecordStore();
		}
	}

	private static boolean inGame() {
		// The leader exists only once the map has been entered.
		return Phone.shows(GameController.class) && GameController.getInstance().teams[0] != null;
	}

	/** The place, party, bags, money, missions, boxes and flags, as the test changes them. */
	private static String game() {
		GameController g = GameController.getInstance();
		StringBuffer s = new StringBuffer("map ").append(g.getGameMap().getMapId()).append(" at ")
				.append(g.teams[0].getPosX()).append(',').append(g.teams[0].getPosY()).append(" facing ")
				.append(g.teams[0].getDirection()).append(" party ").append(GameState.activeActorCount);
		for (int i = 0; i < GameState.actors.length; i++) {
			LevelStats a = GameState.actors[i];
			if (a != null) {
				s.append(" [").append(a.type).append(" lv").append(a.level).append(" hp").append(a.hp)
						.append(" mp").append(a.mp).append(" exp").append(a.exp).append(" pts").append(a.points)
						.append(" tier").append(a.tier).append(" eq").append(Arrays.toString(a.source))
						.append(" sk").append(Arrays.toString(a.frameYs)).append(']');
			}
		}
		s.append(" money ").append(GameState.getScore());
		// Bags 0 to 5, each item slot's key in hex.
		for (byte b = 0; b < 6; b++) {
			s.append(" bag").append(b);
			for (int i = 0; i < ItemInventory.getList(b).size(); i++) {
				s.append(' ').append(Integer.toHexString(ItemInventory.getSlotKey(b, i)));
			}
		}
		return s.append(" missions ").append(ItemInventory.getPackageIds()).append(" boxes ")
				.append(GameProgress.isBoxOpened(0, 0)).append(GameProgress.isBoxOpened(0, 1)).append(" flags ")
				.append(GameProgress.getEventCount("TIP")).append(GameProgress.getEventCount("X")).toString();
	}
}
