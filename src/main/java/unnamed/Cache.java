/*
 * Routes drawing and key input to one of three views: a typing text box, a menu and a message box.
 * Each show method records a mode and starts the matching view. `paint` and `handleKey` then
 * dispatch on that mode. `update` only animates the text view. The constructor also stores itself
 * in a static field, so the static `notifyClosed` can call back whichever listener was last set.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Cache {
  /**
   * Overwritten by each constructor call, so `notifyClosed` always reaches the most recently built
   * Cache.
   */
  private static Cache instance;
  
  private TypingTextBox textView;
  private TextMenu menuView;
  private MessageBox listView;
  
  /**
   * Passed to the text view on every update in text mode as its per-tick step.
   */
  private byte tickRate = 1;
  /**
   * Stays -1 until a show method runs, so until then paint, key handling and update do nothing; 0
   * is text, 1 menu, 2 list.
   */
  private byte mode = -1;
  private Updatable listener;

  public Cache() {
    instance = this;
    
    this.textView = new TypingTextBox();
    this.menuView = new TextMenu();
    this.listView = new MessageBox();
  }

  public final void showText(Font font, int faceId, String text, int x, int y, int width, int height) {
    mode = 0;
    
    textView.start(font, faceId, text, x, y, width, height);
  }

  public final void showList(Font font, int seconds, String[] pages) {
    mode = 2;
    
    listView.start(font, seconds, pages);
  }

  public final void showMenu(String[] text, Font font) {
    mode = 1;
    
  	menuView.setItems(text, font);
  }
  
  public final void paint(Graphics graphics) {
    switch (mode) {
      case 0:
        textView.render(graphics);
        break;
      case 1:
        menuView.paint(graphics);
        break;
      case 2:
        listView.render(graphics);
        break;
    }
  }
  
  public final void handleKey(int key) {
    switch (mode) {
      case 0:
        // In text mode any key turns the page; the key code is not looked at.
        textView.advancePage();
        break;
      case 1:
        menuView.handleKey(key);
        break;
      case 2:
        // In list mode any key drives the message box's update, whatever the key.
        listView.update();
        break;
    }
  }
  
  public final void update() {
    // Only text mode animates on ticks; menu and list modes ignore update.
    switch (mode) {
      case 0:
        textView.update(tickRate);
    }
  }
  
  public final void setListener(Updatable listener) {
    this.listener = listener;
  }
  
  /**
   * Fires the stored listener once and then clears it, so `setListener` must be called again
   * before the next call.
   */
  public static void notifyClosed() {
    instance.listener.update();
    instance.listener = null;
  }
}
