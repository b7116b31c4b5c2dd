/*
 * A Missile is an NpcSprite updated once per tick. It ends its cooldown state, advances animation
 * frames for animation type 5, and cycles the effect frame. While hit, it jitters its draw offset
 * and clears the hit after hitZ seconds. updateFrontPoint places a point just ahead of it in its
 * facing direction, and overlaps tests that point against another sprite's box; with
 * GameConfig.fullScreen set, that point is drawn as a 2x2 mark.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Missile extends NpcSprite
{
	public byte cooldown = 0;
	public int frontX; //后面的偏移
	public int frontY;
	private byte margin = 6; //偏移量

	public Missile(final byte id)
	{
		super(id);
	}

	public final void paint(Graphics g, int offsetX, int offsetY)
	{
		super.paint(g, offsetX, offsetY);

		if (GameConfig.fullScreen && isVisible())
			g.fillRect(frontX + offsetX, frontY + offsetY, 2, 2);
	}

	public final void tick()
	{
		if (!isVisible())
			return;

		// cooldown drops on every tick. Status 7 returns to standing only on the tick that reads
		// it as 0.
		if (cooldown-- == 0 && status == 7)
		{
			//取消CD状态
			status = STATE_STANDING;
			frameIndex = 0;
		}
		byte attr1 = RolesInfo.getAnimType(npcId);
		byte attr8 = RolesInfo.getFrameDelay(npcId);


		attrSwitch:
		switch (attr1)
		{
			case 5:
				switch (status)
				{
					case STATE_MOVE_TO:
						// On arrival, the missile faces subState, stands, clears lastDirection to
						// -1, requests a refresh, and rewinds to frame 0.
						if (moveToTarget())
						{
							direction = subState;
							status = STATE_STANDING;
							lastDirection = -1;
							GameController.refresh();
							if (this.frameIndex != 0)
							{
								this.frameIndex = 0;
							}

						}
						break;
					case 7:
						break;
					default:
						// other states skip the frame animation
						break attrSwitch;
				}


				// renderMode is used as a countdown: with a frame delay of 3, the frame advances
				// every third tick and wraps at the end of frameCycle.
				if (attr8 > 1)
				{
					if (--this.renderMode <= 0)
					{
						this.frameIndex = ++this.frameIndex < frameCycle.length ? this.frameIndex : 0;
						this.renderMode = attr8;
					}
				}
				else
				{
					this.frameIndex = ++this.frameIndex < frameCycle.length ? this.frameIndex : 0;
				}
				break;
		}



		if (showEffect)
		{
			if (GameView.frame % 2 == 0)
				effectFrame = (++effectFrame < 4) ? effectFrame : 0;
		}

		// hitX picks the shake. 0 and 1 alternate the vertical offset by ±4 each frame, 2 and 3
		// alternate the horizontal one, and 4 and 5 rotate through four directions over four
		// frames.
		switch (hitX)
		{
			case 0:
			case 1:
				drawOffsetY = (byte) ((GameView.frame % 2 == 0) ? 4 : -4);
				break;

			case 2:
			case 3:
				drawOffsetX = (byte) ((GameView.frame % 2 == 0) ? 4 : -4);
				break;

			case 4:
			case 5:
				switch (GameView.frame % 4)
				{
					case 0:
						drawOffsetY = 4;
						break;

					case 1:
						drawOffsetX = 4;
						break;

					case 2:
						drawOffsetY = -4;
						break;

					case 3:
						drawOffsetX = -4;
						break;
				}
				break;
		}

		if (hitX > - 1)
		{
			// The first tick of a hit records the start time and returns.
			if (lastTick < 0)
			{
				lastTick = System.currentTimeMillis();
				return;
			}


			// Once hitZ seconds have passed since that start, the hit ends and the offsets, timer
			// and duration are reset.
			if ((System.currentTimeMillis() - lastTick) >= hitZ * 1000)
			{
				GameController.refresh();
				hitX = - 1;
				drawOffsetX = 0;
				drawOffsetY = -4;
				lastTick = - 1;
				hitZ = - 1;
			}

		}

	}

	public final void updateFrontPoint()
	{
		// posX is the left edge and posY the bottom edge. Direction 0 places the point margin
		// pixels below, 1 above the top, 2 left and 3 right, centred on the other axis.
		switch (direction)
		{
			case 0:
				frontX = posX + RolesInfo.getCheckWidth(npcId) / 2;
				frontY = posY + margin;
				break;

			case 1:
				frontX = posX + RolesInfo.getCheckWidth(npcId) / 2;
				frontY = posY - RolesInfo.getCheckHeight(npcId) - margin;
				break;

			case 2:
				frontX = posX - margin;
				frontY = posY - RolesInfo.getCheckHeight(npcId) / 2;
				break;

			case 3:
				frontX = posX + RolesInfo.getCheckWidth(npcId) + margin;
				frontY = posY - RolesInfo.getCheckHeight(npcId) / 2;
				break;

		}
	}


	public final boolean overlaps(NpcSprite target)
	{
		// Bounds are inclusive, with the target's box running from posX to posX plus its check
		// width and from posY minus its check height up to posY.
		if (frontX >= target.getPosX() && frontX <= target.getPosX() + RolesInfo.getCheckWidth(target.getNpcId())
		    && frontY <= target.getPosY() && frontY >= target.getPosY() - RolesInfo.getCheckHeight(target.getNpcId()))
			return true;
		return false;
	}


}
