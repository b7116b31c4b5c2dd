/*
 * A modal picker for the entries of inventory list 5. open() counts the entries and caches the
 * first key, onKey moves a cursor inside a five-row window and either raises a warning banner or
 * publishes the choice through selectedType and selectedSlot, and paint draws the rows, a
 * scrolling text strip for the highlighted entry and the banner. Each slot key holds a data-table
 * id in its upper 16 bits and a quantity in its lower 16 bits. Callers call open() first, then
 * read active and the selected fields after each key.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemPanel
{
				
				public boolean active;
				private final int       panelX;
				private final int       panelY;
				private int             count;
				private int             cursor;
				private int topIndex;
				private int       visibleRows;
				private int             scrollX;
				private int            nameWidth;
				private String      messages[];
				private final int    textOffsetY;
				private boolean         showWarning;
				private byte            confirmState;
				public byte             selectedType;
				private int             selectedItem;
				public int              selectedSlot;
    public ItemPanel()
    {
        active = false;
        showWarning = false;
        // Centres the fixed 152x152 panel; on a 240x320 screen this gives panelX 44 and panelY 84.
        panelX = (GameConfig.screenWidth - 152) / 2;
        panelY = (GameConfig.screenHeight - 152) / 2;
        // Offset that centres a glyph of height Resources.charWidth inside a 20-pixel row.
        textOffsetY = (20 - Resources.charWidth) / 2;
        confirmState = 0;
        // The scrolling text starts at the panel's right edge and moves left from there.
        scrollX = 152;
        count = 0;
        cursor = 0;
        topIndex = 0;
        visibleRows = 5;
        selectedType = -1;
        selectedSlot = -1;
        messages = (new String[] {
            "无可用物品", "物品不能使用"
        });
    }

    public final void open()
    {
        cursor = 0;
        topIndex = 0;
        // count is read only here, so the list length stays fixed until open() is called again.
        count = ItemInventory.getList((byte)5).size();
        if (count > 0)
        {
            selectedItem = ItemInventory.getSlotKey((byte)5, 0);
            // nameWidth sets how far left the scrolling text travels before paint restarts it at
            // 152.
            nameWidth = Resources.smallFont.stringWidth(DataTable.getText(selectedItem >>> 16));
        } else
        {
            nameWidth = 0;
        }
        selectedType = -1;
        selectedSlot = -1;
        active = true;
    }

    public final void onKey(int keyCode)
    {
        // While the warning banner is up, any key only dismisses it.
        if (showWarning)
        {
            showWarning = false;
            return;
        }
        if (keyCode == GameConfig.keySoftRight)
        {
            active = false;
            return;
        }
        if (GameConfig.keyUp == keyCode || 50 == keyCode)
        {
            // Up moves the highlight within the window first and scrolls the window only when the
            // highlight is already on the top row.
            if (cursor > 0)
                cursor--;
            else
            if (topIndex > 0)
                topIndex--;
            if (count > 0)
            {
                selectedItem = ItemInventory.getSlotKey((byte)5, cursor + topIndex);
                nameWidth = Resources.smallFont.stringWidth(DataTable.getText(selectedItem >>> 16));
            }
        } else
        if (GameConfig.keyDown == keyCode || 56 == keyCode)
        {
            // Down raises cursor up to visibleRows-1, or count-1 for short lists, and then raises
            // topIndex until cursor+topIndex reaches count-1. With count 7, cursor stops at 4 and
            // topIndex at 2.
            if (cursor < visibleRows - 1)
            {
                if (cursor < count - 1)
                    cursor++;
            } else
            if (topIndex + cursor < count - 1)
                topIndex++;
            if (count > 0)
            {
                selectedItem = ItemInventory.getSlotKey((byte)5, cursor + topIndex);
                nameWidth = Resources.smallFont.stringWidth(DataTable.getText(selectedItem >>> 16));
            }
        } else
        if (GameConfig.keyLeft != keyCode && GameConfig.keyRight != keyCode && (GameConfig.keyFire == keyCode || 53 == keyCode || GameConfig.keySoftLeft == keyCode))
        {
            // Confirming with an empty list does nothing.
            if (count < 1)
                return;
            Item item = (DataTable)ItemInventory.getSlot((byte)5, cursor + topIndex);
            // Category 0 entries and table id 5 clear the selection and show the warning banner;
            // any other entry publishes its type id and its absolute slot index.
            switch (DataTable.getCategory(selectedItem >>> 16))
            {
                case 0:
                    showWarning = true;
                    confirmState = 0;
                    selectedType = -1;
                    selectedSlot = -1;
                    return;

                default:
                    if (selectedItem >>> 16 == 5)
                    {
                        showWarning = true;
                        confirmState = 0;
                        selectedType = -1;
                        selectedSlot = -1;
                        return;
                    }
                    selectedType = item.getTypeId();
                    selectedSlot = cursor + topIndex;
                    break;
            }
        }
    }

    public final void paint(Graphics g)
    {
        HudPainter.drawDarkBox(g, panelX, panelY, 152, 152);
        int x = panelX;
        int y = panelY + 4;
        g.setFont(Resources.smallFont);
        g.setColor(0xffffff);
        if (count > 0)
        {
            // Draws up to visibleRows rows from topIndex, 20 pixels apart: the name anchored
            // TOP|LEFT (20) and the quantity anchored TOP|RIGHT (24) at the right margin.
            for (int i = 0; i < visibleRows; i++)
            {
                if (i + topIndex >= count)
                    continue;
                int itemKey;
                itemKey = ItemInventory.getSlotKey((byte)5, i + topIndex);
                g.drawString(DataTable.getName(itemKey >>> 16), x + 6 + 3, (y + textOffsetY) - 2 + i * 20, 20);
                g.drawString((new StringBuffer(" x ")).append(itemKey & 0xffff).toString(), (x + 152) - 6 - 3, (y + textOffsetY) - 2 + i * 20, 24);
            }

            // The highlight box uses the window-relative cursor, not the absolute index.
            g.drawRect(x + 6, y + 20 * cursor, 140, 20);
            // The text moves 2 pixels left per paint until it has passed -nameWidth, then restarts
            // at 152.
            if (scrollX > -nameWidth)
            {
                scrollX -= 2;
            } else
            {
                scrollX = 152;
            }
            // The clip confines the scrolling text to a 140x20 strip just below the five rows (5 x
            // 20 = 100). The full-screen clip is restored right after.
            g.setClip(x + 4, (y + 4) + 100, 140, 20);
            g.drawString(DataTable.getText(selectedItem >>> 16), (x + 6) + scrollX, (y + 4) + 100, 20);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        } else
        {
            // With no entries, messages[0] is drawn in place of the second row.
            g.drawString(messages[0], x + 6 + 3, y + textOffsetY - 2 + 20, 20);
        }
        // Anchor 40 is BOTTOM|RIGHT, which pins the back button to the panel's lower-right corner.
        g.drawImage(GameResources.backButton, (x + 152) - 6, (panelY + 152) - 6, 40);
        if (showWarning)
        {
            g.setColor(0x444444);
            // The banner is a 152x20 bar at mid-screen, with its text drawn TOP|HCENTER (17).
            g.fillRect(panelX, GameConfig.screenHeight / 2, 152, 20);
            g.setColor(0xffffff);
            g.drawRect(panelX + 1, GameConfig.screenHeight / 2 + 1, 149, 17);
            g.drawString(messages[1], GameConfig.screenWidth / 2, GameConfig.screenHeight / 2 + textOffsetY - 2, 17);
        }
    }
}
