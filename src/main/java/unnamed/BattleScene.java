/*
 * Runs a turn-based battle between party slots 0–2 and enemy slots 3–5 as a state machine on
 * phase: 0 player menu, 1 enemy choice, 2 waiting for animations, 5 victory rewards, 6 defeat.
 * Keys lead the player through character, a four-tab command wheel, skill or item list and target.
 * A confirmed action becomes a {mode, actor, target} entry in actionQueue, which tick() replays
 * each frame while npcTurn() picks enemy actions and an optional script runs line by line. paint()
 * also advances state: banner, wheel rotation and, once everyone is idle, the next phase.
 * setEnemies must precede enter().
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Implements Updatable through update(), which advances the battle script. runScriptLine passes
 * this object to the dialog's setListener whenever it opens a dialog.
 */
public final class BattleScene extends Scene implements Updatable {
  private GameController controller;
  /**
   * Created lazily by getInstance(); flashBanner() dereferences it directly, so getInstance() must
   * already have run.
   */
  private static BattleScene instance;

  /**
   * Shared static effect view, reset once in the constructor and ticked every frame; phase 2 waits
   * until its isIdle() reports true.
   */
  public static SelectionView skillEffect;

  /**
   * Item panel used while menuLevel is 3. Its selectedType stays -1 until an item is picked, and
   * useItem and paint branch on that value.
   */
  private static ItemPanel item;

  /**
   * Progress through the victory pages in phase 5. A value N from 1 to 3 means the experience page
   * of team[N-1] is showing, 4 the money page, 5 the item drops, 6 the equipment drops; 0 means
   * the rewards are not rolled yet.
   */
  private int resultStep;

  /**
   * Rolled once at resultStep 0 as the sum over all enemies. Every surviving member receives the
   * full amount; it is not split between them.
   */
  private int winExp;

  /**
   * Rolled together with winExp and added to the score once, on the money page.
   */
  private int winMoney;

  /**
   * Level before addExp, so the result page can tell whether the experience raised the level and
   * add the level-up lines.
   */
  private int oldLevel;

  /**
   * Inside menuLevel 2: 0 browses the skill list and 1 picks the skill's target. Most exits reset
   * it to 0.
   */
  private byte subState = 0;

  // each entry is {target mode, actor slot, target slot}
  private Vector actionQueue;

  /**
   * 0 player command input, 1 an enemy chooses an action in npcTurn(), 2 actions play until all
   * fighters are idle, 5 victory pages, 6 defeat page. keyPressed reacts only in phases 0, 5 and
   * 6.
   */
  private byte phase = 0;

  /**
   * Player menu depth in phase 0: 0 choosing the acting member, 1 the rotating command wheel, 2
   * the skill list, 3 the item panel.
   */
  private byte menuLevel = 0;

  /**
   * Set by a left or right key only when neither flag is already set; paint() steps the wheel one
   * entry per frame and clears the flag when a tab lands on top. The left key sets rotatingRight
   * and the right key sets rotatingLeft.
   */
  private boolean rotatingLeft = false;
  private boolean rotatingRight = false;

  /**
   * Index 0–3 of the tab resting at the top of the wheel: 0 opens the skill list, 1 the item
   * panel, 2 passes control to controller sub state 8, 3 runs confirmAction. Keys on the wheel act
   * on it only while no rotation runs.
   */
  private byte rotation = 0;

  /**
   * Index into wheelPositions (0–35) where tab 0 is drawn; each further tab sits 9 entries later,
   * so stops happen at 0, 9, 18 and 27.
   */
  private byte rotationStep = 0;

  // points on the circle that the command wheel's four tabs move along
  private final int[][] wheelPositions;

  /**
   * Slot 0–5 of the fighter whose turn is being set up. The player menu keeps it in 0–2; npcTurn
   * sets 3–5 while it queues an enemy action, then puts it back on a teammate.
   */
  private byte activeCharIndex = 0;

  /**
   * Index into the acting fighter's skill slots. The skill list derives it as skillScroll +
   * skillCursor + 4 (scroll 1, cursor 2 gives 7); npcTurn picks 4 to 8 at random.
   */
  private byte skillIndex = 0;

  // 0 = own side, 1 = opposing side
  private byte targetSide = 0;

  /**
   * Slot 0–5 the hand cursor points at and the queued action targets.
   */
  private byte targetSlot = 0;

  /**
   * Standing points for the six slots: 0–2 on the right side at x 123–138, 3–5 on the left.
   * enter() places fighters here, and the hand cursor takes its y from this table.
   */
  private final int[][] slotPositions = {
      {138, 92}, {123, 112}, {138, 139},
      {37, 92}, {59, 112}, {37, 139}};

  /**
   * Points 26 px nearer the centre than slotPositions (138 becomes 112, 37 becomes 63). An
   * attacker whose skill moves to its target is placed at the target's entry, and the hand cursor
   * takes its x from here.
   */
  private final int[][] frontPositions = {
      {112, 92}, {97, 112}, {112, 139},
      {63, 92}, {85, 112}, {63, 139}};

  /**
   * Three party slots, built by setEnemies and set to null by release(); empty slots stay null.
   */
  private LevelStats[] team = null;

  /**
   * Three enemy slots, indexed 3–5 elsewhere through getCharacter; built by setEnemies and
   * released and set to null by release().
   */
  private LevelStats[] enemys = null;

  /**
   * True when setScript received a table; tick() clears it once scriptLine runs past the last row.
   */
  private boolean scriptActive = false;

  /**
   * The banner slides in for about 40 paint calls and then clears this flag itself.
   */
  private boolean bannerVisible = false;

  /**
   * Ranges over -1..9 because paint() draws bannerTexts[bannerIndex + 1]; -1 therefore selects the
   * first entry.
   */
  private byte bannerIndex = 0;

  /**
   * Eleven messages. Entries 0–9 are drawn by the banner through bannerIndex + 1, and entry 10 is
   * drawn directly by DrawSkillBox as the line below the skill rows.
   */
  private String[] bannerTexts = new String[] {
      "\u4e0d\u80fd\u4f7f\u7528",
      "\u4f7f\u7528\u7269\u54c1",
      "\u6280\u80fd\u65bd\u653e\u5931\u8d25",
      "\u65bd\u653e\u6280\u80fd",
      "\u9003\u8dd1\u5931\u8d25",
      "\u5b8c\u5168\u9632\u5fa1",
      "\u5185\u529b\u4e0d\u8db3",
      "\u6012\u6c14\u4e0d\u8db3",
      "\u672a\u9886\u609f\u8be5\u6280\u80fd",
      "\u7f3a\u5c11\u5fc5\u987b\u9053\u5177",
      "\u4e0a\u4e0b\u8fdb\u884c\u9009\u62e9" };

  /**
   * Built each time the skill list opens, one name per entry of the acting member's frameXs.
   */
  private String[] skillNames;

  /**
   * Costs as decimal strings, parallel to skillNames; DrawSkillBox hides any equal to "0".
   */
  private String[] skillCosts;

  /**
   * Number of entries in skillNames, capped by the byte cast; limits cursor and scroll movement.
   */
  private byte skillCount = 0;

  /**
   * Row 0–3 of the highlighted entry inside the four-row window.
   */
  private byte skillCursor = 0;

  /**
   * Index of the first entry shown in the window, so the highlighted entry is skillScroll +
   * skillCursor.
   */
  private byte skillScroll = 0;

  /**
   * One-line summary from SkillData.describe that scrolls across a 140 px strip below the list.
   */
  private String skillInfo = "";

  private String skillDescription = "";

  /**
   * Pixel width of skillInfo in the small font; it sets how far the marquee runs before it
   * restarts.
   */
  private int infoWidth = 0;

  /**
   * Marquee x offset: starts at 140, the right edge of the strip, and drops 2 px per paint.
   */
  private int infoScroll = 0;

  /**
   * Vertical padding that centres a glyph of Resources.charWidth inside a 20 px row; a charWidth
   * of 12 gives 4.
   */
  private final int textOffset = (20 - Resources.charWidth) / 2;

  /**
   * Scratch width of the HP trail, overwritten from getDisplayedHp() for each fighter drawn.
   */
  private int hpTrailWidth = 60;

  /**
   * Scratch clip width for the HP and then the MP bar of the fighter being drawn.
   */
  private int barWidth = 0;

  /**
   * The six fighter idle flags and skillEffectIdle are refreshed in phase 2; an empty slot keeps
   * its last value, true at the start.
   */
  private boolean team0Idle = true;

  private boolean team1Idle = true;

  private boolean team2Idle = true;

  private boolean enemy0Idle = true;

  private boolean enemy1Idle = true;

  private boolean enemy2Idle = true;

  private boolean skillEffectIdle = true;

  /**
   * 1 while a battle is entered, 0 after endBattle(); release() clears state only at 0.
   */
  private byte battleState = 0;

  /**
   * Story battles skip the escape roll and the console-mode keys in confirmAction, and endBattle()
   * also calls GameController.refresh().
   */
  private boolean storyBattle = false;

  /**
   * Battle script, one row per line. Element 1 of a row holds its first opcode, and each opcode's
   * arguments follow it; element 0 is never read.
   */
  private static String[][] script = null;

  /**
   * Starts at 1 and grows each time every living fighter on both sides has acted; opcode 200
   * compares against it.
   */
  private int round = 1;

  /**
   * Row of script to run next.
   */
  private int scriptLine = 0;

  /**
   * Column of the current opcode within the row; update() resets it to 1.
   */
  private int scriptPos = 1;

  /**
   * tick() starts a line only when this and scriptStepDone are both true. Opcode 200 leaves this
   * false until paint() sets it at the start of the next round.
   */
  private boolean scriptReady = true;

  /**
   * Cleared when a line starts and set again by update() when the line completes or its dialog is
   * dismissed.
   */
  private boolean scriptStepDone = true;

  /**
   * While true, keys go only to the dialog and tick() updates it each frame.
   */
  private boolean dialogActive = false;

  /**
   * The entry tick() read last from actionQueue.
   */
  private byte[] currentAction;

  /**
   * Banner top edge; -20 hides the 20 px banner above the screen.
   */
  private int bannerY = -20;

  /**
   * Paint calls since the banner appeared: 1–9 slide it down 2 px each to y -2, 10–29 hold it at
   * 0, 30–39 slide it back to -20, and at 40 it hides.
   */
  private int bannerTimer = 0;

  public BattleScene() {
    // 36 points on a circle of radius about 35, clockwise from the top: entry 0 is (0, -35), 9 is
    // right, 18 bottom, 27 left. Four tabs spaced a quarter (9 entries) apart share it.
    this.wheelPositions = new int[][] {
        {0, -35}, {10, -34}, {19, -30}, {26, -25}, {30, -19}, {32, -13},
        {33, -9}, {34, -6}, {34, -3}, {35, 0}, {33, 9}, {29, 18},
        {24, 25}, {18, 29}, {12, 31}, {8, 32}, {5, 33}, {2, 33},
        {0, 35}, {-11, 32}, {-20, 28}, {-27, 23}, {-31, 17}, {-33, 11},
        {-32, 7}, {-31, 4}, {-31, 1}, {-35, 0}, {-34, -12}, {-31, -21},
        {-25, -28}, {-19, -32}, {-13, -33}, {-9, -34}, {-6, -35}, {-3, -35} };

    // Created once; release() empties it instead of replacing it.
    this.actionQueue = new Vector();

    skillEffect = new SelectionView();

    skillEffect.reset();

    item = new ItemPanel();

    // UI images for the battle screen are loaded once with the singleton.
    GameResources.loadUIRes();
  }

  /**
   * Lazy singleton; every caller shares one scene and its state between battles.
   */
  public static BattleScene getInstance() {
    if (instance == null)
      instance = new BattleScene();
    return instance;
  }

