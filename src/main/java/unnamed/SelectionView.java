package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SelectionView {
  private SkillPlayer delegate;
  
  private int posX;
  private int posY;
  private int padding = 0;
  
  private int margin = 0;
  
  public SelectionView() {
    delegate = new SkillPlayer();
  }
  
  public final void reset() {
    this.posX = 0;
    this.posY = 0;
    delegate.reset();
  }
  
  public final void setPosition(int x, int y) {
    this.posX = x;
    this.posY = y;
    delegate.start(SkillData.getLevelDuration(x, y));
  }
  
  public final int getPosX() {
    return this.posX;
  }
  
  public final int getPosY() {
    return this.posY;
  }
  
  public final int getMargin() {
    return margin;
  }
  
  public final void setMargin(int pad) {
    margin = pad;
  }
  
  public final void setPadding(int pad) {
    padding = pad;
  }
  
  public final int getPadding() {
    return padding;
  }
  
  public final void paint(Graphics g, int x, int y) {
    delegate.draw(g,x, y);
  }
  
  public final void tick() {
    delegate.update();
  }
  
  public final boolean isActive() {
    return delegate.isKeyframeHit();
  }
  
  public final boolean isReady() {
    return delegate.isIdle();
  }
}
