/*
 * Drives the battle scene from JUnit by sending key codes through Phone and reading private fields
 * of BattleScene, GameMap and GameController by reflection. Each test starts a battle with
 * encounter(), which forces a random encounter by stepping on map 0. The tests then walk the
 * command menus with cast, choose, tab and useItem, and wait out animations and the enemy side
 * with awaitTurn. All tests share one game, started once in newGame, and the static party members,
 * so leaveBattle closes any battle a test leaves open, and tests restore the tables and flags they
 * change.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Battles as the map starts them (a random encounter on map 0), driven by keys sent to BattleScene. */
public class BattleTest {
	/**
	 * Key code 48 is the character '0' in ASCII; with console mode on it works as the key that
	 * ends a battle.
	 */
	private static final int ZERO = 48;
	/**
	 * Indices of the battle command tabs, passed to Phone.tab.
	 */
	private static final byte SKILL = 0, ITEM = 1, SHOP = 2, FLEE = 3;
	private static BattleScene battle;
	private static LevelStats hero, ally;
	/**
	 * Switched between UP and DOWN by each encounter(), so successive encounter steps alternate
	 * direction.
	 */
	private static int step = Phone.DOWN;

	@BeforeClass
	public static void newGame() {
		Phone.newGame();
		battle = BattleScene.getInstance();
		hero = GameState.actors[0];
		ally = GameState.actors[1];
	}

	/** Ends a battle a test left running: the debug key on the player's turn, else through the result lines. */
	@After
	public void leaveBattle() {
		if (state() == battle) {
			// Phase 0 is the player's command; phase 5 and above show the battle's result.
			Phone.waitFor(() -> b("phase") == 0 || b("phase") >= 5);
			if (b("phase") == 0) {
				// On the player's turn it backs out to menu level 0, opens the flee tab and
				// presses zero in console mode; console mode is switched off at once so later
				// tests run without debug keys.
				Phone.pressUntil(Phone.SOFT_R, () -> b("menuLevel") == 0);
				Phone.press(Phone.FIRE);
				tab(FLEE);
				GameConfig.consoleMode = true;
				Phone.press(ZERO);
				GameConfig.consoleMode = false;
			}
			Phone.pressUntil(Phone.FIRE, () -> state() != battle);
		}
		awaitMap();
	}

	@Test
	public void randomEncounterTakesEnemiesFromTheMapTableAtLeaderLevelPlusOffset() {
		// The map puts the hero in team slot 0 and the ally in slot 2, leaving slot 1 empty.
		encounter();
		assertFalse((Boolean) Phone.field(battle, "storyBattle"));
		assertSame(hero, team()[0]);
		assertNull(team()[1]);
		assertSame(ally, team()[2]);
		// Each enemy's row is found by matching its type in the map's monster groups, and its
		// level must equal the leader's level plus that row's offset; for example, hero level 5
		// with offset -1 gives level 4.
		LevelStats[] table = GameMap.getInstance().getMonsterGroups();
		byte[] offsets = (byte[]) Phone.field(GameMap.getInstance(), "monsterLevels");
		int count = 0;
		for (LevelStats enemy : enemies()) {
			if (enemy != null) {
				count++;
				int row = 0;
				while (table[row].type != enemy.type) {
					row++;
				}
				assertEquals(hero.level + offsets[row], enemy.level);
				assertEquals(enemy.maxHp, enemy.hp);
			}
		}
		assertTrue(count >= 1);
	}

	@Test
	public void partyActsInTurnThenEnemiesThenANewRound() {
		encounter();
		assertEquals(0, b("activeCharIndex"));
		// DOWN from slot 0 skips the empty slot 1 and lands on slot 2.
		Phone.press(Phone.DOWN);
		assertEquals(2, b("activeCharIndex"));
		Phone.press(Phone.UP);
		assertEquals(0, b("activeCharIndex"));
		toughEnemies();
		int partyHp = hero.hp + ally.hp;
		attack(firstEnemySlot());
		// Once the hero has acted it is hidden, and the party's HP is unchanged until the enemies
		// have had their turn.
		assertFalse(hero.visible);
		awaitTurn();
		assertEquals(2, b("activeCharIndex"));
		assertEquals(1, round());
		assertEquals(partyHp, hero.hp + ally.hp);
		// The ally's action ends the party's turn, so the enemies act, the round becomes 2 and
		// both members show again.
		attack(firstEnemySlot());
		awaitTurn();
		assertEquals(2, round());
		assertEquals(0, b("activeCharIndex"));
		assertTrue(hero.visible && ally.visible);
		assertTrue(hero.hp + ally.hp < partyHp);
	}

