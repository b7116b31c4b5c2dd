package unnamed;

import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/** Map music through MidiPlayer on the emulator's own media Manager (no sound device needed). */
public class MusicTest {

	/**
	 * Only the emulator's own media Manager is used, so player state changes are checked without a
	 * sound device.
	 */
	@Test
	public void playerAsTheMapCallsIt() {
		Phone.start();
		MidiPlayer.load(MidiPlayer.class.getResourceAsStream("/resmidi/m0.mid"));
		Player p = MidiPlayer.getPlayer();
		// Loading prefetches the player but never starts it; only play() starts it.
		assertEquals(Player.PREFETCHED, p.getState());
		// While muted, play() leaves the player prefetched rather than starting it.
		MidiPlayer.muted = true;
		MidiPlayer.play();
		assertEquals("sound off keeps it quiet", Player.PREFETCHED, p.getState());
		MidiPlayer.muted = false;
		MidiPlayer.play();
		assertEquals(Player.STARTED, p.getState());
		MidiPlayer.pause();
		assertEquals(Player.PREFETCHED, p.getState());
		// Release both closes the player and drops it, so getPlayer() returns null afterwards.
		MidiPlayer.release();
		assertNull(MidiPlayer.getPlayer());
		assertEquals(Player.CLOSED, p.getState());
	}

	/** Sound on from the title menu's settings; then each map entry keeps, swaps, stops or leaves the tune. */
	@Test
	public void mapEntryRuleAndLeavingTheGame() {
		Phone.toTitleMenu(); // the splash is answered "sound off"
		assertTrue(MidiPlayer.muted);
		for (int key : new int[] {Phone.RIGHT, Phone.RIGHT, Phone.FIRE, Phone.LEFT, Phone.SOFT_L}) {
			Phone.press(key); // 设置: toggle, apply
		}
		assertFalse(MidiPlayer.muted);
		// Two presses left bring the cursor back from the settings entry to New game.
		Phone.press(Phone.LEFT);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.FIRE); // 新游戏: map 0 (m0.mid)
		waitForMap();
		Player m0 = MidiPlayer.getPlayer();
		assertEquals(Player.STARTED, m0.getState());

		// Re-entering a map with the same tune keeps the very same player, which goes on playing.
		Player m1 = toMap(0); // same tune: kept
		assertSame(m0, m1);
		assertSame(m0, toMap(3)); // midiID=null: left as it is
		assertEquals(Player.STARTED, m0.getState());
		m1 = toMap(1); // m1.mid: the old tune is closed, the new one plays
		assertEquals(Player.CLOSED, m0.getState());
		assertEquals(Player.STARTED, m1.getState());
		assertNull(toMap(2)); // midiID=none: stopped
		assertEquals(Player.CLOSED, m1.getState());

		m0 = toMap(0);
		// Scene 0 is the title menu; leaving the game closes and drops the map's player.
		GameView.getInstance().switchScene((byte) 0, 0, -1); // back to the title menu
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return Phone.scene() instanceof MenuScreen;
			}
		});
		assertNull(MidiPlayer.getPlayer());
		assertEquals(Player.CLOSED, m0.getState());
	}

	/** A map change as script command 83 makes it; returns the player after the map is entered. */
	private static Player toMap(int mapId) {
		// Scene type 2 with mapId enters that map.
		GameView.getInstance().switchScene((byte) 2, 0, mapId);
		waitForMap();
		return MidiPlayer.getPlayer();
	}

	private static void waitForMap() {
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return Phone.scene() instanceof GameController;
			}
		});
	}
}
