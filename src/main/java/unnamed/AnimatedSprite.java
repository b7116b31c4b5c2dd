/*
 * Draws a sprite that steps through a numeric frame sequence on each paint call, or once every
 * frameDelay calls, and draws either the frame image that each step names or the single base
 * image. When GameConfig.fullScreen is set, it also outlines the image bounds and writes the label
 * at their middle, shifting the rectangle according to the anchor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite extends ImageSprite
{
	private Image[] frames;
	private byte frameCount = 0;
	private byte frameDelay;
	/**
	 * Entries index into frames; a negative entry is a blank step in which nothing is drawn.
	 */
	private byte[] frameSequence;
	private int sequenceIndex;
	/**
	 * Counts paint calls since the last step and is compared against frameDelay.
	 */
	private int delayCounter;

	public AnimatedSprite(byte index, int startX, int startY, int anc, byte height,
	  byte count, byte delay, String[] theCycleInfo, byte startIndex)
	{
		super(index, startX, startY, anc, height);
		frameCount = count;
		frameDelay = delay;
		// Each string is parsed with Byte.parseByte, so non-numeric or out-of-range entries throw
		// NumberFormatException.
		frameSequence = new byte[theCycleInfo.length];
		for (byte i = 0; i < theCycleInfo.length; i++)
		{
			frameSequence[i] = Byte.parseByte(theCycleInfo[i]);
		}
		// One less than startIndex because paint advances before drawing, so the first advance
		// lands on startIndex; startIndex 0 becomes -1 and then 0.
		sequenceIndex = startIndex - 1;
		animated = true;
	}

	public final void setFrames(Image[] images)
	{
		frames = images;
		// The array must hold at least one image; its first frame becomes the base image used for
		// sizing and the outline.
		super.setImage(frames[0]);
	}

	public final byte getFrameCount()
	{
		return frameCount;
	}

	public final void paint(Graphics g, int cameraX, int cameraY)
	{
		if (!isVisible())
			return;

		if (frameDelay > 1)
		{
			// With frameDelay 3, the counter reaches 3 on every third paint, so the sequence
			// advances once per three calls and wraps to 0 past the end.
			if (++delayCounter == frameDelay)
			{
				//循环
				sequenceIndex = ++sequenceIndex < frameSequence.length ? sequenceIndex : 0;
				delayCounter = 0;
			}
		}
		else
		{
			//循环
			sequenceIndex = ++sequenceIndex < frameSequence.length ? sequenceIndex : 0;
		}

		// Without a frames array, only the base image is drawn, and only on steps whose entry is
		// 0.
		if (frames != null)
		{
			if (frameSequence[sequenceIndex] > - 1)
				g.drawImage(frames[frameSequence[sequenceIndex]],
				    posX + cameraX, posY + cameraY,
				    anchor);
		}
		else if (frameSequence[sequenceIndex] == 0)
		{
			g.drawImage(image,
			    posX + cameraX, posY + cameraY,
			    anchor);
		}

		// Each case moves the outline origin by the anchor: centred anchors subtract half the
		// width or height, and right or bottom anchors subtract all of it. Anchors not listed draw
		// no outline.
		if (GameConfig.fullScreen)
		{
			g.setColor(0x00ffff33);
			switch (anchor)
			{
				// Anchor 0 is handled as top-left, with the rectangle one pixel smaller so it lies
				// inside the image.
				case 0:
					//0
					g.drawRect(posX + cameraX, posY + cameraY, image.getWidth() - 1, image.getHeight() - 1);
					g.drawString(label + "", posX + cameraX + image.getWidth() / 2, posY + cameraY + image.getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
					break;

				case Graphics.HCENTER | Graphics.VCENTER:
					//3
					g.drawRect(posX + cameraX - image.getWidth() / 2, posY + cameraY - image.getHeight() / 2, image.getWidth(), image.getHeight());
					g.drawString(label + "", posX + cameraX, posY + cameraY, Graphics.BASELINE | Graphics.HCENTER);
					break;

				case Graphics.LEFT | Graphics.VCENTER:
					//6
					g.drawRect(posX + cameraX, posY + cameraY - image.getHeight() / 2, image.getWidth(), image.getHeight());
					g.drawString(label + "", posX + cameraX + image.getWidth() / 2, posY + cameraY, Graphics.BASELINE | Graphics.HCENTER);
					break;

				case Graphics.RIGHT | Graphics.VCENTER:
					//10
					g.drawRect(posX + cameraX - image.getWidth(), posY + cameraY - image.getHeight() / 2, image.getWidth(), image.getHeight());
					g.drawString(label + "", posX + cameraX - image.getWidth() / 2, posY + cameraY, Graphics.BASELINE | Graphics.HCENTER);
					break;

				case (Graphics.HCENTER | Graphics.TOP):
					//17
					g.drawRect(posX + cameraX - image.getWidth() / 2, posY + cameraY, image.getWidth(), image.getHeight());
					g.drawString(label + "", posX + cameraX, posY + cameraY + image.getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
					break;

				case Graphics.RIGHT | Graphics.TOP:
					//24
					g.drawRect(posX + cameraX - image.getWidth(), posY + cameraY, image.getWidth() - 1, image.getHeight() - 1);
					g.drawString(label + "", posX + cameraX - image.getWidth() / 2, posY + cameraY + image.getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
					break;

				case (Graphics.HCENTER | Graphics.BOTTOM):
					//33
					g.drawRect(posX + cameraX - image.getWidth() / 2, posY + cameraY - image.getHeight(), image.getWidth(), image.getHeight());
					g.drawString(label + "", posX + cameraX, posY + cameraY - image.getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
					break;

				case Graphics.LEFT | Graphics.BOTTOM:
					//36
					g.drawRect(posX + cameraX, posY + cameraY - image.getHeight(), image.getWidth() - 1, image.getHeight() - 1);
					g.drawString(label + "", posX + cameraX + image.getWidth() / 2, posY + cameraY - image.getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
					break;

				// Bottom-right anchor: the rectangle starts a full width left and a full height up
				// from the anchor point.
				case Graphics.RIGHT | Graphics.BOTTOM:
					g.drawRect(posX + cameraX - image.getWidth(), posY + cameraY - image.getHeight(), image.getWidth() - 1, image.getHeight() - 1);
					g.drawString(label + "", posX + cameraX - image.getWidth() / 2, posY + cameraY - image.getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
					break;
			}
		}
	}
}