	@Test
	public void enemyTurnHitsOnlyLivingMembersAndRaisesTheirRage() {
		encounter();
		toughEnemies();
		// Only the last non-null enemy is kept alive, and the ally is knocked out, so exactly one
		// enemy can hit only the hero.
		int last = 2;
		while (enemies()[last] == null) {
			last--;
		}
		for (int i = 0; i < last; i++) {
			if (enemies()[i] != null) {
				enemies()[i].release();
			}
		}
		ally.release();
		hero.maxHp = 100;
		hero.hp = 100;
		hero.defense = 10000;
		attack(firstEnemySlot());
		awaitTurn();
		int lost = 100 - hero.hp;
		// the one enemy hits the one living member: below its defence each hit does 1..10 and gives
		// damage * 100 / maxHp + 1 rage; an enemy skill hits once or twice
		int hits = hero.rage - lost;
		assertTrue(hits == 1 || hits == 2);
		assertTrue(lost >= hits && lost <= 10 * hits);
	}

	@Test
	public void damageCriticalHitsHealingAndKnockOut() {
		encounter();
		int target = firstEnemySlot();
		LevelStats enemy = enemies()[target - 3];
		hero.hp = 10;
		int mp = ally.mp;
		// The ally in slot 2 casts skill slot 2 on slot 0. For example, maxHp 200 with a 30%
		// recovery gives 10 + 60 = 70, capped at maxHp, and the MP cost comes from the skill's
		// level.
		cast(2, 2, 0);
		awaitTurn();
		assertEquals(Math.min(hero.maxHp, 10 + hero.maxHp * SkillData.getLevelHpRecover(2, ally.frameYs[2]) / 100), hero.hp);
		assertEquals(mp - SkillData.getLevelMpCost(2, ally.frameYs[2]), ally.mp);

		enemy.defense = 0;
		enemy.hp = enemy.maxHp = 1000;
		// An effectParam of -1 rules out a critical hit. The expected damage per key frame is
		// attack times hit-rate percent, divided by the frame count of the skill's animation:
		// attack 50 at 120% over 3 frames gives 20.
		hero.effectParam = -1;
		attack(target);
		awaitTurn();
		int plain = (hero.effectIndex * SkillData.getLevelHitRate(0, hero.frameYs[0]) / 100)
				/ SkillData.getKeyFrames(SkillData.getLevelAnimId(0, hero.frameYs[0])).length;
		assertTrue(isHit(1000 - enemy.hp, plain));

		// An effectParam of 100 forces a critical hit, which doubles the base.
		hero.effectParam = 100;
		enemy.hp = 1000;
		attack(target);
		awaitTurn();
		assertTrue(isHit(1000 - enemy.hp, 2 * plain));

		int left = enemy.hp;
		// At this defence the full-block banner shows and HP does not move.
		enemy.defense = 10000;
		attack(target);
		Phone.waitFor(() -> "\u5b8c\u5168\u9632\u5fa1".equals(banner()));
		assertEquals(left, enemy.hp);
		awaitTurn();

		enemy.defense = 0;
		enemy.hp = 1;
		attack(target);
		// A knock-out leaves HP at 0 and the Fighter state at 3.
		Phone.waitFor(() -> enemy.hp == 0 && (Byte) Phone.field(enemy, Fighter.class, "state") == 3);
	}

