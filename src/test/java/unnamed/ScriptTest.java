package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The event script (GameController.executeScript) on the shipped scripts, started as GameMap starts them:
 * conditions, chains, waits, jumps and the commands. Runs in name order on one game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScriptTest {
	private static final GameMap map = GameMap.getInstance();

	@BeforeClass
	public static void newGame() {
		// One new game serves the whole class; each test starts from the state the previous one
		// left.
		Phone.newGame();
	}

	private static ActorController npc(int role) {
		Object[] npcs = (Object[]) Phone.field(map, "npcs");
		for (int i = 0; i < npcs.length; i++) {
			// NPCs are matched by NPC id, not by their place in the array.
			if (((ActorController) npcs[i]).getNpcId() == role) {
				return (ActorController) npcs[i];
			}
		}
		return null;
	}

	private static int count(int bag, int item) {
		// The item count is read from the low 16 bits of the slot key.
		return ItemInventory.findSlotKey((byte) bag, (byte) item) & 0xFFFF;
	}

	/** Runs script rows of the test's own ("cmd|args", keyed by their order) as a map event runs its rows, to the end. */
	private static void run(String... rows) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < rows.length; i++) {
			// Rows are keyed 0, 1, 2, ... in order and end with CRLF, like the shipped script
			// files.
			text.append(i).append('=').append(rows[i]).append("\r\n");
		}
		Phone.game().loadScript("test", TextResourceReader.parseTable(text.toString(), '=', '|'), -1, (byte) 2, null);
		Phone.game().startScript(true);
		Phone.scriptEnds();
	}

	private static int view(String axis) {
		return ((Integer) Phone.field(map, axis)).intValue();
	}

	@Test
	public void a_conditionsChainOrEndTheRowAndEndScriptStops() {
		ActorController smith = npc(4);
		// sandals and 50 coins: the failed checks end their rows, the passed ones chain to the trade
		Phone.talk(smith);
		final Object box = Phone.view("textView");
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return Phone.field(box, "text") != null;
			}
		});
		String text = (String) Phone.field(box, "text");
		assertTrue(text.indexOf("$y") > 0);
		// The colour codes take four characters of the text and do not count as visible.
		assertEquals(text.length() - 4, ((Integer) Phone.field(box, "visibleLength")).intValue()); // colour codes aren't printed
		Phone.readText();
		assertEquals("得到玉佩!", Phone.readTip());
		Phone.scriptEnds();
		assertEquals(0, count(3, 3));
		assertEquals(1, count(4, 4));
		assertEquals(150, GameState.getScore());
		// no sandals now: the first check passes, says so, and ends the script
		Phone.talk(smith);
		Phone.readText();
		assertEquals("你没有草鞋。", Phone.readTip());
		Phone.scriptEnds();
		assertEquals(150, GameState.getScore());
		assertEquals(1, count(4, 4));
		// sandals but too little money
		ItemInventory.addItem(3, 3, 1);
		// 150 - 120 leaves 30, below the 50 the trade needs.
		GameState.addScore(-120);
		Phone.talk(smith);
		Phone.readText();
		assertEquals("钱不够50文。", Phone.readTip());
		Phone.scriptEnds();
		assertEquals(1, count(3, 3));
		assertEquals(30, GameState.getScore());
		// a level check on an empty party slot fails and ends its row; a command that fails is passed over
		LevelStats second = GameState.actors[1];
		GameState.actors[1] = null;
		try {
			// Only the last row adds money: 30 + 7 = 37. Both checks fail and "28|five" is passed
			// over.
			run("30|1|1|28|5", "34|1|99|28|5", "28|five", "28|7");
		} finally {
			GameState.actors[1] = second;
		}
		assertEquals(37, GameState.getScore());
	}

	@Test
	public void b_healingPagedTipsAndItemChecks() {
		ActorController doctor = npc(5);
		// HP 1, so the doctor's healing shows as HP back at its maximum.
		GameState.actors[0].hp = 1;
		Phone.talk(doctor);
		assertEquals("我来为你们疗伤。", Phone.readText());
		final Object tips = Phone.view("listView");
		Phone.waitFor(new Phone.Condition() { // the party is healed, then two tips page by their timer
			public boolean holds() {
				return ((Integer) Phone.field(tips, "pageIndex")).intValue() == 1;
			}
		});
		assertEquals(GameState.actors[0].maxHp, GameState.actors[0].hp);
		assertEquals("路上小心!", Phone.field(tips, "currentText"));
		Phone.scriptEnds(); // three potions: enough, the script ends
		assertEquals(3, count(5, 0));
		ItemInventory.changeCount((byte) 5, 0, 2);
		Phone.talk(doctor);
		Phone.readText();
		Phone.readTip();
		assertEquals("送你两瓶金创药。", Phone.readTip());
		Phone.scriptEnds();
		assertEquals(3, count(5, 0));
		// 120 potions lie in two slots (99 and 21): the checks count both, and taking 30 takes no more
		ItemInventory.addItem(5, 0, 99);
		ItemInventory.addItem(5, 0, 18);
		int money = GameState.getScore();
		run("24|0|120|28|1", "36|0|121|28|2", "26|0|30");
		assertEquals(money + 3, GameState.getScore());
		assertEquals(90, count(5, 0));
	}

	@Test
	public void c_actorsWalkTurnJumpHideTeleportAndComeBack() {
		final ActorController guard = npc(6);
		final int x = guard.getPosX(), y = guard.getPosY();
		Phone.talk(guard);
		Phone.readText();
		Phone.choose(1);
		Phone.waitFor(new Phone.Condition() { // walks 16 px up
			public boolean holds() {
				// Status 0 means the walk is over.
				return guard.getPosY() == y - 16 && guard.getStatus() == 0;
			}
		});
		Phone.waitFor(new Phone.Condition() { // turns left (the script waits 1 s), jumps
			public boolean holds() {
				// While jumping, depth lies 8 px above the position.
				return guard.getDepth() == guard.getPosY() - 8;
			}
		});
		assertEquals(2, guard.getDirection());
		long up = System.currentTimeMillis();
		Phone.waitFor(new Phone.Condition() { // lands after the 1 s wait
			public boolean holds() {
				return guard.getDepth() == guard.getPosY();
			}
		});
		// 900 ms allows for polling around the script's 1 s wait.
		assertTrue(System.currentTimeMillis() - up >= 900);
		Phone.waitFor(new Phone.Condition() { // hides, teleports, shows
			public boolean holds() {
				return guard.getPosX() == 256 && guard.isVisible();
			}
		});
		assertEquals(160, guard.getPosY());
		Phone.waitFor(new Phone.Condition() { // and is back where he was talked to
			public boolean holds() {
				return guard.getPosX() == x && guard.getPosY() == y;
			}
		});
		assertEquals("好身手!", Phone.readTip());
		Phone.scriptEnds();
		assertEquals(1, guard.getStatus()); // patrols again
	}

	@Test
	public void d_theCameraCentresScrollsAndReturns() {
		final int x0 = view("viewX"), y0 = view("viewY");
		Phone.runEvent(0, "LOOK");
		Phone.readTip();
		Phone.waitFor(new Phone.Condition() { // on the pond at once (top left), then a 1 s look
			public boolean holds() {
				return view("viewX") == 0 && view("viewY") == 0;
			}
		});
		Phone.waitFor(new Phone.Condition() { // scrolls right to the exit
			public boolean holds() {
				return view("viewX") < x0 - 32;
			}
		});
		final int x1 = view("viewX");
		Phone.waitFor(new Phone.Condition() { // scrolls back to the village chief
			public boolean holds() {
				return view("viewX") > x1;
			}
		});
		Phone.scriptEnds(); // and jumps back onto the leader
		assertEquals(x0, view("viewX"));
		assertEquals(y0, view("viewY"));
	}

	@Test
	public void e_theMissionIsTakenDeliveredWithACgAndThanked() {
		Phone.talk(npc(2));
		Phone.readText();
		Phone.choose(1);
		Phone.readTip();
		Phone.scriptEnds();
		int money = GameState.getScore();
		// the river bank's end: letter taken, money given, mission closed, then the CG until a key
		Phone.enterMap(1, 300, 160, 3);
		assertEquals("密信送到, 赏金100!", Phone.readTip());
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return Phone.field(Phone.game(), "currentState") instanceof CgScene;
			}
		});
		assertNotNull(Phone.field(Phone.field(Phone.game(), "currentState"), "image"));
		assertEquals(0, count(5, 5));
		assertEquals(money + 100, GameState.getScore());
		// -1 means mission 0 is no longer held.
		assertEquals(-1, ItemInventory.indexOfPackageId(0));
		// The CG stays until a key is pressed; the script then goes on.
		Phone.pressUntil(Phone.FIRE, () -> !(Phone.field(Phone.game(), "currentState") instanceof CgScene));
		assertEquals("快回村向村长复命吧。", Phone.readTip()); // the script goes on
		Phone.scriptEnds();
		assertSame(map, Phone.field(Phone.game(), "currentState"));
		// the village chief thanks, asks whether to end the game, and from now on looks about
		Phone.enterMap(0, 192, 136, 1);
		final ActorController chief = npc(2);
		Phone.talk(chief);
		assertEquals("多谢你把信送到! 赤壁村平安了。", Phone.readText());
		Phone.choose(1);
		Phone.scriptEnds();
		assertEquals(1, chief.getStatus());
		final int d = chief.getDirection();
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return chief.getDirection() != d;
			}
		});
	}

	@Test
	public void f_theChiefOffersToQuit() {
		Phone.talk(npc(2));
		Phone.readText();
		Phone.choose(2);
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return Phone.scene() instanceof MenuScreen;
			}
		});
		// Menu state 16 is the quit prompt.
		assertEquals(16, ((Byte) Phone.field(Phone.scene(), "state")).byteValue()); // "quit?"
	}
}
