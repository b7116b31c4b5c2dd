/*
 * Drives one NPC sprite each frame. tick chooses a behaviour from the animation type that
 * RolesInfo returns for the NPC id, then from the sprite's status, and advances animation frames,
 * walking steps, target moves and blocked-wait timers. In walking status 1 the actor takes steps
 * until speedStep runs out, waits out delayCounter, reverses direction and refills both counters.
 * A refused step saves the facing, switches to status 5 and retries through the sizeFlag
 * countdown. In status 4 it moves until moveToTarget reports arrival and then idles at status 0.
 * After the state step, tick cycles the effect frame, shakes the sprite while hitX is set and
 * clears the shake after hitZ seconds.
 */
package unnamed;

public final class ActorController extends NpcSprite {

    /**
     * This field is static, so it is shared by every actor. When it is false, type-1 actors leave
     * frameIndex untouched wherever they would otherwise play the backward 5,4 loop: idle statuses
     * 0 and 6, a pending status-5 wait, and the pause after a walk.
     */
    private static boolean mirrorEnabled = true;
    // 步进控制
    private int resetLimit;
    /**
     * Direction the actor faced when a step was refused; it is restored when the status-5 wait
     * ends with a clear path.
     */
    private byte blockedDirection;
    /**
     * Reload value for both delayCounter after a turnaround and sizeFlag, the status-5 retry
     * countdown.
     */
    private byte delayReset;
    /**
     * Ticks left to wait at the end of a walk before the actor reverses; it counts down only after
     * speedStep has run out.
     */
    private byte delayCounter;
    /**
     * Ticks between step attempts. A value of 1 or less tries a step every tick; larger values go
     * through stepCounter.
     */
    private byte stepDelay;
    /**
     * Countdown to the next step attempt; it reloads from stepDelay after each attempt, whether or
     * not the step succeeded.
     */
    private byte stepCounter;
    private String[][] script;
    private String[] subScriptNames;
    /**
     * Stored and returned as given; tick never reads this or the other script fields.
     */
    private String[][][] subScripts;
    // 标志位
    private boolean hasScript = false;

    public final boolean hasScript() {
        return hasScript;
    }

    public final String[][] getScript() {
        return script;
    }


    public final void setScript(String[][] script) {
        this.script = script;
    }

    public final String[] getSubScriptNames() {
        return subScriptNames;
    }

    /**
     * Also clears the name list, so getSubScriptNames returns null afterwards; only the
     * constructor assigns the names.
     */
    public final void setSubScripts(String[][][] subScripts) {
        subScriptNames = null;
        this.subScripts = subScripts;
    }

    public final String[][][] getSubScripts() {
        return subScripts;
    }
    
    /**
     * Each counter starts equal to its reload value: stepLimit fills speedStep and resetLimit,
     * delay fills delayCounter and delayReset, and stepInterval fills stepCounter and stepDelay.
     * The status is also copied into savedStatus. For example, stepLimit 4 with delay 10 walks
     * four steps, pauses while ten ticks count down, turns and repeats.
     */
    public ActorController(byte id, byte direction, int x, int y, int stepLimit, byte delay, byte stepInterval, boolean hasScript, String[][] script, byte status, boolean visible, String[] subScriptNames) {
        super(id);
        this.direction = direction; // super
        this.speedStep = stepLimit;
        this.resetLimit = stepLimit;
        this.delayCounter = delay;
        this.delayReset = delay;
        this.stepCounter = stepInterval;
        this.stepDelay = stepInterval;
        this.hasScript = hasScript;
        this.script = script;
        this.status = status; // super
        this.savedStatus = status; // super
        this.visible = visible; // super
        this.subScriptNames = subScriptNames;
        super.setDirectionAndPosition(direction, x, y);
    }