  /**
   * Needs setEnemies() first, since both arrays are dereferenced here. Enemy sprites are loaded
   * only for fighters whose isFinished() is true, matching the unload check in release().
   */
  public final void enter(int paramInt) {
    GameResources.loadLeftMenuRes2();
    for (byte b = 0; b < this.enemys.length; b++)
      if (this.enemys[b] != null && this.enemys[b].isFinished())
        this.enemys[b].loadSprite();
    // Party slots 0–2 take slotPositions 0–2, and enemy slots take entries 3–5 below.
    if (this.team[0] != null) {
      Log.print(" team[0]:");
      this.team[0].placeAt(this.slotPositions[0][0], this.slotPositions[0][1]);
    }
    if (this.team[1] != null) {
      Log.print(" team[1]:");
      this.team[1].placeAt(this.slotPositions[1][0], this.slotPositions[1][1]);
    }
    if (this.team[2] != null) {
      Log.print(" team[2]:");
      this.team[2].placeAt(this.slotPositions[2][0], this.slotPositions[2][1]);
    }
    if (this.enemys[0] != null) {
      Log.print(" enemys[0]:");
      this.enemys[0].placeAt(this.slotPositions[3][0], this.slotPositions[3][1]);
    }
    if (this.enemys[1] != null) {
      Log.print(" enemys[1]:");
      this.enemys[1].placeAt(this.slotPositions[4][0], this.slotPositions[4][1]);
    }
    if (this.enemys[2] != null) {
      Log.print(" enemys[2]:");
      this.enemys[2].placeAt(this.slotPositions[5][0], this.slotPositions[5][1]);
    }
    // Marks the battle as running so release() leaves state alone until endBattle().
    this.battleState = 1;
  }

  /**
   * Returns the player menu to member selection; other menu state is kept.
   */
  public final void reset() {
    this.menuLevel = 0;
  }

  public final void release() {
    // Does nothing while a battle runs, so state survives until endBattle() sets battleState to 0.
    if (this.battleState == 0) {
      this.resultStep = 0;
      this.winExp = 0;
      this.winMoney = 0;
      this.oldLevel = 0;
      this.subState = 0;

      this.actionQueue.removeAllElements();

      this.phase = 0;
      this.menuLevel = 0;

      this.rotatingLeft = false;
      this.rotatingRight = false;
      this.rotation = 0;
      this.rotationStep = 0;
      this.activeCharIndex = 0;
      this.targetSide = 0;
      this.targetSlot = 0;
      this.bannerVisible = false;

      this.skillNames = null;
      this.skillCosts = null;
      this.skillCount = 0;
      this.skillCursor = 0;
      this.skillScroll = 0;
      this.skillInfo = "";
      this.skillDescription = "";
      this.infoWidth = 0;
      this.infoScroll = 0;
      this.hpTrailWidth = 60;
      this.barWidth = 0;
      this.team0Idle = true;
      this.team1Idle = true;
      this.team2Idle = true;
      this.enemy0Idle = true;
      this.enemy1Idle = true;
      this.enemy2Idle = true;
      this.skillEffectIdle = true;
      this.round = 1;
      this.scriptLine = 0;
      this.scriptPos = 1;
      this.scriptReady = true;
      this.scriptStepDone = true;
      this.dialogActive = false;

      // Static, so the script is cleared for every caller; setScript() sets it again together with
      // scriptActive and storyBattle.
      script = null;

      // Party fighters are only dropped, not released, while enemies are released and their
      // sprites unloaded.
      this.team = null;
      for (byte b = 0; b < this.enemys.length; b++)
        if (this.enemys[b] != null) {
          this.enemys[b].release();
          if (this.enemys[b].isFinished())
            this.enemys[b].unloadSprite();
        }
      // The next battle gets fresh arrays from setEnemies().
      this.enemys = null;

      // Asks the VM to reclaim the freed sprites and fighters now.
      System.gc();
      Log.log(" battleRelease \u6267\u884c\u5b8c\u6bd5~! ");
    }
  }

