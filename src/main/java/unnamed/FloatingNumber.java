/*
 * Animates one number made of digit images. Each paint call draws it once and advances its
 * position, until active turns false and further calls draw nothing. Kinds 0 and 1 rise straight
 * up from the origin. Kinds 2 and 3 follow the offset tables along an arc to the left or right,
 * chosen by style. Only kinds 0 and 2 actually emit digit images.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 浮动伤害值/回复值/经验值/获得金钱
 */

final class FloatingNumber
{
	// kind 0:HP/MP回复
	// 1:经验值/获得金钱
	// 2:伤害
	private int originX, originY;

	private int value;

	private byte digitCount;

	private byte style;// 0:左 1:右

	private byte frame = 0;

	private byte riseOffset = 20;

	private byte kind;

	public boolean active = true;

	/**
	 * rightOffsets, leftOffsets and yOffsets are all indexed by frame and have 37 entries each.
	 */
	private static final int[] rightOffsets = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 2, 4, 7, 9, 11, 12, 13, 14, 15, 17, 19, 21, 23, 25,
		27, 29, 31, 33, 35, 37, 39, 42, 44, };

	private static final int[] leftOffsets = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, -2, -4, -7, -9, -11, -12, -13, -14, -15, -17, -19,
		-21, -23, -25, -27, -29, -31, -33, -35, -37, -39, -42, -44, };

	private static final int[] yOffsets = { -23, -25, -27, -30, -33, -36, -40,
		-44, -48, -53, -60, -57, -50, -45, -39, -32, -27, -25, -22,
		-18, -13, -7, -1, -4, -6, -7, -6, -3, -1, -3, -4, -3, -1, -2,
		-1, -1, -1, };

	public FloatingNumber(byte kind, int x, int y, int value, byte style)
	{
		this.kind = kind;
		this.originX = x;
		this.originY = y;

		this.value = value;
		this.digitCount = digitCount(value);
		this.style = style;
	}

	public final void paint(Graphics g)
	{
		switch (this.kind)
		{
			case 0:
				paintRising(g);
				break;
			case 1:
				paintRising(g);
				break;
			case 2:
				paintArc(g);
				break;
			case 3:
				paintArc(g);
				break;
		}
	}

	private void paintArc(Graphics g)
	{
		if (!active)
			return;
		switch (style)
		{
			case 0:
				drawDigits(g, value, originX + leftOffsets[frame], originY
						+ yOffsets[frame]);
				break;
			case 1:
				drawDigits(g, value, originX + rightOffsets[frame], originY
						+ yOffsets[frame]);
				break;
		}

		// frame reaches 36 after the 36th draw, so frames 0 to 35 are shown.
		if (++frame >= yOffsets.length - 1)
		{
			active = false;
		}
	}

	private void paintRising(Graphics g)
	{
		if (!active)
			return;
		drawDigits(g, value, originX, originY - riseOffset);
		// Draws at rise offsets 20 through 50, which is 31 frames. The post-increment check ends
		// the animation after the draw at 50.
		if (riseOffset++ >= 50)
		{
			active = false;
		}
	}

	private void drawDigits(Graphics g, int value, int startX, int y)
	{
		switch (kind)
		{
			case 0:
				// 回复
				g.setColor(0x00ff00);
				for (int i = digitCount; i > 0; i--)
				{
					// Draws the most significant digit first, left to right, 12 px apart. For 345:
					// pow10(3) = 100 gives 3 at startX, then 4 at +12, then 5 at +24.
					g.drawImage(GameResources.hpBarBack[(value / pow10(i)) % 10],startX+(digitCount - i)*12, y,
					        Graphics.BOTTOM | Graphics.LEFT);
				}
				break;
			case 1:
				// 获得经验
				break;
			case 2:
				g.setColor(0xff0000);
				switch (style)
				{
					case 0:
						for (int i = 0; i < digitCount; i++)
						{
							// Draws the least significant digit first, moving leftwards, so the
							// number ends at startX. For 345: 5 at startX, 4 at -12, 3 at -24.
							g.drawImage(GameResources.hpBarFill[(value / pow10(1 +i)) % 10],startX-i*12, y,
							        Graphics.BOTTOM | Graphics.RIGHT);
						}
						break;
					case 1:
						for (int i = digitCount; i > 0; i--)
						{
							g.drawImage(GameResources.hpBarFill[(value / pow10(i)) % 10],startX+(digitCount - i)*12, y,
							        Graphics.BOTTOM | Graphics.LEFT);
						}
						break;
				}

				break;
		}
	}

	/**
	 * Counts decimal digits. 345 gives 3, and 0 or any negative value gives 1.
	 */
	private static byte digitCount(int value)
	{
		byte x = 1;
		for (int i = 10; value / i > 0; i *= 10)
		{
			x++;
		}
		return x;
	}

	/**
	 * Returns 10 to the power i-1, so pow10(1) is 1 and pow10(3) is 100.
	 */
	private static int pow10(int i)
	{
		int x = 1;
		for (int k = 0; k < i - 1; k++)
		{
			x *= 10;
		}
		return x;
	}
}
