package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the SpriteX runtime (outside code that can't be had).
 * It is not SpriteX and does not read SpriteX files: it reads this project's own
 * plain .spx layout and has only the members the game calls.
 *
 * .spx layout (all big-endian, as written by DataOutputStream / python struct '>'):
 *   u16 frameCount
 *   frameCount times:  s16 x, s16 y, s16 w, s16 h   rectangle cut from the image
 *                      s16 dx, s16 dy               where the rectangle's top-left is drawn,
 *                                                   relative to the anchor (the feet);
 *                                                   usually dx = -w/2, dy = -h
 *   u16 actionCount
 *   actionCount times: u16 length, then length times u16 frameIndex   (one frame sequence per action)
 *
 * getFrame()/getFrameCount() are the index in / length of the current action's sequence.
 * A missing or unreadable file throws IllegalArgumentException.
 */
public class SpiritSprite {
	private final Image image;
	private final short[][] frames;   // {x, y, w, h, dx, dy} per frame
	private final int[][] actions;    // frame indices per action
	private int action;
	private int frame;
	private int x;
	private int y;

	public SpiritSprite(String res, Image img) {
		image = img;
		InputStream in = getClass().getResourceAsStream(res);
		if (in == null) {
			throw new IllegalArgumentException("no sprite file " + res);
		}
		DataInputStream data = new DataInputStream(in);
		try {
			frames = new short[data.readUnsignedShort()][6];
			for (int i = 0; i < frames.length; i++) {
				for (int j = 0; j < 6; j++) {
					frames[i][j] = data.readShort();
				}
			}
			actions = new int[data.readUnsignedShort()][];
			for (int i = 0; i < actions.length; i++) {
				actions[i] = new int[data.readUnsignedShort()];
				for (int j = 0; j < actions[i].length; j++) {
					actions[i][j] = data.readUnsignedShort();
				}
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("bad sprite file " + res + ": " + e);
		} finally {
			try {
				data.close();
			} catch (IOException e) {
			}
		}
	}

	/** Selects action a and restarts its sequence. */
	public void setAction(int a) {
		action = a;
		frame = 0;
	}

	public int getFrame() {
		return frame;
	}

	public int getFrameCount() {
		return actions[action].length;
	}

	public void nextFrame() {
		frame = (frame + 1) % actions[action].length;
	}

	public void setFrame(int i) {
		frame = i;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void paint(Graphics g) {
		paint(g, x, y);
	}

	/** Draws the current frame with its anchor (feet) at ax, ay. */
	public void paint(Graphics g, int ax, int ay) {
		short[] f = frames[actions[action][frame]];
		g.drawRegion(image, f[0], f[1], f[2], f[3], Sprite.TRANS_NONE,
				ax + f[4], ay + f[5], Graphics.TOP | Graphics.LEFT);
	}
}
