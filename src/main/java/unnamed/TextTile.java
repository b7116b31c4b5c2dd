/*
 * Map object on a 16-pixel tile grid that draws the treasure box image at its position offset by
 * the camera, unless hidden, and carries a text table set from outside.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextTile
        implements Widget {
    private boolean visible = true;

    public byte kind;
    private int pixelX;
    private int pixelY;
    public byte tileY;
    public byte tileX;
    private String[][] text;

    public final void show() {
        this.visible = true;
    }

    public final void hide() {
        this.visible = false;
    }

    public final int getDepth() {
        // Depth is the tile's bottom edge: e.g. tileY 3 gives pixelY 48 and depth 64.
        return this.pixelY + 16;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public TextTile(byte kind, byte tileX, byte tileY) {
        this.kind = kind;
        this.tileX = tileX;
        this.tileY = tileY;
        // Tile coordinates shift by 4 into pixels, e.g. tileX 3 becomes 48.
        this.pixelX = tileX << 4;
        this.pixelY = tileY << 4;
    }

    public final void paint(Graphics g, int camX, int camY) {
        if (!this.visible) {
            return;
        }
        g.drawImage(GameResources.treasureBoxImage, this.pixelX + camX, this.pixelY + camY, 0);
    }

    public final String[][] getText() {
        return this.text;
    }

    public final void setText(String[][] text) {
        this.text = text;
    }
}