	@Test
	public void skillRefusalsShowTheirMessagesAndASkillUsesUpItsItem() {
		encounter();
		toughEnemies();
		// The static requiredItems table is changed in place below, so index 3 is set back in a
		// finally block.
		byte[] items = (byte[]) Phone.field(null, SkillData.class, "requiredItems");
		Phone.press(Phone.FIRE);
		tab(SKILL);
		// Skill slot 3 is not learned yet and slot 1 needs rage; slot 2 is then refused first for
		// lack of MP and then for lack of its item.
		choose(3);
		assertEquals("\u672a\u9886\u609f\u8be5\u6280\u80fd", banner());
		choose(1);
		assertEquals("\u6012\u6c14\u4e0d\u8db3", banner());
		hero.mp = 0;
		choose(2);
		assertEquals("\u5185\u529b\u4e0d\u8db3", banner());
		int powder = count(items[3]);
		ItemInventory.changeCount((byte) 5, items[3], powder);
		hero.mp = hero.maxMp;
		choose(2);
		assertEquals("\u7f3a\u5c11\u5fc5\u987b\u9053\u5177", banner());
		ItemInventory.addItem(5, items[3], powder);
		// A refused skill leaves subState at 0.
		assertEquals(0, b("subState"));

		// a skill that needs item 0 (fire attack made to need the salve) uses one up
		items[3] = 0;
		int salves = count(0);
		try {
			choose(2);
			Phone.press(Phone.FIRE);
		} finally {
			items[3] = 4;
		}
		assertEquals(salves - 1, count(0));
		// The skill in slot 2 costs MP by skill id 3 at the level stored in frameYs[2].
		assertEquals(hero.maxMp - SkillData.getLevelMpCost(3, hero.frameYs[2]), hero.mp);
		awaitTurn();
		ally.rage = 100;
		// A rage skill spends all of the member's rage.
		cast(2, 1, firstEnemySlot());
		assertEquals(0, ally.rage);
	}

	@Test
	public void itemsHealOneHealAllReviveOneReviveAllUsingOneEach() {
		encounter();
		toughEnemies();
		hero.hp = 10;
		useItem(0, 0);
		// Item 0 heals by its table width, capped at maxHp.
		assertEquals(Math.min(hero.maxHp, 10 + DataTable.getWidth(0)), hero.hp);
		assertEquals("the member who used it has acted", 2, b("activeCharIndex"));
		awaitTurn();

		hero.hp = ally.hp = 10;
		hero.mp = ally.mp = 0;
		useItem(1, 2);
		assertEquals(10 + DataTable.getWidth(1), ally.hp);
		assertEquals(DataTable.getHeight(1), hero.mp);
		awaitTurn(); // the enemies' turn, then the hero's

		ally.release();
		useItem(2, 2);
		// Revive restores 1 + maxHp * group / 100; for example, maxHp 150 and group 50 give 76.
		assertEquals(1 + ally.maxHp * DataTable.getGroup(2) / 100, ally.hp);
		awaitTurn();

		// Item 3 revives the knocked-out hero and heals the living ally by the same percent.
		ItemInventory.addItem(5, 3, 1);
		hero.release();
		ally.hp = 10;
		useItem(3, 2);
		assertEquals(1 + hero.maxHp * DataTable.getGroup(3) / 100, hero.hp);
		assertEquals(10 + ally.maxHp * DataTable.getGroup(3) / 100, ally.hp);
	}

