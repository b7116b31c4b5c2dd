package unnamed;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import com.synolix.spicyredcliff.mian.SpicyRedCliff;

/**
 * The item screen: each test starts a new game from the title menu, opens the screen from the map with
 * soft-left as GameMap routes it, and presses keys on it; what it shows is read back by painting it.
 */
public class ItemScreenTest {
	private static final int L = Phone.LEFT, R = Phone.RIGHT, U = Phone.UP, D = Phone.DOWN, F = Phone.FIRE,
			SR = Phone.SOFT_R;

	/**
	 * Only the first test starts from the launch; later ones start from where the previous test
	 * left the game.
	 */
	private static boolean started;
	private final ItemScreen screen = ItemScreen.getInstance();

	/** Records what a paint draws: the text, and each stat icon with the digits drawn after it ("12/40", "7>9"). */
	private static final class Shown extends Graphics {
		final StringBuffer text = new StringBuffer();
		final List<String> stats = new ArrayList<String>();

		Shown() {
			onPhone(new Runnable() {
				public void run() {
					GameView.getInstance().paint(Shown.this);
				}
			});
		}

		public void setClip(int x, int y, int w, int h) {
		}

		public void clipRect(int x, int y, int w, int h) {
		}

		public void setColor(int rgb) {
		}

		public void setFont(javax.microedition.lcdui.Font font) {
		}

		public void fillRect(int x, int y, int w, int h) {
		}

		public void drawRect(int x, int y, int w, int h) {
		}

		public void drawLine(int x1, int y1, int x2, int y2) {
		}

		public void drawRegion(Image img, int x, int y, int w, int h, int t, int dx, int dy, int anchor) {
		}

		public void drawString(String s, int x, int y, int anchor) {
			text.append(s).append('\n');
		}

		public void drawChar(char c, int x, int y, int anchor) {
			text.append(c);
		}

		public void drawImage(Image img, int x, int y, int anchor) {
			int i;
			// An icon starts a new entry, and digits or arrows are recorded only once an entry
			// exists; number image 10 is the slash.
			if ((i = indexOf(GameResources.ziIcons, img)) > -1) {
				stats.add(i + ":");
			} else if (!stats.isEmpty() && (i = indexOf(GameResources.lsNumImages, img)) > -1) {
				last(i == 10 ? "/" : String.valueOf(i));
			} else if (!stats.isEmpty() && indexOf(GameResources.arrowTiles, img) > -1) {
				last(">");
			}
		}

		private void last(String s) {
			stats.set(stats.size() - 1, stats.get(stats.size() - 1) + s);
		}

		private static int indexOf(Image[] images, Image img) {
			for (int i = 0; images != null && i < images.length; i++) {
				if (images[i] == img) {
					return i;
				}
			}
			return -1;
		}

		/** The value drawn after ziIcons[icon] (0 level, 1 HP, 2 MP, 3 EXP, 4 atk, 5 acc, 6 def, 7 eva, 8 points). */
		String stat(int icon) {
			for (String s : stats) {
				if (s.startsWith(icon + ":")) {
					return s.substring(s.indexOf(':') + 1);
				}
			}
			return null;
		}

		boolean says(String s) {
			// The search text is trimmed, so padded labels still match.
			return text.toString().indexOf(s.trim()) > -1;
		}
	}

