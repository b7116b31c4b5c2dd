/*
 * Plays one skill animation at a time and flags the frames on which the skill should strike.
 * start() takes effect only when idle, update() advances the sprite one frame per call and sets
 * keyframeHit when the current frame is one of the skill's keyframes, and draw() paints the sprite
 * only while playing. reset() must run before start(), because it creates the sprite. Callers read
 * isKeyframeHit() after each update() and isIdle() to learn when playback has ended.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SkillPlayer
{
	// 主角使用技能的状态机。技能需要播放动画，以及在动画过程中需要在特定的帧进行攻击，攻击的判定
			private byte state;
		    private int skillId;
		    private SpiritSprite sprite;
		    private int lastKeyframe;
		    private boolean idle;
		    private boolean keyframeHit;

    public SkillPlayer()
    {
        // state 0 means idle and 1 means playing.
        state = 0;
        skillId = 0;
        lastKeyframe = 0;
        idle = true;
        keyframeHit = false;
    }

    public final void reset()
    {
        skillId = 0;
        state = 0;
        idle = true;
        GameResources.loadSkillRes();
        sprite = GameResources.createSkillSpirit();
    }

    public final void start(int skillId)
    {
        // A start request while a skill is already playing is ignored.
        if (idle)
        {
            this.skillId = skillId;
            sprite.setAction(skillId);
            idle = false;
            state = 1;
        }
    }

    public final void draw(Graphics g, int startX, int startY)
    {
        switch (state)
        {
            case 0:
            default:
                break;

            case 1:
                sprite.paint(g, startX, startY);
                break;
        }
    }

    public final void update()
    {
        switch (state)
        {
            case 0:
            default:
                return;

            case 1:
                byte keyFrames[];
                if ((keyFrames = SkillData.getKeyFrames(skillId)) != null)
                {
                    // keyframeHit is cleared on every update, so it stays true for one update per
                    // keyframe at most.
                    keyframeHit = false;
                    for (int i = 0; i < keyFrames.length; i++)
                    {
                        Log.log((new StringBuffer("SkillSprite.getFrame() =")).append(sprite.getFrame()).toString());
                        Log.log((new StringBuffer("keyframes[i] =")).append(keyFrames[i]).toString());
                        // lastKeyframe stops a second hit while the sprite stays on the same
                        // keyframe. Example: with keyframes {3, 7}, frame 3 reports once and frame
                        // 7 reports once.
                        if (sprite.getFrame() != keyFrames[i] || sprite.getFrame() == lastKeyframe)
                        {
                            continue;
                        }
                        lastKeyframe = sprite.getFrame();
                        keyframeHit = true;
                        Log.log((new StringBuffer("*******************    \u5173\u952E\u5E27!  \u5F53\u524D\u6253\u5F00\u4EBA\u7269\u76F8\u5E94\u72B6\u6001")).toString());
                        break;
                    }

                } else
                {
                    keyframeHit = false;
                }
                // Playback ends once the frame reaches frameCount-1; with 10 frames it ends on
                // frame 9, rewinds the sprite to frame 0 and clears the keyframe tracking.
                if (sprite.getFrame() > sprite.getFrameCount() - 2)
                {
                    idle = true;
                    state = 0;
                    sprite.setFrame(0);
                    lastKeyframe = 0;
                    keyframeHit = false;
                    Log.log((new StringBuffer("\u6539\u53D8\u72B6\u6001\u4E3A \u64AD\u653E\u5B8C\u6BD5")).toString());
                }
                sprite.nextFrame();
                break;
        }
    }

    public final boolean isIdle()
    {
        return idle;
    }

    public final boolean isKeyframeHit()
    {
        return keyframeHit;
    }
}