  public final void keyPressed(int paramInt) {
    // A running dialog takes every key, so the battle menu cannot change until it closes.
    if (this.dialogActive) {
      this.controller.getDialog().handleKey(paramInt);
      return;
    }
    switch (this.phase) {
    case 0:
      switch (this.menuLevel) {
      // Member selection. Keys 50, 56 and 53 are Canvas KEY_NUM2, KEY_NUM8 and KEY_NUM5, accepted
      // alongside the configured up, down and fire keys.
      case 0:
        if (GameConfig.keyUp == paramInt || 50 == paramInt) {
          // Walks down from the current slot to the first member that exists, is alive and is
          // visible. Example: active 2, team[1] null, team[0] alive and visible gives 0; with
          // team[0] dead too, b reaches -1 and the index stays 2.
          byte b = this.activeCharIndex;
          do {
            if (--b < 0) {
              b = this.activeCharIndex;
              break;
            }
          } while (!hasCharacter(b) || getCharacter(b).hp <= 0 || !getCharacter(b).visible);
          this.activeCharIndex = b;
          Log.log(new StringBuffer().append(
              "-----------------------------------------").append(
              this.activeCharIndex).toString());
        } else if (GameConfig.keyDown == paramInt || 56 == paramInt) {
          selectNextCharacter();
        } else if (GameConfig.keyFire == paramInt || 53 == paramInt) {
          // Fire opens the command wheel for the chosen member without further checks.
          this.menuLevel = 1;
        }
        Log.log(
            "\u5f53\u524d\u9009\u62e9\u4e86 \u4eba\u7269 ->\u8fdb\u5165 4\u9009\u9879\u72b6\u6001");
        return;
      case 1:
        handleSubmenuKey(paramInt);
        Log.log(
            "\u5f53\u524d\u9009\u62e9\u4e86 \u56db\u9009\u9879 ->\u8fdb\u5165 \u5217\u8868");
        return;
      case 2:
        switch (this.subState) {
        case 0:
          // Up moves the highlight within the four visible rows and scrolls the window only when
          // already on the top row.
          if (GameConfig.keyUp == paramInt || 50 == paramInt) {
            if (this.skillCursor > 0) {
              this.skillCursor = ((byte) (this.skillCursor - 1));
            } else if (this.skillScroll > 0) {
              this.skillScroll = ((byte) (this.skillScroll - 1));
            }
            // Each move recomputes the skill index, its target side and the info texts; infoScroll
            // 140 restarts the marquee at the right edge.
            this.skillIndex = ((byte) (this.skillScroll + this.skillCursor + 4));
            setTargetSide(this.activeCharIndex);
            this.skillInfo = SkillData.describe(
                getCharacter(this.activeCharIndex).getSkillId(
                    this.skillIndex),
                getCharacter(this.activeCharIndex).getSkillLevel(
                    this.skillIndex));
            this.skillDescription = SkillData.getDescription(getCharacter(
                this.activeCharIndex).getSkillId(this.skillIndex));
            this.infoWidth = Resources.smallFont.stringWidth(this.skillInfo);
            this.infoScroll = 140;
          } else if (GameConfig.keyDown == paramInt || 56 == paramInt) {
            // The cursor goes down to row 3 but never past the last entry; after that the window
            // scrolls. With 6 skills the cursor stops at 3 and scroll stops at 2, since 2 + 3 = 5
            // is the last index.
            if (this.skillCursor < 3) {
              if (this.skillCursor < this.skillCount - 1) {
                this.skillCursor = ((byte) (this.skillCursor + 1));
              }
            } else if (this.skillScroll + this.skillCursor < this.skillCount - 1) {
              this.skillScroll = ((byte) (this.skillScroll + 1));
            }
            this.skillIndex = ((byte) (this.skillScroll + this.skillCursor + 4));
            setTargetSide(this.activeCharIndex);
            this.skillInfo = SkillData.describe(
                getCharacter(this.activeCharIndex).getSkillId(
                    this.skillIndex),
                getCharacter(this.activeCharIndex).getSkillLevel(
                    this.skillIndex));
            this.skillDescription = SkillData.getDescription(getCharacter(
                this.activeCharIndex).getSkillId(this.skillIndex));
            this.infoWidth = Resources.smallFont.stringWidth(this.skillInfo);
            this.infoScroll = 140;
          } else if (GameConfig.keyLeft == paramInt || GameConfig.keyRight == paramInt) {
            // left and right do nothing in the skill list
          } else if (paramInt == 53 || paramInt == GameConfig.keySoftLeft || GameConfig.keyFire == paramInt) {
            // Checks run in order: skill level below 1 gives banner 7, a missing required item
            // banner 8, then rage under 100 for kind 4 or an MP cost above current mp banner 6 or
            // 5. The first failure returns and keeps the list open.
            this.skillIndex = ((byte) (this.skillScroll + this.skillCursor + 4));
            setTargetSide(this.activeCharIndex);
            byte skillId = getCharacter(this.activeCharIndex)
                .getSkillId(this.skillIndex);
            byte skillLevel = getCharacter(this.activeCharIndex).getSkillLevel(this.skillIndex);
            byte requiredItem = SkillData.getRequiredItem(skillId);
            if (skillLevel < 1) {
              this.bannerVisible = true;
              this.bannerIndex = 7;
              return;
            }
            if (requiredItem > -1) {
              Log.log(new StringBuffer().append("\u9700\u4f7f\u7528\u9053\u5177ID=")
                  .append(requiredItem).append(
                      " \u5f53\u524d\u6570\u91cf\u4e3a\u6570\u91cf\u4e3a:")
                  .append(
                      ItemInventory.findSlotKey((byte) 5, requiredItem) & 0xFFFF)
                  .toString());

              // The low 16 bits of findSlotKey for group 5 are read as the amount held; below 1
              // blocks the skill.
              if ((ItemInventory.findSlotKey((byte) 5, requiredItem) & 0xFFFF) < 1)
              {
                Log.log(new StringBuffer().append("\u9053\u5177ID:")
                    .append(requiredItem).append(
                        " \u6570\u91cf\u4e0d\u8db3,\u6280\u80fd\u65e0\u6cd5\u91ca\u653e!")
                    .toString());

                this.bannerVisible = true;
                this.bannerIndex = 8;

                return;
              }
            }
            // Kind 4 skills need full rage (100) instead of MP.
            switch (SkillData.getKind(skillId))
            {
            case 4:
              if (getCharacter(this.activeCharIndex).rage < 100) {
                this.bannerVisible = true;
                this.bannerIndex = 6;
                return;
              }
              break;
            default:
              if (SkillData.getLevelMpCost(skillId, skillLevel) > getCharacter(this.activeCharIndex).mp) {
                this.bannerVisible = true;
                this.bannerIndex = 5;
                return;
              }
              break;
            }

            // Picks a default target before the hand appears. A party actor on its own side starts
            // at slot 0, or 1 if team[0] is null, and on the other side at the first ready enemy;
            // an enemy actor starts at 3 or at the first ready teammate.
            if (this.activeCharIndex < 3) {
              switch (this.targetSide) {
              case 0:
                this.targetSlot = (byte) (this.team[0] != null ? 0 : 1);
                break;
              case 1:
                this.targetSlot = findReadyEnemy();
                break;
              default:
                break;
              }
            }
            else
              switch (this.targetSide) {
              case 0:
                this.targetSlot = 3;
                break;
              case 1:
                this.targetSlot = findReadyTeammate();
                break;
              default:
                break;
              }
            // Switches to target selection with the chosen skill kept in skillIndex.
            this.subState = 1;
          } else if (GameConfig.keySoftRight == paramInt) {
            // Soft right leaves the list and returns to the command wheel.
            this.subState = 0;
            this.menuLevel = 1;
          }
          Log
              .log(new StringBuffer()
                  .append(
                      "whichPlayerAction \u5f53\u524d\u9009\u62e9\u4ec0\u4e48\u6280\u80fd\u8fdb\u884c\u653b\u51fb:  ")
                  .append(this.skillIndex).toString());

          Log
              .log(new StringBuffer()
                  .append(
                      "\u5f53\u524d\u653b\u51fb\u6280\u80fd\u65bd\u6cd5\u5bf9\u8c61 \u662f\u654c\u53cb: 0\u53cb 1\u654c:  ")
                  .append(this.targetSide).toString());

          Log.log(new StringBuffer().append("\u5f53\u524d\u89d2\u8272\u4e3a: ")
              .append(this.activeCharIndex).toString());
          return;
        case 1:
          // Up and down cycle the target within the side chosen by setTargetSide: 0 walks slots
          // 0–2, 1 walks slots 3–5.
          if (GameConfig.keyUp == paramInt || 50 == paramInt) {
            switch (this.targetSide) {
            case 0:
              moveTargetPrev((byte) 0);
              break;
            case 1:
              moveTargetPrev((byte) 1);
              break;
            default:
              break;
            }
          }
          else if (GameConfig.keyDown == paramInt || 56 == paramInt) {
            switch (this.targetSide) {
            case 0:
              moveTargetNext((byte) 0);
              break;
            case 1:
              moveTargetNext((byte) 1);
              break;
            default:
              break;
            }
          }
          else if (GameConfig.keyLeft == paramInt || GameConfig.keyRight == paramInt) {
            // left and right do nothing while choosing a target
          }
          else if (paramInt == 53 || paramInt == GameConfig.keySoftLeft || GameConfig.keyFire == paramInt) {
            // Confirming the target calls changeCount for the required item, queues the action,
            // then pays for it: kind 4 empties rage, other kinds subtract the level's MP cost
            // through setMp.
            byte skillId = getCharacter(this.activeCharIndex).getSkillId(this.skillIndex);
            byte skillLevel = getCharacter(this.activeCharIndex).getSkillLevel(this.skillIndex);
            byte moveToTarget = (byte) (SkillData.movesToTarget(skillId) ? 1 : 0);
            byte requiredItem;
            if ((requiredItem = SkillData.getRequiredItem(skillId)) > -1) {
              ItemInventory.changeCount((byte) 5, requiredItem, 1);
            }
            // Must run before the reset below, because queueAction reads activeCharIndex,
            // skillIndex and targetSlot.
            queueAction(this.activeCharIndex, this.skillIndex);

            switch (SkillData.getKind(skillId)) {
            case 4:
              getCharacter(this.activeCharIndex).rage = 0;
              break;
            default:
              getCharacter(this.activeCharIndex).setMp(getCharacter(this.activeCharIndex).mp - SkillData.getLevelMpCost(skillId, skillLevel));
              break;
            }

            // Skills that move to their target put the attacker at the target's front position.
            if (moveToTarget != 0) {
              getCharacter(this.activeCharIndex).setPosition(
                  this.frontPositions[this.targetSlot][0],
                  this.frontPositions[this.targetSlot][1]);
            }

            // visible false is the code's acted-this-round flag: canAct and the find methods skip
            // such fighters, and resetReady() restores it at the start of each round.
            getCharacter(this.activeCharIndex).visible = false;

            this.subState = 0;
            // Phase 2 waits in paint() until all animations are idle before deciding who acts
            // next.
            this.phase = 2;
            // Returns 0 when no teammate is ready, so the index is always valid.
            this.activeCharIndex = findReadyTeammate();
            this.skillIndex = 0;
            this.targetSlot = 0;
            this.targetSide = 0;
            this.skillCursor = 0;
            this.skillScroll = 0;
            this.menuLevel = 0;
          } else if (GameConfig.keySoftRight == paramInt) {
            this.subState = 0;
          }
          return;
        default:
          return;
        }
      case 3:
        useItem(paramInt);
        return;
      default:
        return;
      }

    case 5:
      switch (this.resultStep) {
      case 0:
        // Each enemy adds a roll in [min, max]: (nextInt() >>> 1) drops the sign bit so the modulo
        // is never negative. With min 10 and max 14 the range is 5 and the roll lands on 10 to 14.
        int exp = 0;
        int money = 0;
        for (byte b = 0; b < this.enemys.length; b++) {
          if (this.enemys[b] != null) {
            exp += (TextResourceReader.getRandom().nextInt() >>> 1)
                % (EnemyData.getExpMax(this.enemys[b].type, this.enemys[b].level)
                - EnemyData.getExpMin(this.enemys[b].type, this.enemys[b].level) + 1)
                + EnemyData.getExpMin(this.enemys[b].type, this.enemys[b].level);
            money += (TextResourceReader.getRandom().nextInt() >>> 1)
                % (EnemyData.getGoldMax(this.enemys[b].type, this.enemys[b].level)
                - EnemyData.getGoldMin(this.enemys[b].type, this.enemys[b].level) + 1)
                + EnemyData.getGoldMin(this.enemys[b].type, this.enemys[b].level);
          }
        }
        Log.log(new StringBuffer().append("allExps=").append(exp).toString());
        Log.log(new StringBuffer().append("allMoney=")
            .append(money).toString());
        this.winExp = exp;
        this.winMoney = money;
        Log.log(new StringBuffer().append("playerWinExp=")
            .append(this.winExp).toString());

        // Each step hides the result panel, adds its lines and shows it again; the next key press
        // moves to the next step.
        GameController.resources.setVisible(false);
        // The first living member gets a page with name, experience and, if its level rose, three
        // extra lines; resultStep records which member was shown so later steps continue after it.
        if ((this.team[0] != null) && (this.team[0].hp > 0)) {
          this.resultStep = 1;
          GameController.resources.addLine(RolesInfo.getName(this.team[0].type));

          GameController.resources.addLine(new StringBuffer().append("\u83b7\u5f97\u7ecf\u9a8c:  ").append(this.winExp).toString());

          // Snapshot before addExp, so a level-up is detected by comparing afterwards.
          this.oldLevel = this.team[0].level;
          this.team[0].addExp(this.winExp);
          if (this.team[0].level > this.oldLevel) {
            GameController.resources.addLine(new StringBuffer().append(
                "\u5347\u81f3 ").append(this.team[0].level).append(" \u7ea7").toString());

            GameController.resources.addLine("\u83b7\u5f97\u6280\u80fd\u70b9\u6570");

            GameController.resources.addLine("\u83dc\u5355\u5185\u53ef\u9886\u609f\u6280\u80fd");
          }
        }
        else if ((this.team[1] != null) && (this.team[1].hp > 0))
        {
          this.resultStep = 2;
          GameController.resources.addLine(RolesInfo.getName(this.team[1].type));

          GameController.resources.addLine(new StringBuffer().append("\u83b7\u5f97\u7ecf\u9a8c:  ").append(this.winExp).toString());

          this.oldLevel = this.team[1].level;
          this.team[1].addExp(this.winExp);
          if (this.team[1].level > this.oldLevel) {
            GameController.resources.addLine(new StringBuffer().append(
                "\u5347\u81f3 ").append(this.team[1].level).append(" \u7ea7").toString());

            GameController.resources.addLine("\u83b7\u5f97\u6280\u80fd\u70b9\u6570");

            GameController.resources.addLine("\u83dc\u5355\u5185\u53ef\u9886\u609f\u6280\u80fd");
          }
        }
        else if ((this.team[2] != null) && (this.team[2].hp > 0))
        {
          this.resultStep = 3;
          GameController.resources.addLine(RolesInfo.getName(this.team[2].type));

          GameController.resources.addLine(new StringBuffer().append("\u83b7\u5f97\u7ecf\u9a8c:  ").append(this.winExp).toString());

          this.oldLevel = this.team[2].level;
          this.team[2].addExp(this.winExp);
          if (this.team[2].level > this.oldLevel) {
            GameController.resources.addLine(new StringBuffer().append(
                "\u5347\u81f3 ").append(this.team[2].level).append(" \u7ea7").toString());

            GameController.resources.addLine("\u83b7\u5f97\u6280\u80fd\u70b9\u6570");

            GameController.resources.addLine("\u83dc\u5355\u5185\u53ef\u9886\u609f\u6280\u80fd");
          }
        }

        GameController.resources.setVisible(true);
        return;
      // Continues with the next living member after team[0]; when none remains the money page
      // follows and the money is added to the score.
      case 1:
        GameController.resources.setVisible(false);
        if ((this.team[1] != null) && (this.team[1].hp > 0))
        {
          this.resultStep = 2;
          GameController.resources.addLine(RolesInfo.getName(this.team[1].type));

          GameController.resources.addLine(new StringBuffer().append("\u83b7\u5f97\u7ecf\u9a8c:  ").append(this.winExp).toString());

          this.oldLevel = this.team[1].level;
          this.team[1].addExp(this.winExp);
          if (this.team[1].level > this.oldLevel) {
            GameController.resources.addLine(new StringBuffer().append(
                "\u5347\u81f3 ").append(this.team[1].level).append(" \u7ea7").toString());

            GameController.resources.addLine("\u83b7\u5f97\u6280\u80fd\u70b9\u6570");

            GameController.resources.addLine("\u83dc\u5355\u5185\u53ef\u9886\u609f\u6280\u80fd");
          }
        }
        else if ((this.team[2] != null) && (this.team[2].hp > 0))
        {
          this.resultStep = 3;
          GameController.resources.addLine(RolesInfo.getName(this.team[2].type));

          GameController.resources.addLine(new StringBuffer().append("\u83b7\u5f97\u7ecf\u9a8c:  ").append(this.winExp).toString());

          this.oldLevel = this.team[2].level;
          this.team[2].addExp(this.winExp);
          if (this.team[2].level > this.oldLevel) {
            GameController.resources.addLine(new StringBuffer().append(
                "\u5347\u81f3 ").append(this.team[2].level).append(" \u7ea7").toString());

            GameController.resources.addLine("\u83b7\u5f97\u6280\u80fd\u70b9\u6570");

            GameController.resources.addLine("\u83dc\u5355\u5185\u53ef\u9886\u609f\u6280\u80fd");
          }
        }
        else {
          // resultStep 4 marks the money as paid, so it is added only once.
          this.resultStep = 4;
          GameController.resources.addLine(new StringBuffer().append("\u5f97\u5230\u91d1\u94b1: ").append(this.winMoney).toString());

          GameState.addScore(this.winMoney);
        }

        GameController.resources.setVisible(true);
        return;
      // After team[1]'s page only team[2] can still follow before the money page.
      case 2:
        GameController.resources.setVisible(false);
        if ((this.team[2] != null) && (this.team[2].hp > 0))
        {
          this.resultStep = 3;
          GameController.resources.addLine(RolesInfo.getName(this.team[2].type));

          GameController.resources.addLine(new StringBuffer().append("\u83b7\u5f97\u7ecf\u9a8c:  ").append(this.winExp).toString());

          this.oldLevel = this.team[2].level;
          this.team[2].addExp(this.winExp);
          if (this.team[2].level > this.oldLevel) {
            GameController.resources.addLine(new StringBuffer().append(
                "\u5347\u81f3 ").append(this.team[2].level).append(" \u7ea7").toString());

            GameController.resources.addLine("\u83b7\u5f97\u6280\u80fd\u70b9\u6570");

            GameController.resources.addLine("\u83dc\u5355\u5185\u53ef\u9886\u609f\u6280\u80fd");
          }
        }
        else {
          this.resultStep = 4;
          GameController.resources.addLine(new StringBuffer().append("\u5f97\u5230\u91d1\u94b1: ").append(this.winMoney).toString());

          GameState.addScore(this.winMoney);
        }

        GameController.resources.setVisible(true);
        return;
      // After team[2]'s page only the money page remains.
      case 3:
        GameController.resources.setVisible(false);
        this.resultStep = 4;
        GameController.resources.addLine(new StringBuffer().append("\u5f97\u5230\u91d1\u94b1:  ").append(this.winMoney).toString());

        GameState.addScore(this.winMoney);
        GameController.resources.setVisible(true);
        return;
      // Rolls an item drop for each enemy slot; empty slots are skipped inside rollItemDrop. The
      // page waits for a key only if any line was added.
      case 4:
        GameController.resources.setVisible(false);
        this.resultStep = 5;

        rollItemDrop(this.enemys[0]);
        rollItemDrop(this.enemys[1]);
        rollItemDrop(this.enemys[2]);
        if (GameController.resources.hasContent()) {
          GameController.resources.setVisible(true);
          return;
        }
        // no item was dropped: go straight on to the equipment drops
      case 5:
        // Same for equipment, after which the next key leaves the battle.
        GameController.resources.setVisible(false);
        this.resultStep = 6;

        rollEquipDrop(this.enemys[0]);
        rollEquipDrop(this.enemys[1]);
        rollEquipDrop(this.enemys[2]);
        if (GameController.resources.hasContent()) {
          GameController.resources.setVisible(true);
          return;
        }
        // nothing was dropped: leave the battle at once
      case 6:
        // Reports a win to the controller and leaves the battle.
        GameController.resources.setVisible(false);
        this.controller.setBattleResult(true);
        endBattle();
        break;
      default:
        break;
      }
      return;

    // Defeat has a single page; the next key reports the loss and leaves.
    case 6:
      switch (this.resultStep) {
      case 0:
        GameController.resources.setVisible(false);
        this.controller.setBattleResult(false);
        endBattle();
        break;
      default:
        break;
      }
      break;
    default:
      break;
    }
  }

