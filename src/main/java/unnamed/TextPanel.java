/*
 * Holds static state for two scrolling text effects, so only one of each can run at a time. The
 * wrapped block is set up by `setWrapText`, then `paintWrapText` is called every frame and scrolls
 * it up 2 pixels per call. The marquee is set up by `setMarquee`, then `drawMarquee` is called
 * every frame and moves it left 2 pixels per call. `drawWrappedText` is a one-shot wrap that keeps
 * no state. Every drawing method ends by resetting the clip to the full screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextPanel {
  private static int x = 0;
  private static int y = 0;
  private static String text = "";
  
  private static int width = 0;
  private static int height = 0;
  
  private static int scrollY = 0;
  
  private static int lineCount = 0;
  
  private static int charsPerLine = 0;
  
  private static int charIndex = 0;
  
  private static int lineGap = 0;
  
  private static int color; 
  
  private static int scrollX = 0;
  
  private static int textX = 0;
  
  private static int textY = 0;
  
  private static int maxWidth = 0;
  
  private static int maxHeight = 0;
  
  private static String marqueeText = "";
  
  private static int textColor = 0;
  
  private static int textWidth = 0;
  
  private static int savedColor = 0;
  
  public static void setWrapText(String text, int color, int x, int y, int width, int height, int lineGap) {
    TextPanel.text = text;
    TextPanel.color = color;
    TextPanel.x = x;
    TextPanel.y = y;
    TextPanel.width = width;
    TextPanel.height = height;
    TextPanel.lineGap = lineGap;
    
    // Width must be at least `Resources.charWidth`, else `charsPerLine` is 0 and the next line
    // divides by zero. Example: width 120, charWidth 8 gives 15 per line; a 40-character text
    // gives 40/15+1 = 3 lines.
    TextPanel.charsPerLine = width / Resources.charWidth;
    TextPanel.lineCount = text.length() / charsPerLine + 1;
    
    scrollY = 0;
  }
  
  public static void paintWrapText(Graphics g) {
    String tmpText = text;
    int tmpColor = color;
    int tmpX = x;
    int tmpY = y;
    int tmpWidth = width;
    int tmpHeight = height;
    
    if (!tmpText.equals(text)) {
      setWrapText(tmpText, tmpColor, tmpX, tmpY, tmpWidth, tmpHeight, 2);
    }
    
    g.setClip(tmpX, tmpY, tmpWidth, tmpHeight);
    
    // Rows are drawn at y + height - scrollY, so the text enters at the bottom edge of the box and
    // rises 2 pixels per call.
    scrollY += 2;
    
    g.setColor(tmpColor);
    g.setFont(Resources.smallFont);
    
    int tmpLineCount = lineCount;
    // Starting at -1 makes the first increment read index 0; the index walks the text once across
    // the grid of rows and columns.
    charIndex = -1;
    
    for (int i = 0; i < tmpLineCount; i++) {
      for (int j = 0; j < charsPerLine; j++) {
        charIndex++;
        
        // Once past the end of the text, the remaining cells are simply skipped.
        if (charIndex >= tmpText.length()) {
          continue;
        }
        
        if (tmpText.charAt(charIndex) == '\n') {
          // a line break mid-line ends the line and adds one; at line start it is skipped
          if (j > 0) {
            tmpLineCount++;
            j = charsPerLine;
            continue;
          }
          
          // Decrementing keeps the next character in column 0 of the same row.
          j--;
        } else {
          // Example: charWidth 8, lineGap 2, height 40, scrollY 10, row 2 gives y+30+20 = y+50,
          // below the box and clipped; anchor 20 is TOP|LEFT.
          g.drawChar(tmpText.charAt(charIndex), tmpX + j * Resources.charWidth, tmpY + tmpHeight - scrollY + i * (Resources.charWidth + lineGap), 20);
        }
      }
    }
    
    // starts over once every line, those that breaks added too, has scrolled out
    if (scrollY > tmpLineCount * (Resources.charWidth + lineGap) + tmpHeight) {
      scrollY = 0;
    }
    
    // Restores the full-screen clip so later drawing is not confined to this box.
    Scene.clipToScreen(g);
  }

  public static void drawWrappedText(Graphics g, String text, int color, int x, int y, int width, int height) {
    // The box is fixed: the clip starts at x 19 and is 142 wide and 46 tall from y, and drawing
    // starts 4 pixels down.
    g.setClip(19, y, 158 - 16, 46);
    g.setColor(color);
    g.setFont(Resources.smallFont);
    
    int textX = 0;
    int textY = 4;
    
    for (int i = -1; ++i < text.length();) {
      if (text.charAt(i) == '\n') {
        // A newline at column 0 adds no row, so repeated newlines collapse into one break.
        if (textX > 0) {
          textY += Resources.charWidth + 2;
          textX = 0;
        }
      } else {
        g.drawChar(text.charAt(i), textX + 19, y + textY, 20);
        
        // The wrap happens after the character is drawn. Example: at textX 138 with a 6-wide
        // character, 138+2+6 = 146 ≥ 142, so the character is drawn and the next one starts a new
        // row.
        if (textX + 2 + Resources.smallFont.charWidth(text.charAt(i)) >= 158 - 16) {
          textY += Resources.charWidth + 2;
          textX = 0;
        } else {
          textX += Resources.smallFont.charWidth(text.charAt(i)) + 2;
        }
      }
    }
    
    Scene.clipToScreen(g);
  }
  
  public static void setMarquee(String text, int color, int x, int y, int width, int height) {
    marqueeText = text;
    textColor = color;
    
    // Starts just past the right edge and is centred vertically; for example y 100, height 20,
    // charWidth 8 gives textY 106.
    textX = x + width;
    textY = y + (height - Resources.charWidth) / 2;
    
    maxWidth = width;
    maxHeight = height;
    
    scrollX = 0;
    textWidth = Resources.smallFont.stringWidth(text);
  }
  
  public static void drawMarquee(Graphics g) {
    drawMarqueeText(g, marqueeText, textColor, textX, textY, maxWidth, maxHeight);
  }
  
  public static void drawMarqueeText(Graphics g, String text, int color, int x, int y, int width, int height) {
    // A new string restarts the marquee with the new position. Passing the same string keeps the
    // scroll state and the stored position, whatever x and y are passed.
    if (!text.equals(marqueeText)) {
      TextPanel.setMarquee(text, color, x, y, width, height);
    }
    
    scrollX -= 2;
    
    // Example: textWidth 60, width 100 resets once scrollX < -160, when the text has moved fully
    // past the box's left side.
    if (scrollX < -textWidth - width) {
      scrollX = 0;
    }
    
    // The caller's colour is saved and restored, unlike in the wrap methods.
    savedColor = g.getColor();
    
    g.setColor(textColor);
    g.drawString(marqueeText, textX + scrollX, textY, 20);
    g.setColor(savedColor);
    
    Scene.clipToScreen(g);
  }
}
