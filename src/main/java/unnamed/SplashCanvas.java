package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * 欢迎屏类
 * 
 */
public final class SplashCanvas extends Canvas implements Runnable {

	private MIDlet midlet;
	private Displayable nextDisplayable;

	/**
	 * These flags are static, so a second SplashCanvas starts in the state the first left behind,
	 * e.g. without the logo or the sound question.
	 */
	private static boolean soundOn = false;
	private static boolean animating = true;
	private static boolean introPending = true;
	private static boolean askingSound = true;

	private Image logoImage, soundAskImage, yesImage, noImage;

	private int frameIndex;
	private volatile Thread animThread; // Used for animation
	private long startTime = 0;
	private javax.microedition.lcdui.Image[] frames;

	/**
	 * 欢迎屏构造方法
	 * 
	 * @param m
	 *            应用程序的MIDlet类的实例
	 * @param n
	 *            紧接着要显示的displayable的内容
	 */
	public SplashCanvas(MIDlet m, Displayable n) {
		// Images are loaded before the canvas is shown and the thread started, so the first paint
		// has them.
		this.setFullScreenMode(true); // 设为Fullscreen
		midlet = m;
		nextDisplayable = n;
		loadImages();
		// 将当前Displayable内容设定为Splash
		Display.getDisplay(midlet).setCurrent(this);
		// 建立线程实例
		animThread = new Thread(this);

		// 运行线程
		animThread.start();
	}

	// 处理按键,选择是否开启声音
	public final void keyPressed(int keycode) {
		// Only the two soft keys answer: left turns sound on, right turns it off. Other keys are
		// ignored.
		if (askingSound) {
			if (keycode == GameConfig.keySoftLeft) {
				soundOn = true;
				animating = true;
				askingSound = false;
			} else if (keycode == GameConfig.keySoftRight) {
				soundOn = false;
				animating = true;
				askingSound = false;
			}

		}

	}

	public final void keyReleased(int keycode) {

	}

	// 覆盖 Canvas Class 的 paint() Method
	public final void paint(Graphics g) {
		// Set up the clip
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		if (introPending) {
			g.setColor(0x000000);
			g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

			g.drawImage(logoImage, GameConfig.halfWidth,
					GameConfig.halfHeight - 20, Graphics.VCENTER
							| Graphics.HCENTER);
		} else if (askingSound) {
			g.setColor(0x000000);
			g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			g.drawImage(logoImage, GameConfig.halfWidth,
					GameConfig.halfHeight - 20, Graphics.VCENTER
							| Graphics.HCENTER);
			g.drawImage(soundAskImage, GameConfig.halfWidth,
					GameConfig.screenHeight - 26, Graphics.BOTTOM
							| Graphics.HCENTER);
			if (GameConfig.leftHandMode) {
				g.drawImage(noImage, 2, GameConfig.screenHeight - 2,
						Graphics.BOTTOM | Graphics.LEFT);
				g.drawImage(yesImage, GameConfig.screenWidth - 2,
						GameConfig.screenHeight - 2, Graphics.BOTTOM
								| Graphics.RIGHT);
			} else {
				g.drawImage(yesImage, 2, GameConfig.screenHeight - 2,
						Graphics.BOTTOM | Graphics.LEFT);
				g.drawImage(noImage, GameConfig.screenWidth - 2,
						GameConfig.screenHeight - 2, Graphics.BOTTOM
								| Graphics.RIGHT);
			}

		} else if (!animating) {
			g.setColor(0x000000);
			g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		} else {
			// 绘制动画
			g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			g.setColor(0x000000);
			g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

			g.drawImage(frames[frameIndex], GameConfig.halfWidth,
					GameConfig.halfHeight, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	// 停止线程
	private synchronized void stopThread() {
		if (animThread != null) {
			animThread = null;
		}
	}

	public final void run() {
		try {
			// 开始线程方法
			if (introPending) {
				repaint();
				serviceRepaints();
				// The logo stays up for 2 seconds.
				Thread.sleep(2000);
				introPending = false;
			}
			// 显示完logo后,询问用户是否要开启声音
			while (askingSound) {
				repaint();
				serviceRepaints();
				Thread.sleep(200);
			}

			while (animating) {

				repaint();
				serviceRepaints();
				// 等待50MS,动画的速度变化
				Thread.sleep(50);

				// The first pass only records the start time. After that a frame advances every
				// 1.5 s, so three frames finish roughly 4.5 s later.
				if (startTime == 0) {
					startTime = System.currentTimeMillis();
				} else if (System.currentTimeMillis() - startTime > 1500) {
					startTime = System.currentTimeMillis();
					frameIndex++;
				}

				// Stops before paint would index past the last frame.
				if (frameIndex >= frames.length) {
					animating = false;
				}
			}

		} catch (Exception e) {
		} finally {
			stopThread();
			if (nextDisplayable != null) {
				// If the question was never answered, soundOn stays false and music starts muted.
				MidiPlayer.muted = !soundOn;
				Display.getDisplay(midlet).setCurrent(nextDisplayable);

				releaseImages(); // 释放图片
			}
		}
	}

	/**
	 * A failed image is only logged. It and every image after it stay null.
	 */
	private void loadImages() {
		try {
			logoImage = Image.createImage("/g/" + "gameLogo.png");
			soundAskImage = Image.createImage("/g/" + "soundAsk.png");
			yesImage = Image.createImage("/g/" + "yes.png");
			noImage = Image.createImage("/g/" + "no.png");
			frames = new Image[3];
			// 要取的图片文件名
			int i = 2;
			int j = 0;
			while (i < 5) {
				String f = "logo";
				f += i;
				f += ".png";
				frames[j] = Image.createImage("/g/" + f);
				++j;
				++i;
				f = null;
			}
		} catch (Exception e) {
			Log.log("there is a error when init");
		}

	}

	// 释放图片
	private void releaseImages() {
		logoImage = null;
		soundAskImage = null;
		frames = null;
	}
}