  private void handleSubmenuKey(int paramInt) {
    // Keys 52 and 54 are KEY_NUM4 and KEY_NUM6. A rotation starts only when none is running, so
    // repeated presses do not stack.
    if (GameConfig.keyLeft == paramInt || 52 == paramInt) {
      if ((!this.rotatingLeft) && (!this.rotatingRight)) {
        this.rotatingRight = true;
      }
    } else if (GameConfig.keyRight == paramInt || 54 == paramInt) {
      if ((!this.rotatingLeft) && (!this.rotatingRight)) {
        this.rotatingLeft = true;
      }
    } else if (GameConfig.keySoftRight == paramInt) {
      // Soft right returns to member selection even while the wheel is turning.
      this.menuLevel = 0;
    } else if ((!this.rotatingLeft) && (!this.rotatingRight)) {
      switch (this.rotation) {
      case 0:
        if (GameConfig.keyFire == paramInt || 53 == paramInt) {
          // Opens the skill list with the cursor on row 1. frameXs gives the skill ids and frameYs
          // the matching levels passed to SkillData.
          this.menuLevel = 2;
          this.skillCursor = 1;

          this.skillNames = new String[getCharacter(this.activeCharIndex).frameXs.length];

          this.skillCosts = new String[getCharacter(this.activeCharIndex).frameXs.length];

          for (byte b = 0; b < this.skillNames.length; b++) {
            this.skillNames[b] = SkillData.getName(getCharacter(this.activeCharIndex).frameXs[b]);

            this.skillCosts[b] = new StringBuffer().append(SkillData.getLevelMpCost(
                getCharacter(this.activeCharIndex).frameXs[b],
                getCharacter(this.activeCharIndex).frameYs[b])).toString();
          }

          this.skillCount = ((byte) this.skillNames.length);

          // The first info text matches the starting cursor row 1, which is why entry 1 is used
          // here.
          this.skillInfo = SkillData.describe(getCharacter(this.activeCharIndex).frameXs[1], getCharacter(this.activeCharIndex).frameYs[1]);

          this.infoWidth = Resources.smallFont.stringWidth(this.skillInfo);
          this.infoScroll = 140;
          this.skillDescription = SkillData.getDescription(getCharacter(this.activeCharIndex).frameXs[1]);
        }
        break;
      case 1:
        if (GameConfig.keyFire == paramInt || 53 == paramInt) {
          // Opens the item panel with the first ready teammate as the default target.
          this.menuLevel = 3;
          this.targetSlot = findReadyTeammate();
          item.open();
        }
        break;
      case 2:
        if (GameConfig.keyFire == paramInt || 53 == paramInt) {
          // Hands control to controller sub state 8 after setShopMode(false, 0).
          this.controller.setShopMode(false, 0);
          this.controller.changeSubState(8);
        }
        break;
      case 3:
        confirmAction(paramInt);
        break;
      default:
        break;
      }
      // Logged for any key once the wheel is stopped.
      Log.logInt(this.rotation);
    }
  }

  /**
   * Mirror of the up-key search: walks up to slot 2 and keeps the current member when no later one
   * exists, is alive and is visible.
   */
  private void selectNextCharacter() {
    byte b = this.activeCharIndex;
    do {
      if (++b > 2) {
        b = this.activeCharIndex;
        break;
      }
    } while (!hasCharacter(b) || getCharacter(b).hp <= 0 || !getCharacter(b).visible);
    this.activeCharIndex = b;
  }

  /**
   * Maps slot 0–5 to the party or enemy array; any other value counts as empty.
   */
  private boolean hasCharacter(byte paramByte) {
    switch (paramByte) {
    case 0:
      return this.team[0] != null;
    case 1:
      return this.team[1] != null;
    case 2:
      return this.team[2] != null;
    case 3:
      return this.enemys[0] != null;
    case 4:
      return this.enemys[1] != null;
    case 5:
      return this.enemys[2] != null;
    }
    return false;
  }

  private void useItem(int paramInt) {
    // Before an item is chosen, keys go to the panel; after that they pick a target and apply the
    // item.
    if (item.selectedType > -1) {
      if (GameConfig.keyUp == paramInt || 50 == paramInt) {
        // Own-side targets only, and moveTargetPrev mode 0 skips only empty slots, so a fallen
        // member can be chosen for revival.
        moveTargetPrev((byte) 0);
      } else if (GameConfig.keyDown == paramInt || 56 == paramInt) {
        moveTargetNext((byte) 0);
      } else if (paramInt == 53 || paramInt == GameConfig.keySoftLeft || GameConfig.keyFire == paramInt) {
        int result = -1;
        Log.log(new StringBuffer().append("\u5f53\u524d\u4f7f\u7528\u5bf9\u8c61\u4e3a: ").append(
            this.targetSlot).toString());
        Log.log(new StringBuffer().append("\u5f53\u524d\u4f7f\u7528\u7269\u54c1\u4e3a\u80cc\u5305\u680f: ").append(
            item.selectedSlot).toString());
        Log.log(new StringBuffer().append("\u5f53\u524d\u4f7f\u7528\u7269\u54c1\u4e3a\u9053\u5177\u680fID: ").append(
            item.selectedType).toString());
        Log.log(new StringBuffer().append("\u5f53\u524d\u4f7f\u7528\u7269\u54c1\u76f4\u63a5\u52a0\u8840: ").append(
            DataTable.getWidth(item.selectedType)).toString());
        Log.log(new StringBuffer().append("\u5f53\u524d\u4f7f\u7528\u7269\u54c1\u76f4\u63a5\u52a0\u9b54: ").append(
            DataTable.getHeight(item.selectedType)).toString());
        Log.log(new StringBuffer().append("\u5f53\u524d\u4f7f\u7528\u7269\u54c1\u76f4\u63a5\u52a0\u8840\u767e\u5206\u6bd4: ").append(
            DataTable.getGroup(item.selectedType)).toString());
        Log.log(new StringBuffer().append("\u5f53\u524d\u4f7f\u7528\u7269\u54c1\u76f4\u63a5\u52a0\u9b54\u767e\u5206\u6bd4: ").append(
            DataTable.getTag(item.selectedType)).toString());

        // result: 0 = heal one, 1 = revive one, 2 = heal all, 3 = revive all
        switch (DataTable.getCategory(item.selectedType)) {
        case 1:
          if (getCharacter(this.targetSlot).hp <= 0) {
            this.bannerVisible = true;
            this.bannerIndex = -1;
            result = -1;
            Log
                .log("--------------------------------------------");
          } else {
            this.bannerVisible = true;
            this.bannerIndex = 0;
            result = 0;
          }
          break;
        case 2:
          this.bannerVisible = true;
          this.bannerIndex = 0;
          result = 2;
          break;
        case 5:
          this.bannerVisible = true;
          this.bannerIndex = 0;
          result = 1;
          Log
              .log("--------------------------------------------");
          break;
        case 6:
          this.bannerVisible = true;
          this.bannerIndex = 0;
          result = 3;
          break;
        default:
          break;
        }
        Fighter localFighter;
        int hpGain;
        int mpGain;
        switch (result) {
        case -1:
          return;
        case 0:
        case 1:
          // A revive sets state 0 and 1 HP first, so the heal below adds to that 1.
          localFighter = getCharacter(this.targetSlot);
          if (result == 1 && localFighter.hp <= 0) {
            localFighter.setState((byte) 0);
            localFighter.setHp(1);
          }
          // Gain is a percentage of the maximum plus a flat amount, with integer division: maxHp
          // 200, percent 25 and flat 30 give 200 * 25 / 100 + 30 = 80.
          hpGain = localFighter.maxHp *
            DataTable.getGroup(item.selectedType) / 100 +
            DataTable.getWidth(item.selectedType);
          mpGain = localFighter.maxMp *
            DataTable.getTag(item.selectedType) / 100 +
            DataTable.getHeight(item.selectedType);
          // The floating effect appears only for a nonzero HP change.
          if (hpGain != 0)
            localFighter.effects.addEffect((byte) 0, (byte) 0, hpGain, localFighter.x, localFighter.y);

          localFighter.setHp(localFighter.hp + hpGain);
          localFighter.setMp(localFighter.mp + mpGain);
          // One unit is removed from the panel's selected slot in group 5.
          ItemInventory.removeItemAt((byte) 5, item.selectedSlot, 1);
          break;
        case 2:
        case 3:
          // Revives run before the heal loop, so revived members are healed in the same use.
          if (result == 3) {
            for (byte b = 0; b < 3; b++)
            {
              if (((localFighter = getCharacter(b)) != null) &&
                (localFighter.hp <= 0)) {
                localFighter.setState((byte) 0);
                localFighter.setHp(1);
              }
            }
          }
          for (byte b = 0; b < 3; b++)
          {
            if (((localFighter = getCharacter(b)) != null) &&
              (localFighter.hp > 0)) {
              hpGain = localFighter.maxHp *
                DataTable.getGroup(item.selectedType) / 100 +
                DataTable.getWidth(item.selectedType);
              mpGain = localFighter.maxMp *
                DataTable.getTag(item.selectedType) / 100 +
                DataTable.getHeight(item.selectedType);
              if (hpGain != 0)
                localFighter.effects.addEffect((byte) 0, (byte) 0, hpGain, localFighter.x, localFighter.y);

              localFighter.setHp(localFighter.hp + hpGain);
              localFighter.setMp(localFighter.mp + mpGain);
            }
          }
          ItemInventory.removeItemAt((byte) 5, item.selectedSlot, 1);
          break;
        default:
          break;
        }

        // A used item ends the member's turn like a skill: it is marked as acted, the wheel
        // returns to its first tab and phase 2 begins.
        if (result > -1) {
          getCharacter(this.activeCharIndex).visible = false;
          this.subState = 0;
          this.phase = 2;
          this.activeCharIndex = findReadyTeammate();
          this.skillIndex = 0;
          this.targetSlot = findReadyEnemy();
          this.targetSide = 0;
          this.skillCursor = 0;
          this.skillScroll = 0;
          this.rotation = 0;
          this.rotationStep = 0;
          this.menuLevel = 0;
        }
      } else if (GameConfig.keySoftRight == paramInt) {
        this.subState = 0;
        this.menuLevel = 1;
      }
    } else {
      item.onKey(paramInt);
      // Closing the panel without a pick returns to the command wheel.
      if (!item.active) {
        this.subState = 0;
        this.menuLevel = 1;
      }
    }
  }

  private void confirmAction(int paramInt) {
    // Console-mode keys apply only outside story battles: KEY_NUM0 ends the battle, up calls
    // release() on every party fighter, down on every enemy.
    if (!this.storyBattle) {
      if (GameConfig.consoleMode && paramInt == Canvas.KEY_NUM0) {
        endBattle();
        return;
      }

      if (GameConfig.consoleMode && paramInt == GameConfig.keyUp) {
        for (byte b = 0; b < this.team.length; b++)
          if (this.team[b] != null)
            this.team[b].release();
        return;
      }

      if (GameConfig.consoleMode && paramInt == GameConfig.keyDown) {
        for (byte b = 0; b < this.enemys.length; b++)
          if (this.enemys[b] != null)
            this.enemys[b].release();
        return;
      }
    }

    // Outside story battles, fire rolls 0–999 and ends the battle at once on 50 or below, 51 of
    // 1000 values. Otherwise, and always in story battles, banner 3 shows and the member's turn is
    // spent.
    if ((GameConfig.keyFire == paramInt) || (53 == paramInt))
    {
      if (!this.storyBattle)
      {
        if ((TextResourceReader.getRandom().nextInt() >>> 1) % 1000 <= 50) {
          endBattle();
          return;
        }

        this.bannerVisible = true;
        this.bannerIndex = 3;
      }
      else {
        this.bannerVisible = true;
        this.bannerIndex = 3;
      }

      getCharacter(this.activeCharIndex).visible = false;

      // If another teammate can still act the menu restarts on it; otherwise phase 1 lets the
      // enemies act.
      if ((canAct(this.team[0])) ||
        (canAct(this.team[1])) ||
        (canAct(this.team[2]))) {
        this.subState = 0;
        this.phase = 0;
        this.activeCharIndex = findReadyTeammate();
        this.menuLevel = 0;
        return;
      }
      this.phase = 1;
      this.subState = 0;
    }
  }

