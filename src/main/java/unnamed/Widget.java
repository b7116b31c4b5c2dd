/*
 * Drawable item painted at a given position, exposing a depth and show/hide visibility.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Widget
{
  public abstract void paint(Graphics g, int x, int y);
  public abstract int getDepth();
  public abstract boolean isVisible();
  public abstract void show();
  public abstract void hide();
}