    public final void tick() {
        // An invisible actor returns here, so its movement, effect frame and hit-shake timer all
        // stand still until it is visible again.
        if (!isVisible()) {
            return;
        }
        // Both values are read from RolesInfo by npcId on every tick. moveType picks the behaviour
        // family below. When attr8 is above 1, renderMode counts ticks so the frame advances only
        // once every attr8 ticks.
        byte moveType = RolesInfo.getAnimType(super.npcId);
        byte attr8 = RolesInfo.getFrameDelay(super.npcId);
        // Types 0 and 5 loop frames forward while moving, and type 1 adds a backward loop while
        // idle or waiting. Types 2 and 3 move without touching frameIndex, and type 4 animates
        // over directionImages. Any other type goes straight to the effect and shake handling.
        switch (moveType) {
            case 0:
            case 5:
                switch (status) {
                    case 1:
                        // Runs once when the budget is spent: it sets frame 0 and drops speedStep
                        // to -1, so later ticks take the branch below. With delayReset 3, the
                        // actor turns on the third such tick and gets a fresh resetLimit budget.
                        if (speedStep == 0) {
                            super.frameIndex = 0;
                            speedStep--;
                        } else if (speedStep < 0) {
                            if (--delayCounter <= 0) {
                                NpcSprite.reverseDirection(this);
                                delayCounter = delayReset;
                                speedStep = resetLimit;
                            }
                        } else {
                            if (attr8 > 1) {
                                if (--super.renderMode <= 0) {
                                    // Forward loop that wraps at frameCycle.length; with length 4
                                    // the frames run 0,1,2,3,0.
                                    super.frameIndex = ++super.frameIndex < NpcSprite.frameCycle.length ? super.frameIndex : 0;
                                    super.renderMode = attr8;
                                }
                            } else {
                                super.frameIndex = ++super.frameIndex < NpcSprite.frameCycle.length ? super.frameIndex : 0;
                            }
                            // With stepDelay 3, a step is attempted every third tick.
                            if (stepDelay > 1) {
                                if (--stepCounter <= 0) {
                                    if (isPathClear()) {
                                        // speedStep drops only on a successful move, so blocked
                                        // ticks do not use up the budget.
                                        move();
                                        speedStep--;
                                    } else {
                                        // A refused step parks the actor in status 5, which
                                        // remembers the facing and waits delayReset ticks before
                                        // retrying.
                                        blockedDirection = super.direction;
                                        super.status = 5;
                                        super.sizeFlag = delayReset;
                                        super.frameIndex = 0;
                                    }
                                    stepCounter = stepDelay;
                                }
                            } else if (isPathClear()) {
                                move();
                                speedStep--;
                            } else {
                                blockedDirection = super.direction;
                                super.status = 5;
                                super.frameIndex = 0;
                                super.sizeFlag = delayReset;
                            }
                        }
                        break;
                    // The actor keeps animating and stepping until moveToTarget reports arrival.
                    // It then faces subState, becomes idle status 0 with lastDirection -1 and
                    // frame 0, and asks GameController to refresh.
                    case 4:
                        if (attr8 > 1) {
                            if (--super.renderMode <= 0) {
                                super.frameIndex = ++super.frameIndex < NpcSprite.frameCycle.length ? super.frameIndex : 0;
                                super.renderMode = attr8;
                            }
                        } else {
                            super.frameIndex = ++super.frameIndex < NpcSprite.frameCycle.length ? super.frameIndex : 0;
                        }
                        if (stepDelay > 1) {
                            if (--stepCounter <= 0) {
                                if (moveToTarget()) {
                                    super.direction = super.subState;
                                    super.status = 0;
                                    super.lastDirection = -1;
                                    GameController.refresh();
                                    super.frameIndex = 0;
                                }
                                stepCounter = stepDelay;
                            }
                        } else if (moveToTarget()) {
                            super.direction = super.subState;
                            super.status = 0;
                            super.lastDirection = -1;
                            GameController.refresh();
                            super.frameIndex = 0;
                        }
                        break;
                    // When sizeFlag reaches 0 the path is checked again. A clear path resumes
                    // status 1 in the saved direction with the remaining speedStep; a blocked one
                    // waits another delayReset ticks.
                    case 5:
                        if (--sizeFlag <= 0) {
                            if (isPathClear()) {
                                status = 1;
                                super.direction = blockedDirection;
                            } else {
                                sizeFlag = delayReset;
                            }
                        }
                        break;
                }
                break;
            case 1:
                switch (status) {
                    case 1:
                        // Unlike types 0 and 5, there is no separate step to -1: an exhausted
                        // budget counts delayCounter down at once and plays the backward loop
                        // meanwhile, and frame 0 is set on the turn.
                        if (speedStep <= 0) {
                            if (--delayCounter <= 0) {
                                NpcSprite.reverseDirection(this);
                                delayCounter = delayReset;
                                speedStep = resetLimit;
                                super.frameIndex = 0;
                            } else {
                                if (!mirrorEnabled) {
                                    break;
                                }
                                if (attr8 > 1) {
                                    if (--super.renderMode <= 0) {
                                        // Backward loop: the frame is decremented and jumps to 5
                                        // whenever the result is 3 or less. From 5 the frames go
                                        // 4,5,4; from 0 the first decrement gives -1 and lands on
                                        // 5.
                                        super.frameIndex = --super.frameIndex > 3 ? super.frameIndex : 5;
                                        super.renderMode = attr8;
                                    }
                                    break;
                                } else {
                                    super.frameIndex = --super.frameIndex > 3 ? super.frameIndex : 5;
                                    break;
                                }
                            }
                        } else {
                            if (attr8 > 1) {
                                if (--super.renderMode <= 0) {
                                    super.frameIndex = ++super.frameIndex < NpcSprite.frameCycle.length ? super.frameIndex : 0;
                                    super.renderMode = attr8;
                                }
                            } else {
                                super.frameIndex = ++super.frameIndex < NpcSprite.frameCycle.length ? super.frameIndex : 0;
                            }
                            if (stepDelay > 1) {
                                if (--stepCounter <= 0) {
                                    if (isPathClear()) {
                                        move();
                                        speedStep--;
                                    } else {
                                        blockedDirection = super.direction;
                                        super.status = 5;
                                        super.frameIndex = 0;
                                        super.sizeFlag = delayReset;
                                    }
                                    stepCounter = stepDelay;
                                }
                            } else if (isPathClear()) {
                                move();
                                speedStep--;
                            } else {
                                blockedDirection = super.direction;
                                super.status = 5;
                                super.frameIndex = 0;
                                super.sizeFlag = delayReset;
                            }
                        }
                        break;
                    case 4:
                        if (attr8 > 1) {
                            if (--super.renderMode <= 0) {
                                super.frameIndex = ++super.frameIndex < NpcSprite.frameCycle.length ? super.frameIndex : 0;
                                super.renderMode = attr8;
                            }
                        } else {
                            super.frameIndex = ++super.frameIndex < NpcSprite.frameCycle.length ? super.frameIndex : 0;
                        }
                        if (stepDelay > 1) {
                            if (--stepCounter <= 0) {
                                if (moveToTarget()) {
                                    super.direction = super.subState;
                                    super.status = 0;
                                    super.lastDirection = -1;
                                    GameController.refresh();
                                    super.frameIndex = 0;
                                }
                                stepCounter = stepDelay;
                            }
                        } else if (moveToTarget()) {
                            super.direction = super.subState;
                            super.status = 0;
                            super.lastDirection = -1;
                            GameController.refresh();
                            super.frameIndex = 0;
                        }
                        break;
                    case 5:
                        // The status-5 case breaks only when the retry finds a clear path. A fresh
                        // reload of sizeFlag also continues into the idle animation.
                        if (--sizeFlag <= 0) {
                            if (isPathClear()) {
                                status = 1;
                                super.direction = blockedDirection;
                                super.frameIndex = 0;
                                break;
                            } else {
                                sizeFlag = delayReset;
                            }
                        }
                        // still waiting: falls through to the mirrored animation
                    case 0:
                    // Idle statuses 0 and 6 play the same backward 5,4 loop, paced by attr8 like
                    // the forward one.
                    case 6:
                        if (!mirrorEnabled) {
                            break;
                        }
                        if (attr8 > 1) {
                            if (--super.renderMode <= 0) {
                                super.frameIndex = --super.frameIndex > 3 ? super.frameIndex : 5;
                                super.renderMode = attr8;
                            }
                            break;
                        } else {
                            super.frameIndex = --super.frameIndex > 3 ? super.frameIndex : 5;
                            break;
                        }
                }
                break;
            case 2:
            case 3:
                // Types 2 and 3 walk and seek like the others but never change frameIndex, so a
                // blocked or arriving actor keeps its current frame.
                switch (status) {
                    case 4:
                        if (stepDelay > 1) {
                            if (--stepCounter <= 0) {
                                if (moveToTarget()) {
                                    super.direction = super.subState;
                                    super.status = 0;
                                    super.lastDirection = -1;
                                    GameController.refresh();
                                }
                                stepCounter = stepDelay;
                            }
                        } else if (moveToTarget()) {
                            super.direction = super.subState;
                            super.status = 0;
                            super.lastDirection = -1;
                            GameController.refresh();
                        }
                        break;
                    case 1:
                        // An exhausted budget counts delayCounter down directly and turns when it
                        // reaches 0, with no separate -1 tick.
                        if (speedStep <= 0) {
                            if (--delayCounter <= 0) {
                                NpcSprite.reverseDirection(this);
                                delayCounter = delayReset;
                                speedStep = resetLimit;
                            }
                        } else if (stepDelay > 1) {
                            if (--stepCounter <= 0) {
                                if (isPathClear()) {
                                    move();
                                    speedStep--;
                                } else {
                                    blockedDirection = super.direction;
                                    super.status = 5;
                                    super.sizeFlag = delayReset;
                                }
                                stepCounter = stepDelay;
                            }
                        } else if (isPathClear()) {
                            move();
                            speedStep--;
                        } else {
                            blockedDirection = super.direction;
                            super.status = 5;
                            super.sizeFlag = delayReset;
                        }
                        break;
                    case 5:
                        if (--sizeFlag <= 0) {
                            if (isPathClear()) {
                                status = 1;
                                super.direction = blockedDirection;
                            } else {
                                sizeFlag = delayReset;
                            }
                        }
                        break;
                }
                break;
            case 4:
                // Every status except 6 first advances frameIndex, wrapping at
                // directionImages.length, so even idle status 0 animates while status 6 freezes
                // the frame.
                switch (status) {
                    default:
                        if (attr8 > 1) {
                            if (--super.renderMode <= 0) {
                                super.frameIndex = ++super.frameIndex < super.directionImages.length ? super.frameIndex : 0;
                                super.renderMode = attr8;
                            }
                        } else {
                            super.frameIndex = ++super.frameIndex < super.directionImages.length ? super.frameIndex : 0;
                        }
                        // fallthrough
                    case 6:
                }
                // Walking, blocked-wait and target handling work as for types 2 and 3, with no
                // frame resets.
                switch (status) {
                    case 1:
                        if (speedStep <= 0) {
                            if (--delayCounter <= 0) {
                                NpcSprite.reverseDirection(this);
                                delayCounter = delayReset;
                                speedStep = resetLimit;
                            }
                        } else if (speedStep <= 0) {
                            if (--delayCounter <= 0) {
                                NpcSprite.reverseDirection(this);
                                delayCounter = delayReset;
                                speedStep = resetLimit;
                            }
                        } else if (stepDelay > 1) {
                            if (--stepCounter <= 0) {
                                if (isPathClear()) {
                                    move();
                                    speedStep--;
                                } else {
                                    blockedDirection = super.direction;
                                    super.status = 5;
                                    super.sizeFlag = delayReset;
                                }
                                stepCounter = stepDelay;
                            }
                        } else if (isPathClear()) {
                            move();
                            speedStep--;
                        } else {
                            blockedDirection = super.direction;
                            super.status = 5;
                            super.sizeFlag = delayReset;
                        }
                        break;
                    case 5:
                        if (--sizeFlag <= 0) {
                            if (isPathClear()) {
                                status = 1;
                                super.direction = blockedDirection;
                            } else {
                                sizeFlag = delayReset;
                            }
                        }
                        break;
                    case 0:
                    case 6:
                        break;
                    case 4:
                        if (stepDelay > 1) {
                            if (--stepCounter <= 0) {
                                if (moveToTarget()) {
                                    super.direction = super.subState;
                                    super.status = 0;
                                    super.lastDirection = -1;
                                    GameController.refresh();
                                }
                                stepCounter = stepDelay;
                            }
                        } else if (moveToTarget()) {
                            super.direction = super.subState;
                            super.status = 0;
                            super.lastDirection = -1;
                            GameController.refresh();
                        }
                        break;
                }
        }
        // The effect frame cycles 0 to 3 and advances only on even GameView frames, so a full
        // cycle takes eight frames.
        if (showEffect && GameView.frame % 2 == 0) {
            effectFrame = ++effectFrame < 4 ? effectFrame : 0;
        }
        // Shake offset chosen by hitX. A value of 0 or 1 flips drawOffsetY between 4 and -4 each
        // frame, and 2 or 3 does the same to drawOffsetX. Any other value, including -1, leaves
        // both offsets as they are.
        switch (super.hitX) {
            case 0:
                // fallthrough;
            case 1: {
                super.drawOffsetY = GameView.frame % 2 == 0 ? (byte) 4 : (byte) -4;
                break;
            }
            case 2:
                // fallthrough;
            case 3: {
                super.drawOffsetX = GameView.frame % 2 == 0 ? (byte) 4 : (byte) -4;
                break;
            }
            case 4:
                // fallthrough;
            case 5: {
                // Each frame sets only one axis and keeps the other from before, so the (x, y)
                // offset moves around a square: y becomes 4, then x 4, then y -4, then x -4.
                switch (GameView.frame % 4) {
                    case 0: {
                        super.drawOffsetY = 4;
                        break;
                    }
                    case 1: {
                        super.drawOffsetX = 4;
                        break;
                    }
                    case 2: {
                        super.drawOffsetY = -4;
                        break;
                    }
                    case 3: {
                        super.drawOffsetX = -4;
                        break;
                    }
                }
            }
        }
        // A lastTick below 0 means the timer has not started, so the first shaking tick records
        // the time. Once hitZ seconds have passed (at least 2000 ms for hitZ 2), it refreshes,
        // resets hitX, lastTick and hitZ to -1, sets drawOffsetX to 0 and drawOffsetY to -4.
        if (super.hitX > -1) {
            if (super.lastTick < 0L) {
                super.lastTick = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - super.lastTick >= super.hitZ * 1000) {
                GameController.refresh();
                super.hitX = -1;
                super.drawOffsetX = 0;
                super.drawOffsetY = -4;
                super.lastTick = -1L;
                super.hitZ = -1;
            }
        }
    }

    /**
     * Calls checkNpcCollision with this NPC's step length for each non-null member of game.teams.
     * Any result above -1 blocks the step; an empty or all-null array means the path is clear.
     */
    private boolean isPathClear() {
        int count = 0;
        byte attr9 = RolesInfo.getStepLength(super.npcId);
        for (byte idx = 0; idx < NpcSprite.game.teams.length; idx++) {
            if (NpcSprite.game.teams[idx] != null) {
                byte collision = checkNpcCollision(attr9, NpcSprite.game.teams[idx]);
                if (collision > -1) {
                    return false;
                }
            }
        }
        return true;
    }
}