	@Test
	public void shopTabOpensShopZeroAndComesBack() {
		encounter();
		LevelStats[] foes = enemies();
		Phone.press(Phone.FIRE);
		tab(SHOP);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> state() == ShopScreen.getInstance());
		Phone.press(Phone.SOFT_R);
		Phone.waitFor(() -> state() == battle);
		// Coming back from the shop keeps the same enemy array, so the battle goes on and is not
		// restarted.
		assertSame(foes, enemies());
		assertEquals(0, b("menuLevel"));
	}

	@Test
	public void fleeingFailsOrSometimesEndsARandomBattle() {
		// Fleeing can succeed, so the test starts new encounters until one attempt fails, within
		// 300 seconds; the party is healed before each attempt so it survives the enemy turns.
		boolean failed = false;
		long end = Phone.deadline(300);
		while (true) {
			encounter();
			while (state() == battle) {
				Phone.inTime(end, "no flight failed");
				awaitTurn();
				hero.hp = hero.maxHp;
				ally.hp = ally.maxHp;
				Phone.press(Phone.FIRE);
				tab(FLEE);
				Phone.press(Phone.FIRE);
				if (state() == battle) {
					assertEquals("\u9003\u8dd1\u5931\u8d25", banner());
					failed = true;
				}
			}
			if (failed) {
				return;
			}
		}
	}

	@Test
	public void targetsSkipEmptySlotsAndOnTheEnemySideDeadOnes() {
		encounter();
		toughEnemies();
		// A dead enemy is placed between two living ones; last is the highest enemy slot with HP
		// left.
		if (enemies()[0] != null && enemies()[1] != null) {
			enemies()[1].release();
		}
		int first = firstEnemySlot();
		int last = 5;
		while (enemies()[last - 3] == null || enemies()[last - 3].hp <= 0) {
			last--;
		}
		Phone.press(Phone.FIRE);
		tab(SKILL);
		choose(0);
		assertEquals(first, b("targetSlot"));
		Phone.press(Phone.DOWN);
		assertEquals(last, b("targetSlot"));
		Phone.press(Phone.UP);
		assertEquals(first, b("targetSlot"));
		// Three soft-right presses back out of target, list and tab to the command menu.
		Phone.press(Phone.SOFT_R);
		Phone.press(Phone.SOFT_R);
		Phone.press(Phone.SOFT_R);

		// With the hero down, the ally's heal skill may target the dead hero in slot 0 but skips
		// the empty slot 1.
		hero.release();
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		tab(SKILL);
		choose(2);
		assertEquals(0, b("targetSlot"));
		Phone.press(Phone.DOWN);
		assertEquals(2, b("targetSlot"));
		Phone.press(Phone.UP);
		assertEquals(0, b("targetSlot"));
	}

	@Test
	public void aLoneMemberHealsItselfByDefault() {
		byte learned = hero.frameYs[4];
		// With one active actor the hero stands alone in slot 1. frameYs[4] = 1 makes skill slot 4
		// learned, and both values are restored in finally.
		GameState.activeActorCount = 1;
		try {
			encounter();
			toughEnemies();
			assertSame(hero, team()[1]);
			hero.frameYs[4] = 1;
			hero.hp = 10;
			Phone.press(Phone.FIRE);
			tab(SKILL);
			choose(4);
			assertEquals(1, b("targetSlot"));
			Phone.press(Phone.FIRE);
			Phone.waitFor(() -> hero.hp > 10);
		} finally {
			hero.frameYs[4] = learned;
			GameState.activeActorCount = 2;
		}
	}

	@Test
	public void victoryGivesExpToLivingMembersLevelsUpPaysAndDrops() {
		encounter();
		short[] itemRates = (short[]) Phone.field(null, EnemyData.class, "itemDropRates");
		short[] equipRates = (short[]) Phone.field(null, EnemyData.class, "equipDropRates");
		short[] savedItems = itemRates.clone();
		short[] savedEquips = equipRates.clone();
		// Drop rates of 1000 on every row make the test expect one item per enemy, and one
		// equipment per enemy that has a drop equipment.
		java.util.Arrays.fill(itemRates, (short) 1000);
		java.util.Arrays.fill(equipRates, (short) 1000);
		try {
			int expMin = 0, expMax = 0, goldMin = 0, goldMax = 0, drops = 0, equipDrops = 0;
			for (LevelStats e : enemies()) {
				if (e != null) {
					expMin += EnemyData.getExpMin(e.type, e.level);
					expMax += EnemyData.getExpMax(e.type, e.level);
					goldMin += EnemyData.getGoldMin(e.type, e.level);
					goldMax += EnemyData.getGoldMax(e.type, e.level);
					drops++;
					equipDrops += EnemyData.getDropEquips(e.type)[0] > -1 ? 1 : 0;
					e.defense = 0;
					e.hp = 1;
				}
			}
			// The knocked-out ally gets no experience, and the hero stands one point short of a
			// level-up.
			ally.release();
			hero.exp = hero.maxExp - 1;
			int level = hero.level, allyExp = ally.exp, money = GameState.getScore();
			int items = bagTotal(5), equips = bagTotal(0) + bagTotal(1) + bagTotal(2) + bagTotal(3) + bagTotal(4);
			long end = Phone.deadline(120);
			while (b("phase") == 0) {
				Phone.inTime(end, "the battle is not won");
				attack(firstEnemySlot());
				awaitTurn();
			}
			// Phase 5 is victory; defeat is phase 6.
			assertEquals(5, b("phase"));
			Phone.press(Phone.FIRE);
			int exp = (Integer) Phone.field(battle, "winExp");
			assertTrue(exp >= expMin && exp <= expMax);
			assertTrue(hero.level > level);
			assertEquals(hero.maxHp, hero.hp);
			assertEquals(allyExp, ally.exp);
			// The result lines built for the player must include the level-up line.
			java.util.Vector lines = (java.util.Vector) Phone.field(GameController.resources, "lines");
			assertTrue(lines.contains("\u5347\u81f3 " + hero.level + " \u7ea7"));
			Phone.press(Phone.FIRE);
			int paid = GameState.getScore() - money;
			assertTrue(paid >= goldMin && paid <= goldMax);
			Phone.pressUntil(Phone.FIRE, () -> state() != battle);
			awaitMap();
			assertTrue((Boolean) Phone.field(GameController.getInstance(), "battleWon"));
			assertEquals(items + drops, bagTotal(5));
			assertEquals(equips + equipDrops, bagTotal(0) + bagTotal(1) + bagTotal(2) + bagTotal(3) + bagTotal(4));
			// The ally, who was down, comes back at 1 HP.
			assertEquals(1, ally.hp);
		} finally {
			System.arraycopy(savedItems, 0, itemRates, 0, itemRates.length);
			System.arraycopy(savedEquips, 0, equipRates, 0, equipRates.length);
		}
	}

	@Test
	public void defeatReturnsToTheMapWithThePartyRevived() {
		encounter();
		toughEnemies();
		ally.release();
		hero.hp = 1;
		hero.defense = 0;
		attack(firstEnemySlot());
		Phone.waitFor(() -> b("phase") == 6);
		Phone.pressUntil(Phone.FIRE, () -> state() != battle);
		awaitMap();
		assertFalse((Boolean) Phone.field(GameController.getInstance(), "battleWon"));
		assertTrue(hero.hp > 0 && ally.hp > 0);
	}

	@Test
	public void debugKeysKnockOutASideOrEndTheBattleOnlyWhileTheConsoleIsOn() {
		encounter();
		Phone.press(Phone.FIRE);
		tab(FLEE);
		// Without console mode DOWN on the flee tab knocks nothing out.
		Phone.press(Phone.DOWN);
		assertTrue(firstEnemySlot() > 0);
		GameConfig.consoleMode = true;
		try {
			Phone.press(Phone.DOWN);
			for (LevelStats e : enemies()) {
				assertTrue(e == null || e.hp == 0);
			}
			Phone.press(Phone.UP);
			assertTrue(hero.hp == 0 && ally.hp == 0);
			Phone.press(ZERO);
			awaitMap();
		} finally {
			GameConfig.consoleMode = false;
		}
	}

	@Test
	public void levelUpCarriesTheSurplusOverAndRecomputesTheStats() {
		LevelStats member = new LevelStats((byte) 0, (byte) 1, null);
		member.hp = 1;
		// Level 1 plus its own maxExp, the level-2 requirement and 3 more reaches level 3 with 3
		// surplus, and gives 2 points for the two levels.
		member.addExp(member.maxExp + EnemyData.getExp(0, (byte) 2) + 3);
		assertEquals(3, member.level);
		assertEquals(3, member.exp);
		assertEquals(EnemyData.getExp(0, (byte) 3), member.maxExp);
		assertEquals(LevelStats.computeAttack((byte) 0, (byte) 3, null, false), member.maxHp);
		assertEquals(member.maxHp, member.hp);
		assertEquals(2, member.points);
		member.addExp(1);
		assertEquals(3, member.level);
		assertEquals(4, member.exp);
	}

	// ---- a battle as the map starts it, and the keys a player presses

	/** One step on map 0 with the encounter roll made certain; returns once the battle has been entered. */
	private static void encounter() {
		awaitMap();
		// Members are recomputed at their level and their rage is cleared, so each test starts
		// from the same stats.
		for (LevelStats member : GameState.actors) {
			member.upgrade(member.level);
			member.applyPending();
			member.rage = 0;
		}
		GameMap map = GameMap.getInstance();
		// An encounter rate of 1000 with a counter of 1 makes the next step start a battle; the
		// test waits for pendingEnd before releasing the key.
		Phone.set(map, "encounterRate", (short) 1000);
		Phone.set(map, "encounterCounter", 1);
		step = step == Phone.UP ? Phone.DOWN : Phone.UP;
		GameView.getInstance().keyPressed(step);
		Phone.waitFor(() -> (Boolean) Phone.field(map, "pendingEnd"));
		GameView.getInstance().keyReleased(step);
		// battleState 1 means the battle has finished entering.
		Phone.waitFor(() -> state() == battle && b("battleState") == 1);
	}

	private static void awaitMap() {
		// pendingEnd must clear too, or the next step would be lost while the map finishes the
		// previous one.
		Phone.waitFor(() -> Phone.onMap() && !(Boolean) Phone.field(GameMap.getInstance(), "pendingEnd"));
	}

	/** Waits for the next member's command, or for the battle's result. */
	private static void awaitTurn() {
		Phone.waitFor(() -> state() != battle || b("phase") >= 5
				|| b("phase") == 0 && b("menuLevel") == 0 && !(Boolean) Phone.field(battle, "dialogActive"));
	}

	private static void attack(int target) {
		// A plain attack is skill slot 0 of whoever is acting.
		cast(b("activeCharIndex"), 0, target);
	}

	/** The member in slot `member` uses skill `slot` on the target slot. */
	private static void cast(int member, int slot, int target) {
		Phone.pressUntil(Phone.DOWN, () -> b("activeCharIndex") == member);
		Phone.press(Phone.FIRE);
		tab(SKILL);
		choose(slot);
		Phone.pressUntil(Phone.DOWN, () -> b("targetSlot") == target);
		Phone.press(Phone.FIRE);
	}

	/** Opens the skill list, moves to skill slot `slot` and presses fire. */
	private static void choose(int slot) {
		// At menu level 1 the tabs are shown, and FIRE opens the skill list.
		if (b("menuLevel") == 1) {
			Phone.press(Phone.FIRE);
		}
		// scroll + cursor is the absolute list index; moving up then down lands exactly on slot
		// from any start.
		Phone.pressUntil(Phone.UP, () -> b("skillScroll") + b("skillCursor") <= slot);
		Phone.pressUntil(Phone.DOWN, () -> b("skillScroll") + b("skillCursor") >= slot);
		Phone.press(Phone.FIRE);
	}

	private static void tab(byte tab) {
		Phone.tab(battle, tab);
	}

	/** The acting member uses the bag-5 item `id` on the member in `target` (0..2); the item acts at once. */
	private static void useItem(int id, int target) {
		int before = count(id);
		Phone.press(Phone.FIRE);
		tab(ITEM);
		Phone.press(Phone.FIRE);
		// The upper 16 bits of a slot key hold the item id and the lower 16 bits hold its count.
		for (int i = 0; ItemInventory.getSlotKey((byte) 5, i) >>> 16 != id; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		Phone.pressUntil(Phone.DOWN, () -> b("targetSlot") == target);
		Phone.press(Phone.FIRE);
		assertEquals(before - 1, count(id));
	}

	/** Enemies that take no damage and hit softly, so a test's battle lasts. */
	private static void toughEnemies() {
		for (LevelStats e : enemies()) {
			if (e != null) {
				// Zero effectIndex is zero attack, so the enemy hits softly.
				e.defense = 10000;
				e.effectIndex = 0;
			}
		}
	}

	/**
	 * The accepted values are base plus 1% to 10%, rounded down; for example, base 40 accepts 40
	 * and 41 through 44.
	 */
	private static boolean isHit(int damage, int base) {
		for (int extra = 1; extra <= 10; extra++) {
			if (damage == base + base * extra / 100) {
				return true;
			}
		}
		return false;
	}

	private static int count(int id) {
		return ItemInventory.findSlotKey((byte) 5, (byte) id) & 0xFFFF;
	}

	private static int bagTotal(int bag) {
		int total = 0;
		for (int i = 0; i < ItemInventory.getList((byte) bag).size(); i++) {
			total += ItemInventory.getSlotKey((byte) bag, i) & 0xFFFF;
		}
		return total;
	}

	private static int firstEnemySlot() {
		// Enemy slots are numbered 3 to 5 for target selection; 0 means no living enemy.
		for (int i = 0; i < 3; i++) {
			if (enemies()[i] != null && enemies()[i].hp > 0) {
				return i + 3;
			}
		}
		return 0;
	}

	private static String banner() {
		// bannerTexts is read at bannerIndex + 1, so index -1 maps to its first entry.
		return ((String[]) Phone.field(battle, "bannerTexts"))[b("bannerIndex") + 1];
	}

	private static Scene state() {
		// null before GameController exists, so waits can start before the game does.
		return GameController.getInstance() == null ? null : (Scene) Phone.field(GameController.getInstance(), "currentState");
	}

	private static byte b(String name) {
		return (Byte) Phone.field(battle, name);
	}

	private static int round() {
		return (Integer) Phone.field(battle, "round");
	}

	private static LevelStats[] team() {
		return (LevelStats[]) Phone.field(battle, "team");
	}

	private static LevelStats[] enemies() {
		return (LevelStats[]) Phone.field(battle, "enemys");
	}
}