	/** Runs r on the phone's event thread, where it takes turns with the phone's paints and keys; throws what r throws. */
	private static void onPhone(final Runnable r) {
		final Throwable[] thrown = new Throwable[1];
		final boolean[] done = new boolean[1];
		// The lock is held while posting and until wait() starts, so the event thread cannot
		// notify before the wait and the wake-up is never lost.
		synchronized (done) {
			Display.getDisplay(SpicyRedCliff.getInstance()).callSerially(new Runnable() {
				public void run() {
					try {
						r.run();
					} catch (Throwable t) {
						thrown[0] = t;
					}
					synchronized (done) {
						done[0] = true;
						done.notify();
					}
				}
			});
			try {
				// Waits at most 5 s; if r has not run by then, an AssertionError follows.
				done.wait(5000);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		if (thrown[0] != null || !done[0]) {
			throw new AssertionError(thrown[0] != null ? thrown[0] : "the phone did not run it");
		}
	}

	/** Presses and releases each key on the phone's event thread, a frame apart. */
	private static void keys(final int... keys) {
		for (final int k : keys) {
			onPhone(new Runnable() {
				public void run() {
					GameView.getInstance().keyPressed(k);
					GameView.getInstance().keyReleased(k);
				}
			});
			// Two frames between keys give the game time to handle each one.
			Phone.pause(2 * GameView.frameDelay);
		}
	}

	private static Object state() {
		return Phone.field(GameController.getInstance(), "currentState");
	}

	private int mode() {
		return ((Byte) Phone.field(screen, "mode")).intValue();
	}

	private static LevelStats member(int i) {
		return GameState.actors[i];
	}

	private static int count(int bag, int type) {
		return ItemInventory.findSlotKey((byte) bag, (byte) type) & 0xffff;
	}

	/** Loading is over and GameView takes keys again. */
	private static boolean settled() {
		return GameDataLoader.isIdle() && !Phone.switching();
	}

	/** Back to the title menu through the system tab, then 新游戏, and on the map soft-left opens the item screen. */
	@Before
	public void newGameThenItemScreen() {
		if (!started) {
			Phone.toTitleMenu();
			started = true;
		} else if (!(Phone.scene() instanceof MenuScreen)) {
			long end = Phone.deadline(20);
			// Soft-right closes any message and backs up until the map shows, within 20 s.
			while (state() == screen) {
				Phone.inTime(end, "the item screen does not close");
				keys(SR); // closes any message, then back up to the map
			}
			keys(Phone.SOFT_L, L, F, D, F, F); // the system tab: 退出游戏, 确定
		}
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return Phone.scene() instanceof MenuScreen && settled();
			}
		});
		keys(F);
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return Phone.scene() instanceof GameController && state() instanceof GameMap && settled();
			}
		});
		long end = Phone.deadline(20);
		// Fire is pressed through the map's opening script before soft-left opens the screen.
		while (((Boolean) Phone.field(GameController.getInstance(), "scriptRunning")).booleanValue()) {
			Phone.inTime(end, "the map's script does not end");
			keys(F);
		}
		keys(Phone.SOFT_L);
		assertSame(screen, state());
	}

	@Test
	public void tabBarAndBackToMap() {
		for (int tab = 1; tab <= 6; tab++) {
			keys(R);
			// Six tabs; going right from the last one wraps to tab 0.
			assertEquals(tab % 6, ((Byte) Phone.field(screen, "tab")).intValue());
			new Shown();
		}
		keys(L);
		assertEquals(5, ((Byte) Phone.field(screen, "tab")).intValue());
		assertTrue(new Shown().says("退出游戏"));
		keys(SR);
		assertTrue(state() instanceof GameMap);
	}

	@Test
	public void statusShowsEachStatAsLevelStatsComputesIt() {
		keys(F);
		for (int m = 0; m < 2; m++) {
			LevelStats a = member(m);
			Shown s = new Shown();
			assertEquals("" + a.level, s.stat(0));
			assertEquals(a.hp + "/" + a.maxHp, s.stat(1));
			assertEquals(a.mp + "/" + a.maxMp, s.stat(2));
			assertEquals(a.exp + "/" + a.maxExp, s.stat(3));
			assertEquals("" + a.effectIndex, s.stat(4));
			assertEquals("" + a.effectParam, s.stat(5));
			assertEquals("" + a.defense, s.stat(6));
			assertEquals("" + a.speed, s.stat(7));
			keys(R);
		}
	}

	@Test
	public void equipmentReplaceWithPreviewThenUnequip() {
		LevelStats a = member(0);
		// Levels the member up to item 5's category, the level it needs.
		while (a.level < ItemTable.getCategory(5)) {
			a.addExp(a.maxExp);
		}
		ItemInventory.addItem(0, 5, 1);
		int atk = a.effectIndex, acc = a.effectParam;
		keys(R, F, F, F); // equipment, member 0, weapon slot: 替换 opens the list
		Shown preview = new Shown();
		keys(F);
		// The weapon slot holds item 5, and the old weapon, item 0, is back in the bag.
		assertEquals(5, a.source[0]);
		assertEquals(1, count(0, 0));
		// The preview shows the old value, then the arrow, then the value with the new item.
		assertEquals(atk + ">" + a.effectIndex, preview.stat(4));
		assertEquals(acc + ">" + a.effectParam, preview.stat(5));
		assertTrue(new Shown().says("装备成功"));

		keys(F); // close the message: the weapon slot shows what the weapon gives
		Shown slot = new Shown();
		atk = a.effectIndex;
		acc = a.effectParam;
		keys(F, D, F); // 卸下
		assertEquals(-1, a.source[0]);
		assertEquals(1, count(0, 5));
		// The slot view shows what the weapon adds: the stat with it minus the stat without it.
		assertEquals("" + (atk - a.effectIndex), slot.stat(4));
		assertEquals("" + (acc - a.effectParam), slot.stat(5));
		assertTrue(new Shown().says("卸载成功"));
	}

	@Test
	public void equippingChecksTheMemberAndTheLevel() {
		LevelStats liu = member(0), guan = member(1);
		ItemInventory.addItem(0, 5, 1);
		keys(R, F, D, D, D, F); // 草鞋 is 关羽's: 刘备's empty shoes slot lists it
		keys(F);
		assertTrue(new Shown().says("专用人物限制"));
		assertEquals(-1, liu.source[3]);

		keys(F, SR, R, F, F); // 关羽's empty weapon slot: 青龙刀 needs a higher level
		assertTrue(ItemTable.getCategory(5) > guan.level);
		assertTrue(new Shown().says("等级限制"));
		assertEquals(-1, guan.source[0]);

		keys(F, SR, D, D, D, F);
		int def = guan.defense;
		Shown preview = new Shown();
		keys(F);
		assertEquals(3, guan.source[3]);
		assertEquals(0, ItemInventory.getList((byte) 3).size());
		assertEquals(def + ">" + guan.defense, preview.stat(6));
	}

	@Test
	public void itemsUsedOnOneMemberAndOnTheParty() {
		LevelStats liu = member(0), guan = member(1);
		liu.hp = guan.hp = 1;
		liu.mp = guan.mp = 0;
		int herbs = count(5, 0);
		keys(R, R, F, U, F); // items tab, bags, up to the items bag, its list
		keys(F, F, R, F); // 金创药: 使用 on 关羽
		assertEquals(1 + DataTable.getWidth(0), guan.hp);
		assertEquals(1, liu.hp);
		assertEquals(herbs - 1, count(5, 0));
		assertTrue(new Shown().says("单体使用成功"));

		keys(F, D, F, F, F); // 回春散 on the whole party
		assertEquals(1 + DataTable.getWidth(1), liu.hp);
		assertEquals(DataTable.getHeight(1), liu.mp);
		assertEquals(Math.min(guan.maxHp, 1 + DataTable.getWidth(0) + DataTable.getWidth(1)), guan.hp);
		assertEquals(DataTable.getHeight(1), guan.mp);
		assertEquals(0, count(5, 1));
		assertTrue(new Shown().says("队伍使用成功"));
	}

	@Test
	public void itemEffectsPercentCapAndLevelBonus() {
		LevelStats liu = member(0);
		ItemInventory.addItem(5, 6, 1);
		ItemInventory.addItem(5, 7, 1);
		liu.hp = 0;
		keys(R, R, F, U, F, D, D); // the items bag, 还魂丹 (third)
		keys(F, F, F);
		// Here a revive from 0 gives the group percent of maxHp. Example: maxHp 200, group 30
		// gives 60.
		assertEquals(DataTable.getGroup(2) * liu.maxHp / 100, liu.hp);

		liu.hp = liu.maxHp - 1;
		keys(F, F, F, F); // 金创药 heals no more than the maximum
		assertEquals(liu.maxHp, liu.hp);

		int level = liu.level, points = liu.points;
		int last = ItemInventory.getList((byte) 5).size() - 1;
		keys(F);
		for (int i = 1; i < last; i++) {
			keys(D);
		}
		keys(F, F); // 仙桃 on 刘备: one level and one skill point more
		Shown preview = new Shown();
		keys(F);
		assertEquals(level + DataTable.getPriority(6), liu.level);
		assertEquals(points + DataTable.getPriority(6), liu.points);
		assertEquals(level + ">" + liu.level, preview.stat(0));

		int[] levels = {liu.level, member(1).level}, pointsBefore = {liu.points, member(1).points};
		last = ItemInventory.getList((byte) 5).size() - 1;
		keys(F);
		for (int i = 0; i < last; i++) {
			keys(D);
		}
		keys(F, F, F); // 蟠桃, now the last, on the party: a level and a skill point more for each member
		for (int m = 0; m < 2; m++) {
			assertEquals(levels[m] + DataTable.getPriority(7), member(m).level);
			assertEquals(pointsBefore[m] + DataTable.getPriority(7), member(m).points);
		}
	}

	@Test
	public void bagEquipDiscardWithConfirmAndTheLastItemOfABag() {
		ItemInventory.addItem(3, 3, 1); // two pairs of 草鞋
		keys(R, R, F, D, D, D, F); // the shoes bag
		int def = member(1).defense;
		Shown list = new Shown();
		keys(F, F, R, F); // 装备 on 关羽
		assertEquals(3, member(1).source[3]);
		assertEquals(1, count(3, 3));
		assertEquals("" + (member(1).defense - def), list.stat(6));

		keys(F, D, D, D, F, F, D, F, F); // close the message; the other pair: 丢弃 one, then 返回 at the confirmation
		// Modes used here: 0 missions, 1 bags, 2 a bag's list, 5 the discard confirmation.
		assertEquals(5, mode());
		keys(D, F);
		assertEquals(1, count(3, 3));
		assertEquals(2, mode());
		keys(F, D, F, F, U, F); // 丢弃 one, 确定: the bag is empty, back to the bags
		assertEquals(0, ItemInventory.getList((byte) 3).size());
		assertEquals(1, mode());
		assertTrue(new Shown().says("丢弃成功"));

		int herbs = count(5, 0);
		keys(F, D, D, F, F, D, F, R, F, F); // the items bag, 丢弃 two 金创药, 确定
		assertEquals(herbs - 2, count(5, 0));

		keys(F, SR);
		// One item left, so using it empties the bag and the screen goes back to the bags.
		ItemInventory.getList((byte) 5).removeAllElements();
		ItemInventory.addItem(5, 0, 1);
		keys(F, F, F, F); // the only item left is used: back to the bags
		assertEquals(0, ItemInventory.getList((byte) 5).size());
		assertEquals(1, mode());
		new Shown();
	}

	@Test
	public void skillPointNeedsTheLevelASkillUnderTenAndAPoint() {
		LevelStats liu = member(0);
		liu.addExp(liu.maxExp);
		int points = liu.points;
		// Skill level 10 is the top, so adding a point to this skill is refused.
		liu.frameYs[4] = 10;
		byte[] levels = (byte[]) liu.frameYs.clone();
		// Precondition: skill 5's required level is above the member's level, so adding to it
		// gives the level refusal.
		assertTrue(SkillData.getRequiredLevel(liu.frameXs[5]) > liu.level);
		keys(R, R, R, F, F); // skills tab, 刘备, the grid
		keys(D, R, F, F);
		assertTrue(new Shown().says("等级不够"));
		keys(F, L, F, F);
		assertTrue(new Shown().says("已达到最高等级"));
		assertArrayEquals(levels, liu.frameYs);
		assertEquals(points, liu.points);

		keys(F, U, F, F);
		assertTrue(new Shown().says("加点成功"));
		assertEquals(levels[2] + 1, liu.frameYs[2]);
		assertEquals(points - 1, liu.points);
		assertEquals("" + liu.points, new Shown().stat(8));
		assertEquals(0, liu.points);
		keys(F, F, F);
		assertTrue(new Shown().says("没有技能点数"));
		assertEquals(levels[2] + 1, liu.frameYs[2]);
	}

	@Test
	public void missionsListTheOpenOnes() {
		keys(L, L, F);
		assertEquals(0, mode());
		assertTrue(new Shown().says("无任务"));
		ItemInventory.addPackageId(0);
		keys(F);
		Shown s = new Shown();
		assertTrue(s.says(MissionLoader.getTitle(0)));
		assertTrue(s.says(MissionLoader.getBrief(0)));
		assertTrue(s.says(MissionLoader.getGoal(0)));
		assertTrue(s.says(MissionLoader.getReward(0)));

		// the text scrolls up until even its last line, after the lines its breaks add, has left the box at the top
		final int[] lastY = new int[1];
		final Graphics g = new Graphics() {
			public void setClip(int x, int y, int w, int h) {
			}

			public void setColor(int rgb) {
			}

			public void setFont(javax.microedition.lcdui.Font font) {
			}

			public void drawChar(char c, int x, int y, int anchor) {
				lastY[0] = y;
			}
		};
		// Top of the text box and the height of one line.
		final int top = (Integer) Phone.staticField(TextPanel.class, "y");
		final int line = Resources.charWidth + (Integer) Phone.staticField(TextPanel.class, "lineGap");
		final int[] scroll = {-2};
		Runnable paint = new Runnable() {
			public void run() {
				try {
					// scrollY is static, so each paint runs with the value set here.
					java.lang.reflect.Field f = TextPanel.class.getDeclaredField("scrollY");
					f.setAccessible(true);
					f.set(null, scroll[0]);
				} catch (Exception e) {
					throw new AssertionError(e);
				}
				TextPanel.paintWrapText(g);
			}
		};
		onPhone(paint); // at the start
		scroll[0] = lastY[0] - (top - line) - 2;
		onPhone(paint); // one line above the box
		assertEquals(top - line, lastY[0]);
	}

	@Test
	public void systemSoundOnOffAndBackToTheTitleMenu() {
		// Each press of the sound entry toggles mute; the second press restores the old setting.
		boolean muted = MidiPlayer.muted;
		keys(L, F, F, R, F);
		assertEquals(!muted, MidiPlayer.muted);
		keys(R, F);
		assertEquals(muted, MidiPlayer.muted);

		int level = member(0).level, weapon = member(0).source[0], money = GameState.getScore(), herbs = count(5, 0);
		int members = GameState.activeActorCount, skill = member(0).frameYs[2];
		// These changes are dropped by going back to the title menu; the checks below expect the
		// values from before.
		member(0).frameYs[2]++;
		member(0).addExp(member(0).maxExp);
		member(0).source[0] = -1;
		GameState.addScore(50);
		ItemInventory.removeItemAt((byte) 5, 0, 1);
		ItemInventory.addPackageId(0);
		assertTrue(GameProgress.getEventCount("TIP") > 0);
		keys(SR, D, F, F);
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return Phone.scene() instanceof MenuScreen;
			}
		});
		assertEquals(level, member(0).level);
		assertEquals(weapon, member(0).source[0]);
		assertEquals(skill, member(0).frameYs[2]);
		assertEquals(money, GameState.getScore());
		assertEquals(herbs, count(5, 0));
		assertEquals(0, ItemInventory.getPackageIds().size());
		assertEquals(0, GameProgress.getEventCount("TIP"));
		assertEquals(members, GameState.activeActorCount);
	}
}
