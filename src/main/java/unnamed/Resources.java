/*
 * Holds shared system fonts in large and small sizes, the small font's width for one fixed
 * character, and the runtime handle, all set once when the class loads.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class Resources {

    public static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final byte charWidth;
    public static final Runtime runtime;

    static {
        Resources.largeFont.charWidth('\u56fd');
        charWidth = (byte)Resources.smallFont.charWidth('\u56fd');
        runtime = Runtime.getRuntime();
    }

    private Resources() {
    }

}
