package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The story battle of map 1: the ambush event runs script command 60, its in-battle lines, then 61 / 62. */
public class StoryBattleTest {
	private static BattleScene battle;
	private static LevelStats hero, ally;

	@Test
	public void ambushBranchesOnLostLeftAndWon() {
		Phone.newGame();
		battle = BattleScene.getInstance();
		hero = GameState.actors[0];
		ally = GameState.actors[1];
		// 关羽 has scouted ahead and rejoined already: map 1 keeps the party whole on the way to the ambush
		GameProgress.countEvent("离队");
		GameProgress.countEvent("归队");

		// lost: the opening dialog, both members fail to flee, round 2 brings the tips; then the party falls
		walkIntoAmbush();
		String[][] event = ambushEvent();
		String[] start = event[1];
		LevelStats[] enemies = (LevelStats[]) Phone.field(battle, "enemys");
		assertTrue((Boolean) Phone.field(battle, "storyBattle"));
		assertEquals(Byte.parseByte(start[3]), enemies[0].type);
		// Enemy level is the hero's level plus the offset in the event line. For example, hero 3
		// with offset 2 gives 5.
		assertEquals(hero.level + Byte.parseByte(start[4]), enemies[0].level);
		assertEquals(Byte.parseByte(start[5]), enemies[1].type);
		assertEquals(hero.level + Byte.parseByte(start[6]), enemies[1].level);
		// The ambush fields two enemies only; the third slot stays empty.
		assertNull(enemies[2]);
		String[][] lines = (String[][]) Phone.field(null, BattleScene.class, "script");
		Phone.waitFor(StoryBattleTest::dialogActive);
		assertEquals(lines[0][6], Phone.field(Phone.field(dialog(), "textView"), "text"));
		closeDialog();
		fleeRound();
		awaitTip(lines[1][5]);
		awaitTip(lines[2][3]);
		awaitTip(lines[2][4]);
		Phone.waitFor(() -> scriptLine() == 3 && !dialogActive());
		// One hp and no defense make the next round's enemy attacks finish the party.
		hero.hp = ally.hp = 1;
		hero.defense = ally.defense = 0;
		fleeRound();
		Phone.waitFor(() -> phase() == 6);
		Phone.pressUntil(Phone.FIRE, () -> state() != battle);
		awaitTip(event[4][4]);
		// A loss does not count AMB, so the ambush arms again on the next visit.
		assertEquals(0, GameProgress.getEventCount("AMB"));

		// left: the script's wait-for-round line ends the battle in round 4; setting no result, the map script
		// goes on with the last battle's (lost)
		awaitMap();
		walkIntoAmbush();
		closeDialog();
		int round = 0;
		long end = Phone.deadline(300);
		while (state() == battle) {
			Phone.inTime(end, "the battle does not end in round 4");
			assertTrue(phase() < 5);
			round = Math.max(round, round());
			// Full hp on every pass keeps the party alive until round 4.
			hero.hp = hero.maxHp;
			ally.hp = ally.maxHp;
			// no command in round 4, where the script ends the battle at any moment
			if (ready() && round() < 4) {
				fleeRound();
			}
			Phone.pause(50);
		}
		// Round 4 was reached and no later round was.
		assertEquals(4, round);
		awaitTip(event[4][4]);
		assertEquals(0, GameProgress.getEventCount("AMB"));

		// won: the 61 lines run
		awaitMap();
		walkIntoAmbush();
		closeDialog();
		enemies = (LevelStats[]) Phone.field(battle, "enemys");
		for (LevelStats e : enemies) {
			if (e != null) {
				// One hp and no defense let a single attack from each member end the battle.
				e.hp = 1;
				e.defense = 0;
			}
		}
		attack(3);
		attack(4);
		Phone.waitFor(() -> phase() == 5);
		Phone.pressUntil(Phone.FIRE, () -> state() != battle);
		awaitTip(event[2][4]);
		awaitMap();
		// Only the win counts AMB.
		assertEquals(1, GameProgress.getEventCount("AMB"));
	}