  /**
   * Reads the current skillIndex, so callers must set skillIndex first; 1 means the skill aims at
   * the other side.
   */
  private void setTargetSide(byte paramByte)
  {
    this.targetSide = ((byte) (SkillData.isOpposingSide(getCharacter(paramByte).getSkillId(this.skillIndex)) ? 1 : 0));
  }

  /**
   * Maps slot 0–5 to its fighter; empty slots and other values give null.
   */
  private LevelStats getCharacter(byte paramByte) {
    switch (paramByte) {
    case 0:
      return this.team[0];
    case 1:
      return this.team[1];
    case 2:
      return this.team[2];
    case 3:
      return this.enemys[0];
    case 4:
      return this.enemys[1];
    case 5:
      return this.enemys[2];
    }
    return null;
  }

  /**
   * Mode 0 steps down within slots 0–2, skipping only empty ones; mode 1 steps down within 3–5,
   * skipping empty or fallen enemies. With none found the target stays. Example: target 5 and
   * enemys[1] fallen gives 3.
   */
  private void moveTargetPrev(byte paramByte)
  {
    byte b = this.targetSlot;
    switch (paramByte) {
    case 0:
      do {
        if (--b < 0) {
          b = this.targetSlot;
          break;
        }
      } while (!hasCharacter(b));
      this.targetSlot = b;
      return;
    case 1:
      do {
        if (--b < 3) {
          b = this.targetSlot;
          break;
        }
      } while (!hasCharacter(b) || getCharacter(b).hp <= 0);
      this.targetSlot = b;
      break;
    default:
      break;
    }
  }

  /**
   * Upward counterpart of moveTargetPrev with the same skipping rules; mode 0 stops at 2 and mode
   * 1 at 5.
   */
  private void moveTargetNext(byte paramByte)
  {
    byte b = this.targetSlot;
    switch (paramByte) {
    case 0:
      do {
        if (++b > 2) {
          b = this.targetSlot;
          break;
        }
      } while (!hasCharacter(b));
      this.targetSlot = b;
      return;
    case 1:
      do {
        if (++b > 5) {
          b = this.targetSlot;
          break;
        }
      } while (!hasCharacter(b) || getCharacter(b).hp <= 0);
      this.targetSlot = b;
      break;
    default:
      break;
    }
  }

  /**
   * Replaces the queue's contents, so it holds at most one action at a time.
   */
  private void queueAction(byte paramByte1, byte paramByte2)
  {
    if (this.actionQueue.size() != 0) {
      this.actionQueue.removeAllElements();
    }

    // The skill index is passed to the actor's setState.
    switch (paramByte1)
    {
      case 0:
      if (this.team[0] != null) {
        this.team[0].setState(paramByte2);
      }
      break;

      case 1:
      if (this.team[1] != null) {
        this.team[1].setState(paramByte2);
      }
      break;

      case 2:
      if (this.team[2] != null) {
        this.team[2].setState(paramByte2);
      }
      break;

      case 3:
      if (this.enemys[0] != null) {
        this.enemys[0].setState(paramByte2);
      }
      break;

      case 4:
      if (this.enemys[1] != null) {
        this.enemys[1].setState(paramByte2);
      }
      break;

      case 5:
      if (this.enemys[2] != null) {
        this.enemys[2].setState(paramByte2);
      }
      break;

      default:
      break;
    }

    Vector localVector = this.actionQueue;
    byte[] arrayOfByte = new byte[3];

    // The entry's target mode comes from the actor's skill id and level at skillIndex. This switch
    // reads the slot without a null check, so the actor must exist.
    switch (paramByte1) {
    case 0:
      arrayOfByte[0] = ((byte) SkillData.getLevelTargetMode(
          this.team[0].getSkillId(this.skillIndex),
          this.team[0].getSkillLevel(this.skillIndex)));

      arrayOfByte[1] = this.activeCharIndex;
      arrayOfByte[2] = this.targetSlot;
      break;
    case 1:
      arrayOfByte[0] = ((byte) SkillData.getLevelTargetMode(
          this.team[1].getSkillId(this.skillIndex),
          this.team[1].getSkillLevel(this.skillIndex)));

      arrayOfByte[1] = this.activeCharIndex;
      arrayOfByte[2] = this.targetSlot;
      break;
    case 2:
      arrayOfByte[0] = ((byte) SkillData.getLevelTargetMode(
          this.team[2].getSkillId(this.skillIndex),
          this.team[2].getSkillLevel(this.skillIndex)));

      arrayOfByte[1] = this.activeCharIndex;
      arrayOfByte[2] = this.targetSlot;
      break;
    case 3:
      arrayOfByte[0] = ((byte) SkillData.getLevelTargetMode(
          this.enemys[0].getSkillId(this.skillIndex),
          this.enemys[0].getSkillLevel(this.skillIndex)));

      arrayOfByte[1] = this.activeCharIndex;
      arrayOfByte[2] = this.targetSlot;
      break;
    case 4:
      arrayOfByte[0] = ((byte) SkillData.getLevelTargetMode(
          this.enemys[1].getSkillId(this.skillIndex),
          this.enemys[1].getSkillLevel(this.skillIndex)));

      arrayOfByte[1] = this.activeCharIndex;
      arrayOfByte[2] = this.targetSlot;
      break;
    case 5:
      arrayOfByte[0] = ((byte) SkillData.getLevelTargetMode(
          this.enemys[2].getSkillId(this.skillIndex),
          this.enemys[2].getSkillLevel(this.skillIndex)));

      arrayOfByte[1] = this.activeCharIndex;
      arrayOfByte[2] = this.targetSlot;
      break;
    default:
      break;
    }

    // An actor outside 0–5 still adds an entry, with mode 0.
    localVector.addElement(arrayOfByte);
  }

  public final void keyReleased(int paramInt)
  {
  }

  public final void pointerPressed(int paramInt1, int paramInt2)
  {
  }

