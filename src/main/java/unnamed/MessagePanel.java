/*
 * Lazily created singleton that collects text lines and, while visible, draws them centred on
 * screen over a dark box sized to the widest line. addLine appends a line and recomputes the top
 * position and box size. Hiding the panel clears every line.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MessagePanel {
    private static MessagePanel instance;
    private Vector lines;
    private int lineCount;
    private int lineHeight;
    private int startY;
    private int centerX;
    private boolean hasContent;
    private boolean visible;
    private int maxWidth;
    private int boxWidth;
    private int boxHeight;

    private MessagePanel() {
        this.lines = new Vector<>();
        // Line spacing is the small font's measured character width plus 4 pixels.
        this.lineHeight = Resources.charWidth + 4;
        this.centerX = GameConfig.screenWidth / 2;
        this.startY = GameConfig.screenHeight / 2;
        this.clear();
        this.visible = false;
    }

    public static MessagePanel getInstance() {
        if (MessagePanel.instance == null) {
            MessagePanel.instance = new MessagePanel();
        }
        return MessagePanel.instance;
    }

    private void clear() {
        this.lines.removeAllElements();
        this.hasContent = false;
        this.maxWidth = 0;
    }

    public final void addLine(final String text) {
        this.lines.addElement(text);
        if (!this.hasContent) {
            this.hasContent = true;
        }
        this.lineCount = this.lines.size();
        if (this.maxWidth < Resources.smallFont.stringWidth(text)) {
            this.maxWidth = Resources.smallFont.stringWidth(text);
        }
        if (this.lineCount > 0) {
            // Centres the block vertically. With lineHeight 16, two lines start 16 above the
            // middle and three lines start 32 above it.
            this.startY = GameConfig.screenHeight / 2 - this.lineCount / 2 * this.lineHeight - this.lineCount % 2 * this.lineHeight;
        }
        this.boxWidth = this.maxWidth + 12;
        this.boxHeight = this.lineHeight * this.lineCount + 12;
    }

    public final void draw(final Graphics g) {
        if (this.visible) {
            // The box starts 6 pixels above the first line and adds 12 to width and height,
            // leaving 6 pixels of padding around the text.
            HudPainter.drawDarkBox(g, (GameConfig.screenWidth - this.boxWidth) / 2, this.startY - 6, this.boxWidth, this.boxHeight);
            g.setColor(16777215);
            g.setFont(Resources.smallFont);
            for (int i = 0; i < this.lines.size(); ++i) {
                // Anchor 17 is HCENTER | TOP, so each line is centred on centerX with its top on
                // its row.
                g.drawString((String)this.lines.elementAt(i), this.centerX, this.startY + i * this.lineHeight, 17);
            }
        }
    }

    /**
     * Showing the panel keeps whatever was added; hiding it discards every line.
     */
    public final void setVisible(final boolean visible) {
        this.visible = visible;
        if (!this.visible) {
            this.clear();
        }
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final boolean hasContent() {
        return this.hasContent;
    }
}
