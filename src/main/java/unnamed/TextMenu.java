/*
 * A centred pop-up menu of strings with at most four rows visible at a time. The highlighted entry
 * bounces sideways when it is wider than the 80-pixel text area. setItems lays out every position
 * once, paint draws the box, the highlight and the rows, and handleKey moves a window-relative
 * cursor plus a top index. Confirming reports the choice to GameController and notifies Cache.
 * setItems must run before paint or handleKey.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// 这里是文本菜单类
//设置文字菜单内容  对话框
public final class TextMenu
{
			private int x;
		    private int y;
		    private int height;
		    private Font font;
		    private int charWidth;
		    private String items[];
		    private int textX[];
		    private int     textY[];
		    private boolean scrolls[]; // 是否是可滚动的
		    private byte    cursor;
		    private int     visibleCount;
		    private int     itemCount;
		    private int     scrollOffset;
		    private boolean scrollRight;
		    private int     maxChars;
		    private byte    visibleCursor;
		    private byte    topIndex;
		


    public TextMenu()
    {
        charWidth = 0;
        items = null;
        cursor = 0;
        visibleCount = 0;
        itemCount = 0;
        scrollOffset = 0;
        scrollRight = true;
        maxChars = 0;
        visibleCursor = 0;
        topIndex = 0;
    }
    
    public final void setItems(String items[], Font font)
    {
        if (items == null)
        {
            Log.log("\u4F20\u5165changeString\u53C2\u6570\u4E3A\u7A7A ,\u9519\u8BEF");
            return;
        }
        cursor = 0;
        visibleCursor = 0;
        this.items = items;
        this.font = font;
        // The width of one wide glyph is used both for the truncation length and for vertical
        // centring in each row.
        charWidth = this.font.charWidth('\u56FD');
        // Example: a charWidth of 12 gives 80/12-1 = 5 characters shown before the "....." suffix
        // on long rows that are not selected.
        maxChars = 80 / charWidth - 1;
        itemCount = items.length;
        // Lists longer than four rows get 16 extra pixels: 24*4+16 = 112.
        if (itemCount > 4)
        {
            visibleCount = 4;
            height = 24 * visibleCount + 16;
        } else
        {
            visibleCount = itemCount;
            height = 24 * visibleCount;
        }
        x = (GameConfig.screenWidth - 100) / 2;
        y = (GameConfig.screenHeight - height) / 2;
        textX = new int[itemCount];
        textY = new int[itemCount];
        scrolls = new boolean[itemCount];
        int l = 0;
        for (int i = 0; i < itemCount; i++)
        {
            // A wide item is flagged to scroll, and its x is set so that, drawn HCENTER, its left
            // end sits at x+10. A short item is centred at x+50, the middle of the 100-pixel box.
            if ((l = this.font.stringWidth(this.items[i])) > 80)
            {
                scrolls[i] = true;
                textX[i] = x + 10 + l / 2;
            } else
            {
                scrolls[i] = false;
                textX[i] = x + 50;
            }
            // textY is the row's position in the full list; paint subtracts topIndex*24 to shift
            // it into the window.
            textY[i] = y + i * 24 + (24 - charWidth) / 2;
        }

    }

    public final void paint(Graphics g)
    {
        Scene.clipToScreen(g);
        HudPainter.drawDarkBox(g, x - 4, y - 4, 108, height + 12);
        g.setColor(0xffffff);
        g.drawRect(x + 2, y + visibleCursor * 24 + 2, 96, 22);
        // The clip keeps text inside the 80-pixel text area.
        g.setClip(x + 10, y, 80, height);
        g.setFont(font);
        int i = topIndex;
        for (int length = items.length; i < length; i++)
            if (cursor == i)
            {
                if (scrolls[i])
                {
                    if (scrollRight)
                    {
                        // The selected wide item moves 2 pixels per paint and turns back past
                        // width-70 and below -10. Example: for a 150-pixel string it turns at 82
                        // and again at -12.
                        scrollOffset += 2;
                        if (scrollOffset > font.stringWidth(items[i]) - 80 + 10)
                            scrollRight = false;
                    } else
                    {
                        scrollOffset -= 2;
                        if (scrollOffset < -10)
                            scrollRight = true;
                    }
                    g.drawString(items[i], textX[i] - scrollOffset, textY[i] - topIndex * 24, 17);
                } else
                {
                    g.drawString(items[i], textX[i], textY[i] - topIndex * 24, 17);
                }
            } else
            if (scrolls[i])
            {
                // Long rows that are not selected show maxChars leading characters followed by
                // dots, anchored TOP|LEFT (20).
                g.drawSubstring(items[i], 0, maxChars, x + 10, textY[i] - topIndex * 24, 20);
                g.drawString(".....", x + 10 + charWidth * maxChars, textY[i] - topIndex * 24, 20);
            } else
            {
                g.drawString(items[i], textX[i], textY[i] - topIndex * 24, 17);
            }

    }

    public final void handleKey(int keyCode)
    {
        if (keyCode == GameConfig.keyUp || keyCode == 50)
        {
            byte previous = cursor;
            // Up moves the highlight within the window and scrolls only when the highlight is on
            // the top row.
            if (visibleCursor > 0)
                visibleCursor--;
            else
            if (topIndex + visibleCursor > 0)
                topIndex--;
            // cursor is the absolute index. Resetting scrollOffset when it changes makes the new
            // entry start scrolling from its left end.
            this.cursor = (byte)(visibleCursor + topIndex);
            if (previous != cursor)
                scrollOffset = 0;
        } else
        if (keyCode == GameConfig.keyDown || keyCode == 56)
        {
            byte previous = cursor;
            // Down moves the highlight to the last visible row, then scrolls until the absolute
            // index reaches itemCount-1.
            if (visibleCursor < visibleCount - 1)
                visibleCursor++;
            else
            if (topIndex + visibleCursor < itemCount - 1)
                topIndex++;
            cursor = (byte)(visibleCursor + topIndex);
            if (previous != cursor)
                scrollOffset = 0;
        } else
        if (keyCode == GameConfig.keyFire || keyCode == 53)
        {
            // cursor is incremented in place, so the option passed to GameController is one-based:
            // the first item is 1.
            cursor += 1;
            byte cursor = this.cursor;
            GameController.setSelectedOption(cursor);
            Cache.notifyClosed();
        }
    }
}
