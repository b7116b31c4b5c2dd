/*
 * A singleton loading screen that animates while GameDataLoader works and then hands control back.
 * tick() picks a new random tip every two seconds and advances progress, slowly until loading
 * finishes and faster afterwards. Once progress passes screenWidth+100, it either resumes the
 * pending game view or restores the controller's sub-state, depending on whether
 * markSubStateLoading() was called. paint() blinks the first info line and scrolls two copies of a
 * strip image leftward in a loop.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TipBanner extends Scene
{
	private static byte mode = 0;
	private boolean loaded;
	private long now;
	private long lastTime;
	private int tipStringId;
	private int tx1;
	private int tx2;
	private int tx3;
	private static boolean subStateLoading;
	private int progress;
	private static TipBanner thisInstance;

	private TipBanner()
	{
		tx1 = 0;
		// tx1 and tx2 start 440 apart so the two strip copies follow each other; each one jumps
		// back to 440 once it reaches -440.
		tx2 = 440;
		progress = 0;
		loaded = false;
		tx3 = 128;
	}

	public static TipBanner getInstance()
	{
		if (thisInstance == null)
		{
			thisInstance = new TipBanner();
		}
		return thisInstance;
	}

	public final void reset()
	{
		loaded = false;
		progress = 0;
		GameResources.loadLoadingRes();
	}

	public final void keyPressed(int keyCode)
	{
	}

	public final void keyReleased(int keyCode)
	{
	}

	public final void pointerPressed(int x, int y)
	{
	}

	public final void release()
	{
		// Clearing the flag makes the next load hand off through resumePending unless
		// markSubStateLoading() is called again.
		subStateLoading = false;
		GameResources.releaseLoadingRes();
	}

	public final void paint(Graphics g)
	{
		g.setColor(16764006);
		g.setFont(Resources.smallFont);
		// The first info line shows when frame%21 is between 11 and 20 and hides when it is
		// between 0 and 10.
		if (GameView.frame % 21 > 10)
		{
			g.drawString(GameResources.loadingInfo[0], 4, GameConfig.screenHeight - 14, Graphics.BOTTOM | Graphics.LEFT);
		}
		g.drawImage(GameResources.loadingImages[0], tx1 -= 2, GameConfig.screenHeight - 4, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(GameResources.loadingImages[0], tx2 -= 2, GameConfig.screenHeight - 4, Graphics.BOTTOM | Graphics.LEFT);
		if (tx1 <= -440)
		{
			tx1 = 440;
		}
		if (tx2 <= -440)
		{
			tx2 = 440;
		}
		g.drawString(GameResources.loadingInfo[tipStringId], GameConfig.halfWidth, GameConfig.halfHeight, Graphics.TOP | Graphics.HCENTER);
	}

	public final void tick()
	{
		now = System.currentTimeMillis();
		if (now - lastTime > 2000)
		{
			// >>>1 clears the sign bit so the modulo is never negative; index 0 is moved to 1
			// because entry 0 is the blinking line.
			tipStringId = (TextResourceReader.getRandom().nextInt() >>> 1) % GameResources.loadingInfo.length;
			if (tipStringId == 0)
			{
				tipStringId++;
			}
			lastTime = now;
		}
		if (!loaded)
		{
			// While loading, progress rises 2 per tick up to halfWidth. After loading it rises 4
			// per tick up to screenWidth+100, and from then on the hand-off call runs on every
			// tick.
			if (progress < GameConfig.halfWidth)
			{
				progress += 2;
			}
		}
		else if (progress < GameConfig.screenWidth + 100)
		{
			progress += 4;
		}
		else if (!subStateLoading)
		{
			GameView.getInstance().resumePending();
		}
		else
		{
			GameController.getInstance().restoreSubState();
		}
		// loaded is set after the progress step, so the end of loading takes effect on the next
		// tick.
		if (!loaded && GameDataLoader.isIdle())
		{
			loaded = true;
		}
	}

	public final void enter(int action)
	{
		GameResources.loadLoadingRes();
	}

	public static final void setMode(byte mode)
	{
		TipBanner.mode = mode;
	}

	public static final void markSubStateLoading()
	{
		subStateLoading = true;
	}
}
