/*
 * Runs one background thread that first loads every static game table (globals, roles, enemies,
 * items, skills, missions, actors) and then sets loaded. After that it sleeps until requestLoad
 * stores a mode and an argument and wakes it under the instance lock. It then picks a Scene by
 * mode, calls enter with the argument, and clears idle before the call and sets it after. Callers
 * poll isLoaded and isIdle, and start must have run before requestLoad, because instance is null
 * until then.
 */
package unnamed;

import com.synolix.spicyredcliff.mian.SpicyRedCliff;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

public final class GameDataLoader implements Runnable {
	private Thread thread;
	private static boolean loaded = false;
	/**
	 * Stays false until the first requested load finishes; requestLoad clears it again, and it
	 * returns to true after each enter call, even one that threw.
	 */
	private static boolean idle = false;
	private static GameDataLoader instance;
	
	private Scene loadTask = null;

	private byte mode;
	private int index;
	// a load has been asked for and not yet begun
	private boolean requested = false;

	private GameDataLoader() {
		thread = new Thread(this);
		thread.start();
	}

	public static void start() {
		if (instance == null) {
			instance = new GameDataLoader();
		}

		Log.log("加载器准备完毕");
	}

	/**
	 * mode 0 loads GameView's pending scene, 1 the controller's next state, and 2 the battle
	 * scene. The fields are set before the flag and notify, so the woken thread reads this
	 * request's values.
	 */
	public static void requestLoad(byte mode, int loadArg) {
		instance.mode = mode;
		instance.index = loadArg;
		idle = false;
		synchronized (instance) {
			instance.requested = true;
			instance.notify();
		}
	}


	public final void run() {
		GlobalData.load();
		RolesInfo.load();
		EnemyData.load();

		TextResourceReader reader = TextResourceReader.getInstance();
		String items = null;
		try {
			items = reader.readTextFile("/datas/items.inf");
		} catch (IOException ex) {
			ex.printStackTrace();
			Log.logObject(ex);
			Alert alert = new Alert("出现错误!", ex.toString(), null,
					AlertType.ERROR);
			alert.setTimeout(Alert.FOREVER);
			Display display = SpicyRedCliff.getInstance().getDisplay();
			display.setCurrent(alert);
		}
		// Both tables are sections of the one items file, taken by the tags useitems and
		// equipments.
		DataTable.load(TextResourceReader.extractBetween(items, "useitems"));

		ItemTable.load(TextResourceReader.extractBetween(items, "equipments"));

		SkillData.load();

		ItemInventory.init();
		MissionLoader.load();
		GameState.initActors();

		System.gc();
		// Set only after every table above has loaded, so isLoaded returning true means all static
		// data is ready.
		loaded = true;

		while (SpicyRedCliff.isRunning()) {

			// sleep until requestLoad wakes this thread
			synchronized (this) {
				try {
					while (!requested) {
						wait();
					}
					// The flag is reset inside the lock, so a request that arrives during the
					// following load is kept and served on the next round.
					requested = false;

				} catch (InterruptedException ex) {
					ex.printStackTrace();
					System.out.println(ex);
					Alert alert = new Alert("出现错误!", ex.toString(), null,
							AlertType.ERROR);
					alert.setTimeout(Alert.FOREVER);
					Display display = SpicyRedCliff.getInstance().getDisplay();
					display.setCurrent(alert);
				}

				Log.log("************************************************************");
				Log.log("            InitManager start loading ");
			}

			idle = false;

			// Any mode other than 0, 1 or 2 leaves loadTask as it was and reruns the scene from
			// the previous request.
			switch (mode) {
			case 0:
				loadTask = GameView.getInstance().getPending();

				break;

			case 1: 
				loadTask = GameController.getInstance().getNextState();
				break;
			case 2:
				loadTask = BattleScene.getInstance();
				Log.log(" iam in loader");
				break;
			}

			// Exceptions from enter are logged and swallowed, so the thread keeps serving later
			// requests and idle still becomes true.
			try {
				loadTask.enter(index);

			} catch (Exception ex) {
				Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ex);
				ex.printStackTrace();
				Log.newLine();
			}
			idle = true;
		}
	}

	public static final boolean isIdle() {
		return idle;
	}

	public static final boolean isLoaded() {
		return loaded;
	}

}
