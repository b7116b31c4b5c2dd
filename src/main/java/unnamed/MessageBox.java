/*
 * Shows pages of text in a black box across the screen. start lays out the first page and sets
 * state 1. Successive render calls then widen a thin bar and grow it into the box, draw the text
 * wrapped at a fixed character count, and later shrink the box back. After that they reset the
 * fields and call Cache.notifyClosed. A page advances when its timer runs out during render, or
 * when update is called if there is no timer.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MessageBox
{
	private boolean multiPage = false;
	private long pageDuration = 0;
	private String[] pages;
	private int pageIndex = 0;
	private String currentText;
	private long pageStartTime = 0;
	private Font font;
	private int charWidth = 0;
	private int spacing = 1;
	private int padding = 4;
	private byte charsPerLine = 0;
	private byte linesPerPage = 0;
	private int maxChars = 0;
	private byte lineCount = 0;
	/**
	 * 0 is idle, 1 is opening, 2 is showing text, and 3 is closing.
	 */
	private byte state = 0;
	private int boxHeight = 0;
	private int boxWidth = 0;
	private int targetHeight = 0;
	private int textColor = 0x00ffffff;

	public final void start(final Font f, int seconds, final String[] pages)
	{
		if (pages.length > 1)
		{
			multiPage = true;
		}
		else
		{
			multiPage = false;
		}
		this.pages = pages;
		font = f;
		pageDuration = seconds * 1000;
		// The width of one wide glyph is used as both the character cell width and the line height
		// for all layout.
		charWidth = font.charWidth('\u56fd');
		// For a screen 176 wide with charWidth 12 and spacing 1: (176-2)/13 = 13 characters per
		// line.
		charsPerLine = (byte) ((GameConfig.screenWidth - 2 * spacing) / (charWidth + spacing));
		// For a screen 208 high with padding 4: (208-8)/16 = 12 lines per page.
		linesPerPage = (byte) ((GameConfig.screenHeight - 2 * padding) / (charWidth + padding));
		maxChars = charsPerLine * linesPerPage;
		layoutText(this.pages[pageIndex]);
		boxHeight = 0;
		boxWidth = 0;
		targetHeight = lineCount * (charWidth + padding) + (padding << 1);
		state = 1;
	}

	private void layoutText(String page)
	{

		// Text past maxChars is cut off, not carried over to another page.
		if (page.length() > maxChars)
		{
			//超过显示范围
			currentText = page.substring(0, maxChars);
		}
		else
		{
			//没有超过显示范围
			currentText = page;
		}

		// Ceiling division: 30 characters at 13 per line give 2 lines plus 1 for the remainder.
		// targetHeight is then 3*16+8 = 56.
		lineCount = (byte) (currentText.length() / charsPerLine);
		if (currentText.length() % charsPerLine > 0) lineCount++;
		targetHeight = lineCount * (charWidth + padding) + (padding << 1);
	}

	private void nextPage()
	{
		if (++pageIndex < pages.length)
		{
			layoutText(pages[pageIndex]);
			// The page timer restarts for the new page. The box size is kept, so the new page
			// shows at once in state 2.
			pageStartTime = System.currentTimeMillis();
		}
		else
		{
			state = 3;
		}
	}

	public final void render(Graphics g)
	{
		g.setColor(0);
		g.setFont(font);
		switch (state)
		{
			// Each call grows the box by one step and returns: first the width by 32, then the
			// height by 16. The animation therefore spans several frames, and the last step may
			// overshoot the target.
			case 1: //translate rect into box while revealing
				if (boxWidth < GameConfig.screenWidth)
				{
					boxWidth += 32;
					g.fillRect((GameConfig.screenWidth - boxWidth) / 2, GameConfig.halfHeight, boxWidth, 4);
					return;
				}
				if (boxHeight < targetHeight)
				{
					boxHeight += 16;
					g.fillRect(0, (GameConfig.screenHeight - boxHeight) / 2, GameConfig.screenWidth, boxHeight);
					return;
				}
				state = 2;
				// The page timer starts only once the box is fully open.
				if (pageDuration > 0)
				{
					pageStartTime = System.currentTimeMillis();
				}
				break;

			case 2: //box revealed

				g.fillRect(0, (GameConfig.screenHeight - targetHeight) / 2, GameConfig.screenWidth, targetHeight);
				g.setColor(textColor);
				// With more than one line, the text is cut into charsPerLine slices; the last
				// slice takes whatever is left.
				if (lineCount != 1)
					for (byte i = 0; i < lineCount; i++)
					{
						if ((currentText.length() - i * charsPerLine) > charsPerLine)
						{
							g.drawString(currentText.substring(i * charsPerLine, i
									* charsPerLine + charsPerLine), GameConfig.halfWidth, (GameConfig.screenHeight - targetHeight) / 2
									+ padding + i * (charWidth + padding), Graphics.TOP
									| Graphics.HCENTER);
						}
						else
						{
							g.drawString(currentText.substring(i * charsPerLine), GameConfig.halfWidth, (GameConfig.screenHeight -
									targetHeight) / 2
									+ padding + i * (charWidth + padding), Graphics.TOP
									| Graphics.HCENTER);
						}
					}
				else
				{
					g.drawString(currentText, GameConfig.halfWidth, (GameConfig.screenHeight
							- targetHeight) / 2 + padding, Graphics.TOP
							| Graphics.HCENTER);
				}
				if (pageDuration > 0)
				{
					if (System.currentTimeMillis() - pageStartTime > pageDuration)
					{
						if (multiPage)
						{
							nextPage();
							break;
						}
						else
						{
							state = 3;
						}
					}
				}
				break;

			case 3: //translate rect into box while concealing
				if (boxHeight > 0)
				{
					boxHeight -= 16;
					g.fillRect(0, (GameConfig.screenHeight - boxHeight) / 2, GameConfig.screenWidth, boxHeight);
					return;
				}
				if (boxWidth > 0)
				{
					boxWidth -= 32;
					g.fillRect((GameConfig.screenWidth - boxWidth) / 2, GameConfig.halfHeight, boxWidth, 4);
					return;
				}
				// The box has shrunk to nothing, so the state resets for the next start and the
				// cache is notified.
				multiPage = false;
				pages = null;
				state = 0;
				pageDuration = 0;
				pageIndex = 0;
				font = null;
				Cache.notifyClosed();
				System.gc();
				break;
		}
	}

	public final void update()
	{
		switch (state)
		{
			// Only in state 2 and only without a timer: update moves to the next page, or starts
			// closing after a single page.
			case 2:
				// without a page timer, pages advance on request
				if (pageDuration <= 0)
				{
					if (multiPage)
					{
						nextPage();
						return;
					}
					else
					{
						state = 3;
					}
				}
				break;

		}

	}
}
