/*
 * MIDlet entry point: the constructor reads the game config and starts the background data loader
 * before the platform first calls startApp. startApp fetches the Display and shows the splash
 * canvas once. The static running and paused flags are shared with other threads; the loader's
 * request loop checks isRunning at the top of each round.
 */
package com.synolix.spicyredcliff.mian;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameConfig;
import unnamed.GameDataLoader;
import unnamed.GameView;
import unnamed.SplashCanvas;

public class SpicyRedCliff extends MIDlet {
	private static boolean running = true;

	private static boolean paused = false;

	private SplashCanvas canvas;

	private Display display;

	private static SpicyRedCliff instance;

	public SpicyRedCliff() {

		GameConfig.loadConfig();

		GameDataLoader.start();
		instance = this;
	}

	protected void startApp() {
		if (display == null) {
			display = Display.getDisplay(instance);
		}

		// startApp runs again when the phone resumes the game: the screen shown then stays
		if (canvas == null) {
			canvas = new SplashCanvas(instance, GameView.getInstance());
			display.setCurrent(canvas);
		}

	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	/**
	 * running is cleared before the platform is told the MIDlet has ended, so the loader loop
	 * exits the next time it reaches its loop check.
	 */
	public static final void quit() {
		running = false;
		instance.destroyApp(false);
		instance.notifyDestroyed();
	}

	public static SpicyRedCliff getInstance() {
		return instance;
	}
	public final Display getDisplay() {
		return display;
	}

	public static final boolean isRunning() {
		return running;
	}

	public static final boolean isPaused() {
		return paused;
	}

	public static final void setPaused(boolean d) {
		paused = d;
	}

}