	/**
	 * Walks from the village to map 1 (or comes back to map 1 by its entrance script command, which arms the
	 * once-a-visit ambush again) and on into the ambush zone until its battle has begun.
	 */
	private static void walkIntoAmbush() {
		final GameMap map = GameMap.getInstance();
		if (map.getMapId() == 0) {
			// No random battles, so the walk reaches map 1.
			map.setEncountersOn(false);
			Phone.hold(Phone.UP, () -> leader().getPosY() <= 136);
			Phone.hold(Phone.RIGHT, () -> map.getMapId() == 1);
		} else {
			GameController.getInstance().loadScript("83", new String[][] {{"0", "83", "1", "0", "0"}}, -1, (byte) 2, null);
			GameController.getInstance().startScript(true);
			Phone.waitFor(() -> Phone.scene() instanceof TipBanner);
		}
		awaitMap();
		Phone.hold(Phone.RIGHT, Phone.scriptRuns());
		// The ambush battle counts as begun once battleState is 1.
		Phone.waitFor(() -> state() == battle && (Byte) Phone.field(battle, "battleState") == 1);
	}

	/** Both members choose to flee; a story battle never lets them. */
	private static void fleeRound() {
		for (int member = 0; member < 2; member++) {
			openWheel();
			Phone.tab(battle, 3);
			// Stops when the phase leaves 0 or the menu has closed, whichever comes first.
			Phone.pressUntil(Phone.FIRE, () -> phase() != 0 || menuLevel() == 0);
			assertSame(battle, state());
		}
	}

	/** The acting member attacks (skill slot 0) the target slot; each key waits for the state it is meant for. */
	private static void attack(int target) {
		openWheel();
		Phone.tab(battle, 0);
		Phone.pressUntil(Phone.FIRE, () -> menuLevel() == 2);
		// Scroll plus cursor at 0 means skill slot 0 is selected.
		Phone.pressUntil(Phone.UP, () -> (Byte) Phone.field(battle, "skillScroll") + (Byte) Phone.field(battle, "skillCursor") == 0);
		Phone.pressUntil(Phone.FIRE, () -> (Byte) Phone.field(battle, "subState") == 1);
		Phone.pressUntil(Phone.DOWN, () -> (Byte) Phone.field(battle, "targetSlot") == target);
		Phone.pressUntil(Phone.FIRE, () -> menuLevel() == 0);
	}

	/** Waits for a member's command and opens the command wheel. */
	private static void openWheel() {
		Phone.waitFor(StoryBattleTest::ready);
		Phone.pressUntil(Phone.FIRE, () -> menuLevel() == 1);
	}

	/** A member's command is awaited and the battle's script waits for a later round. */
	private static boolean ready() {
		return phase() == 0 && menuLevel() == 0 && !dialogActive()
				&& !(Boolean) Phone.field(battle, "scriptReady");
	}

	private static void closeDialog() {
		Phone.pressUntil(Phone.FIRE, () -> !dialogActive());
	}

	private static void awaitTip(String text) {
		Phone.waitFor(() -> {
			String[] pages = (String[]) Phone.field(Phone.field(dialog(), "listView"), "pages");
			return pages != null && java.util.Arrays.asList(pages).contains(text);
		});
	}

	private static String[][] ambushEvent() {
		for (ItemInfo event : (ItemInfo[]) Phone.field(GameMap.getInstance(), "events")) {
			if (event.getName().equals("AMB")) {
				return event.getTexts();
			}
		}
		// Returns null when the map has no AMB event; the caller indexes the result at once.
		return null;
	}

	private static void awaitMap() {
		Phone.waitFor(Phone::onMap);
	}

	private static Cache dialog() {
		return GameController.getInstance().getDialog();
	}

	private static Missile leader() {
		return GameController.getInstance().teams[0];
	}

	private static Scene state() {
		return (Scene) Phone.field(GameController.getInstance(), "currentState");
	}

	private static boolean dialogActive() {
		return (Boolean) Phone.field(battle, "dialogActive");
	}

	private static byte menuLevel() {
		return (Byte) Phone.field(battle, "menuLevel");
	}

	private static byte phase() {
		return (Byte) Phone.field(battle, "phase");
	}

	private static int round() {
		return (Integer) Phone.field(battle, "round");
	}

	private static int scriptLine() {
		return (Integer) Phone.field(battle, "scriptLine");
	}
}
