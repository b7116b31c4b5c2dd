/*
 * Wraps a SkillPlayer to show one skill's animation. `start` stores the skill id and level and
 * plays the animation id that SkillData gives for that pair. Painting, ticking and the keyframe
 * and idle queries are all passed straight to the player. Attack and crit rate are plain values
 * kept for callers and play no part in the animation.
 */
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
  
  /**
   * Zeroes id and level and resets the player, but leaves attack and crit rate as they were.
   */
  public final void reset() {
    this.skillId = 0;
    this.skillLevel = 0;
    delegate.reset();
  }
  
  public final void start(int skillId, int skillLevel) {
    this.skillId = skillId;
    this.skillLevel = skillLevel;
    delegate.start(SkillData.getLevelAnimId(skillId, skillLevel));
  }
  
  public final int getSkillId() {
    return this.skillId;
  }
  
  public final int getSkillLevel() {
    return this.skillLevel;
  }
  
  public final int getAttack() {
    return attack;
  }
  
  public final void setAttack(int value) {
    attack = value;
  }
  
  public final void setCritRate(int value) {
    critRate = value;
  }
  
  public final int getCritRate() {
    return critRate;
  }
  
  public final void paint(Graphics g, int x, int y) {
    delegate.draw(g,x, y);
  }
  
  public final void tick() {
    delegate.update();
  }
  
  public final boolean isKeyframeHit() {
    return delegate.isKeyframeHit();
  }
  
  public final boolean isIdle() {
    return delegate.isIdle();
  }
}
