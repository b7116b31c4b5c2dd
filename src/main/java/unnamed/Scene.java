package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Scene {  
  public abstract void tick();
  
  /**
   * Renders the scene onto the canvas.
   */
  public abstract void paint(Graphics g);
  
  /**
   * Handles keyboard events.
   */
  public abstract void keyPressed(int key);
  
  /**
   * Handles key releases.
   */
  public abstract void keyReleased(int key);
  
  /**
   * Handles pointer interactions.
   */
  public abstract void pointerPressed(int x, int y);
  
  /**
   * Resets viewport clipping to full screen bounds.
   */
  public static void clipToScreen(Graphics graphics) {
    // Methods that narrow the clip call this last, so later drawing on the same Graphics is not
    // cut to their box.
    graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
  }
  
  public abstract void release();

  public abstract void reset();

  public abstract void enter(int arg);
}
