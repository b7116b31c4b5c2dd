package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The world map jobs, played through the MIDlet with keys. Runs in name order on one game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest {
	/**
	 * One map instance serves every test, and the tests run in name order, each starting where the
	 * last one left off.
	 */
	private static final GameMap map = GameMap.getInstance();

	@BeforeClass
	public static void newGame() {
		Phone.newGame();
		// the river bank's ambush (a story battle) is won already: these walks cross its zone
		GameProgress.countEvent("AMB");
	}

	private static Object[] npcs() {
		return (Object[]) Phone.field(map, "npcs");
	}

	/**
	 * Returns null when no NPC has that role.
	 */
	private static ActorController npc(int role) {
		for (Object o : npcs()) {
			if (((ActorController) o).getNpcId() == role) {
				return (ActorController) o;
			}
		}
		return null;
	}

	@Test
	public void a_mapsOfBothKindsLoadThroughTheBanner() {
		// New game loaded map 0 behind the loading banner: a tile map with its layers, elements, boxes and NPCs
		assertEquals(0, map.getMapId());
		short[][][] layers = (short[][][]) Phone.field(map, "tileLayers");
		// Tile layers are indexed [layer][row][column]: 16 rows of 20 columns.
		assertEquals(16, layers[0].length);
		assertEquals(20, layers[0][0].length);
		// In layer 2, 0 blocks and -1 lets the party pass.
		assertEquals(0, layers[2][3][10]); // box tile blocked
		assertEquals(-1, layers[2][12][10]); // path passable
		assertEquals(1, ((Object[]) Phone.field(map, "underSprites")).length);
		assertEquals(1, ((Object[]) Phone.field(map, "sortedSprites")).length);
		assertEquals(2, ((Object[]) Phone.field(map, "boxes")).length);
		assertNotNull(GameResources.treasureBoxImage);
		// every render kind the NPCs use has its images: 5 sheet, 3 single image, 2 directions, 4 frame strip
		assertEquals(4, npc(2).getAnimFrames().length);
		assertNotNull(npc(3).getStaticImage());
		assertEquals(4, npc(4).getDirectionImages().length);
		assertEquals(3, npc(5).getDirectionImages().length);
		assertEquals(5, npcs().length);
		// the encounter table: every 16 steps an 80-in-1000 roll among three monsters
		assertEquals(3, map.getMonsterGroups().length);
		// A roll every 16 steps with 80 in 1000, which is an 8 percent chance per roll.
		assertEquals(16, ((Integer) Phone.field(map, "resetCount")).intValue());
		assertEquals(80, ((Short) Phone.field(map, "encounterRate")).shortValue());
		assertEquals(GlobalData.getUiValue("bg0"), map.getBattleBgPos());
		// the lantern's frames are cached under its name: loading it again (on a later layer) reads its strip anew
		Object lantern = ((java.util.Hashtable) Phone.field(GameResources.getInstance(), "imageCache")).get("lantern");
		assertTrue(lantern instanceof javax.microedition.lcdui.Image[]);
		try {
			// A private method read by reflection, so its parameter types must match exactly.
			java.lang.reflect.Method load = GameResources.class.getDeclaredMethod("loadMapElements", String.class, long[].class,
					String[].class, int[].class);
			load.setAccessible(true);
			Object strip = ((Object[]) load.invoke(GameResources.getInstance(), "/resimg/map/allmapelements",
					new long[] {GlobalData.getUiValue("lantern")}, new String[] {"lantern"}, new int[] {0}))[0];
			javax.microedition.lcdui.Image[] frames = (javax.microedition.lcdui.Image[]) lantern;
			// The strip is the frames side by side. For example, 4 frames 16 px wide give 64.
			assertEquals(frames.length * frames[0].getWidth(), ((javax.microedition.lcdui.Image) strip).getWidth());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}

		// map 1 is one image, loaded the same way through the banner
		Phone.enterMap(1, 200, 160, 2);
		assertEquals(1, map.getMapId());
		// mapType -2 marks a single-image map, which has no tile layers.
		assertEquals(-2, ((Byte) Phone.field(map, "mapType")).byteValue());
		assertNull(Phone.field(map, "tileLayers"));
		assertEquals(352, GameResources.mapImage.getWidth());
		assertEquals(200, Phone.leader().getPosX());
	}

	@Test
	public void b_walkingTurnsStepsCollidesScrollsAndTheFollowerTrails() {
		// the image map takes left/right only; the camera follows along its width
		int viewX = ((Integer) Phone.field(map, "viewX")).intValue();
		// UP does not move the leader on the image map: y stays 160.
		Phone.press(Phone.UP);
		Phone.hold(Phone.LEFT, new Phone.Condition() {
			public boolean holds() {
				return Phone.leader().getPosX() <= 150;
			}
		});
		// Direction 2 is left, 1 up, 3 right and 0 down, as the other tests use them.
		assertEquals(2, Phone.leader().getDirection());
		assertEquals(160, Phone.leader().getPosY());
		assertTrue(((Integer) Phone.field(map, "viewX")).intValue() > viewX);

		Phone.enterMap(0, 160, 208, 1);
		map.setEncountersOn(false); // no random battle in the middle of a walk
		// a new direction first turns the leader on the spot
		Phone.hold(Phone.LEFT, new Phone.Condition() {
			public boolean holds() {
				return Phone.leader().getDirection() == 2;
			}
		});
		// The first LEFT only turns the leader, so x stays 160.
		assertEquals(160, Phone.leader().getPosX());
		// up the path: the camera scrolls with the leader, the follower trails teamblock + 1 steps behind
		int viewY = ((Integer) Phone.field(map, "viewY")).intValue();
		Phone.hold(Phone.UP, new Phone.Condition() {
			public boolean holds() {
				return Phone.leader().getPosY() <= 140;
			}
		});
		Missile follower = Phone.game().teams[1];
		assertEquals(160, follower.getPosX());
		// The follower trails (teamBlock + 1) steps. For example, teamBlock 2 with 8 px steps puts
		// it 24 px below.
		assertEquals(Phone.leader().getPosY() + (GameConfig.teamBlock + 1) * Phone.leader().getStepLength(), follower.getPosY());
		// the box tile blocks
		Phone.holdUntilStuck(Phone.UP);
		assertEquals(88, Phone.leader().getPosY());
		assertTrue(((Integer) Phone.field(map, "viewY")).intValue() > viewY);
		// an NPC blocks like a wall: the village chief stands at (192,112)
		Phone.hold(Phone.DOWN, new Phone.Condition() {
			public boolean holds() {
				return Phone.leader().getPosY() >= 112;
			}
		});
		Phone.holdUntilStuck(Phone.RIGHT);
		// The leader stops one 16 px tile short of the chief at 192, which is x 176.
		assertEquals(192 - 16, Phone.leader().getPosX());
	}

	@Test
	public void c_npcsPatrolWaitForThePartyAndTurnToTalk() {
		Phone.enterMap(0, 240, 192, 2); // in the guard's patrol path, facing him
		map.setEncountersOn(false);
		final ActorController guard = npc(6);
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				// Status 5 is waiting, blocked by the party. Status 6 is talking and 1 is walking.
				return guard.getStatus() == 5; // blocked by the party: waits
			}
		});
		final int x = guard.getPosX();
		assertEquals(3, guard.getDirection());
		// fire beside him: he turns to the leader, his script runs, then he goes back to what he did
		Phone.pressUntil(Phone.FIRE, Phone.scriptRuns());
		assertEquals(3, guard.getDirection());
		assertEquals(6, guard.getStatus());
		assertEquals("我在巡逻。要看我练功吗?", Phone.readText());
		Phone.choose(2);
		Phone.scriptEnds();
		assertEquals(5, guard.getStatus());
		// the party steps aside: he walks on to the end of his patrol, waits, turns and walks back
		Phone.hold(Phone.DOWN, new Phone.Condition() {
			public boolean holds() {
				return Phone.game().teams[1].getPosY() >= 220;
			}
		});
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return guard.getDirection() == 2 && guard.getPosX() < 240;
			}
		});
		assertEquals(1, guard.getStatus());
		assertTrue(guard.getPosX() > x - 16);
	}

	@Test
	public void d_talkOpensTheTextBoxAndTheChoiceMenu() {
		Phone.enterMap(0, 192, 136, 1); // below the village chief, facing him
		final ActorController chief = npc(2);
		Phone.pressUntil(Phone.FIRE, Phone.scriptRuns());
		assertEquals(0, chief.getDirection()); // turned to the leader
		// a text box at the bottom with a portrait, an emotion bubble over the chief, two pages
		final Object box = Phone.view("textView");
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return ((Byte) Phone.field(box, "state")).byteValue() == 0;
			}
		});
		assertNotNull(Phone.field(box, "image"));
		// The text box sits in the lower half of the screen.
		assertTrue(((Integer) Phone.field(box, "boxY")).intValue() > GameConfig.halfHeight);
		assertTrue(((Boolean) Phone.field(chief, NpcSprite.class, "showEffect")).booleanValue());
		int page = ((Integer) Phone.field(box, "pageCapacity")).intValue();
		assertTrue(page < ((Integer) Phone.field(box, "visibleLength")).intValue());
		// fire shows the whole first page at once, then the next page
		Phone.pressUntil(Phone.FIRE, () -> ((Integer) Phone.field(box, "totalPrintable")).intValue() == page);
		Phone.readText();
		assertFalse(((Boolean) Phone.field(chief, NpcSprite.class, "showEffect")).booleanValue());
		// "no": his answer closes by itself after autotalk seconds, and nothing is given
		Phone.choose(2);
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return "那就算了。".equals(Phone.field(box, "text"));
			}
		});
		Phone.scriptEnds();
		// -1 means mission 0 was not opened.
		assertEquals(-1, ItemInventory.indexOfPackageId(0));
		// again, "yes": the mission opens, the letter is given and a map event is added
		Phone.pressUntil(Phone.FIRE, Phone.scriptRuns());
		Phone.readText();
		Phone.choose(1);
		assertEquals("得到密信!", Phone.readTip());
		Phone.scriptEnds();
		assertTrue(ItemInventory.indexOfPackageId(0) > -1);
		// One of item 5 in bag 5 is the letter.
		assertEquals(1, ItemInventory.findSlotKey((byte) 5, (byte) 5) & 0xFFFF);
		ItemInfo[] events = (ItemInfo[]) Phone.field(map, "events");
		// The script appends GATE after the map's own events.
		assertEquals("GATE", events[events.length - 1].getName());
	}

	private static int count(int bag, int item) {
		return ItemInventory.findSlotKey((byte) bag, (byte) item) & 0xFFFF;
	}

	private static ItemInfo event(String name) {
		ItemInfo[] events = (ItemInfo[]) Phone.field(map, "events");
		for (int i = 0; i < events.length; i++) {
			if (events[i].getName().equals(name)) {
				return events[i];
			}
		}
		return null;
	}

	private static boolean prompt() {
		// waitFive is set while the map asks for "5".
		return ((Boolean) Phone.field(map, "waitFive")).booleanValue();
	}

	@Test
	public void e_aBoxOpensOnceAndStaysOpenAfterAMapChange() {
		Phone.enterMap(0, 160, 208, 1);
		map.setEncountersOn(false);
		TextTile[] boxes = (TextTile[]) Phone.field(map, "boxes");
		Phone.holdUntilStuck(Phone.UP); // in front of box 0
		int potions = count(5, 0);
		Phone.pressUntil(Phone.FIRE, Phone.scriptRuns());
		assertEquals("得到金创药x2!", Phone.readTip());
		Phone.scriptEnds();
		assertEquals(potions + 2, count(5, 0));
		// An opened box is hidden, and a second FIRE runs nothing.
		assertFalse(boxes[0].isVisible());
		Phone.press(Phone.FIRE); // opened once only
		assertFalse(Phone.game().isScriptRunning());
		assertEquals(potions + 2, count(5, 0));
		// after a map change box 0 is gone; box 1 still runs its own script
		Phone.enterMap(0, 160, 208, 0);
		map.setEncountersOn(false);
		boxes = (TextTile[]) Phone.field(map, "boxes");
		assertEquals(1, boxes.length);
		Phone.holdUntilStuck(Phone.DOWN);
		int money = GameState.getScore();
		Phone.pressUntil(Phone.FIRE, Phone.scriptRuns());
		assertEquals("得到50文!", Phone.readTip());
		Phone.scriptEnds();
		assertEquals(money + 50, GameState.getScore());
		// Box 1 of map 0 is recorded as opened.
		assertTrue(GameProgress.isBoxOpened(0, 1));
	}

	@Test
	public void f_promptEventsFacingAndNot() {
		// kind 1: the lantern asks for "5" only while the leader faces up
		Phone.enterMap(0, 268, 68, 3);
		ImageSprite lantern = (ImageSprite) ((Object[]) Phone.field(map, "underSprites"))[0];
		assertFalse(prompt());
		Phone.hold(Phone.UP, new Phone.Condition() {
			public boolean holds() {
				return prompt();
			}
		});
		Phone.pressUntil(Phone.FIRE, Phone.scriptRuns());
		Phone.choose(1); // put it out
		Phone.choose(3); // the menu comes back (jump) until "leave"
		Phone.scriptEnds();
		assertFalse(lantern.isVisible());
		// The lantern's 99 uses let it run again.
		Phone.pressUntil(Phone.FIRE, Phone.scriptRuns()); // 99 uses: again
		Phone.choose(2); // light it
		Phone.choose(3);
		Phone.scriptEnds();
		assertTrue(lantern.isVisible());
		// kind 5: the well asks for "5" whichever way the leader faces; fire runs its choice
		Phone.enterMap(0, 262, 80, 2);
		assertTrue(prompt());
		Phone.pressUntil(Phone.FIRE, Phone.scriptRuns());
		Phone.choose(2); // leave
		Phone.scriptEnds();
	}

	@Test
	public void g_fireEventsFacingAndNot() {
		// kind 3: fire anywhere in the training ground, no prompt
		Phone.enterMap(0, 100, 140, 1);
		assertFalse(prompt());
		Phone.pressUntil(Phone.FIRE, Phone.scriptRuns());
		assertEquals("苦练一番, 功力大进!", Phone.readTip());
		Phone.scriptEnds();
		// The training raises the leader to level 3.
		assertEquals(3, GameState.actors[0].level);
		// kind 4: fire at the pond works only facing it
		Phone.enterMap(0, 40, 96, 2);
		// Facing left, FIRE at the pond starts nothing.
		Phone.press(Phone.FIRE);
		assertFalse(Phone.game().isScriptRunning());
		Phone.hold(Phone.UP, new Phone.Condition() {
			public boolean holds() {
				return Phone.leader().getDirection() == 1;
			}
		});
		assertFalse(prompt());
		Phone.pressUntil(Phone.FIRE, Phone.scriptRuns());
		assertEquals("池塘对岸就是江边。", Phone.readTip());
		Phone.scriptEnds();
	}

	@Test
	public void h_autoEventsOnEntryAndAfterADelayUpToTheirCount() {
		// kind 2: the river bank speaks after the leader has stood there 2 s; once
		Phone.enterMap(1, 100, 160, 3);
		long start = System.currentTimeMillis();
		Phone.waitFor(() -> (Boolean) Phone.field(map, "delayedEvent"));
		Phone.press(Phone.FIRE); // fire does not start it before its time
		// Either no script started, or the delay had already run out.
		assertTrue(!Phone.game().isScriptRunning() || !(Boolean) Phone.field(map, "delayedEvent"));
		assertEquals("江风阵阵, 远处战船隐约可见。", Phone.readTip());
		assertTrue(System.currentTimeMillis() - start >= 2000);
		Phone.scriptEnds();
		assertFalse(event("RIVER").isEnabled());
		// kind 0: the war drums start as the leader walks into the corridor (mission open); once
		Phone.enterMap(0, 160, 144, 3);
		map.setEncountersOn(false);
		final ActorController guard = npc(6);
		Phone.hold(Phone.RIGHT, Phone.scriptRuns());
		// shakeDirection above -1 means the screen is shaking.
		assertTrue(((Byte) Phone.field(Phone.game(), "shakeDirection")).byteValue() > -1); // the screen shakes
		assertEquals("远处传来战鼓声!", Phone.readTip());
		Phone.waitFor(new Phone.Condition() { // the guard runs over with the camera on him
			public boolean holds() {
				return guard.getPosX() == 224 && guard.getPosY() == 160;
			}
		});
		assertEquals("曹军快到了! 我去村口看看!", Phone.readText());
		Phone.waitFor(new Phone.Condition() { // shakes
			public boolean holds() {
				return ((Byte) Phone.field(guard, NpcSprite.class, "hitX")).byteValue() == 2;
			}
		});
		Phone.scriptEnds(); // walks back and patrols again
		assertEquals(192, guard.getPosY());
		assertEquals(1, guard.getStatus());
		assertEquals(1, GameProgress.getEventCount("GATE"));
		assertFalse(event("GATE").isEnabled());
		// Walking back over the corridor must not start GATE again: its count is spent.
		Phone.hold(Phone.LEFT, new Phone.Condition() {
			public boolean holds() {
				return Phone.leader().getPosX() <= 176;
			}
		});
		Phone.hold(Phone.RIGHT, new Phone.Condition() {
			public boolean holds() {
				return Phone.leader().getPosX() >= 200;
			}
		});
		assertFalse(Phone.game().isScriptRunning());
	}

	@Test
	public void i_theExitWalksThePartyOutWipesAndOpensTheRiverBank() {
		Phone.enterMap(0, 264, 144, 3);
		map.setEncountersOn(false);
		Phone.hold(Phone.RIGHT, Phone.scriptRuns());
		Phone.waitFor(new Phone.Condition() { // the party walks to the edge
			public boolean holds() {
				return Phone.leader().getPosX() == 304;
			}
		});
		Phone.waitFor(new Phone.Condition() { // the screen wipes to black
			public boolean holds() {
				return Phone.game().isBlackScreen();
			}
		});
		Phone.waitFor(new Phone.Condition() { // map 1 behind the banner, then the wipe back in
			public boolean holds() {
				return map.getMapId() == 1 && Phone.scene() == Phone.game() && !Phone.game().isBlackScreen();
			}
		});
		assertEquals(32, Phone.leader().getPosX()); // at entrance 0, facing right
		assertEquals(160, Phone.leader().getPosY());
		assertEquals(3, Phone.leader().getDirection());
	}

	@Test
	public void j_theSecondMemberLeavesWaitsAndJoinsAgain() {
		// arriving at the river bank, Guan Yu walks off and leaves the party; an NPC of him is added
		assertEquals("大哥, 我去前面探探路!", Phone.readText());
		Phone.scriptEnds();
		// The leaving member's slot is emptied, not shifted.
		assertEquals(1, GameState.activeActorCount);
		assertNull(GameState.actors[1]);
		assertNull(Phone.game().teams[1]);
		assertEquals(152, npc(1).getPosX());
		assertTrue(npc(1).isVisible());
		// he is still there after the map is loaded again
		Phone.enterMap(1, 32, 160, 3);
		assertEquals(152, npc(1).getPosX());
		// walk up to him (the river wind blows on the way) and talk: he joins again
		Phone.holdUntilStuck(Phone.RIGHT);
		// The leader stops 16 px short of the NPC at 152: x 136.
		assertEquals(152 - 16, Phone.leader().getPosX());
		// The river wind's tip plays on the way and must end before the talk.
		Phone.readTip();
		Phone.scriptEnds();
		Phone.pressUntil(Phone.FIRE, Phone.scriptRuns());
		Phone.readText();
		Phone.scriptEnds();
		assertEquals(2, GameState.activeActorCount);
		assertEquals(1, GameState.actors[1].type);
		assertEquals(1, Phone.game().teams[1].getNpcId());
		assertFalse(npc(1).isVisible());
		// back to the village with both: the left edge wipes out, changes map and wipes in
		Phone.hold(Phone.LEFT, Phone.scriptRuns());
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return map.getMapId() == 0 && Phone.onMap();
			}
		});
		assertEquals(272, Phone.leader().getPosX()); // at entrance 1, facing left
		assertEquals(144, Phone.leader().getPosY());
		assertEquals(2, Phone.leader().getDirection());
		assertEquals(272, Phone.game().teams[1].getPosX());
	}

	@Test
	public void k_theMenuKeyOpensTheItemScreenAndSoftRightComesBack() {
		Phone.press(Phone.SOFT_L);
		assertTrue(Phone.field(Phone.game(), "currentState") instanceof ItemScreen);
		Phone.press(Phone.SOFT_R);
		assertSame(map, Phone.field(Phone.game(), "currentState"));
	}

	@Test
	public void l_cheatKeysWorkWhileTheConsoleSwitchIsOn() {
		GameConfig.consoleMode = false;
		int money = GameState.getScore();
		// With the console switch off, '1' and '#' do nothing.
		Phone.press('1');
		Phone.press('#');
		assertEquals(money, GameState.getScore());
		assertSame(map, Phone.field(Phone.game(), "currentState"));
		GameConfig.consoleMode = true;
		try {
			Phone.press('#'); // the sell shop
			assertSame(ShopScreen.getInstance(), Phone.field(Phone.game(), "currentState"));
			// Mode -1 is the sell shop.
			assertEquals(-1, ((Byte) Phone.field(ShopScreen.getInstance(), "mode")).byteValue());
			Phone.press(Phone.SOFT_R);
			assertSame(map, Phone.field(Phone.game(), "currentState"));
			Phone.press('*'); // shop 1
			assertSame(ShopScreen.getInstance(), Phone.field(Phone.game(), "currentState"));
			assertEquals(1, ((Byte) Phone.field(ShopScreen.getInstance(), "mode")).byteValue());
			Phone.press(Phone.SOFT_R);
			assertSame(map, Phone.field(Phone.game(), "currentState"));
			GameState.actors[0].hp = 1;
			Phone.press('1'); // heal the party, add money
			assertEquals(GameState.actors[0].maxHp, GameState.actors[0].hp);
			// '1' heals the party and adds exactly 10000 money.
			assertEquals(money + 10000, GameState.getScore());
		} finally {
			// Turns the console off even when an assertion fails, so no later key acts as a cheat.
			GameConfig.consoleMode = false;
		}
	}
}
