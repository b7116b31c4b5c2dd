/*
 * Models one combatant in a battle: it clamps HP and MP, maps action codes onto sprite animations,
 * and each paint call advances its animation state machine. Attack actions 4 to 9 record a skill
 * ID and level from the type's tables. playEffectIfReady launches the shared
 * BattleScene.skillEffect at the release frame, and a fighter marked as targeted applies that
 * effect's damage or healing when its keyframe hits. getDisplayedHp drives a lagging HP bar.
 * loadSprite must run before placeAt, setState or paint, because they all use the sprite it
 * creates.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Fighter {
	/**
	 * Current animation state: 0 standby, 1 hit reaction, 3 dead, 4 to 9 attack actions; paint
	 * moves it back to 0 or on to 3 when an animation ends.
	 */
	private byte state = 0; //定义一个状态变量,表示战士的状态
	private SpiritSprite spx = null; //定义一个精灵对象，用来绘制战斗人物
	public byte type; //定义类型
	public byte level; //定义等级
	public int hp; //定义生命值
	public int maxHp; //定义最大生命值
	public int mp; //定义魔法值

	public int maxMp; //定义最大魔法值
	/**
	 * Passed to the skill effect as its attack value in playEffectIfReady.
	 */
	public int effectIndex; //定义技能ID
	public int defense; //定义防御力
	/**
	 * Passed to the skill effect as its crit rate in playEffectIfReady.
	 */
	public int effectParam; //定义效果参数
	public EffectList effects = new EffectList();
	public int speed; //定义行动速度
	/**
	 * Captured by setState for attack actions and handed to the skill effect when it is released.
	 */
	private byte skillId = 0, skillLevel = 0; //当前技能的动作帧
	public byte rage; //定义怒气值
	public int x, y; //定义坐标
	/**
	 * Home position set by placeAt; paint moves the fighter back here after an attack animation
	 * ends.
	 */
	private int anchorX, anchorY;
	/**
	 * Per-type tables indexed by attack action minus 4: frameXs holds skill IDs and frameYs skill
	 * levels, so action 6 uses index 2.
	 */
	public byte[] frameXs; //定义动作帧列表
	public byte[] frameYs;

	/**
	 * Set by setTargeted and cleared in paint once the skill effect is idle; while set, paint
	 * applies the skill effect's hits to this fighter.
	 */
	private boolean targeted = false; //是否攻击状态
	public boolean visible = true; //是否可见
	private boolean finished = false;
	/**
	 * Bar width in pixels, 0 to 60, that getDisplayedHp lets trail the real bar.
	 */
	private int displayedHp = 0; //当前已绘制的血量
	private int holdCounter = 0; //计时器
	private boolean holding = false; //是否等待


	public Fighter(byte type, byte level) {
		// Levels below 1 are raised to 1; HP, MP and the other stats are not set here and start at
		// zero.
		if(level < 1) level = 1;

		this.type = type; //设置类型
		this.level = level; //设置等级

		this.frameXs = EnemyData.getSkillIds(type); //获得动作帧列表
		this.frameYs = EnemyData.getSkillLevels(type);
	}

	//设置血量
	public final void setHp(int hp) {
		// Values above maxHp clamp to it; a negative value stores 0 and starts the death
		// animation, while exactly 0 is stored without changing state.
		if(hp > maxHp) {
			this.hp = maxHp; //如果超血量
		} else if(hp < 0) {
			this.hp = 0; //如果少于0
			setState((byte) 3); //设置死亡动作
		} else {
			this.hp = hp;
		}
	}

	//设置法力值
	public final void setMp(int mp) {
		if(mp > maxMp) {
			this.mp = maxMp; //如果法力值超上限,则调整
		} else if(mp < 0) {
			this.mp = 0; //如果法力值少于0,调整
		} else {
			this.mp = mp;
		}
	}

	//通过动作ID,设置动作动画
	public final void setState(byte actionID) {
		// Actions 4 to 9 also load skillId and skillLevel from index action minus 4 of the type's
		// tables; action 2 maps to standby, and an unlisted code keeps the current state but still
		// re-applies it to the sprite.
		switch(actionID) {

		case 0: //待命
			state = 0;
			break;

		case 1: //受攻击
			state = 1;
			break;

		case 2: //恢复后回到待命
			state = 0;
			break;

		case 3: //死亡
			state = 3;
			break;

		case 4: //攻击动作,记录对应的动作帧
			state = 4;
			skillId = frameXs[0];
			skillLevel = frameYs[0];
			break;

		case 5:
			state = 5;
			skillId = frameXs[1];
			skillLevel = frameYs[1];
			break;

		case 6:
			state = 6;
			skillId = frameXs[2];
			skillLevel = frameYs[2];
			break;

		case 7:
			state = 7;
			skillId = frameXs[3];
			skillLevel = frameYs[3];
			break;

		case 8:
			state = 8;
			skillId = frameXs[4];
			skillLevel = frameYs[4];
			break;
		case 9:
			state = 9;
			skillId = frameXs[5];
			skillLevel = frameYs[5];
			break;
		}
		spx.setAction(state); //设置精灵动作
	}

	public final int getHpBarWidth() {
		// Maps HP onto a 60-pixel bar with both values capped at 9999; e.g. hp 500 of maxHp 1000
		// gives 500 * 60 / 1000 = 30.
		return hp>9999?60:hp * 60 / (maxHp>9999?9999:maxHp);
	}

	public final void placeAt(int x, int y) //设置绘图坐标
	{
		Log.log(" xp=" + x + " : yp=" + y);
		// The anchor is kept separately so paint can return here after an attack moves the
		// fighter.
		anchorX = x;
		anchorY = y;
		this.x = anchorX;
		this.y = anchorY;

		spx.setAction(0); //设置为待命动作
		spx.setX(x);
		spx.setY(y); //设置精灵坐标
	}

	public final void finish() //标记为结束
	{
		finished = true;
	}

	public final boolean isFinished() //检查是否结束
	{
		return finished;
	}

	public final void loadSprite() //加载精灵
	{
		// Loads this type's tile images before building the sprite from them; unloadSprite undoes
		// both steps.
		GameResources.loadPlayerTile(type);
		spx = GameResources.createPlayerSpirit(type);
	}

	public final void unloadSprite() {
		spx = null;
		GameResources.releasePlayerTile(type);
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y; //设置坐标
		spx.setX(x);
		spx.setY(y);
	}

	public final void paint(Graphics g) {

		if (GameConfig.fullScreen) {
			g.setFont(Resources.smallFont);
			g.setColor(0xffff);
			g.drawString(EnemyData.getName(type)+" Lv:"+level, x, y - 90, Graphics.HCENTER | Graphics.TOP);
			g.setColor(0xff0000);
			g.drawString("HP: "+hp, x, y - 75, Graphics.HCENTER | Graphics.TOP);
		}

		// Each branch waits for the last frame of the current animation: a hit reaction ends in
		// death when hp is 0 or less, otherwise standby, and attacks return to standby at the
		// anchor position.
		switch(state) { //根据状态进行处理
		case 1: //受攻击
			if(spx.getFrame() == spx.getFrameCount() - 1) {

				if(hp <= 0) {
					state = 3; //设置死亡动作
				} else {
					state = 0;
				}
				spx.setAction(state);
			}
			break;

		case 2:
			if(spx.getFrame() == spx.getFrameCount() - 1) {
				state = 0; //设置待命状态
				spx.setAction(state);
			}
			break;
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
			if(spx.getFrame() == spx.getFrameCount() - 1) {
				state = 0; //设置待命状态
				spx.setAction(state);
				setPosition(anchorX,anchorY);
			}
			break;
		}

		if (targeted) { //如果攻击状态,结算技能效果
			// Damage or healing lands only on the effect's keyframes, so a multi-hit skill applies
			// once per keyframe.
			if(BattleScene.skillEffect.isKeyframeHit()) {
				switch (SkillData.getKind(BattleScene.skillEffect.getSkillId())) {
					case 0:
					case 2:
					case 3:
					case 4:
						Log.log(" 技能ID:" + BattleScene.skillEffect.getSkillId());
						// Per-hit damage is attack times the level hit-rate percent, minus
						// defense, split across the animation's keyframes; e.g. attack 200 at 150
						// gives 300, minus defense 100 over 2 keyframes gives 100.
						int hit = BattleScene.skillEffect.getAttack() * SkillData.getLevelHitRate(BattleScene.skillEffect.getSkillId(), BattleScene.skillEffect.getSkillLevel()) / 100; //计算每击威力
						Log.log("伤害:" + hit + " = " + BattleScene.skillEffect.getAttack() + " * " +
							SkillData.getLevelHitRate(BattleScene.skillEffect.getSkillId(), BattleScene.skillEffect.getSkillLevel()) + " / 100 ");
						int finalHit = (hit - defense) / SkillData.getKeyFrames(SkillData.getLevelAnimId(BattleScene.skillEffect.getSkillId(), BattleScene.skillEffect.getSkillLevel())).length; //计算每击量
						Log.log(" FinalHit=(hit - defense):" + (hit - defense) + "/技能攻击次数:" + SkillData.getKeyFrames(SkillData.getLevelAnimId(BattleScene.skillEffect.getSkillId(), BattleScene.skillEffect.getSkillLevel())).length);
						Log.log("Defense="+defense+" FinalHit="+finalHit);

						// nextInt(100) yields 0 to 99, so a crit rate of r doubles damage with
						// chance (r + 1) / 100; a rate of 0 still crits 1 time in 100.
						if(TextResourceReader.getRandom().nextInt(100) <= BattleScene.skillEffect.getCritRate()) {
							finalHit <<= 1; //暴击伤害*2
							Log.log("Crital:" + hit);
						}

						// Types below 2 always take 1 to 10 damage at least; the unsigned shift
						// keeps the random value non-negative before the modulo.
						if (type < 2) { //己方角色受到攻击
							if (finalHit <= 0){
								finalHit = (TextResourceReader.getRandom().nextInt() >>> 1) % 10 + 1;
								Log.log( " NPC攻击玩家"+"----伤害小于0,将伤害增加到10点内~! ");
							}
							effects.addEffect((byte) 2, (byte) 1, finalHit, x, y);
							setHp(hp - finalHit); //扣血
							if(this.hp > 0)
							{
								// Rage grows by the damage as a percent of maxHp plus 1, capped at
								// 100; e.g. 50 damage against maxHp 1000 adds 5 + 1 = 6.
								int angercount = finalHit * 100 / this.maxHp;
								Log.log("finalHit=" + finalHit + "  hpMax=" + this.maxHp);
								Log.log("angercount= " + angercount);
								this.rage = (byte)(this.rage + angercount + 1 < 100 ? this.rage + angercount + 1 : 100);
							}
						} else {
							// Other types take no damage when the hit is 0 or less and flash
							// banner 4 instead; otherwise damage rises by 1 to 10 percent, so 100
							// becomes 101 to 110.
							if (finalHit <= 0) {
								Log.log( " 玩家攻击NPC"+"----伤害小于0,绝对防御~! ");
								BattleScene.flashBanner(4);
							}else{
								finalHit = finalHit + finalHit * (TextResourceReader.getRandom().nextInt(10) + 1) / 100; //增加本身伤害
								effects.addEffect((byte) 2, (byte) 0, finalHit, x, y);
								setHp(hp - finalHit); //扣血
							}
						}

						// The hit reaction overrides the death state setHp may have set; paint
						// switches to death when this animation ends with hp at 0.
						state = 1;
						break;

					case 1: //恢复
						// Heals a percentage of maxHp; setState below maps state 2 to standby.
						int HpRecover = maxHp * SkillData.getLevelHpRecover(BattleScene.skillEffect.getSkillId(), BattleScene.skillEffect.getSkillLevel()) / 100; //计算恢复量
						effects.addEffect((byte) 0, (byte) 0, HpRecover, x, y);
						setHp(hp + HpRecover); //加血
						state = 2;
						break;
					default:
						state = 0;
						break;
				}

				setState(state); //设置动作
			}
		}

		// The frame advances only after painting, so the last-frame checks in the next paint refer
		// to the frame just drawn.
		spx.paint(g);
		spx.nextFrame();


		effects.drawEffects(g);

		if(targeted) {

			// The skill effect is drawn at this fighter's position, and targeting ends only once
			// it goes idle.
			BattleScene.skillEffect.paint(g, x, y);

			if (BattleScene.skillEffect.isIdle()) {
				this.targeted = false;
			}
		}
	}

	public final int getDisplayedHp() //剩余血量
	{
		// After HP drops the shown bar holds for 20 calls, then shrinks by 1 pixel on each frame
		// number divisible by 4 until it meets the real width; any rise snaps at once and resets
		// the hold.
		if(displayedHp > getHpBarWidth()) { //如果原有血量大于剩余血量
			if(holdCounter < 20) {
				holdCounter++; //维持计时器
			} else {
				holding = true; //设置维持标记
			}

			if (holding) {
				if(GameView.frame % 4 == 0) { //如果是4的倍数
					displayedHp--;
				}
			}
		} else {
			displayedHp = getHpBarWidth(); //重置计数
			if (holding) {
				holding = false;
				holdCounter = 0;
			}
		}
		return displayedHp; //返回当前已绘制的血量
	}

	public final void setTargeted(boolean on) {
		// Once targeted, later calls are ignored; only paint clears the flag.
		if(this.targeted) return;

		this.targeted = on;
	}

	public final boolean playEffectIfReady() {
		// Fires only when not already targeted and the sprite is on the type's release frame for
		// the current state, handing the skill ID and level from setState to the shared effect.
		if(!targeted && EnemyData.getReleaseFrame(type, state) == spx.getFrame()) { //动作播放到释放帧
			BattleScene.skillEffect.start(skillId, skillLevel); //释放的精灵
			BattleScene.skillEffect.setAttack(effectIndex); //技能ID
			BattleScene.skillEffect.setCritRate(effectParam);
			Log.log("spx.getFrame()="+(spx.getFrame()));
			return true;
		}

		return false;
	}

	public final boolean isIdle() //是否空闲
	{
		// Standby and dead count as idle; hit reactions and attacks are busy.
		switch(state) {
		case 0: //待命
		case 3: //死亡
			return true;
		default:
			return false;
		}
	}

	/**
	 * Same action-to-index mapping as setState; actions outside 4 to 9 give 0.
	 */
	public final byte getSkillLevel(byte action) {
		byte result = 0;
		switch(action) {
		case 4:
			result = frameYs[0];
			break;
		case 5:
			result = frameYs[1];
			break;
		case 6:
			result = frameYs[2];
			break;
		case 7:
			result = frameYs[3];
			break;
		case 8:
			result = frameYs[4];
			break;
		case 9:
			result = frameYs[5];
			break;
		}
		return result;
	}
	/**
	 * Skill ID counterpart of getSkillLevel, with the same mapping and 0 for other actions.
	 */
	public final byte getSkillId(byte action) {
		byte result = 0;
		switch(action) {
			case 4:
				result = frameXs[0];
				break;
			case 5:
				result = frameXs[1];
				break;
			case 6:
				result = frameXs[2];
				break;
			case 7:
				result = frameXs[3];
				break;
			case 8:
				result = frameXs[4];
				break;
			case 9:
				result = frameXs[5];
				break;
		}
		return result;
	}
}
