/*
 * Shows dialogue text in a dark box that slides in, types out its characters one at a time, pages
 * through text longer than the box, and slides out again. start measures the text and lays out a
 * character grid, optionally beside a portrait. The owner then calls update and render every
 * frame, and advancePage to skip ahead or turn the page; update also calls advancePage itself
 * after a delay. State 0 types text, 1 and 3 slide the box in from below or above, 2 and 4 slide
 * it back out, and 5 reports the close to Cache on each update.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TypingTextBox {
    /**
     * Top-left of the first character cell, after the grid has been centred in the text area.
     */
    private int textX, textY;
    private int columns, rows;
    /**
     * Seconds a full page waits before advancing by itself; any negative value turns this off.
     */
    private byte autoAdvanceSeconds = GameConfig.autoTalk;
    private static final byte OPENING = 1;
    /**
     * Vertical slide offsets in pixels, indexed by speedIndex: opening steps from 50 down to 0,
     * and closing goes back up. Closing ends with speedIndex at 0, which is where the next opening
     * starts.
     */
    private byte[] speeds = new byte[] { 50, 30, 20, 10, 5, 2, 0 };
    private static final byte CLOSING = 5;
    private int boxHeight;
    private int boxWidth;
    private String text = null;
    private byte speedIndex=0;
    private byte state=0;
    /**
     * Records which opening state was used, 1 or 3, so advancePage can pick the matching closing
     * state, 2 or 4.
     */
    private byte openingState=0;
    private Font font;
    private int charWidth= 0;
    private int charGapX = 1;
    private int lineGapY = 3;
    private int boxX, boxY;
    /**
     * Index in text where the current page begins; advancePage moves it to currentChar.
     */
    private int textStart=0;
    private int textLength=0;
    /**
     * Index that render reaches while drawing; after a full page it points just past the last
     * character drawn.
     */
    private int currentChar=0;
    // number of printable characters, color codes excluded
    private int visibleLength=0;
    /**
     * Printable characters on pages already turned.
     */
    private int totalPrintable=0;
    /**
     * Printable characters revealed so far on the current page.
     */
    private int shownCount=0;
    /**
     * Cells per page, columns times rows.
     */
    private int pageCapacity=0;
    /**
     * Characters drawn by the last render; update compares it with the page and text limits to
     * decide when the page is full.
     */
    private int printedCount=0;
    private boolean pageFull=false;
    private byte frameCounter=0;
    private byte padding=2;
    /**
     * textColor is the colour a page starts with, and currentColor is the one last set by a code;
     * advancePage copies currentColor into textColor so a colour carries onto the next page.
     */
    private int textColor=0xFFFFFF;
    private int currentColor=0xFFFFFF;
    private int imageX=0;
    private int imageY=0;
    private Image image;
    private int imageWidth=50;
    private int imageHeight=50;
    /**
     * Time the current page became full, or -1 before that.
     */
    private long lastTime = -1;

    public final void render(Graphics g) {
        g.setFont(font);
        g.setColor(0xffffff);
        switch (state) {
        case 0:
            HudPainter.drawDarkBox(g, boxX, boxY, boxWidth,
                    boxHeight);
            break;
        case OPENING:
        case 2:
            // States 1 and 2 draw the box below its place and 3 and 4 above it, moved by the
            // current slide offset; text appears only in state 0.
            HudPainter.drawDarkBox(g, boxX, boxY+speeds[speedIndex], boxWidth,
                    boxHeight);
            break;
        case 3:
        case 4:
            HudPainter.drawDarkBox(g, boxX, boxY-speeds[speedIndex], boxWidth,
                    boxHeight);
            break;
        }
        if (state != 0)
            return;
        int row = 0, col = 0;
        printedCount=0;
        // Every frame redraws the page from textStart, so currentChar and printedCount are rebuilt
        // each time.
        currentChar = textStart;
        if (image != null) {
            g.drawImage(image, imageX, imageY, 0);
        }
        g.setColor(textColor);
        // The loop counts only drawn characters, so colour codes don't use up shownCount: with
        // "A$xB" and shownCount 2, it draws A, switches colour, then draws B.
        for ( int i2 = 0; i2 <shownCount;currentChar++) {
            char character = text.charAt(currentChar);
            // '$' is followed by a color code character
            if (character== '$') {
                currentChar++;
                char nextChar=text.charAt(currentChar);
                currentColor = GlobalData.getTextColor(nextChar);
                g.setColor(currentColor);
            } else {
                // Anchor 20 is TOP | LEFT; each cell is charWidth plus the gap wide and charWidth
                // plus the line gap tall.
                g.drawChar(character, col * (charWidth + charGapX) + textX,
                row * (charWidth + lineGapY) + textY, 20);
                i2++;
                printedCount++;
                // Characters wrap at the last column with no word breaking.
                if (col < columns - 1) {
                    col++;
                } else {
                    col = 0;
                    row++;
                }
            }
        }
        // A blinking green triangle marks a full page on frames 5 to 7 of every 8. For a box at
        // the top of the screen it sits near the box's bottom edge; for any other box it sits at
        // the bottom-right corner of the screen.
        if (pageFull) {
            if (GameView.frame % 8 > 4){
                g.setColor(0xff00);
                switch (this.boxY) {
                case 0:
                    g.fillTriangle(GameConfig.screenWidth - 11, this.boxHeight - 12,
                            GameConfig.screenWidth - 7, this.boxHeight - 2,
                            GameConfig.screenWidth - 2, this.boxHeight - 12);
                    break;
                default:
                    g.fillTriangle(GameConfig.screenWidth - 11,
                            GameConfig.screenHeight - 12,
                            GameConfig.screenWidth - 7, GameConfig.screenHeight - 2,
                            GameConfig.screenWidth - 2, GameConfig.screenHeight - 12);
                }
            }
        }
    }

    public final void update(int frameDelay) {
        switch (state) {
        case 0:
            // Post-increment gate: with frameDelay 2 the counter is tested at 0, 1 and 2, so one
            // character appears every third update.
            if (frameCounter++ >= frameDelay) {
                // These checks use printedCount from the last render, so a page is marked full
                // only after it has been drawn complete.
                if (printedCount >= pageCapacity)
                    pageFull = true;
                if (printedCount + totalPrintable >= visibleLength)
                    pageFull = true;
                if (!pageFull) {
                    // Text longer than one page grows only up to the page limit and the remaining
                    // count; shorter text grows to its full length.
                    if (pageCapacity < visibleLength) {
                        if (shownCount < pageCapacity && totalPrintable + shownCount < visibleLength) {
                            shownCount++;
                        }
                    }else {
                            if (shownCount < visibleLength)
                                shownCount++;
                    }
                    frameCounter=0;
                }else if(autoAdvanceSeconds>-1){
                    // The first update on a full page starts the wait; after autoAdvanceSeconds
                    // seconds, advancePage turns the page or closes the box.
                    if(lastTime<0){
                        lastTime = System.currentTimeMillis();
                    }else if(System.currentTimeMillis() >= lastTime+autoAdvanceSeconds*1000){
                        advancePage();
                    }
                }
            }
            break;
        case OPENING:
            // One step per update: seven updates take the offset from 50 to 0, and the last of
            // them switches to typing.
            speedIndex++;
            if (speedIndex > speeds.length - 1) {
                speedIndex = (byte)(speeds.length - 1);
                state = 0;
                break;
            }
            break;
        case 2:
            // Runs the offsets back from 0 to 50; at -1 the index is clamped to 0 and the box
            // enters CLOSING.
            speedIndex--;
            if (speedIndex < 0) {
                speedIndex = 0;
                state = CLOSING;
                break;
            }
            break;
        case 3:
            speedIndex++;
            if (speedIndex > speeds.length - 1) {
                speedIndex = (byte)(speeds.length - 1);
                state = 0;
                break;
            }
            break;
        case 4:
            speedIndex--;
            if (speedIndex < 0) {
                speedIndex = 0;
                state = CLOSING;
                break;
            }
            break;
        case CLOSING:
            // Repeats on every update in this state, since only a new start leaves CLOSING.
            Cache.notifyClosed();
            break;
        }
    }

    public final void start(Font font, int faceId, String text, int boxX, int boxY,
            int boxWidth, int boxHeight) {
        this.boxX = boxX;
        this.boxY = boxY;
        this.boxWidth = boxWidth;
        this.boxHeight = boxHeight;
        this.font=font;
        // Measured on a full-width CJK character and used for both cell width and row height.
        charWidth = font.charWidth('国');
        // A negative faceId means no portrait; a failed load also leaves image null, and the image
        // size then becomes 0.
        if(faceId>-1){
            long resId = GlobalData.getFaceValue(faceId);
            try {
                // A box in the lower half gets its portrait on the left and one in the upper half
                // on the right, each loaded with a different last argument.
                if(boxY>GameConfig.halfHeight){
                    image = GameResources.getInstance().loadImageAt("/resimg/allfaces",resId,2);
                }else{
                    image = GameResources.getInstance().loadImageAt("/resimg/allfaces",resId,0);
                }
            } catch (IOException e) {
                e.printStackTrace();
                image = null;
            }
        }else
            image = null;
        if(image!=null){
            imageWidth=50;
            imageHeight=50;
        }else{
            imageWidth=0;
            imageHeight=0;
        }
        if(faceId==-1){
            imageX=0;
        }
        else{
            if(boxY>GameConfig.halfHeight){
                imageX=boxX+padding;
            }else
            imageX = boxWidth+boxX-padding-imageWidth;
        }
        // Centres the 50-pixel portrait vertically in the box.
        imageY = boxY+(boxHeight-imageHeight)/2;
        this.text = text;
        textLength = text.length();
        // Each '$' cancels the code character after it, so visibleLength counts only drawn
        // characters: "A$xBC" gives 1 - 1 + 1 + 1 + 1 = 3. The text must be non-empty, because the
        // first charAt runs before the length check.
        int count=0;
        int i = 0;
        do {
            if (text.charAt(i) == '$') {
                count--;
            } else {
                count++;
            }
            i++;
        } while (i < textLength);
        visibleLength = count;
        if(boxY>GameConfig.halfHeight){
            // In a lower box the text starts after the portrait, image width plus two paddings in
            // from the left, and the text width loses the image and three paddings.
            if(faceId>-1){
                layout(boxX+imageWidth+(padding<<1), boxY+padding,
                        boxWidth-imageWidth-(padding*3),
                        boxHeight-(padding<<1));
            }else{
                layout(boxX+padding, boxY+padding, boxWidth-(padding<<1),
                        boxHeight-(padding<<1));
            }
            state = OPENING;
            openingState = OPENING;
        }else{
            if(faceId>-1){
                layout(boxX+padding, boxY+padding,
                        boxWidth-imageWidth-(padding*3),
                        boxHeight-(padding<<1));
            }else{
                layout(boxX+padding, boxY+padding, boxWidth-(padding<<1),
                        boxHeight-(padding<<1));
            }
            state = 3;
            openingState = 3;
        }
    }

    private void layout(int textX, int textY, int boxWidth, int boxHeight) {
        this.textX=textX;
        this.textY=textY;
        // Leftover width and height are halved to centre the grid. Example: cells 13 wide in an
        // area 100 wide give 7 columns and 9 spare pixels, so textX moves 4 plus the 1-pixel gap;
        // rows 15 tall in 50 give 3 rows and textY moves 2, for a 21-cell page.
        this.columns=boxWidth/(charWidth+charGapX);
        int i=boxWidth % (charWidth + charGapX) / 2;
        this.textX=this.textX+i;
        this.textX+=charGapX;
        this.rows=boxHeight/(charWidth+lineGapY);
        i=boxHeight % (charWidth + lineGapY) / 2;
        this.textY=this.textY+i;
        pageCapacity = columns * rows;
    }

    public final void advancePage() {
        // Does nothing during a slide or after closing.
        if (state == 0) {
            if (pageFull) {
                lastTime = -1;
                // When all text is shown, everything is cleared and the closing slide that matches
                // the opening one starts. Otherwise the next page begins where render stopped,
                // keeping the current colour.
                if (shownCount + totalPrintable == visibleLength) {
                    this.currentChar = 0;
                    this.textStart=0;
                    this.shownCount=0;
                    this.pageCapacity=0;
                    this.visibleLength=0;
                    this.totalPrintable=0;
                    this.textLength=0;
                    this.frameCounter=0;
                    this.textColor=0xffffff;
                    this.currentColor=0xffffff;
                    this.text=null;
                    image=null;
                    this.pageFull=false;
                    this.printedCount = 0;
                    switch(openingState){
                    case OPENING:
                        this.state=2;
                        break;
                    case 3:
                        this.state=4;
                        break;
                    }
                    Log.log("所有内容绘制完毕");
                    System.gc();
                }else{
                    totalPrintable += shownCount;
                    shownCount=0;
                    textStart=currentChar;
                    frameCounter=0;
                    pageFull=false;
                    textColor=currentColor;
                }
            } else if(pageCapacity < visibleLength) {
                if (shownCount < pageCapacity) {
                    if (totalPrintable + pageCapacity < visibleLength)
                        shownCount = pageCapacity;
                    else
                        shownCount = visibleLength - totalPrintable;
                }
            }else {
                // The text fits on one page, so it is shown whole.
                shownCount = visibleLength;
            }
        }
    }
}
