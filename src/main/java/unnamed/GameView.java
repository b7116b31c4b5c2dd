/*
 * Singleton full-screen canvas that drives the game. A background thread, started on the first
 * showNotify, ticks the current scene, repaints and sleeps frameDelay ms on each pass. While the
 * app is paused it blocks in wait() until showNotify notifies it. Scene changes take two steps:
 * switchScene parks the target in nextScene and shows the tip banner while a load is requested,
 * then resumePending installs the target. Ticks, scene swaps and the pause wait all synchronize on
 * the one instance.
 */
package unnamed;

import com.synolix.spicyredcliff.mian.SpicyRedCliff;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameView extends Canvas implements Runnable {


	/**
	 * Scene that is ticked, painted and given input; during a switch it holds the tip banner.
	 */
	private Scene currentScene;

	/**
	 * Target of the last switchScene, held until resumePending installs it and clears this field.
	 */
	private Scene nextScene;
	/**
	 * Guards the one-time thread start in showNotify, since Thread.start may only be called once.
	 */
	private boolean firstRun = true ;
	private boolean fullChanged = false;
	/**
	 * While set, run, paint and the input handlers skip the current scene, so none of them sees a
	 * half-finished swap.
	 */
	private boolean switching;

	private static GameView instance;

	public static int frameDelay = 50;
	// 帧延迟
	
	
	private String hintText = "按任意键继续!";
	private boolean showingHint = false;

	private static TipBanner tipBanner;
	private GameController game;

	/**
	 * Starts at 1, which no switchScene case handles, so the first switch to 0 or 2 always counts
	 * as a full change.
	 */
	private byte mode = (byte) 1;
	private Thread thread;
	/**
	 * Advanced once per loop pass and wrapped at 100, so it cycles 0 to 99.
	 */
	public static byte frame = 0 ;
	private GameView() {
		setFullScreenMode(true); // 设为Fullscreen
		// Created here but started only on the first showNotify, so no ticks run before the canvas
		// is shown.
		thread = new Thread(this);
	}

	/**
	 * Lazily builds the single canvas, caches the tip banner used during scene switches and starts
	 * on the logo scene.
	 */
	public static GameView getInstance() {
		if (instance == null) {
			instance  = new GameView() ;// 游戏屏
			tipBanner =  TipBanner.getInstance();
			instance.currentScene = new LogoScreen(); // 初始场景
		}
		return instance;
	}

	public final void run() {
		while (SpicyRedCliff.isRunning()) {
			// Locks the same monitor that showNotify notifies; wait() releases it so showNotify
			// can enter.
			synchronized (GameView.instance) {
				if (SpicyRedCliff.isPaused()) {
					try {
						wait();

					} catch (InterruptedException e) {
						e.printStackTrace();
						System.out.println(e);
						Alert a = new Alert("出现错误!", e.toString(), null,
								AlertType.ERROR);
						a.setTimeout(Alert.FOREVER);
						SpicyRedCliff.getInstance().getDisplay().setCurrent(a);
					}
					Log.log(" iam  here  in notify");
				}

			}
			// 循环帧数
			++GameView.frame;
			if(GameView.frame>=100){GameView.frame=0 ;}
			// 更新场景
			if (currentScene != null && !switching) {
				// Ticking under the instance lock keeps it from overlapping switchScene or
				// resumePending, which synchronize on the same object.
				synchronized (this) { currentScene.tick(); }
				repaint();
			}

			try {
				Thread.sleep(frameDelay); // 在中游戏画面暂停指定的毫秒
			} catch (InterruptedException e) {
				e.printStackTrace();
				System.out.println(e);
				Alert a = new Alert("出现错误!", e.toString(), null, AlertType.ERROR);
				a.setTimeout(Alert.FOREVER);
				SpicyRedCliff.getInstance().getDisplay().setCurrent(a);
			}
		}
	}

	/***************************************************************************
	 * 切换场景
	 * 
	 * @param mode场景代码
	 */
	public final synchronized void switchScene(byte mode, int state, int loadArg) {
		// A change of mode marks a full change, which forces a new GameController and releases the
		// old game's resources and MIDI player.
		if (this.mode != mode) {
			this.mode = mode;
			fullChanged = true;

		} else {
			fullChanged = false;
		}
		Log.log(" fullchange=" + fullChanged);
		switching = true;
		switch (mode) {
		case 0: // 菜单
			nextScene = new MenuScreen(state);
			break;
		case 2: // 游戏
			// Returning to the same game mode reuses the existing controller and its state; the
			// state argument is applied only to a new controller.
			if (fullChanged || game == null) {
				game = new GameController();
				GameResources.loadEmotionRes();
				game.setState(state);
				nextScene = game;
			} else {
				nextScene = game;
			}

			break;
		// Any other mode leaves nextScene as it was.
		default:
			;
		}

		// The outgoing scene is released before the banner takes over; if it is the game, destroy
		// gets the full-change flag, and only a full change drops the controller and the MIDI
		// player.
		if (currentScene != null) {
			currentScene.release();
			if (currentScene == game) {
				GameController.destroy(fullChanged); // 使内存回收
				if (fullChanged) {
					game = null;
					MidiPlayer.release();
				}
			}
		}

		// The tip banner stays current while GameDataLoader loads with loadArg; nextScene waits
		// for resumePending.
		currentScene = tipBanner;
		currentScene.reset();
		System.gc();
		GameDataLoader.requestLoad((byte) 0, loadArg);
		switching = false;

	}

	/**
	 * Must follow a switchScene that set nextScene: it releases the banner and makes nextScene
	 * current, so a null nextScene would fail at reset.
	 */
	public final synchronized void resumePending() {
		switching = true;
		currentScene.release();
		currentScene = nextScene;
		currentScene.reset();
		nextScene = null;
		System.gc();

		switching = false;
	}

	// 覆盖 Canvas Class 的 paint()Method
	protected final void paint(Graphics g) {
		// Set up the clip
		if (currentScene != null && !switching) {
			// 清除以前所绘制的内容
			int tx = 0  ;
			
			
			
			g.setClip(tx, tx, GameConfig.screenWidth, GameConfig.screenHeight);
			g.setColor(0x000000);
			g.fillRect(tx, tx, GameConfig.screenWidth, GameConfig.screenHeight);
			// hideNotify sets showingHint, so after a resume the hint replaces the scene until a
			// key is pressed.
			if (showingHint) {
				g.setColor(0xffcc66);
				g.setFont(Resources.largeFont);
				g.drawString(hintText, GameConfig.halfWidth,
						GameConfig.halfHeight, Graphics.TOP
								| Graphics.HCENTER);
			} else {
				currentScene.paint(g);
			}
		}
		if (GameConfig.fullScreen) {
			g.setFont(Resources.smallFont);
			g.setColor(0xff0000);
			// Example: 524288 free bytes shows as FREE :512K.
			g.drawString("FREE :" + (Resources.runtime.freeMemory() / 1024)
					+ "K", GameConfig.screenWidth, 4, Graphics.TOP
					| Graphics.RIGHT);
		}
	}

	protected final void keyPressed(int keycode) {
		super.keyPressed(keycode);
		 // The key that dismisses the hint is consumed and not passed to the scene.
		 if (showingHint) {
		 showingHint = false;
		 return;
		 }

		if (currentScene != null && !switching) {
			currentScene.keyPressed(keycode);
		}
	}

	protected final void keyReleased(int keycode) {
		super.keyReleased(keycode);
		if (currentScene != null && !switching) {
			currentScene.keyReleased(keycode);
		}

	}

	protected final void pointerPressed(int sx, int sy) {
		super.pointerPressed(sx, sy);
		if (currentScene != null && !switching) {
			currentScene.pointerPressed(sx, sy);
		}

	}

	// 覆盖 Canvas Class 的 hideNotify() 方法
	protected final void hideNotify() {
		super.hideNotify();
		Log.log("The HideNotify method is be called");
		// Pausing makes the run loop wait on its next pass.
		SpicyRedCliff.setPaused(true);
		showingHint=true ;

	}

	// 覆盖 Canvas Class 的 showNotify() 方法
	protected final void showNotify() {
		super.showNotify();
		Log.log("The ShowNotify method is be called");

		// 修改属于GameView的进程为活动
		if(firstRun){
			// The first showNotify starts the loop instead of resuming it.
			this.thread.start() ;
			this.firstRun =false ;
			return ;
		}
		SpicyRedCliff.setPaused(false);
		synchronized(GameView.instance){
		// 唤醒进程
			Log.log(" try 2 notify thread ");
			// Wakes the run loop blocked in wait().
			GameView.instance.notify();
		}
	}

	public final Scene getPending() {
		return nextScene;
	}

	public final GameController getGame() {
		return game;
	}

}
