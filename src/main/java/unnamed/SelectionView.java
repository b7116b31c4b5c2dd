package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SelectionView {
  private SkillPlayer delegate;
  
  private int skillId;
  private int skillLevel;
  private int critRate = 0;
  
  private int attack = 0;
  
  public SelectionView() {
    delegate = new SkillPlayer();
  }
  
  public final void reset() {
    this.skillId = 0;
    this.skillLevel = 0;
    delegate.reset();
  }
  
  public final void setPosition(int skillId, int skillLevel) {
    this.skillId = skillId;
    this.skillLevel = skillLevel;
    delegate.start(SkillData.getLevelAnimId(skillId, skillLevel));
  }
  
  public final int getPosX() {
    return this.skillId;
  }
  
  public final int getPosY() {
    return this.skillLevel;
  }
  
  public final int getMargin() {
    return attack;
  }
  
  public final void setMargin(int pad) {
    attack = pad;
  }
  
  public final void setPadding(int pad) {
    critRate = pad;
  }
  
  public final int getPadding() {
    return critRate;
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
