/*
 * Keeps the position, facing, action state and images of one map character; it moves the character
 * toward a target one step per call, tests whether its next step would hit map tiles, the map edge
 * or another character, and draws it. Coordinates are pixels: posX is the left edge and posY the
 * bottom edge of a collision box whose width, height and step length come from RolesInfo by npcId.
 * startMoveTo, moveByDirection or setMoveTarget set STATE_MOVE_TO and a target, then moveToTarget
 * is called repeatedly until it returns true. Before a scripted move, turn or status change, the
 * current status, direction and usually position are saved once and later restored. bindGame must
 * run before any move made while recording is on, since the camera scroll goes through the static
 * map.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class NpcSprite implements Widget {

	/**
	 * Set by bindGame together with map and cleared by release.
	 */
	protected static GameController game;

	/**
	 * Used only to scroll the camera in stepX and stepY while recording is true.
	 */
	private static GameMap map;

	/**
	 *  NPC的动作状态
	 */
	public static final byte STATE_STANDING = 0;
	/**
	 * paint also animates statuses 1 and 7, which have no constant here.
	 */
	public static final byte STATE_MOVE_TO = 4;
	public static final byte STATE_AGAINST = 6;

	/**
	 *  NPC的移动模式
	 */
	public static final byte MODE_MOVE_VT = 5;
	/**
	 * With MODE_MOVE_HZ, moveToTarget finishes the Y axis before X; every other value,
	 * MODE_MOVE_VT included, finishes X first.
	 */
	public static final byte MODE_MOVE_HZ = 4;

	/**
	 * 左右上下的索引
	 */
	public static final byte DIR_UP = 1;

	/**
	 * Values 0 to 3 also index directionImages and the rows of animFrames in paint, and the
	 * collision checks return them to name a sidestep direction.
	 */
	public static final byte DIR_DOWN = 0;

	public static final byte DIR_LEFT = 2;

	public static final byte DIR_RIGHT = 3;

	protected boolean visible = true;

	/**
	 *  npc序列号
	 */
	protected byte npcId = 0;

	/**
	 *  行为模式
	 */
	protected byte renderMode;

	protected byte sizeFlag = 0;

	protected int speedStep;
	/**
	 *  当前动作状态
	 */
	protected byte status = STATE_STANDING;

	private byte moveMode = MODE_MOVE_VT;

	/**
	 * Holds the endDirection given to startMoveTo, moveByDirection or setMoveTarget.
	 */
	protected byte subState = 0;
	
	/**
	 * -1 means no direction is recorded for the current axis; stepX and stepY record the first one
	 * they take and treat any later change as arrival.
	 */
	protected byte lastDirection = -1;

	/**
	 * 移动时的目标坐标点
	 */
	private int targetX;

	private int targetY;

	/**
	 * savedX and savedY are written only when beginMove, startMoveTo or turnAround take a
	 * snapshot; setMoveTarget uses them as its target.
	 */
	private int savedX;

	/**
	 * 临时保存坐标点
	 */
	private int savedY;


	/**
	 * Restored by restoreFromBack or endSuspend, whichever flag guarded the snapshot.
	 */
	protected byte savedStatus;

	private byte savedDirection;
	/**
	 *  判断NPC处于暂停状态
	 */
	private boolean suspended = false;

	/**
	 * True while a snapshot from beginMove, startMoveTo or setStatus is held; while it or
	 * suspended is set, no new snapshot overwrites the saved values.
	 */
	private boolean retreating = false;
	/**
	 *  移动时是否同步滚动地图视角
	 */
	private boolean recording = false;

	/**
	 *  绘制NPC图像时所需的坐标信息
	 */
	protected byte drawOffsetX = 0;

	/**
	 * The default of -4 draws the image 4 pixels above posY.
	 */
	protected byte drawOffsetY = -4;

	/**
	 *  判断NPC朝向的标志位
	 */
	protected byte direction = DIR_DOWN;

	protected int posX = 0;

	protected int posY = 0;

	/**
	 * Added to posY both for drawing depth and for the drawn image and emotion icon, but not for
	 * the shadow or the collision box.
	 */
	private int heightOffset = 0;

	/**
	 * 当前画第几帧
	 */
	protected int frameIndex;

	/**
	 * Maps frameIndex 0..3 to animation frames 0, 1, 0, 2, so frameIndex must stay below 4 in
	 * render mode 5.
	 */
	protected static byte[] frameCycle = { 0, 1, 0, 2 };

	/**
	 * Indexed [direction][frame] in render mode 5.
	 */
	private Image[][] animFrames;

	/**
	 * Indexed by direction in render mode 2 but by frameIndex in render mode 4.
	 */
	protected Image[] directionImages;

	private Image staticImage;
	/**
	 *  是否在NPC头顶显示表情图片
	 */
	protected boolean showEffect = false;

	/**
	 * Row of GameResources.emotionImages; effectFrame picks the column.
	 */
	private byte effectType = 0;

	protected byte effectFrame = 0;

	protected byte hitX = -1;

	protected long lastTick = -1L;

	protected byte hitZ = -1;

	public NpcSprite(byte npcId){
		this.npcId = npcId;
	}

	public final byte getNpcId(){
		return this.npcId;
	}

	public final byte getDirection(){
		return direction;
	}

	public final void setDirection(byte direction){
		this.direction = direction;
	}

	public final void setAnimFrames(Image[][] animFrames){
		this.animFrames = animFrames;
	}

	public final Image[][] getAnimFrames(){
		return animFrames;
	}

	public final void setDirectionImages(Image[] directionImages){
		this.directionImages = directionImages;
	}

	public final Image[] getDirectionImages(){
		return directionImages;
	}

	public final void setStaticImage(Image staticImage){
		this.staticImage = staticImage;
	}

	public final Image getStaticImage(){
		return staticImage;
	}

	public final int getPosX(){
		return posX;
	}

	public final void setPosX(int x){
		posX = x;
	}

	public final int getPosY(){
		return posY;
	}

	public final void setPosY(int y){
		posY = y;
	}

	/**
	 * Changes facing and position without taking a snapshot; beginMove and restorePosition go
	 * through it.
	 */
	public final void setDirectionAndPosition(byte direction, int x, int y){
		this.direction = direction;
		posX = x;
		posY = y;
	}

	public final byte getStatus(){
		return status;
	}

	/**
	 * Swaps up with down and left with right; a direction outside 0..3 is left unchanged.
	 */
	public static final void reverseDirection(NpcSprite npc){
		switch (npc.direction) {
			case 0 :
				npc.direction = DIR_UP;
				return;
			case 1 :
				npc.direction = DIR_DOWN;
				return;
			case 2 :
				npc.direction = DIR_RIGHT;
				return;
			case 3 :
				npc.direction = DIR_LEFT;
				return;
		}
	}

	/**
	 * Takes one step in the current facing with no collision test; any facing outside 0..3 leaves
	 * the position unchanged.
	 */
	public final void move(){
		byte npcStepLength = RolesInfo.getStepLength(npcId);
		switch (direction) {
			case DIR_DOWN :
				posY = posY + npcStepLength;
				return;
			case DIR_UP :
				posY = posY - npcStepLength;
				return;
			case DIR_LEFT :
				posX = posX - npcStepLength;
				return;
			case DIR_RIGHT :
				posX = posX + npcStepLength;
				return;
		} 
	}

	/**
	 * Returns true only when both axes report arrival in the same call; the second axis is stepped
	 * only after the first has arrived, so the path is an L shape.
	 */
	protected final boolean moveToTarget(){
		boolean xArrived = false, yArrived = false;
		switch (moveMode) {
			default :
				xArrived = stepX();
				if (xArrived) {
					// Clears a horizontal direction so stepY can record its own vertical one
					// instead of treating it as a change.
					if(lastDirection > 1){
						lastDirection = -1;
					}
					yArrived = stepY();
				}
				break;
			case MODE_MOVE_HZ :
				yArrived = stepY();
				if (yArrived) {
					// Likewise clears a vertical direction before stepX starts.
					if(lastDirection < 2){
						lastDirection = -1;
					}
					xArrived = stepX();
				}

				break;
		}
		if (xArrived && yArrived) {
			return true;
		}
		return false;
	}

	/**
	 * Faces toward targetX, moves one step and returns false; returns true when posX equals
	 * targetX or the needed facing differs from lastDirection. Example: posX 0, target 4, step 3
	 * goes to 3, then 6; at 6 it must face left while lastDirection is right, so it stops at 6
	 * instead of going back and forth.
	 */
	private boolean stepX(){
		if (posX < targetX) {
			if (direction != 3) {
				direction = DIR_RIGHT;
			}
		} else {
			if (posX > targetX) {
				if (direction != 2) {
					direction = DIR_LEFT;
				}
			} else {
				return true;
			}
		}
		if (lastDirection < 0) {
			lastDirection = direction;
		} else if (lastDirection != direction) {
			return true;
		}
		byte stepLength = RolesInfo.getStepLength(npcId);
		if (direction == DIR_RIGHT) {
			// The camera is told the position before the step is applied.
			if(recording) {
				map.scrollCamera(DIR_RIGHT, posX, stepLength);
			}
			posX = posX + stepLength;
		}
		if (direction == DIR_LEFT) {
			if(recording) {
				map.scrollCamera(DIR_LEFT, posX, stepLength);
			}
			posX = posX - stepLength;
		}
		return false;
	}

	/**
	 * Same procedure as stepX on the Y axis, with down meaning increasing posY.
	 */
	private boolean stepY(){
		if (posY < targetY) {
			if (direction != 0) {
				direction = DIR_DOWN;
			}
		} else {
			if (posY > targetY) {
				if (direction != 1) {
					direction = DIR_UP;
				}
			} else {
				return true;
			}
		}
		if (lastDirection < 0) {
			lastDirection = direction;
		} else if (lastDirection != direction) {
			return true;
		}
		byte stepLength = RolesInfo.getStepLength(npcId);
		if (direction == DIR_DOWN) {
			if(recording) {
				map.scrollCamera(DIR_DOWN, posY, stepLength);
			}
			posY = posY + stepLength;
		}
		if (direction == DIR_UP) {
			if(recording) {
				map.scrollCamera(DIR_UP, posY, stepLength);
			}
			posY = posY - stepLength;
		}
		return false;
	}

	/**
	 *  检测按当前朝向移动一步后是否碰到地图边界或不可通行的格子
	 * @return 碰撞类型，-1表示无碰撞
	 */
	public final byte checkTileCollision(byte internalType, int xmax, int ymax, int stepLength, short[][] collisionmap){
		// Returns -1 for a free step, 9 for a hard block, 4 to 7 (down, up, left, right) when the
		// edge is crossed by less than one step, and 0 to 3 when only one corner is blocked; those
		// match the DIR_ constants pointing away from the blocked corner.
		int tmp;
		int flag1 = 0, flag2 = 0, flag3 = 0, flag4 = 0;
		byte flag5 = 0;
		int checkWidth = RolesInfo.getCheckWidth(npcId);
		int checkHeight = RolesInfo.getCheckHeight(npcId);
		int ymin = 0;
		int xmin = 0;
		// Types -1 and -2 only test the map bounds 0..xmax and 0..ymax; every other type also
		// tests the 16-pixel tiles of collisionmap.
		switch (internalType) {
			case -1 :
			case -2 :
				switch (direction) {
					case 0 :
						// tmp is the bottom edge after the step. Example: ymax 100, posY 98, step
						// 4 gives tmp 102, overshoot 2 < 4, so 4 is returned; overshoot of a full
						// step or more gives 9.
						if ((tmp = posY + stepLength) > ymax) {
							if (tmp - ymax < stepLength) {
								return 4;
							} 
							return 9;
						} else if (tmp == ymax) {
							return -1;
						}

						return -1;
					case 1 :
						if ((tmp = this.posY - checkHeight - stepLength) < ymin) {
							if (ymin - tmp < stepLength) {
								return 5;
							} 
							return 9;
						} else if (tmp - checkHeight == ymin) {
							return -1;
						}

						return -1;
					case 2 :
						if ((tmp = this.posX - stepLength) < xmin) {
							if (xmin - tmp < stepLength) {
								return 6;
							} 
							return 9;
						} else if (tmp == xmin) {
							return -1;
						}

						return -1;
					case 3 :
						if ((tmp = this.posX + checkWidth + stepLength) > xmax) {
							if (tmp - xmax < stepLength) {
								return 7;
							} 
							return 9;
						} else if (tmp == xmax) {
							return -1;
						}

						return -1;
					case 4 :
					case 5 :
					case 6 :
					case 7 :
					case 8 :
					default :
						return -1;
				} 
			case 0 :
			default :
				switch (direction) {
					case 0 :
						if ((tmp = posY + stepLength) > ymax) {
							if (tmp - ymax < stepLength) {
								return 4;
							} 
							return 9;
						} else if (tmp == ymax) {
							return -1;
						} 
						// Row that holds the pixel just above tmp; a tmp of exactly 32 is taken as
						// row 1, not row 2, because the box ends on the tile boundary.
						flag1 = (tmp % 16 == 0) ? (tmp / 16 - 1) : (tmp / 16);
						flag2 = this.posX / 16;
						// Right column uses the box right edge clamped to xmax, with the same
						// boundary rule; flag4 is the column under the box centre.
						flag3 = ((this.posX + checkWidth < xmax) ? (this.posX + checkWidth) : xmax) % 16 == 0 ? (((this.posX + checkWidth < xmax) ? (this.posX + checkWidth) : xmax) / 16 - 1) : (((this.posX + checkWidth < xmax) ? (this.posX + checkWidth) : xmax) / 16);
						flag4 = ((this.posX + checkWidth / 2) % 16 == 0) ? ((this.posX + checkWidth / 2) / 16 - 1) : ((this.posX + checkWidth / 2) / 16);
						// A tile value of 0 is treated as blocked: 10 marks the left corner, 20
						// the right, 30 the centre.
						if (collisionmap[flag1][flag2] == 0) {
							flag5 = 10;
						}
						if (collisionmap[flag1][flag3] == 0) {
							flag5 = (byte) (flag5 + 20);
						}
						// The centre column counts only when distinct from both corners, so a
						// narrow box is not counted twice.
						if (flag4 != flag3 && flag4 != flag2 && collisionmap[flag1][flag4] == 0) {
							flag5 = (byte) (flag5 + 30);
						}
						// If the step enters the blocked row by less than a full step, 4 is
						// returned. Example: posY 30, step 4 gives tmp 34 in row 2 whose top is
						// 32; 34 - 32 = 2 < 4.
						if (flag5 > 0 && tmp - (flag1 << 4) < stepLength) {
							return 4;
						}
						// Only the left corner blocked gives 3 (right), only the right corner
						// gives 2 (left); both corners (30) or any centre hit give 9.
						switch (flag5) {
							case 10 :
								return 3;
							case 20 :
								return 2;
							case 30 :
							case 40 :
							case 50 :
							case 60 :
								return 9;
						} 

						return -1;
					case 1 :
						// tmp is the top edge after the step.
						if ((tmp = this.posY - checkHeight - stepLength) < ymin) {
							if (ymin - tmp < stepLength) {
								return 5;
							}
							return 9;
						} else if (tmp - checkHeight == ymin) {
							return -1;
						}

						flag1 = tmp / 16;
						flag2 = this.posX / 16;
						flag3 = ((this.posX + checkWidth < xmax) ? (this.posX + checkWidth) : xmax) % 16 == 0 ? (((this.posX + checkWidth < xmax) ? (this.posX + checkWidth) : xmax) / 16 - 1) : (((this.posX + checkWidth < xmax) ? (this.posX + checkWidth) : xmax) / 16);
						flag4 = ((this.posX + checkWidth / 2) % 16 == 0) ? ((this.posX + checkWidth / 2) / 16 - 1) : ((this.posX + checkWidth / 2) / 16);
						if (collisionmap[flag1][flag2] == 0) {
							flag5 = 10;
						}
						if (collisionmap[flag1][flag3] == 0) {
							flag5 = (byte) (flag5 + 20);
						}
						if (flag4 != flag3 && flag4 != flag2 && collisionmap[flag1][flag4] == 0) {
							flag5 = (byte) (flag5 + 30);
						}
						// Addition binds tighter than the shift, so this is the bottom pixel edge
						// of row flag1, (flag1 + 1) * 16, minus tmp.
						if (flag5 > 0 && (flag1 + 1 << 4) - tmp < stepLength) {
							return 5;
						}
						switch (flag5) {
							case 10 :
								return 3;
							case 20 :
								return 2;
							case 30 :
							case 40 :
							case 50 :
							case 60 :
								return 9;
						} 

						return -1;
					case 2 :
						if ((tmp = this.posX - stepLength) < xmin) {
							if (xmin - tmp < stepLength) {
								return 6;
							}
							return 9;
						} else if (tmp == xmin) {
							return -1;
						}

						// Rows of the box bottom, top and middle; the bottom row uses the same
						// boundary rule as the down case.
						flag1 = (this.posY % 16 == 0) ? (this.posY / 16 - 1) : (this.posY / 16);
						flag2 = (this.posY - checkHeight) / 16;
						flag3 = (this.posY - checkHeight / 2) / 16;
						flag4 = tmp / 16;
						if (collisionmap[flag1][flag4] == 0) {
							flag5 = 10;
						}
						if (collisionmap[flag2][flag4] == 0) {
							flag5 = (byte) (flag5 + 20);
						}
						if (flag3 != flag2 && flag3 != flag1 && collisionmap[flag3][flag4] == 0) {
							flag5 = (byte) (flag5 + 30);
						}
						// Depth is measured from the right edge of the tile column the new left
						// edge enters.
						if (flag5 > 0 && (flag4 + 1 << 4) - tmp < stepLength) {
							return 6;
						}
						// Only the bottom row blocked gives 1 (up), only the top row gives 0
						// (down).
						switch (flag5) {
							case 10 :
								return 1;
							case 20 :
								return 0;
							case 30 :
							case 40 :
							case 50 :
							case 60 :
								return 9;
						} 

						return -1;
					case 3 :
						if ((tmp = this.posX + checkWidth + stepLength) > xmax) {
							if (tmp - xmax < stepLength) {
								return 7;
							} 
							return 9;
						} else if (tmp == xmax) {
							return -1;
						} 

						flag1 = (this.posY % 16 == 0) ? (this.posY / 16 - 1) : (this.posY / 16);
						flag2 = (this.posY - checkHeight) / 16;
						flag3 = (this.posY - checkHeight / 2) / 16;
						// The new right edge uses the boundary rule so an edge landing exactly on
						// a tile border stays in the left column.
						flag4 = (tmp % 16 == 0) ? (tmp / 16 - 1) : (tmp / 16);
						if (collisionmap[flag1][flag4] == 0) {
							flag5 = 10;
						}
						if (collisionmap[flag2][flag4] == 0) {
							flag5 = (byte) (flag5 + 20);
						}
						if (flag3 != flag2 && flag3 != flag1 && collisionmap[flag3][flag4] == 0) {
							flag5 = (byte) (flag5 + 30);
						}
						if (flag5 > 0 && tmp - (flag4 << 4) < stepLength) {
							return 7;
						}
						switch (flag5) {
							case 10 :
								return 1;
							case 20 :
								return 0;
							case 30 :
							case 40 :
							case 50 :
							case 60 :
								return 9;
						} 

						return -1;
				} 

				return -1;
		} 
	}

	/**
	 * Treats both boxes as left/bottom anchored, projects this box one step ahead and compares
	 * centre distances with half-size sums; result codes follow checkTileCollision: 4 to 7 for a
	 * shallow overlap, 0 to 3 for a sidestep direction, 9 for a block and -1 for none.
	 */
	public final byte checkNpcCollision(int stepLength, NpcSprite otherNpc){
		int flag1 = 0, flag2 = 0;
		byte result = -1;
		int v_distance = 0;
		int h_distance = 0;
		int ownCheckWidth = RolesInfo.getCheckWidth(npcId);
		int ownCheckHeight = RolesInfo.getCheckHeight(npcId);
		int othercheckWidth = RolesInfo.getCheckWidth(otherNpc.npcId);
		int othercheckHeight = RolesInfo.getCheckHeight(otherNpc.npcId);
		int center_H = 0;
		int center_V = 0;
		switch (direction) {
			case DIR_DOWN :
				flag1 = posX;
				flag2 = posY + stepLength;
				center_H = flag1 + ownCheckWidth / 2;
				center_V = flag2 - ownCheckHeight / 2;
				h_distance = Math.abs(center_H - (otherNpc.posX + othercheckWidth / 2));
				v_distance = Math.abs(center_V - (otherNpc.posY - othercheckHeight / 2));
				// Skips any character whose bottom lies above the projected bottom, or that shares
				// no column span with this box.
				if (otherNpc.posY < flag2 || otherNpc.posX + othercheckWidth <= flag1 || otherNpc.posX >= flag1 + ownCheckWidth) {
					return -1;
				} 
				// Integer halves truncate, so odd widths or heights shrink the overlap area by up
				// to one pixel per box.
				if (h_distance < ownCheckWidth / 2 + othercheckWidth / 2 && v_distance < ownCheckHeight / 2 + othercheckHeight / 2) {
					result = 9;
					// Example: half heights 8 and 8 with v_distance 14 give overlap 2 < step 4, so
					// 4 is returned.
					if (ownCheckHeight / 2 + othercheckHeight / 2 - v_distance < stepLength) {
						return 4;
					}
					// A character wholly left of this box's centre gives 3 (right), wholly right
					// gives 2 (left); one straddling the centre gives 9.
					if(otherNpc.posX + othercheckWidth <= center_H) {
						return 3;
					}
					if (otherNpc.posX >= center_H) {
						return 2;
					}
				} 

				return result;
			case DIR_UP :
				flag1 = posX;
				flag2 = posY - stepLength;
				center_H = flag1 + ownCheckWidth / 2;
				center_V = flag2 - ownCheckHeight / 2;
				h_distance = Math.abs(center_H - (otherNpc.posX + othercheckWidth / 2));
				v_distance = Math.abs(center_V - (otherNpc.posY - othercheckHeight / 2));
				// Skips any character whose top lies below the projected top, or with no column
				// overlap.
				if (otherNpc.posY - othercheckHeight > flag2 - ownCheckHeight || otherNpc.posX + othercheckWidth <= flag1 || otherNpc.posX >= flag1 + ownCheckWidth) {
					return -1;
				}
				if (h_distance < ownCheckWidth / 2 + othercheckWidth / 2 && v_distance < ownCheckHeight / 2 + othercheckHeight / 2) {
					result = 9;
					if (ownCheckHeight / 2 + othercheckHeight / 2 - v_distance < stepLength) {
						return 5;
					}

					if(otherNpc.posX + othercheckWidth <= center_H) {
						return 3;
					}
					if (otherNpc.posX >= center_H) {
						return 2;
					}
				} 

				return result;
			case DIR_LEFT :
				flag1 = posX - stepLength;
				flag2 = posY;
				center_H = flag1 + ownCheckWidth / 2;
				center_V = flag2 - ownCheckHeight / 2;
				h_distance = Math.abs(center_H - (otherNpc.posX + othercheckWidth / 2));
				v_distance = Math.abs(center_V - (otherNpc.posY - othercheckHeight / 2));
				// Skips any character whose left edge lies right of the projected left edge, or
				// with no row overlap.
				if (otherNpc.posX > flag1 || otherNpc.posY <= flag2 - ownCheckHeight || otherNpc.posY - othercheckHeight >= flag2) {
					return -1;
				} 
				if (h_distance < ownCheckWidth / 2 + othercheckWidth / 2 && v_distance < ownCheckHeight / 2 + othercheckHeight / 2) {
					result = 9;
					// Diagnostic output for character 0 only; it does not change the result.
					if (npcId == 0) {
						Log.log("************************************************************");
						Log.log("XP=" + flag1 + " YP=" + posY);
						Log.log(" ownwidth=" + ownCheckWidth + " : ownheight=" + ownCheckHeight);
						Log.log("center_H=" + center_H + "  : center_V=" + center_V);
						Log.log(" 敌人XP=" + otherNpc.posX + " D YP=" + otherNpc.posY);
						Log.log(" D WID=" + othercheckWidth + " D HEI=" + othercheckHeight);
						Log.log(" chuizhicha=" + v_distance);
						Log.log(" shuipingcha=" + h_distance);
						Log.log("  steplenghth=" + stepLength);
						Log.log(" (owncheckWidth / 2 + othercheckWidth / 2) - shuipingcha=" + ((ownCheckWidth / 2 + othercheckWidth / 2) - h_distance));
					}
					if (ownCheckWidth / 2 + othercheckWidth / 2 - h_distance < stepLength) {
						return 6;
					}
					
					// A character wholly below this box's centre line gives 1 (up), wholly above
					// gives 0 (down).
					if (otherNpc.posY - othercheckHeight >= center_V) {
						return 1;
					}
					if (otherNpc.posY <= center_V) {
						return 0;
					}
				} 
				return result;
			case DIR_RIGHT :
				flag1 = posX + stepLength;
				flag2 = posY;
				center_H = flag1 + ownCheckWidth / 2;
				center_V = flag2 - ownCheckHeight / 2;
				h_distance = Math.abs(center_H - (otherNpc.posX + othercheckWidth / 2));
				v_distance = Math.abs(center_V - (otherNpc.posY - othercheckHeight / 2));
				// Skips any character whose right edge does not pass the projected right edge, or
				// with no row overlap.
				if (otherNpc.posX + othercheckWidth <= flag1 + ownCheckWidth || otherNpc.posY <= flag2 - ownCheckHeight || otherNpc.posY - othercheckHeight >= flag2) {
					return -1;
				}
				if (h_distance < ownCheckWidth / 2 + othercheckWidth / 2 && v_distance < ownCheckHeight / 2 + othercheckHeight / 2) {
					result = 9;
					if (ownCheckWidth / 2 + othercheckWidth / 2 - h_distance < stepLength) {
						return 7;
					}
					if (otherNpc.posY - othercheckHeight >= center_V) {
						return 1;
					}
					if (otherNpc.posY <= center_V) {
						return 0;
					}
				} 

				return result;
		} 

		return result;
	}

	/**
	 * While on, every step taken by stepX and stepY also scrolls the camera through map.
	 */
	public final void startRecording(){
		recording = true;
	}

	public final void stopRecording(){
		recording = false;
	}

	/**
	 *  保存当前状态后，将NPC放到新的朝向和坐标
	 * @param entryDirection 新的朝向
	 * @param entryX 新的X坐标
	 * @param entryY 新的Y坐标
	 */
	public final void beginMove(byte entryDirection, int entryX, int entryY) {
		// Saves the state only if neither flag is set, so nested calls keep the first snapshot.
		if (!suspended && retreating == false) {
			retreating = true;
			savedDirection = direction;
			savedStatus = status;
			savedX = posX;
			savedY = posY;
		}
		setDirectionAndPosition(entryDirection, entryX, entryY);
	}

	/**
	 *  还原该NPC贴图的坐标点
	 */
	public final void restorePosition(){
		// Uses whatever was saved last, even if no snapshot is currently held.
		setDirectionAndPosition(savedDirection, savedX, savedY);
	}

	private final void setMoveParams(byte moveModeValue, byte endDirection){
		moveMode = moveModeValue;
		subState = endDirection;
	}

	/**
	 *  指定NPC移动的目标坐标点
	 * @param moveModeValue 指定该NPC的移动模式
	 * @param goalX 目标X坐标
	 * @param goalY 目标Y坐标
	 * @param endDirection 附加参数
	 */
	public final void startMoveTo(byte moveModeValue, int goalX, int goalY, byte endDirection) {
		// Same single-snapshot guard as beginMove; the move itself is set up even when no snapshot
		// is taken.
		if (!suspended && retreating == false) {
			retreating = true;
			savedDirection = direction;
			savedStatus = status;
			savedX = posX;
			savedY = posY;
		}
		status = STATE_MOVE_TO;
		// Restarts the animation from its first frame.
		frameIndex = 0;
		setMoveParams(moveModeValue, endDirection);
		targetX = goalX;
		targetY = goalY;
	}

	/**
	 * Builds a target dist pixels away along one axis; the mode chosen makes moveToTarget finish
	 * the unchanged axis first, where it has already arrived.
	 */
	public final void moveByDirection(byte dir, byte dist, byte endDirection){
		int newX = 0;
		int newY = 0;
		int moveType = MODE_MOVE_HZ;
		switch(dir){
			case DIR_DOWN:
				newX = posX;
				newY = posY + dist;
				moveType = MODE_MOVE_VT;
				break;
			case DIR_UP:
				newX = posX;
				newY = posY - dist;
				moveType = MODE_MOVE_VT;
				break;
			case DIR_RIGHT:
				newX = posX + dist;
				newY = posY;
				moveType = MODE_MOVE_HZ;
				break;
			case DIR_LEFT:
				newX = posX - dist;
				newY = posY;
				moveType = MODE_MOVE_HZ;
				break;
				
		}
		startMoveTo((byte)moveType, newX, newY, endDirection);
		
	}
	/**
	 * Heads back to savedX and savedY without taking a new snapshot.
	 */
	public final void setMoveTarget(byte mode, byte endDirection){
		status = STATE_MOVE_TO;
		frameIndex = 0;
		setMoveParams(mode, endDirection);
		targetX = savedX;
		targetY = savedY;
	}

	/**
	 *  该方法将NPC的状态定义到其中一种枚举性值，对应不同模式的动作
	 * @param status 枚举性的姿态值
	 * @param needsave 是否保存当前状态
	 */
	public final void setStatus(byte status, boolean needsave){
		// Saves only status and direction, not position, and only once.
		if (needsave && !retreating && !suspended) {
			retreating = true;
			savedStatus = this.status;
			savedDirection = direction;
		}
		frameIndex = 0;
		this.status = status;
	}

	/**
	 *  恢复保存的状态和朝向
	 */
	public final void restoreFromBack(){
		// Restores status and direction but not position; restorePosition does that separately.
		if (retreating) {
			retreating = false;
			status = savedStatus;
			direction = savedDirection;
			Log.log(" iam in back");
		}
	}

	/**
	 * Drops both snapshot flags without restoring anything.
	 */
	public final void clearFlags(){
		retreating = false;
		suspended = false;
	}

	/**
	 * 该方法将NPC角色转个方向
	 * @param code 当前朝向，NPC将转向其反方向
	 */
	public final void turnAround(byte code){
		if (frameIndex != 0) {
			frameIndex = 0;
		}
		// Uses the suspended flag, so only endSuspend restores this snapshot.
		if (!suspended && retreating == false) {
			suspended = true;
			savedStatus = status;
			savedDirection = direction;
			savedX = posX;
			savedY = posY;
		}
		// Faces opposite to the given code rather than to the current facing.
		switch (code) {
			case DIR_DOWN :
				direction = DIR_UP;
				break;
			case DIR_UP :
				direction = DIR_DOWN;
				break;
			case DIR_RIGHT :
				direction = DIR_LEFT;
				break;
			case DIR_LEFT :
				direction = DIR_RIGHT;
				break;
		}
		status = STATE_AGAINST;
	}

	/**
	 *  结束暂停，恢复保存的状态
	 */
	public final void endSuspend(){
		if (suspended) {
			status = savedStatus;
			// Direction is restored only when the saved status is 1; otherwise the turned facing
			// stays.
			switch (status) {
				case 1 :
					direction = savedDirection;
					break;
			} 
			suspended = false;
			clearEffect();
		}
	}

	/**
	 *  NPC开始获得表情
	 * @param type 表情类型
	 */
	public final void startEffect(byte type){
		effectType = type;
		effectFrame = 0;
		showEffect = true;
	}

	/**
	 *  将该NPC的表情清空
	 */
	public final void clearEffect(){
		// Does nothing unless an effect is showing.
		if (showEffect) {
			showEffect = false;
			effectType = 0;
			effectFrame = 0;
		}
	}

	/**
	 * 为NPC绑定游戏控制器的引用
	 * @param ac 游戏控制器
	 */
	public static void bindGame(GameController ac){
		// Both statics are shared by every NpcSprite.
		game = ac;
		map = ac.getGameMap();
	}

	/**
	 *  为NPC清理对游戏控制器的引用
	 */
	public static void release(){
		game = null;
		map = null;
	}

	/**
	 * 获得NPC在绘图上的精灵层次
	 */
	public final int getDepth(){
		// Sort key for drawing order; a larger value is lower on screen.
		return posY + heightOffset;
	}

	public final void addOffsetY(int offset){
		// Offsets add up over calls.
		heightOffset = heightOffset + offset;
	}

	public final void show(){
		visible = true;
	}

	public final void hide(){
		visible = false;
	}

	public final boolean isVisible(){
		return visible;
	}
	/**
	 *  绘制NPC及相关表情贴图
	 */
	public void paint(Graphics g, int dx, int dy){
		if (!visible) {
			return;
		}
		// The local value from RolesInfo hides the renderMode field.
		byte renderMode = RolesInfo.getAnimType(npcId);
		try {
			// Modes 3 and 4 are drawn without a shadow; the shadow is centred under the box at
			// posY.
			switch (renderMode) {
				case 3 :
				case 4 :
					break;
				default :
					g.drawImage(GameResources.menuShadow, posX + RolesInfo.getCheckWidth(npcId) / 2 + dx, posY + dy, Graphics.HCENTER | Graphics.BOTTOM);
					break;
			} 
			// Mode values other than 2 to 5 draw only the shadow.
			switch (renderMode) {
				case 2 :
					g.drawImage(directionImages[direction], posX + dx + drawOffsetX, posY + dy + drawOffsetY + heightOffset, Graphics.LEFT | Graphics.BOTTOM);
					break;
				case 3 :
					g.drawImage(staticImage, posX + dx + drawOffsetX, posY + dy + drawOffsetY + heightOffset, Graphics.LEFT | Graphics.BOTTOM);
					break;
				case 4 :
					// frameIndex must be within directionImages here.
					g.drawImage(directionImages[frameIndex], posX + dx + drawOffsetX, posY + dy + drawOffsetY + heightOffset, Graphics.LEFT | Graphics.BOTTOM);
					break;
				case 5:
					switch (status) {
						case 1:
						case STATE_MOVE_TO:
						case 7:
							// Statuses 1, STATE_MOVE_TO and 7 cycle through frameCycle; any other
							// status shows frame 0 of the current facing.
							g.drawImage(animFrames[direction][frameCycle[frameIndex]], posX + dx + drawOffsetX, posY + dy + drawOffsetY + heightOffset, Graphics.LEFT | Graphics.BOTTOM);
							break;
						default:
							g.drawImage(animFrames[direction][0], posX + dx + drawOffsetX, posY + dy + drawOffsetY + heightOffset, Graphics.LEFT | Graphics.BOTTOM);
							break;
					}
					break;
			} 
			// Drawn inside the try, so an index error in the body also skips the emotion icon.
			if (showEffect) {
				g.drawImage(GameResources.emotionImages[effectType][effectFrame], posX + dx + RolesInfo.getFigureWidth(npcId) / 2, posY + dy + heightOffset - RolesInfo.getFigureHeight(npcId), Graphics.HCENTER | Graphics.BOTTOM);
			} 
		} catch (ArrayIndexOutOfBoundsException ex) {
			// Catches only index errors from the image arrays and logs the NPC and frame state.
			Log.logObject(ex);
			ex.printStackTrace();
			Log.log("NPC ID=" + npcId);
			Log.log("NPC name=" + RolesInfo.getName(npcId));
			Log.log("status=" + status);
			Log.log("currentPicIndex=" + frameIndex);
		} 
		// When the flag is set, outlines the collision box in red, from posY minus the check
		// height down to posY.
		if (GameConfig.fullScreen) {
			
			g.setColor(0xff0000);
			g.drawRect(
					posX + dx, 
					posY + dy - RolesInfo.getCheckHeight(npcId), 
					RolesInfo.getCheckWidth(npcId), 
					RolesInfo.getCheckHeight(npcId)
			);
		}
	}

	/**
	 * Stores the two values as given; nothing here reads them.
	 */
	public final void setHitbox(byte hitx, byte hitz){
		hitX = hitx;
		hitZ = hitz;
	}

	public final String getName(){
		return RolesInfo.getName(npcId);
	}

	public final byte getStepLength(){
		return RolesInfo.getStepLength(npcId);
	}

	public final byte getWidth(){
		return RolesInfo.getCheckWidth(npcId);
	}

	public final byte getCheckHeight(){
		return RolesInfo.getCheckHeight(npcId);
	}
}