  /**
   * Besides drawing, advances the banner timer, the wheel rotation and the phase 2 decision, so
   * their speed follows the paint rate.
   */
  public final void paint(Graphics g)
  {
    if (GameResources.fightBackground != null) {
      g.drawImage(GameResources.fightBackground, GameConfig.halfWidth, 0, Graphics.HCENTER | Graphics.TOP);
    }

    // Fighters are drawn before the banner and the bottom bar so both overlay them.
    paintTeam(this.team, g);
    paintTeam(this.enemys, g);

    if (this.bannerVisible)
    {
      this.bannerTimer += 1;
      if (this.bannerTimer < 10) {
        this.bannerY += 2;
      }
      else if (this.bannerTimer < 30) {
        this.bannerY = 0;
      }
      else if (this.bannerTimer < 40) {
        this.bannerY -= 2;
      }
      else {
        this.bannerVisible = false;
        this.bannerTimer = 0;
        this.bannerY = -20;
      }

      // 0x444444 grey fill with a 0xFFFFFF white frame one pixel inside.
      g.setColor(4473924);
      g.fillRect(0, 0 + this.bannerY, GameConfig.screenWidth, 20);

      g.setColor(16777215);
      g.drawRect(1, this.bannerY + 1, GameConfig.screenWidth - 3, 17);

      g.setFont(Resources.smallFont);
      // Anchor 17 is HCENTER | TOP, centring the text on the screen.
      g.drawString(this.bannerTexts[(this.bannerIndex + 1)], GameConfig.screenWidth / 2, this.bannerY + this.textOffset - 2, 17);
    }

    if (GameResources.battleBg != null) {
      g.drawImage(GameResources.battleBg, 0, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
    }

    // Both branches draw the same bars; only phase 0 adds the active member's portrait.
    if (this.phase == 0)
    {
      switch (this.activeCharIndex) {
      case 0:
        if (this.team[0] != null) {
          // battleBg is dereferenced here, so it must be loaded whenever phase 0 paints a
          // portrait.
          paintPortrait(g, this.team[0], 0, GameConfig.screenHeight - GameResources.battleBg.getHeight());
        }
        break;
      case 1:
        if (this.team[1] != null) {
          paintPortrait(g, this.team[1], 0, GameConfig.screenHeight - GameResources.battleBg.getHeight());
        }
        break;
      case 2:
        if (this.team[2] != null) {
          // team[2]'s portrait sits at the right edge, 52 px being the portrait width.
          paintPortrait(g, this.team[2], GameConfig.screenWidth - 52, GameConfig.screenHeight - GameResources.battleBg.getHeight());
        }
        break;
      default:
        break;
      }

      if (this.team[0] != null) {
        // Bars start 44 px above the bottom; team[0] and team[1] share the left column and team[2]
        // uses the right half.
        paintCharacterBars(g, this.team[0], 8, GameConfig.screenHeight - 50 + 6);
      }

      if (this.team[1] != null) {
        paintCharacterBars(g, this.team[1], 8, GameConfig.screenHeight - 50 + 6);
      }

      if (this.team[2] != null) {
        paintCharacterBars(g, this.team[2], 8 + (GameConfig.screenWidth >> 1), GameConfig.screenHeight - 50 + 6);
      }
    }
    else
    {
      if (this.team[0] != null) {
        paintCharacterBars(g, this.team[0], 8, GameConfig.screenHeight - 50 + 6);
      }

      if (this.team[1] != null) {
        paintCharacterBars(g, this.team[1], 8, GameConfig.screenHeight - 50 + 6);
      }

      if (this.team[2] != null) {
        paintCharacterBars(g, this.team[2], 8 + (GameConfig.screenWidth >> 1), GameConfig.screenHeight - 50 + 6);
      }
    }

    switch (this.phase) {
    case 1:
      // Phase 1 only logs and then falls through to draw the menu exactly as in phase 0.
      Log.log("npc \u63a7\u5236\u9636\u6bb5");
    case 0:
      switch (this.menuLevel) {
      case 0:
        if (this.activeCharIndex < 3) {
          // The hand stands above the slot, its x from frontPositions and its y from
          // slotPositions, anchored bottom-centre.
          g.drawImage(GameResources.handIcon, this.frontPositions[this.activeCharIndex][0], this.slotPositions[this.activeCharIndex][1], Graphics.HCENTER | Graphics.BOTTOM);
        }
        else
        {
          // For an enemy actor the mirrored hand marks targetSlot instead.
          g.drawRegion(GameResources.handIcon, 0, 0, GameResources.handIcon.getWidth(), GameResources.handIcon.getHeight(), Sprite.TRANS_MIRROR, this.frontPositions[this.targetSlot][0], this.slotPositions[this.targetSlot][1], Graphics.HCENTER | Graphics.BOTTOM);
        }
        break;
      case 1:
        // Moves one table entry per frame and stops on a multiple of 9. rotation = (4 - step / 9)
        // % 4 names the tab at the top: step 9 gives 3, step 27 gives 1.
        if (this.rotatingLeft) {
          this.rotationStep = ((byte) (this.rotationStep - 1));

          if (this.rotationStep < 0) {
            this.rotationStep = ((byte) (this.wheelPositions.length - 1));
          }

          if (this.rotationStep % (this.wheelPositions.length / 4) == 0) {
            this.rotatingLeft = false;

            this.rotation = ((byte) ((4 - this.rotationStep / (this.wheelPositions.length / 4)) % 4));
          }
        }

        if (this.rotatingRight) {
          this.rotationStep = ((byte) (this.rotationStep + 1));

          if (this.rotationStep > (byte) (this.wheelPositions.length - 1)) {
            this.rotationStep = 0;
          }

          if (this.rotationStep % (this.wheelPositions.length / 4) == 0) {
            this.rotatingRight = false;

            this.rotation = ((byte) ((4 - this.rotationStep / (this.wheelPositions.length / 4)) % 4));
          }
        }

        // The frame sits at entry 0, the top of the circle around centre (88, 92), so the tab
        // under it is the one rotation selects.
        g.drawImage(GameResources.chooseFrame, this.wheelPositions[0][0] + 88, this.wheelPositions[0][1] + 92, Graphics.HCENTER | Graphics.VCENTER);

        // Tab k is drawn at entry (k * 9 + rotationStep) % 36; at step 0 tab 0 is on top, tab 1
        // right, tab 2 bottom and tab 3 left.
        g.drawImage(GameResources.chooseTabs[0], this.wheelPositions[((0 + this.rotationStep) % this.wheelPositions.length)][0] + 88, this.wheelPositions[((0 + this.rotationStep) % this.wheelPositions.length)][1] + 92, Graphics.HCENTER | Graphics.VCENTER);

        g.drawImage(GameResources.chooseTabs[1], this.wheelPositions[((this.wheelPositions.length / 4 + this.rotationStep) % this.wheelPositions.length)][0] + 88, this.wheelPositions[((this.wheelPositions.length / 4 + this.rotationStep) % this.wheelPositions.length)][1] + 92, Graphics.HCENTER | Graphics.VCENTER);

        g.drawImage(GameResources.chooseTabs[2], this.wheelPositions[((this.wheelPositions.length / 4 << 1) + this.rotationStep) % this.wheelPositions.length][0] + 88, this.wheelPositions[((this.wheelPositions.length / 4 << 1) + this.rotationStep) % this.wheelPositions.length][1] + 92, Graphics.HCENTER | Graphics.VCENTER);

        g.drawImage(GameResources.chooseTabs[3], this.wheelPositions[((this.wheelPositions.length / 4 * 3 + this.rotationStep) % this.wheelPositions.length)][0] + 88, this.wheelPositions[((this.wheelPositions.length / 4 * 3 + this.rotationStep) % this.wheelPositions.length)][1] + 92, Graphics.HCENTER | Graphics.VCENTER);

        g.drawImage(GameResources.chooseMiddle, 88, 92, Graphics.HCENTER | Graphics.VCENTER);

        if ((!this.rotatingLeft) && (!this.rotatingRight)) {
          // The tab's label image appears only while the wheel is stopped.
          g.drawImage(GameResources.bottomTabs[this.rotation], 88, 92, Graphics.HCENTER | Graphics.VCENTER);
        }
        break;
      case 2:
        switch (this.subState) {
        case 0:
          DrawSkillBox(g);
          break;
        case 1:
          // Target hand, mirrored for slots 3–5.
          if (this.targetSlot < 3) {
            g.drawImage(GameResources.handIcon, this.frontPositions[this.targetSlot][0], this.slotPositions[this.targetSlot][1], Graphics.HCENTER | Graphics.BOTTOM);
          }
          else
          {
            g.drawRegion(GameResources.handIcon, 0, 0, GameResources.handIcon.getWidth(), GameResources.handIcon.getHeight(), Sprite.TRANS_MIRROR, this.frontPositions[this.targetSlot][0], this.slotPositions[this.targetSlot][1], Graphics.HCENTER | Graphics.BOTTOM);
          }
          break;
        default:
          break;
        }
        break;
      case 3:
        // Once an item is chosen the panel gives way to the target hand.
        if (item.selectedType > -1) {
          if (this.targetSlot < 3) {
            g.drawImage(GameResources.handIcon, this.frontPositions[this.targetSlot][0], this.slotPositions[this.targetSlot][1], Graphics.HCENTER | Graphics.BOTTOM);
          }
          else
          {
            g.drawRegion(GameResources.handIcon, 0, 0, GameResources.handIcon.getWidth(), GameResources.handIcon.getHeight(), Sprite.TRANS_MIRROR, this.frontPositions[this.targetSlot][0], this.slotPositions[this.targetSlot][1], Graphics.HCENTER | Graphics.BOTTOM);
          }
        }
        else
        {
          item.paint(g);
        }
        break;
      default:
        break;
      }
      break;
    case 2:
      // Phase 2 waits until every fighter and skillEffect report idle; only then is the outcome
      // decided.
      if (this.team[0] != null) {
        this.team0Idle = this.team[0].isIdle();
      }
      if (this.team[1] != null) {
        this.team1Idle = this.team[1].isIdle();
      }
      if (this.team[2] != null) {
        this.team2Idle = this.team[2].isIdle();
      }
      if (this.enemys[0] != null) {
        this.enemy0Idle = this.enemys[0].isIdle();
      }
      if (this.enemys[1] != null) {
        this.enemy1Idle = this.enemys[1].isIdle();
      }
      if (this.enemys[2] != null) {
        this.enemy2Idle = this.enemys[2].isIdle();
      }
      if (skillEffect != null) {
        this.skillEffectIdle = skillEffect.isIdle();
      }
      if ((this.team0Idle) && (this.team1Idle) && (this.team2Idle) && (this.enemy0Idle) && (this.enemy1Idle) && (this.enemy2Idle) &&
        (this.skillEffectIdle))
      {
        // Victory is checked before defeat, then the turn order: if no teammate can act but an
        // enemy can, phase 1; if neither side can act, a new round starts; otherwise back to phase
        // 0.
        if ((isDown(this.enemys[0])) &&
          (isDown(this.enemys[1])) &&
          (isDown(this.enemys[2]))) {
          Log.log("npc \u5168\u90e8\u9635\u4ea1");
          this.phase = 5;
          this.resultStep = 0;
          // Opens the result panel with its heading; the victory steps in keyPressed continue from
          // resultStep 0.
          GameController.resources.addLine("--==\u6218\u6597\u80dc\u5229==--");
          GameController.resources.setVisible(true);
        } else if ((isDown(this.team[0])) &&
          (isDown(this.team[1])) &&
          (isDown(this.team[2]))) {
          Log.log("player \u5168\u90e8\u9635\u4ea1");
          this.phase = 6;
          this.resultStep = 0;

          GameController.resources.addLine("--==\u6218\u6597\u5931\u8d25==--");

          GameController.resources.addLine("\u5168\u4f53\u9635\u4ea1");

          GameController.resources.setVisible(true);
        }
        else if ((!canAct(this.team[0])) &&
          (!canAct(this.team[1])) &&
          (!canAct(this.team[2]))) {
          if ((!canAct(this.enemys[0])) &&
            (!canAct(this.enemys[1])) &&
            (!canAct(this.enemys[2]))) {
            Log.log("\u6240\u6709\u89d2\u8272\u63a7\u5236\u521d\u59cb\u5316");
            // A new round restores every living fighter's ready flag and lets a script line held
            // by opcode 200 try again.
            this.round += 1;
            this.scriptReady = true;
            resetReady(this.team);
            resetReady(this.enemys);
            this.activeCharIndex = findReadyTeammate();
            this.phase = 0;
          } else {
            Log.log("npc \u7ee7\u7eed\u63a7\u5236");
            this.phase = 1;
          }
        } else {
          Log.log("player \u7ee7\u7eed\u63a7\u5236");
          this.phase = 0;
        }
        Log.log("\u5f53\u524d\u65e0\u52a8\u4f5c\u64ad\u653e");
      }
      break;
    case 5:
    case 6:
      // The result panel is the only thing drawn for phases 5 and 6 besides the battle and bars.
      GameController.resources.draw(g);
      break;
    default:
      break;
    }

    if (this.dialogActive)
      this.controller.getDialog().paint(g);
  }

  private void DrawSkillBox(Graphics g)
  {
    // The box spans x 12–164; four 20 px rows begin at y 6.
    HudPainter.drawDarkBox(g, 12, 0, 152, 164);
    int top = 6;
    int left = 18;
    g.setColor(16777215);
    g.setFont(Resources.smallFont);
    for (int row = 0; row < 4; row++) {
      if (row + this.skillScroll < this.skillCount) {
        // Anchor 20 is TOP | LEFT for names and 24 is TOP | RIGHT for costs, so costs align to the
        // row's right edge.
        g.drawString(this.skillNames[row + this.skillScroll], left + 3,
            top + row * 20 + this.textOffset - 2, 20);
        if (!this.skillCosts[row + this.skillScroll].equals("0")) {
          g.drawString(this.skillCosts[row + this.skillScroll], left + 140 - 3,
              top + row * 20 + this.textOffset - 2, 24);
        }
      }
    }
    g.drawString(this.bannerTexts[10], GameConfig.screenWidth >> 1, top + 80, 17);
    // With infoWidth 100 the text slides from 140 down to -150 and then restarts at 140.
    if (this.infoScroll > -this.infoWidth - 50) {
      this.infoScroll -= 2;
    } else {
      this.infoScroll = 140;
    }
    // The marquee is clipped to its 140 × 20 strip so the scrolling text stays inside it.
    g.setClip(left, top + 100, 140, 20);
    g.drawString(this.skillInfo, left + this.infoScroll, top + 100 + this.textOffset, 20);
    // The clip is restored before drawing the highlight rectangle around row skillCursor.
    Scene.clipToScreen(g);
    g.drawRect(left, top + 20 * this.skillCursor - 2, 140, 20);
    g.setClip(left, top + 120, 140, 20);
    HudPainter.drawScrollingText(g, this.skillDescription, 16777215, left, top + 120, 152, Graphics.TOP | Graphics.LEFT);
    Scene.clipToScreen(g);
  }

  /**
   * Any exception in a frame is logged and swallowed, so tick() always returns normally.
   */
  public final void tick()
  {
    try
    {
      skillEffect.tick();

      // For each queued entry the actor plays its effect if alive; released is false for a fallen
      // actor. Mode 1 passes released to the single living target, mode 2 to every living fighter
      // on the target's side, where targets below 3 mean the party.
      for (int i = 0; i < this.actionQueue.size(); i += 1)
      {
        this.currentAction = ((byte[]) this.actionQueue.elementAt(i));

        byte targetMode = this.currentAction[0];
        byte actor = this.currentAction[1];
        byte target = this.currentAction[2];
        boolean released = false;

        switch (actor) {
        case 0:
          if ((this.team[0] != null) && (this.team[0].hp > 0)) {
            released = this.team[0].playEffectIfReady();
          }
          break;
        case 1:
          if ((this.team[1] != null) && (this.team[1].hp > 0)) {
            released = this.team[1].playEffectIfReady();
          }
          break;
        case 2:
          if ((this.team[2] != null) && (this.team[2].hp > 0)) {
            released = this.team[2].playEffectIfReady();
          }
          break;
        case 3:
          if ((this.enemys[0] != null) && (this.enemys[0].hp > 0)) {
            released = this.enemys[0].playEffectIfReady();
          }
          break;
        case 4:
          if ((this.enemys[1] != null) && (this.enemys[1].hp > 0)) {
            released = this.enemys[1].playEffectIfReady();
          }
          break;
        case 5:
          if ((this.enemys[2] != null) && (this.enemys[2].hp > 0)) {
            released = this.enemys[2].playEffectIfReady();
          }
          break;
        default:
          break;
        }

        switch (targetMode) {
        case 1:
          switch (target) {
          case 0:
            if ((this.team[0] != null) && (this.team[0].hp > 0)) {
              this.team[0].setTargeted(released);
            }
            break;
          case 1:
            if ((this.team[1] != null) && (this.team[1].hp > 0)) {
              this.team[1].setTargeted(released);
            }
            break;
          case 2:
            if ((this.team[2] != null) && (this.team[2].hp > 0)) {
              this.team[2].setTargeted(released);
            }
            break;
          case 3:
            if ((this.enemys[0] != null) && (this.enemys[0].hp > 0)) {
              this.enemys[0].setTargeted(released);
            }
            break;
          case 4:
            if ((this.enemys[1] != null) && (this.enemys[1].hp > 0)) {
              this.enemys[1].setTargeted(released);
            }
            break;
          case 5:
            if ((this.enemys[2] != null) && (this.enemys[2].hp > 0)) {
              this.enemys[2].setTargeted(released);
            }
            break;
          default:
            break;
          }
          break;

        case 2:
          if (target < 3) {
            for (int slot = 0; slot < 3; slot++) {
              switch (slot) {
              case 0:
                if ((this.team[0] != null) && (this.team[0].hp > 0)) {
                  this.team[0].setTargeted(released);
                }
                break;
              case 1:
                if ((this.team[1] != null) && (this.team[1].hp > 0)) {
                  this.team[1].setTargeted(released);
                }
                break;
              case 2:
                if ((this.team[2] != null) && (this.team[2].hp > 0)) {
                  this.team[2].setTargeted(released);
                }
                break;
              default:
                break;
              }
            }
          }
          else
          {
            for (int slot = 3; slot < 6; slot++) {
              switch (slot) {
              case 3:
                if ((this.enemys[0] != null) && (this.enemys[0].hp > 0)) {
                  this.enemys[0].setTargeted(released);
                }
                break;
              case 4:
                if ((this.enemys[1] != null) && (this.enemys[1].hp > 0)) {
                  this.enemys[1].setTargeted(released);
                }
                break;
              case 5:
                if ((this.enemys[2] != null) && (this.enemys[2].hp > 0)) {
                  this.enemys[2].setTargeted(released);
                }
                break;
              default:
                break;
              }
            }
          }
          break;
        default:
          break;
        }
      }
      // Runs after the queue, so an enemy action queued here is replayed from the next tick.
      npcTurn();

      // A line starts only when the previous one has finished and no opcode 200 is waiting for a
      // later round.
      if ((this.scriptActive) && (this.scriptReady) && (this.scriptStepDone)) {
        this.scriptReady = false;
        this.scriptStepDone = false;
        if (this.scriptLine >= script.length) {
          this.scriptActive = false;
          Log.log("  over ");
        } else {
          try {
            // Opcode -1 makes runScriptLine read element 1 as the real first opcode. A parse error
            // is logged together with the offending element.
            runScriptLine(-1, this.scriptPos, script[this.scriptLine]);
          } catch (Exception localException) {
            Log.logObject(localException);
            localException.printStackTrace();
            Log.log("\u811a\u672c\u6267\u884c\u4e2d\u51fa\u73b0\u5f02\u5e38----\u51fa\u9519\u8bed\u53e5\u4e3a:");

            Log.log(script[this.scriptLine][this.scriptPos]);
          }
        }
      }
      if (this.dialogActive)
        this.controller.getDialog().update();
    }
    catch (Exception localException1) {
      Log.log(new StringBuffer().append(
        "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append(
        localException1).toString());
      localException1.printStackTrace();

      Log.newLine();
    }
  }

  /**
   * Skips empty slots; works for the party and enemy arrays alike.
   */
  private static void paintTeam(LevelStats[] paramArrayOfLevelStats, Graphics paramGraphics) {
    for (byte b = 0; b < paramArrayOfLevelStats.length; b++)
      if (paramArrayOfLevelStats[b] != null)
        paramArrayOfLevelStats[b].paint(paramGraphics);
  }

  /**
   * Three rows 14 px apart: HP, MP and rage. The HP row fills a dark red trail of getDisplayedHp()
   * width, then shows the HP image clipped to getHpBarWidth().
   */
  private void paintCharacterBars(Graphics g, LevelStats paramLevelStats, int paramInt1, int paramInt2)
  {
    g.drawImage(GameResources.hpMpFrame, paramInt1 - 2, paramInt2 + 5, 0);
    this.barWidth = paramLevelStats.getHpBarWidth();
    this.hpTrailWidth = paramLevelStats.getDisplayedHp();
    g.setColor(10027008);
    g.fillRect(paramInt1, paramInt2 + 5, this.hpTrailWidth, 6);
    g.setClip(paramInt1, paramInt2 + 5, this.barWidth, 6);
    g.drawImage(GameResources.hpIcon, paramInt1, paramInt2 + 5, 0);
    Scene.clipToScreen(g);
    paintNumber(g, paramLevelStats.hp, paramLevelStats.maxHp, paramInt1, paramInt2);
    // Values above 9999 are capped: mp over 9999 fills all 60 px, otherwise mp * 60 / min(maxMp,
    // 9999); mp 45 of 90 gives 30 px. maxMp must be non-zero when mp is 9999 or less.
    this.barWidth =
      (paramLevelStats.mp > 9999 ?
      60 :
      paramLevelStats.mp * 60 /
      (paramLevelStats.maxMp > 9999 ?
      9999 :
      paramLevelStats.maxMp));

    g.drawImage(GameResources.hpMpFrame, paramInt1 - 2, paramInt2 + 5 + 14, 0);

    g.setClip(paramInt1, paramInt2 + 5 + 14, this.barWidth, 6);
    g.drawImage(GameResources.mpIcon, paramInt1, paramInt2 + 14 + 5, 0);
    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    paintNumber(g, paramLevelStats.mp, paramLevelStats.maxMp, paramInt1, paramInt2 + 14);

    g.drawImage(GameResources.hpMpFrame, paramInt1 - 2, paramInt2 + 5 + 28, 0);

    // Rage is out of 100, so rage 50 shows 30 px.
    g.setClip(paramInt1, paramInt2 + 5 + 28, paramLevelStats.rage * 60 / 100, 6);
    g.drawImage(GameResources.rageIcon, paramInt1, paramInt2 + 28 + 5, 0);
    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    paintNumber(g, paramLevelStats.rage, 100, paramInt1, paramInt2 + 28);
  }

  private static void paintNumber(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    // Draws "value / max" with 5 px digit images; image 10 is placed between the numbers. A digit
    // appears once the number reaches its place, so 305 draws 3, 0, 5. Zero or less shows 0, and
    // 10000 or more shows 9999.
    int i = 0;
    if (paramInt1 <= 0)
    {
      paramGraphics.drawImage(GameResources.lsNumImages[0], paramInt3, paramInt4, Graphics.TOP | Graphics.LEFT);

      i += 5;
    } else if (paramInt1 < 10000) {
      if (paramInt1 / 1000 != 0) {
        paramGraphics.drawImage(GameResources.lsNumImages[(paramInt1 / 1000 % 10)], paramInt3, paramInt4, Graphics.TOP | Graphics.LEFT);

        i += 5;
      }

      if (paramInt1 / 100 != 0) {
        paramGraphics.drawImage(GameResources.lsNumImages[(paramInt1 / 100 % 10)], paramInt3 + i, paramInt4, Graphics.TOP | Graphics.LEFT);

        i += 5;
      }

      if (paramInt1 / 10 != 0) {
        paramGraphics.drawImage(GameResources.lsNumImages[(paramInt1 / 10 % 10)], paramInt3 + i, paramInt4, Graphics.TOP | Graphics.LEFT);

        i += 5;
      }

      paramGraphics.drawImage(GameResources.lsNumImages[(paramInt1 % 10)], paramInt3 + i, paramInt4, Graphics.TOP | Graphics.LEFT);

      i += 5;
    } else {
      paramGraphics.drawImage(GameResources.lsNumImages[9], paramInt3, paramInt4, Graphics.TOP | Graphics.LEFT);

      paramGraphics.drawImage(GameResources.lsNumImages[9], paramInt3 + 5, paramInt4, Graphics.TOP | Graphics.LEFT);

      paramGraphics.drawImage(GameResources.lsNumImages[9], paramInt3 + 10, paramInt4, Graphics.TOP | Graphics.LEFT);

      paramGraphics.drawImage(GameResources.lsNumImages[9], paramInt3 + 15, paramInt4, Graphics.TOP | Graphics.LEFT);

      i = 20;
    }
    paramGraphics.drawImage(GameResources.lsNumImages[10], paramInt3 + i, paramInt4, 0);
    i += 5;

    if (paramInt2 <= 0)
    {
      paramGraphics.drawImage(GameResources.lsNumImages[0], paramInt3 + i, paramInt4, Graphics.TOP | Graphics.LEFT);

      return;
    }

    if (paramInt2 < 10000)
    {
      if (paramInt2 / 1000 != 0) {
        paramGraphics.drawImage(GameResources.lsNumImages[(paramInt2 / 1000 % 10)], paramInt3 + i, paramInt4, Graphics.TOP | Graphics.LEFT);

        i += 5;
      }

      if (paramInt2 / 100 != 0) {
        paramGraphics.drawImage(GameResources.lsNumImages[(paramInt2 / 100 % 10)], paramInt3 + i, paramInt4, Graphics.TOP | Graphics.LEFT);

        i += 5;
      }

      if (paramInt2 / 10 != 0) {
        paramGraphics.drawImage(GameResources.lsNumImages[(paramInt2 / 10 % 10)], paramInt3 + i, paramInt4, Graphics.TOP | Graphics.LEFT);

        i += 5;
      }

      paramGraphics.drawImage(GameResources.lsNumImages[(paramInt2 % 10)], paramInt3 + i, paramInt4, Graphics.TOP | Graphics.LEFT);

      return;
    }

    paramGraphics.drawImage(GameResources.lsNumImages[9], paramInt3 + i, paramInt4, Graphics.TOP | Graphics.LEFT);

    paramGraphics.drawImage(GameResources.lsNumImages[9], paramInt3 + i + 5, paramInt4, Graphics.TOP | Graphics.LEFT);

    paramGraphics.drawImage(GameResources.lsNumImages[9], paramInt3 + i + 10, paramInt4, Graphics.TOP | Graphics.LEFT);

    paramGraphics.drawImage(GameResources.lsNumImages[9], paramInt3 + i + 15, paramInt4, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Clips to a 52 × 21 strip ending at y, so only the bottom 21 px of the head image, anchored
   * bottom-left, are visible.
   */
  private static void paintPortrait(Graphics paramGraphics, Fighter paramFighter, int paramInt1, int paramInt2)
  {
    if (paramFighter != null) {
      paramGraphics.setClip(paramInt1, paramInt2 - 21, 52, 21);
      paramGraphics.drawImage(GameResources.headIcons[paramFighter.type], paramInt1, paramInt2, Graphics.BOTTOM | Graphics.LEFT);

      paramGraphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }
  }

  /**
   * nextInt(1000) is 0–999, so a rate of 99 drops with chance 100 in 1000. The item comes
   * uniformly from the type's drop list; negative entries give nothing.
   */
  private static void rollItemDrop(LevelStats paramLevelStats)
  {
    byte itemId;
    if ((paramLevelStats != null) &&
      (TextResourceReader.getRandom().nextInt(1000) <= EnemyData.getItemDropRate(paramLevelStats.type)) &&
      ((itemId = EnemyData.getDropItems(paramLevelStats.type)[
        TextResourceReader.getRandom().nextInt(
        EnemyData.getDropItems(paramLevelStats.type).length)]) > -1)) {
      GameController.resources.addLine(new StringBuffer().append(
        "\u83b7\u5f97\u7269\u54c1:").append(DataTable.getName(itemId)).toString());

      ItemInventory.addItem(5, itemId, 1);
    }
  }

  /**
   * Same roll with the equipment rate and list. The line's wording follows the item's group 0–4,
   * and the item is stored under that group id; other groups are stored without a line.
   */
  private static void rollEquipDrop(LevelStats paramLevelStats)
  {
    byte equipId;
    if ((paramLevelStats != null) &&
      (TextResourceReader.getRandom().nextInt(1000) <= EnemyData.getEquipDropRate(paramLevelStats.type)) &&
      ((equipId = EnemyData.getDropEquips(paramLevelStats.type)[
        TextResourceReader.getRandom().nextInt(
        EnemyData.getDropEquips(paramLevelStats.type).length)]) > -1)) {
      switch (ItemTable.getGroupId(equipId)) {
      case 0:
        GameController.resources.addLine(new StringBuffer().append(
          "\u83b7\u5f97\u6b66\u5668:").append(ItemTable.getName(equipId)).toString());
        break;
      case 1:
        GameController.resources.addLine(new StringBuffer().append(
          "\u83b7\u5f97\u5934\u51a0:").append(ItemTable.getName(equipId)).toString());
        break;
      case 2:
        GameController.resources.addLine(new StringBuffer().append(
          "\u83b7\u5f97\u670d\u88c5:").append(ItemTable.getName(equipId)).toString());
        break;
      case 3:
        GameController.resources.addLine(new StringBuffer().append(
          "\u83b7\u5f97\u978b\u5b50:").append(ItemTable.getName(equipId)).toString());
        break;
      case 4:
        GameController.resources.addLine(new StringBuffer().append(
          "\u83b7\u5f97\u9970\u54c1:").append(ItemTable.getName(equipId)).toString());
        break;
      default:
        break;
      }

      ItemInventory.addItem(ItemTable.getGroupId(equipId), equipId, 1);
    }
  }

  /**
   * scriptActive follows whether a table was given, so null turns scripting off.
   */
  public final void setScript(boolean paramBoolean, String[][] paramArrayOfString)
  {
    this.storyBattle = paramBoolean;

    this.scriptActive = (paramArrayOfString != null);
    script = paramArrayOfString;
  }

  /**
   * Arrays are reused if present. With more than one active actor, actors[0] takes slot 0 and
   * actors[1] slot 2; otherwise actors[0] takes the middle slot 1 and becomes the active member. A
   * null enemy argument leaves that slot as it was.
   */
  public final void setEnemies(LevelStats paramLevelStats1, LevelStats paramLevelStats2, LevelStats paramLevelStats3)
  {
    if (this.team == null) {
      this.team = new LevelStats[3];
    }
    if (GameState.activeActorCount > 1) {
      this.team[0] = GameState.actors[0];
      this.team[2] = GameState.actors[1];
    } else {
      this.team[1] = GameState.actors[0];
      this.activeCharIndex = 1;
    }

    if (this.enemys == null) {
      this.enemys = new LevelStats[3];
    }
    if (paramLevelStats1 != null) {
      this.enemys[0] = paramLevelStats1;
    }
    if (paramLevelStats2 != null) {
      this.enemys[1] = paramLevelStats2;
    }
    if (paramLevelStats3 != null) {
      this.enemys[2] = paramLevelStats3;
    }
  }

  /**
   * Empty slots count as down, so a side with no fighters counts as beaten.
   */
  private static boolean isDown(Fighter paramFighter) {
    return (paramFighter == null) || (paramFighter.hp <= 0);
  }

  /**
   * Alive and not yet acted this round.
   */
  private static boolean canAct(Fighter paramFighter)
  {
    return (paramFighter != null) && (paramFighter.hp > 0) && (paramFighter.visible);
  }

  /**
   * Restores the ready flag only for living fighters.
   */
  private static void resetReady(Fighter[] paramArrayOfFighter)
  {
    for (byte b = 0; b < paramArrayOfFighter.length; b++)
      if ((paramArrayOfFighter[b] != null) && (paramArrayOfFighter[b].hp > 0))
        paramArrayOfFighter[b].visible = true;
  }

  /**
   * Returns 0 when no teammate is ready, so callers always get a valid index.
   */
  private byte findReadyTeammate()
  {
    if ((this.team[0] != null) && (this.team[0].hp > 0) && (this.team[0].visible))
      return 0;
    if ((this.team[1] != null) && (this.team[1].hp > 0) && (this.team[1].visible))
      return 1;
    if ((this.team[2] != null) && (this.team[2].hp > 0) && (this.team[2].visible))
      return 2;
    return 0;
  }

  /**
   * Returns 3 when no enemy is ready, mirroring findReadyTeammate.
   */
  private byte findReadyEnemy() {
    if ((this.enemys[0] != null) && (this.enemys[0].hp > 0) && (this.enemys[0].visible))
      return 3;
    if ((this.enemys[1] != null) && (this.enemys[1].hp > 0) && (this.enemys[1].visible))
      return 4;
    if ((this.enemys[2] != null) && (this.enemys[2].hp > 0) && (this.enemys[2].visible))
      return 5;
    return 3;
  }

  public final void setController(GameController paramGameController)
  {
    this.controller = paramGameController;
  }

  /**
   * battleState 0 lets the next release() clear the scene; the frame delay goes back to 50 ms.
   */
  private void endBattle() {
    GameState.activateActors();
    this.battleState = 0;
    GameView.frameDelay = 50;

    if (this.storyBattle) {
      GameController.refresh();

      this.controller.changeSubState(0);

      Log.log(new StringBuffer().append("Scanvas.SleepTime = ").append(
        GameView.frameDelay).toString());
      return;
    }

    this.controller.changeSubState(0);
  }

  public static void flashBanner(int paramInt)
  {
    instance.bannerIndex = 4;
    instance.bannerVisible = true;
  }

  // the enemies pick a random acting enemy, skill and living target
  private void npcTurn()
  {
    // Runs only in phase 1. The actor loop ends only if some enemy is present, alive and visible,
    // and the target loop only if the chosen side has a living fighter.
    switch (this.phase)
    {
    case 1:
      Log.log("1--------------------------------------------");

      this.menuLevel = 0;

      Log.log("2--------------------------------------------");

      int actor;
      do {
        // Random enemy slot 3–5, redrawn until one can act.
        Log.logInt(actor = (TextResourceReader.getRandom().nextInt() >>> 1) % 3 + 3);
      } while ((getCharacter((byte) actor) == null) ||
        (getCharacter((byte) actor).hp <= 0) ||
        (!getCharacter((byte) actor).visible));
      this.activeCharIndex = (byte) actor;

      Log.log("3--------------------------------------------");

      // Random skill slot 4 to 8.
      this.skillIndex = ((byte) ((TextResourceReader.getRandom().nextInt() >>> 1) % 5 + 4));

      Log.log("4--------------------------------------------");

      setTargetSide(this.activeCharIndex);

      Log.log("5--------------------------------------------");

      int target;
      do {
        // targetSide 0 is the enemy's own side, slots 3–5; 1 is the party, slots 0–2. Fallen
        // fighters are skipped.
        Log.logInt(target = (TextResourceReader.getRandom().nextInt() >>> 1) % 3 + (this.targetSide == 0 ? 3 : 0));
      } while ((getCharacter((byte) target) == null) || (getCharacter((byte) target).hp <= 0));
      this.targetSlot = (byte) target;

      Log.log("6--------------------------------------------");

      byte skillId = getCharacter(this.activeCharIndex).getSkillId(this.skillIndex);

      Log.log("7--------------------------------------------");

      Log.log("8--------------------------------------------");

      byte moveToTarget = (byte) (SkillData.movesToTarget(skillId) ? 1 : 0);

      Log.log("9--------------------------------------------");

      // Queued while activeCharIndex still names the enemy; the indices are reset for the player
      // afterwards.
      queueAction(this.activeCharIndex, this.skillIndex);

      Log.log("10--------------------------------------------");

      if (moveToTarget != 0) {
        getCharacter(this.activeCharIndex).setPosition(this.frontPositions[this.targetSlot][0], this.frontPositions[this.targetSlot][1]);
      }

      Log.log("11--------------------------------------------");

      // Marks the enemy as acted and hands over to phase 2.
      getCharacter(this.activeCharIndex).visible = false;

      Log.log("12--------------------------------------------");

      this.subState = 0;
      this.phase = 2;

      this.activeCharIndex = findReadyTeammate();
      this.skillIndex = 0;
      this.targetSlot = findReadyEnemy();
      this.targetSide = 0;
      this.menuLevel = 0;

      Log.log("13--------------------------------------------");
      break;
    default:
      break;
    }
  }

  /**
   * Interprets one script row recursively: paramInt1 is the opcode and paramInt2 its column.
   * Dialog opcodes 10, 14 and 15 return and wait for update(); others continue with the next
   * element as the next opcode, and update() ends the row when none remain.
   */
  private void runScriptLine(int paramInt1, int paramInt2, String[] paramArrayOfString)
  {
    Log.log(new StringBuffer().append(
      "\u5f53\u524d\u6267\u884c\u539f\u5b50\u8bed\u53e5\u6570:").append(
      paramInt2).toString());

    switch (paramInt1)
    {
    // Entry point from tick(): reads the opcode stored at column 1.
    case -1:
      Log.log("\u6218\u6597\u5185\u811a\u672c\u8bed\u53e5\u6267\u884c\u5668\u88ab\u542f\u52a8!");

      runScriptLine(Integer.parseInt(paramArrayOfString[1]), paramInt2, paramArrayOfString);
      Log.log("**********    \u672c\u53e5\u811a\u672c\u6267\u884c\u5b8c\u6bd5");

      return;
    case 10:
      Log.log("\u811a\u672c\u89e3\u6790\u5668----\u5bf9\u8bdd");

      // Opcode 10 shows element pos+5 with face pos+4, at the bottom of the screen when element
      // pos+3 equals the literal compared below, otherwise at the top.
      int faceId = Integer.parseInt(paramArrayOfString[(paramInt2 + 4)]);

      if (paramArrayOfString[(paramInt2 + 3)].equals("\u4e0b")) {
        this.controller.getDialog().showText(Resources.smallFont, faceId, paramArrayOfString[(paramInt2 + 5)], 0,
          GameConfig.screenHeight - GameConfig.frameRate,
          GameConfig.viewWidth,
          GameConfig.frameRate);
      }
      else
      {
        this.controller.getDialog().showText(Resources.smallFont, faceId, paramArrayOfString[(paramInt2 + 5)], 0, 0,
          GameConfig.viewWidth,
          GameConfig.frameRate);
      }

      this.controller.getDialog().setListener(this);
      this.dialogActive = true;

      return;
    case 14:
      Log.log("\u811a\u672c\u89e3\u6790\u5668---- \u5355\u6761\u63d0\u793a");
      // Opcode 14 reads a byte argument and one text line, then shows them as a one-entry list.
      paramInt2 += 1;
      byte b1 = Byte.parseByte(paramArrayOfString[paramInt2]);
      String[] arrayOfString2 = new String[1];
      paramInt2 += 1;
      arrayOfString2[0] = paramArrayOfString[paramInt2];
      this.controller.getDialog().showList(Resources.smallFont, b1, arrayOfString2);
      this.controller.getDialog().setListener(this);
      this.dialogActive = true;

      return;
    case 15:
      Log.log("\u811a\u672c\u89e3\u6790\u5668---- \u591a\u6761\u63d0\u793a");
      // Opcode 15 reads a byte argument, then shows every remaining element of the row as the
      // list.
      paramInt2 += 1;
      byte b2 = Byte.parseByte(paramArrayOfString[paramInt2]);
      Log.log(new StringBuffer(String.valueOf(b2)).append("\u79d2\u5ef6\u65f6\u81ea\u52a8\u5207\u6362 ").toString());
      paramInt2 += 1;
      String[] lines = new String[paramArrayOfString.length - paramInt2];
      Log.log(new StringBuffer(String.valueOf(lines.length)).append("\u6761\u63d0\u793a").toString());

      for (int k = 0; k < lines.length; k++) {
        lines[k] = paramArrayOfString[paramInt2];
        paramInt2++;
      }

      this.controller.getDialog().showList(Resources.smallFont, b2, lines);
      this.controller.getDialog().setListener(this);
      this.dialogActive = true;

      return;
    case 200:
      Log.log("\u811a\u672c\u89e3\u6790\u5668----\u67e5\u8be2\u56de\u5408");

      // Opcode 200 holds until the round reaches its argument. Row {_, "200", "3", "201"} in round
      // 3 passes and ends the battle through 201; in round 2 the line is retried.
      int i = Integer.parseInt(paramArrayOfString[(paramInt2 + 1)]);
      if (this.round < i) {
        Log.log(new StringBuffer().append(
          "\u811a\u672c\u89e3\u6790\u5668----\u8981\u6c42\u89e6\u53d1\u56de\u5408\u6570\u4e3a:").append(
          i).append(
          " \u6b21\u4ee5\u4e0a ,\u6761\u4ef6\u4e0d\u6210\u7acb\u672c\u53e5\u811a\u672c\u7acb\u5373\u7ed3\u675f!").toString());

        // retry this line once a later round has begun
        this.scriptLine -= 1;
        update();
        // Must follow update(), which sets scriptReady to true; paint() sets it at the next round.
        this.scriptReady = false;
        return;
      }
      paramInt2 += 1;
      // Skips over the round argument so the next element is read as an opcode.
      break;
    case 201:
      Log.log("\u811a\u672c\u89e3\u6790\u5668----\u9000\u51fa\u6218\u6597");
      endBattle();
      return;
    default:
      break;
    }

    // Another element remains, so it is parsed as the next opcode.
    if (paramInt2 < paramArrayOfString.length - 1) {
      paramInt2++;
      runScriptLine(Integer.parseInt(paramArrayOfString[paramInt2]), paramInt2, paramArrayOfString);
      return;
    }
    update();
  }

  /**
   * Ends the current script line: the dialog flag clears and the next row starts at column 1 on a
   * later tick.
   */
  public final void update() {
    if (this.dialogActive) {
      this.dialogActive = false;
    }
    this.scriptPos = 1;
    this.scriptLine += 1;
    this.scriptStepDone = true;
    this.scriptReady = true;
  }
}
