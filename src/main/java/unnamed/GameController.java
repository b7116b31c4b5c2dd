/*
 * Acts as the scene that owns the map, battle, item and shop sub-scenes: it forwards input,
 * painting and ticks to whichever one is current, and swaps them either directly or behind a
 * loading banner that a later restoreSubState replaces. It also interprets event scripts.
 * loadScript and startScript hand it lines of string tokens, tick runs one line whenever
 * scriptReady is set, and executeScript dispatches each numeric command, chaining passed
 * conditions into the next command of the same line. A command either ends its line at once by
 * calling update(), or starts a dialog, wait, fade, walk or actor move and leaves update() for
 * later, which is what lets tick move on. It also keeps the party's positions in a chain of links
 * that the second member trails along, and packs the leader's map, direction and position into
 * save data.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * Only one instance is kept. The constructor stores itself in the static instance, which
 * getInstance, refresh, getSceneId and the static save methods read, so those need a constructed
 * controller.
 */
public final class GameController extends Scene implements Updatable {
	private static GameController instance;
	public static MessagePanel resources;
	/**
	 * Sub-scene that receives input, painting and ticks. It must be set by setState or
	 * changeSubState before any of those calls arrive.
	 */
	private Scene currentState;
	/**
	 * Scene waiting behind the loading banner. enterState sets it, and restoreSubState swaps it in
	 * and clears it.
	 */
	private Scene nextState;
	/**
	 * Set while the current sub-scene is being swapped, so that input, paint and tick skip it.
	 */
	private boolean stateLocked = false;
	private int stateIndex = 0;
	private GameMap gameMap;
	private ItemScreen itemScreen;
	private BattleScene battleScene;
	private ShopScreen shopScreen;
	private boolean battleWon;
	public Missile[] teams = null;
	/**
	 * Chain of position links shifted by moveTeamLeader. Its head is the leader's position and its
	 * tail the second member's.
	 */
	private NodeChain links = null;
	/**
	 * Index i is the link whose position teams[i] copies. Only indices 0 and 1 are assigned, to
	 * the head and the tail.
	 */
	public Cursor[] teamPositions = null;
	/**
	 * Maps the decimal text of an NPC id to its sprite. A later registration with the same id
	 * replaces the earlier one.
	 */
	private Hashtable actorMap = null;
	private byte sceneId = 0;
	/**
	 * Actor currently recording for the focus commands, or -1.
	 */
	private byte focusActorId = -1;
	private boolean scriptRunning = false;
	/**
	 * True when the next script line may run. tick clears it before running a line and update()
	 * sets it again.
	 */
	private boolean scriptReady = true;
	/**
	 * When eventType is 1, resetScript ends the suspension of the actor registered under this id.
	 */
	private byte eventIndex = -1;
	private byte talkActorId = -1;
	private byte moveActorId = -1;
	private String eventName = null;
	private byte eventType = -1;
	/**
	 * One token array per script line. Token 1 holds the line's first command id.
	 */
	private String[][] scriptLines = null;
	/**
	 * Nested scripts that command 60 can pass to the battle by index.
	 */
	private String[][][] scriptArgs = null;
	/**
	 * Index of the next line to run. tick increments it after each line, so jumps store their
	 * target minus one.
	 */
	private short scriptPointer = 0;
	/**
	 * Token index where a line's first command starts. update() resets it to 1.
	 */
	private int argStart = 1;
	private boolean blackScreen = false;
	/**
	 * Pending wipe. 1..4 fades out with wipe type fadeStep - 1, -1..-4 fades in with type
	 * -fadeStep - 1, and 0 means no wipe is pending.
	 */
	private byte fadeStep = 0;
	private Cache dialog;
	private boolean dialogShown = false;
	private SaveSlotScreen saveManager;
	private boolean saveShown = false;
	/**
	 * Menu choice tested by commands 12 and 13. It is static and only resetScript sets it back to
	 * -1.
	 */
	private static byte selectedOption = -1;
	/**
	 * -1 means no shake. 0 or 1 shakes vertically, 2 or 3 horizontally, and any other value cycles
	 * both axes. The shake is cleared when its timed wait ends.
	 */
	private byte shakeDirection = -1;
	private byte shakeOffsetY = 0;
	private byte shakeOffsetX = 0;
	/**
	 * While set, tick calls update() once waitDuration milliseconds have passed since waitStart.
	 */
	private boolean timedWait = false;
	private long waitStart = -1;
	private long waitDuration = -1;
	/**
	 * Set by command 43. tick then steps the party towards targetX/targetY once per tick.
	 */
	private boolean walkPending = false;
	private boolean actorMoving = false;
	private int targetX = -1;
	private int targetY = -1;
	private byte moveDir = 0;
	/**
	 * 4 walks the Y axis first, and any other value walks the X axis first.
	 */
	private byte moveMode = 0;
	private byte walkFinalDirection = 0;
	/**
	 * First step direction recorded on the current axis, or -1. A later step on that axis in
	 * another direction counts as arrival.
	 */
	private byte moveResult = -1;
	/**
	 * Cursor used while shifting the link chain. After a shift it is left on the leading link.
	 */
	private Cursor walkNode;

	/**
	 * Binds to the shared sub-scene instances and hands itself back to each of them. teams is
	 * sized before initLinks because the link count depends on its length. resetScript runs last
	 * because it calls gameMap.checkEvents().
	 */
	public GameController() {
		instance = this;
		sceneId = GameConfig.posId;
		gameMap = GameMap.getInstance();
		itemScreen = ItemScreen.getInstance();
		battleScene = BattleScene.getInstance();
		shopScreen = ShopScreen.getInstance();
		actorMap = new Hashtable();
		resources = MessagePanel.getInstance();
		dialog = new Cache();
		this.teams = new Missile[GameState.actors.length];
		saveManager = SaveSlotScreen.getInstance();

		this.initLinks();

		gameMap.setGame(this);
		itemScreen.setController(this);
		battleScene.setController(this);
		shopScreen.setScreenSwitcher(this);
		NpcSprite.bindGame(this);

		resetScript();
		Log.log("  **********    Game()");
	}

	/**
	 * With releaseAll false, only the registered actors are forgotten and the controller stays
	 * usable. With true, every reference and the static instance are dropped, so getInstance
	 * returns null afterwards. Both paths release the map source and request garbage collection.
	 */
	public static final void destroy(boolean releaseAll) {
		GameMap.releaseMapSource(releaseAll);
		if (!releaseAll) {
			instance.actorMap.clear();
		} else {
			instance.actorMap = null;
			instance.teams = null;
			instance.teamPositions = null;
			instance.scriptLines = null;
			instance.gameMap = null;
			instance.itemScreen = null;
			instance.battleScene = null;
			instance.shopScreen = null;
			instance.dialog = null;
			instance.saveManager = null;
			resources = null;
			NpcSprite.release();
			instance = null;
		}

		System.gc();
	}

	public static GameController getInstance() {
		return instance;
	}

	/**
	 * Switches the sub-scene without releasing the old one or resetting the new one. Values with
	 * no case leave currentState unchanged. changeSubState is the variant that releases and
	 * resets.
	 */
	public final void setState(int state) {
		switch (state) {
		case 0:
			currentState = this.gameMap;
			break;
		case 1:
			currentState = battleScene;
			break;
		case 4:
			currentState = itemScreen;
			break;
		case 8:
			currentState = shopScreen;
		default:
		}

	}

	/**
	 * While a script runs, an open dialog or save screen receives the key first. The current
	 * sub-scene still gets it afterwards unless a swap is in progress.
	 */
	public final void keyPressed(int keyCode) {
		if (scriptRunning) {
			if (dialogShown) {
				dialog.handleKey(keyCode);
			}

			if (saveShown) {
				saveManager.handleKey(keyCode);
			}
		}

		if (!stateLocked)
			currentState.keyPressed(keyCode);
	}

	public final void keyReleased(int keyCode) {
		if (!stateLocked)
			currentState.keyReleased(keyCode);
	}

	public final void pointerPressed(int x, int y) {
		if (!stateLocked)
			currentState.pointerPressed(x, y);
	}

	/**
	 * Shake offsets alternate between +4 and -4 by frame parity. In the cycling case, frame % 4
	 * picks which axis changes: frame 6 gives 6 % 4 = 2 and sets offsetY to -4. The translation is
	 * applied before the sub-scene paints, so the whole scene shifts.
	 */
	public final void paint(Graphics graphics) {
		if (shakeDirection > -1) {
			switch (shakeDirection) {
			case 0:
			case 1:
				shakeOffsetY = GameView.frame % 2 == 0 ? (byte) 4 : (byte) -4;
				break;
			case 2:
			case 3:
				shakeOffsetX = GameView.frame % 2 == 0 ? (byte) 4 : (byte) -4;
				break;
			default:
				switch (GameView.frame % 4) {
				case 0:
					shakeOffsetY = 4;
					break;
				case 1:
					shakeOffsetX = 4;
					break;
				case 2:
					shakeOffsetY = -4;
					break;
				default:
					shakeOffsetX = -4;
				}
			}

			graphics.translate(shakeOffsetX, shakeOffsetY);
		}

		if (!stateLocked) {
			this.currentState.paint(graphics);
			switch (fadeStep) {
			case -4:
			case -3:
			case -2:
			case -1:
				if (blackScreen) {
					blackScreen = false;
				}

				// For a fade-in, fadeStep -3 gives |-3 + 1| = 2, the same wipe type that a
				// fade-out with fadeStep 3 uses. When the wipe reports done, the step is cleared
				// and update() lets the script continue.
				if (ScreenWipe.drawWipe((byte) Math.abs(fadeStep + 1), false,
						graphics)) {
					fadeStep = 0;
					this.update();
				}
				break;
			case 1:
			case 2:
			case 3:
			case 4:
				// A finished fade-out leaves blackScreen set, and isBlackScreen reports it until a
				// fade-in starts drawing.
				if (ScreenWipe.drawWipe((byte) (fadeStep - 1), true, graphics)) {
					blackScreen = true;
					fadeStep = 0;
					this.update();
				}
			}

			// Dialog and save overlays are painted after the sub-scene and the wipe, so they stay
			// on top.
			if (dialogShown) {
				dialog.paint(graphics);
			}

			if (saveShown) {
				saveManager.paint(graphics);
			}

		}
	}

	/**
	 * Advances the sub-scene and the overlays first. It then checks the party walk and the timed
	 * wait, each of which ends a script line by calling update() when done. Last, it runs the next
	 * script line if one is ready.
	 */
	public final void tick() {
		if (!stateLocked) {
			currentState.tick();
		}

		if (dialogShown) {
			dialog.update();
		}

		if (saveShown) {
			saveManager.tick();
		}

		if (GameController.instance.walkPending) {
			GameController self = GameController.instance;
			boolean xReached = false;
			boolean yReached = false;
			// Mode 4 walks Y first. When Y is reached, moveResult is cleared only if it holds a Y
			// direction (0 or 1), so the X axis can record its own first direction. The default
			// order does the same for X directions 2 and 3.
			switch (self.moveMode) {
			case 4:
				yReached = self.checkReachedY();
				if (yReached) {
					if (self.moveResult < 2) {
						self.moveResult = -1;
					}

					xReached = self.checkReachedX();
				}
				break;
			default:
				xReached = self.checkReachedX();
				if (xReached) {
					if (self.moveResult > 1) {
						self.moveResult = -1;
					}

					yReached = self.checkReachedY();
				}
			}

			// The line ends only when both axes report arrival. Each unreached check moves the
			// leader one step, so the walk takes one step per tick.
			if (xReached && yReached) {
				this.update();
			}
		}

		if (this.timedWait
				&& System.currentTimeMillis() - this.waitStart >= this.waitDuration) {
			this.update();
		}

		// scriptReady is cleared before running, so the same line is not started again on the next
		// tick while its action is still pending.
		if (this.scriptRunning && this.scriptReady) {
			GameController self = this;
			this.scriptReady = false;
			// Running past the last line ends the event. Command 85 reaches this on the tick after
			// it runs.
			if (self.scriptPointer >= self.scriptLines.length) {
				self.resetScript();
				return;
			}

			// Command -1 makes executeScript read the command id from tokens[1] and dispatch it
			// with pos = argStart.
			try {
				self.executeScript(-1, self.argStart,
						self.scriptLines[self.scriptPointer]);
			} catch (Exception ex) {
				// After a failing line, scriptReady is set again and the pointer still advances,
				// so the event continues with its next line.
				Log.logObject(ex);
				Log.log("脚本执行中出现异常----出错事件为:");
				Log.log(new StringBuffer("事件名称为:").append(self.eventName)
						.toString());
				Log.log(self.scriptLines[self.scriptPointer][self.argStart]);
				// the event goes on with its next line
				self.scriptReady = true;
			}

			// The pointer moves on right after dispatch even when the line is still waiting. The
			// next line only runs after update() sets scriptReady again.
			self.scriptPointer = (short) (self.scriptPointer + 1);
		}
	}

	/**
	 * reset, release and enter act on the current sub-scene only, never on a pending nextState.
	 */
	public final void reset() {
		this.currentState.reset();
	}

	public final void release() {
		this.currentState.release();
	}

	public final void enter(int arg) {
		this.currentState.enter(arg);
	}

	/**
	 * Keys are the decimal text of each id. getActor builds the same text from a byte, so only ids
	 * within -128..127 can be looked up; for example, id 12 is stored and found as "12".
	 */
	public final void registerActors(NpcSprite[] list) {
		for (byte i = 0; i < list.length; i++) {
			this.actorMap.put(new StringBuffer(String.valueOf(list[i]
					.getNpcId())).toString(), list[i]);
		}

	}

	public final void registerActor(NpcSprite actor) {
		this.actorMap.put(
				new StringBuffer(String.valueOf(actor.getNpcId())).toString(),
				actor);
	}

	/**
	 * Returns null when no actor is registered under that id.
	 */
	private NpcSprite getActor(byte id) {
		if (this.actorMap.containsKey(new StringBuffer(String.valueOf(id))
				.toString())) {
			return (NpcSprite) this.actorMap.get(new StringBuffer(String
					.valueOf(id)).toString());
		} else {
			return null;
		}
	}

	public final GameMap getGameMap() {
		return this.gameMap;
	}

	public final Missile[] getTeams() {
		return this.teams;
	}

	/**
	 * A null team empties the slot. The log line is written only for a member that is present.
	 */
	public final void setTeam(Missile team, int index) {
		this.teams[index] = team;
		if (this.teams[index] != null) {
			Log.log(new StringBuffer(" teams").append(index).append(".id =")
					.append(this.teams[index].getNpcId()).toString());
		}
	}

	public final NodeChain getLinks() {
		return this.links;
	}

	/**
	 * Creates one link per party slot plus teamBlock links for each gap between slots. With
	 * teamBlock 3 and two slots that is 3*1 + 2 = 5 links, and since each step shifts the chain by
	 * one, the tail lags the head by 4 steps.
	 */
	private void initLinks() {
		this.links = new NodeChain();
		int count = GameConfig.teamBlock * (this.teams.length - 1)
				+ this.teams.length;
		Log.log(new StringBuffer("Links length=").append(count).toString());

		for (byte i = 0; i < count; i++) {
			this.links.append(0,0,0);
		}

		this.teamPositions = new Cursor[GameState.actors.length];
	}

	/**
	 * Stacks every link on one spot: the saved position after a load, otherwise the values from
	 * gameMap.getActorPos() (index 2 direction, 0 x, 1 y). The party therefore starts together and
	 * spreads out as it walks. teams[0] must be set, since the view is centred on it.
	 */
	public final void setActorsPosition() {
		Cursor node = this.links.getTail();
		do {
			if (GameConfig.loadedFromSave) {
				node.setValues(GameConfig.savedDirection, GameConfig.savedX,
						GameConfig.savedY);
			} else {
				node.setValues(this.gameMap.getActorPos()[2],
						this.gameMap.getActorPos()[0],
						this.gameMap.getActorPos()[1]);
			}
		} while ((node = node.next) != null);

		// The save flag is consumed here, so a later call uses the map's position again.
		GameConfig.loadedFromSave = false;
		this.teamPositions[0] = this.links.getHead();
		this.teamPositions[1] = this.links.getTail();

		for (byte i = 0; i < this.teams.length; i++) {
			if (this.teams[i] != null) {
				this.teams[i].setDirectionAndPosition(
						(byte) this.teamPositions[i].direction,
						this.teamPositions[i].posX,
						this.teamPositions[i].posY);
				this.teams[i].updateFrontPoint();
			}
		}

		this.gameMap.moveView(true, -1, -1, this.teams[0].getPosX(),
				this.teams[0].getPosY());
		Log.log("**********  setActorsPOS() 执行完毕");
	}

	/**
	 * Releases the old sub-scene, picks the new one and resets it, while stateLocked keeps input,
	 * paint and tick away from it. A state with no case resets the same scene that was just
	 * released, since currentState is left unchanged.
	 */
	public final void changeSubState(int state) {
		this.stateLocked = true;
		if (this.currentState != null) {
			this.currentState.release();
		}

		switch (state) {
		case 0:
			this.currentState = this.gameMap;
			break;
		case 1:
			this.currentState = battleScene;
			break;
		case 4:
			this.currentState = itemScreen;
			break;
		case 8:
			this.currentState = shopScreen;
		}

		this.currentState.reset();
		this.stateLocked = false;
		Log.log("**********  changeSubState() 执行完毕");
	}

	/**
	 * Starts a loaded switch. The target is stored in nextState, the loading banner becomes
	 * current, and GameDataLoader is asked for a type 1 load with loadArg; restoreSubState then
	 * swaps the target in. State 2 builds a new CgScene each time.
	 */
	private void enterState(int state, int loadArg) {
		this.stateIndex = state;
		switch (this.stateIndex) {
		case 0:
			nextState = gameMap;
			break;
		case 1:
			nextState = battleScene;
			break;
		case 2:
			nextState = new CgScene();
			break;
		case 4:
			nextState = itemScreen;
			break;
		case 8:
			nextState = shopScreen;
		}

		this.stateLocked = true;
		currentState.release();
		TipBanner.markSubStateLoading();
		currentState = TipBanner.getInstance();
		currentState.reset();
		GameDataLoader.requestLoad((byte) 1, loadArg);
		this.stateLocked = false;
	}

	/**
	 * Finishes enterState. It releases the banner, makes nextState current and resets it, then
	 * drops the reference and requests garbage collection.
	 */
	public final void restoreSubState() {
		this.stateLocked = true;
		currentState.release();
		currentState = nextState;
		currentState.reset();
		nextState = null;
		System.gc();
		this.stateLocked = false;
	}

	public final Scene getNextState() {
		return nextState;
	}

	/**
	 * Static entry to update() for callers that hold only the class.
	 */
	public static void refresh() {
		instance.update();
	}

	/**
	 * Completion handler for every pending script action. It closes whichever dialog, save screen,
	 * actor move, party walk or timed wait is active, then sets scriptReady so tick runs the next
	 * line. It does nothing harmful when nothing is pending, which is why failed conditions call
	 * it directly to end their line.
	 */
	public final void update() {
		if (dialogShown) {
			dialogShown = false;
			if (talkActorId > -1) {
				NpcSprite actor;
				if ((actor = this.getActor(talkActorId)) != null) {
					actor.clearEffect();
				}

				talkActorId = -1;
			}
		}

		if (saveShown) {
			saveShown = false;
		}

		// When the moved actor is id 0, its final direction and position are copied into the
		// leader's link. Later party walks then start from where the scripted move ended.
		if (actorMoving) {
			if (moveActorId == 0) {
				teamPositions[0].direction = getActor(moveActorId)
						.getDirection();
				teamPositions[0].posX = getActor(moveActorId).getPosX();
				teamPositions[0].posY = getActor(moveActorId).getPosY();
				teams[0].updateFrontPoint();
			}

			moveActorId = -1;
			actorMoving = false;
		}

		// A finished walk sets the cooldowns, turns every present member to the requested final
		// direction, and clears the walk target and step state.
		if (walkPending) {
			setActorsAction();

			for (int i = teams.length - 1; i >= 0; i--) {
				if (teams[i] != null) {
					teams[i].setDirection(walkFinalDirection);
					teamPositions[i].direction = walkFinalDirection;
					teams[i].updateFrontPoint();
				}
			}

			walkPending = false;
			targetX = -1;
			targetY = -1;
			moveResult = -1;
			walkNode = null;
		}

		// A shake only lasts as long as its timed wait, so the offsets are zeroed here.
		if (timedWait) {
			timedWait = false;
			waitStart = -1L;
			waitDuration = -1L;
			if (shakeDirection > -1) {
				shakeDirection = -1;
				shakeOffsetX = 0;
				shakeOffsetY = 0;
			}
		}

		// argStart returns to 1 so the next line starts dispatching at its first command token.
		argStart = 1;
		scriptReady = true;
	}

	/**
	 * Ends the current event. It clears the script data, pointer and menu choice, releases the
	 * suspended actor of a type-1 event, stops the script, then calls gameMap.checkEvents().
	 */
	private void resetScript() {
		selectedOption = -1;
		scriptPointer = 0;
		scriptReady = true;
		eventName = null;
		scriptLines = null;
		scriptArgs = null;
		switch (eventType) {
		case 1:
			if (this.getActor(eventIndex) != null) {
				this.getActor(eventIndex).endSuspend();
			}
		}

		scriptRunning = false;
		gameMap.checkEvents();
		Log.log("**********    overAllEvent() 执行完毕");
	}

	public final boolean isScriptRunning() {
		return this.scriptRunning;
	}

	/**
	 * The argument is ignored. loadScript must be called first, since tick reads
	 * scriptLines.length as soon as scriptRunning is set.
	 */
	public final void startScript(boolean value) {
		this.scriptRunning = true;
	}

	/**
	 * index is stored as a byte, so it must lie in -128..127 to name the actor that resetScript
	 * resumes.
	 */
	public final void loadScript(String name, String[][] lines, int index,
			byte type, String[][][] args) {
		this.eventName = name;
		this.scriptLines = lines;
		this.eventIndex = (byte) index;
		this.eventType = type;
		this.scriptArgs = args;
	}

	/**
	 * Status 7 is set only when the leader is not already in it. The second member changes only
	 * when more than one actor is active.
	 */
	public final void setPartyWalking() {
		if (this.teams[0].getStatus() != 7) {
			this.teams[0].setStatus((byte) 7, false);
			if (GameState.activeActorCount > 1) {
				this.teams[1].setStatus((byte) 7, false);
			}
		}

	}

	/**
	 * Sets a cooldown of 5 on the leader, and also on the second member when more than one actor
	 * is active.
	 */
	public final void setActorsAction() {
		if (GameState.activeActorCount > 1) {
			teams[0].cooldown = 5;
			teams[1].cooldown = 5;
		} else {
			teams[0].cooldown = 5;
		}
	}

	/**
	 * Dispatches one command of a line. pos points at the command's id token, with arguments at
	 * pos+1, pos+2 and so on. Actions end the line, either by calling update() at once or by
	 * starting something that ends with update(). Conditions call update() when they fail and
	 * break when they pass, so the code after the switch runs the next command. For tokens {t,
	 * "0", "7", "2", "2", "9"}, command 0 at pos 1 checks that event "7" happened at least twice,
	 * pos becomes 3, then pos 4 runs command 2 and records event "9".
	 */
	public final void executeScript(int command, int pos, String[] tokens) {
		Log.log(new StringBuffer("当前执行原子语句数:").append(pos).toString());
		switch (command) {
		// Command -1 only starts a line. It takes the id from tokens[1] and keeps pos, which the
		// caller passes as argStart.
		case -1:
			Log.log("脚本语句执行器被启动!");
			this.executeScript(Integer.parseInt(tokens[1]), pos, tokens);
			Log.log("**********    本句脚本执行完毕");
			return;
		case 0: {
			Log.log(new StringBuffer("脚本解析器----查询事件是否 已经发生指定次数以上(含次数),事件ID为:")
					.append(tokens[pos + 1]).append("  次数为:")
					.append(tokens[pos + 2]).toString());
			byte times = Byte.parseByte(tokens[pos + 2]);
			if (GameProgress.getEventCount(tokens[pos + 1]) < times) {
				Log.log(new StringBuffer("脚本解析器----事件ID:").append(tokens[pos + 1])
						.append(" 未发生 ,条件不成立 本句 立即结束!").toString());
				this.update();
				return;
			}

			// pos ends on the last argument, so the chaining step lands on the next command id.
			pos += 2;
			break;
		}
		case 1: {
			Log.log(new StringBuffer("脚本解析器----查询事件是否还 没有发生指定次数以下(含次数),事件ID为:")
					.append(tokens[pos + 1]).append("  次数为:")
					.append(tokens[pos + 2]).toString());
			byte times = Byte.parseByte(tokens[pos + 2]);
			if (GameProgress.getEventCount(tokens[pos + 1]) >= times) {
				Log.log(new StringBuffer("脚本解析器----事件ID:").append(tokens[pos + 1])
						.append(" 已经发生 ,条件不成立 本句 立即结束!").toString());
				this.update();
				return;
			}

			pos += 2;
			break;
		}
		case 2:
			Log.log(new StringBuffer("脚本解析器----记录已发生事件,事件ID为:")
					.append(tokens[pos + 1]).toString());
			++pos;
			GameProgress.countEvent(tokens[pos]);
			this.update();
			return;
		case 3: {
			Log.log(new StringBuffer("脚本解析器----查询是否已接任务,任务ID为:")
					.append(tokens[pos + 1]).toString());
			byte missionId = Byte.parseByte(tokens[pos + 1]);
			++pos;
			// Mission ids outside 0..MissionLoader.getCount() - 1 end the line the same way a
			// failed check does.
			if (missionId >= 0 && missionId < MissionLoader.getCount()) {
				if (ItemInventory.indexOfPackageId(missionId) < 0) {
					Log.log(new StringBuffer("任务ID为:").append(missionId)
							.append(" 状态没有打开,条件不成立 本句 立即结束!").toString());
					this.update();
					return;
				}
				break;
			}
			Log.log(new StringBuffer("任务ID为:").append(missionId)
					.append(" 不在正确范围内! 请检查!  本句结束!").toString());
			this.update();
			return;
		}
		case 4: {
			Log.log(new StringBuffer("脚本解析器----查询是否未接任务,任务ID为:")
					.append(tokens[pos + 1]).toString());
			byte missionId = Byte.parseByte(tokens[pos + 1]);
			++pos;
			// Passes only when the id is in range and absent from the inventory's package list,
			// the opposite of command 3.
			if (missionId >= 0 && missionId < MissionLoader.getCount()) {
				if (ItemInventory.indexOfPackageId(missionId) > -1) {
					Log.log(new StringBuffer("任务ID为:").append(missionId)
							.append(" 状态没有关闭,条件不成立 本句 立即结束!").toString());
					this.update();
					return;
				}
				break;
			}
			Log.log(new StringBuffer("任务ID为:").append(missionId)
					.append(" 不在正确范围内! 请检查!").toString());
			this.update();
			return;
		}
		case 5: {
			Log.log(new StringBuffer("脚本解析器----打开任务,任务ID为:")
					.append(tokens[pos + 1]).toString());
			byte missionId = Byte.parseByte(tokens[pos + 1]);
			if (missionId >= 0 && missionId < MissionLoader.getCount()) {
				// Opening and closing a mission add or remove its id in the inventory's package
				// list, the same list that commands 3 and 4 read.
				ItemInventory.addPackageId(missionId);
				this.update();
				return;
			}
			Log.log(new StringBuffer("任务ID为:").append(missionId)
					.append("不在正确范围内! 请检查!").toString());
			this.update();
			return;
		}
		case 6: {
			Log.log(new StringBuffer("脚本解析器----关闭任务,任务ID为:")
					.append(tokens[pos + 1]).toString());
			byte missionId = Byte.parseByte(tokens[pos + 1]);
			if (missionId >= 0 && missionId < MissionLoader.getCount()) {
				ItemInventory.removePackageId(missionId);
				this.update();
				return;
			}
			Log.log(new StringBuffer("任务ID为:").append(missionId)
					.append("不在正确范围内! 请检查!").toString());
			this.update();
			return;
		}
		case 7: {
			Log.log("脚本解析器----载入事件");
			byte count;
			// Every token after the command becomes the new event, so this command must be last on
			// its line. For example, 8 tokens with pos 1 copy tokens 2..7, which is 6 tokens.
			String[] eventTokens = new String[count = (byte) (tokens.length - (pos + 1))];
			System.arraycopy(tokens, pos + 1, eventTokens, 0, eventTokens.length);
			GameResources.addEvent(eventTokens);
			this.update();
			return;
		}
		case 8:
			Log.log("脚本解析器----记录宝箱");
			// The chest is identified by the current map id and the running event's index.
			GameProgress.markBoxOpened(this.gameMap.getMapId(),
					eventIndex);
			this.update();
			return;
		case 9: {
			Log.log("脚本解析器---- 配置敌人");
			int encounterPeriod = Integer.parseInt(tokens[pos + 1]);
			short encounterRate = Short.parseShort(tokens[pos + 2]);
			long bgPos = GlobalData.getUiValue(tokens[pos + 3]);
			pos += 4;
			// After three arguments, the rest of the line is read as (enemy id, level) pairs.
			// Integer division drops an unpaired last token: 10 tokens with pos 5 give (10 - 5) /
			// 2 = 2 enemies.
			LevelStats[] enemies = new LevelStats[(tokens.length - pos) / 2];
			byte[] levels = new byte[enemies.length];
			Log.log(new StringBuffer(String.valueOf(enemies.length)).append(
					"个备选敌人").toString());

			for (int i = 0; i < enemies.length; i++) {
				Log.log(new StringBuffer(String.valueOf(tokens[pos])).append(
						"   :   ").append(tokens[pos + 1]).toString());
				// Each candidate is built at level 1 with its sprite loaded now. Its paired level
				// goes separately to setMonsterGroups.
				enemies[i] = new LevelStats(Byte.parseByte(tokens[pos]),
						(byte) 1, null);
				levels[i] = Byte.parseByte(tokens[pos + 1]);
				enemies[i].loadSprite();
				Log.log(new StringBuffer("敌人ID=").append(enemies[i].type)
						.append(" 敌人条件等级 = ").append(levels[i]).toString());
				pos += 2;
			}

			this.gameMap.setBattleBgPos(bgPos);
			this.gameMap.setMonsterGroups(encounterPeriod, encounterRate, enemies, levels);
			this.gameMap.setEncountersOn(true);
			this.update();
			return;
		}
		case 10: {
			Log.log("脚本解析器----对话");
			// The speaker gets an effect only when it is registered and the effect token is not
			// negative. talkActorId lets update() clear that effect when the dialog closes.
			byte actorId = Byte.parseByte(tokens[pos + 1]);
			if (actorId > -1 && this.getActor(actorId) != null) {
				talkActorId = actorId;
				byte effect;
				if ((effect = Byte.parseByte(tokens[pos + 2])) > -1) {
					this.getActor(actorId).startEffect(effect);
				}
			}

			int faceId = Integer.parseInt(tokens[pos + 4]);
			// A position token of 下 places the box at y = screenHeight - frameRate, and any other
			// value places it at y = 0. Both use the full view width and frameRate as the height.
			if (tokens[pos + 3].equals("下")) {
				this.dialog.showText(Resources.smallFont, faceId,
						tokens[pos + 5], 0, GameConfig.screenHeight
								- GameConfig.frameRate, GameConfig.viewWidth,
						GameConfig.frameRate);
			} else {
				this.dialog.showText(Resources.smallFont, faceId,
						tokens[pos + 5], 0, 0, GameConfig.viewWidth,
						GameConfig.frameRate);
			}

			// update() is not called here. The dialog gets this controller as its listener, and
			// the line stays pending until update() runs.
			this.dialog.setListener(this);
			this.dialogShown = true;
			return;
		}
		case 11: {
			Log.log("脚本解析器----生成选单");
			++pos;
			// The count token says how many option tokens follow. Commands 12 and 13 then test the
			// choice that setSelectedOption stores.
			byte count = Byte.parseByte(tokens[pos]);
			String[] options = new String[count];

			for (byte i = 0; i < count; i++) {
				options[i] = tokens[pos + i + 1];
			}

			this.dialog.showMenu(options, Resources.smallFont);
			this.dialog.setListener(this);
			this.dialogShown = true;
			return;
		}
		case 12: {
			Log.log("脚本解析器----选中选项");
			++pos;
			byte option;
			// Passes only when the stored choice equals the option token, and 13 passes in the
			// opposite case. While no choice is stored (-1), 12 fails and 13 passes for any
			// non-negative token.
			if ((option = Byte.parseByte(tokens[pos])) != selectedOption) {
				Log.log(new StringBuffer("当前选中选项为")
						.append(selectedOption).append(" 与要求的:")
						.append(option).append("不符,本句结束").toString());
				this.update();
				return;
			}
			break;
		}
		case 13: {
			Log.log("脚本解析器----未选择选项");
			++pos;
			byte option;
			if ((option = Byte.parseByte(tokens[pos])) == selectedOption) {
				Log.log(new StringBuffer("当前选中选项为")
						.append(selectedOption).append(" 与要求的:")
						.append(option).append("相同,本句结束").toString());
				this.update();
				return;
			}
			break;
		}
		case 14: {
			Log.log("脚本解析器---- 单条提示");
			++pos;
			// Shows one message with the delay token, and the line waits for the dialog.
			byte delay = Byte.parseByte(tokens[pos]);
			String[] messages = new String[1];
			++pos;
			messages[0] = tokens[pos];
			this.dialog.showList(Resources.smallFont, delay, messages);
			this.dialog.setListener(this);
			this.dialogShown = true;
			return;
		}
		case 15: {
			Log.log("脚本解析器---- 多条提示");
			byte delay = Byte.parseByte(tokens[pos + 1]);
			Log.log(new StringBuffer(String.valueOf(delay)).append("秒延时自动切换 ")
					.toString());
			pos += 2;
			// All tokens after the delay become messages, so this command must end its line. For
			// example, 7 tokens with pos 3 give 4 messages.
			String[] messages = new String[tokens.length - pos];
			Log.log(new StringBuffer(String.valueOf(messages.length)).append(
					"条提示").toString());

			for (int i = 0; i < messages.length; i++) {
				messages[i] = tokens[pos];
				++pos;
			}

			this.dialog.showList(Resources.smallFont, delay, messages);
			this.dialog.setListener(this);
			this.dialogShown = true;
			return;
		}
		case 20:
			Log.log("脚本解析器---- 打开商店");
			// The shop gets the mode token, with true for resumeScript, before the swap. update()
			// is not called here.
			this.setShopMode(true, Byte.parseByte(tokens[pos + 1]));
			instance.changeSubState(8);
			return;
		case 21: {
			Log.log("脚本解析器---- 查询拥有装备");
			byte slot = Byte.parseByte(tokens[pos + 1]);
			byte itemId = Byte.parseByte(tokens[pos + 2]);
			byte required = Byte.parseByte(tokens[pos + 3]);
			// The inventory count is read as an unsigned 16-bit value, and each of the first two
			// actors holding the item in that slot adds one. One in the bag plus the leader
			// holding it gives 2. Command 37 uses the same count with the test reversed.
			int owned = ItemInventory.findSlotKey(slot, itemId) & '\uffff';
			if (GameState.actors[0].source[slot] == itemId) {
				++owned;
			}

			if (GameState.actors[1] != null
					&& GameState.actors[1].source[slot] == itemId) {
				owned++;
			}

			pos += 3;
			if (owned < required) {
				Log.log(new StringBuffer("脚本解析器----装备:")
						.append(ItemTable.getName(itemId)).append(" 拥有数量:")
						.append(ItemInventory.findSlotKey(slot, itemId) & '\uffff')
						.append(",小于条件").append(required).append("条件不成立!")
						.toString());
				this.update();
				return;
			}

			Log.log("条件成立!");
			break;
		}
		case 22:
			Log.log("脚本解析器---- 获得装备");
			// The three tokens are passed as given. Commands 25 and 26 make the same calls with
			// the first argument fixed at 5, the slot that commands 24 and 36 read.
			ItemInventory.addItem((int) Byte.parseByte(tokens[pos + 1]),
					(int) Byte.parseByte(tokens[pos + 2]),
					(int) Byte.parseByte(tokens[pos + 3]));
			this.update();
			return;
		case 23:
			Log.log("脚本解析器---- 移除装备");
			ItemInventory.changeCount(Byte.parseByte(tokens[pos + 1]),
					Byte.parseByte(tokens[pos + 2]),
					Byte.parseByte(tokens[pos + 3]));
			this.update();
			return;
		case 24: {
			Log.log("脚本解析器---- 拥有道具");
			byte itemId = Byte.parseByte(tokens[pos + 1]);
			byte required = Byte.parseByte(tokens[pos + 2]);
			pos += 2;
			if ((ItemInventory.findSlotKey((byte) 5, itemId) & '\uffff') < required) {
				Log.log(new StringBuffer("脚本解析器----道具:")
						.append(DataTable.getName(itemId)).append(" 拥有数量:")
						.append(ItemInventory.findSlotKey((byte) 5, itemId) & '\uffff')
						.append(",小于条件").append(required).append("条件不成立!")
						.toString());
				this.update();
				return;
			}

			Log.log("条件成立!");
			break;
		}
		case 25:
			Log.log("脚本解析器---- 获得道具");
			ItemInventory.addItem(5, Byte.parseByte(tokens[pos + 1]),
					Byte.parseByte(tokens[pos + 2]));
			this.update();
			return;
		case 26:
			Log.log("脚本解析器---- 移除道具");
			ItemInventory.changeCount((byte) 5, Byte.parseByte(tokens[pos + 1]),
					Byte.parseByte(tokens[pos + 2]));
			this.update();
			return;
		case 27: {
			Log.log("脚本解析器---- 拥有金钱");
			int money = Integer.parseInt(tokens[pos + 1]);
			++pos;
			// 27 passes when getScore() is at least the token, and 35 passes when it is below. 28
			// and 29 add and subtract the token through addScore.
			if (GameState.getScore() < money) {
				Log.log(new StringBuffer("脚本解析器----当前金钱为:")
						.append(GameState.getScore()).append(",小于 ")
						.append(money).append(" 条件不成立!").toString());
				this.update();
				return;
			}

			Log.log("条件成立!");
			break;
		}
		case 28: {
			Log.log("脚本解析器---- 获得金钱");
			int money = Integer.parseInt(tokens[pos + 1]);
			GameState.addScore(money);
			this.update();
			return;
		}
		case 29: {
			Log.log("脚本解析器---- 扣除金钱");
			int money = Integer.parseInt(tokens[pos + 1]);
			GameState.addScore(-money);
			this.update();
			return;
		}
		case 30: {
			Log.log("脚本解析器---- 等级高于");
			// An empty slot fails the check. The level must be at least the token here, while
			// command 34 needs it strictly below.
			byte actorIndex = Byte.parseByte(tokens[pos + 1]);
			byte level = Byte.parseByte(tokens[pos + 2]);
			pos += 2;
			if (GameState.actors[actorIndex] != null
					&& GameState.actors[actorIndex].level >= level) {
				Log.log("条件成立!");
				break;
			}

			if (GameState.actors[actorIndex] != null) {
				Log.log(new StringBuffer(" 人物:")
						.append(RolesInfo.getName(GameState.actors[actorIndex].type))
						.append(" 等级为:").append(GameState.actors[actorIndex].level)
						.append(" 小于 ").append(level).append(" 条件不成立!").toString());
			}
			this.update();
			return;
		}
		case 31: {
			Log.log("脚本解析器---- 更改等级");
			byte actorIndex = Byte.parseByte(tokens[pos + 1]);
			byte level = Byte.parseByte(tokens[pos + 2]);
			// The slot must hold an actor, since upgrade is called on it directly.
			GameState.actors[actorIndex].upgrade(level);
			this.update();
			return;
		}
		case 32:
			Log.log("脚本解析器---- 增减等级");
			GameState.adjustActorLevel(Byte.parseByte(tokens[pos + 1]),
					Byte.parseByte(tokens[pos + 2]));
			this.update();
			return;
		case 33:
			Log.log("脚本解析器---- 回复属性");
			GameState.updateActors();
			this.update();
			return;
		case 34: {
			Log.log("脚本解析器---- 等级低于");
			byte actorIndex = Byte.parseByte(tokens[pos + 1]);
			byte level = Byte.parseByte(tokens[pos + 2]);
			pos += 2;
			if (GameState.actors[actorIndex] != null
					&& GameState.actors[actorIndex].level < level) {
				break;
			}

			if (GameState.actors[actorIndex] != null) {
				Log.log(new StringBuffer(" 人物:")
						.append(RolesInfo.getName(GameState.actors[actorIndex].type))
						.append(" 等级为:").append(GameState.actors[actorIndex].level)
						.append(" >= ").append(level).append(" 条件不成立!")
						.toString());
			}
			this.update();
			return;
		}
		case 35: {
			Log.log("脚本解析器---- 金钱不足");
			int money = Integer.parseInt(tokens[pos + 1]);
			++pos;
			if (GameState.getScore() >= money) {
				Log.log(new StringBuffer("脚本解析器----当前金钱为:")
						.append(GameState.getScore()).append(" >= ")
						.append(money).append(" 条件不成立!").toString());
				this.update();
				return;
			}
			break;
		}
		case 36: {
			Log.log("脚本解析器---- 道具不足");
			byte itemId = Byte.parseByte(tokens[pos + 1]);
			byte required = Byte.parseByte(tokens[pos + 2]);
			pos += 2;
			if ((ItemInventory.findSlotKey((byte) 5, itemId) & '\uffff') >= required) {
				Log.log(new StringBuffer("脚本解析器----道具:")
						.append(DataTable.getName(itemId)).append(" 拥有数量:")
						.append(ItemInventory.findSlotKey((byte) 5, itemId) & '\uffff')
						.append(" >= ").append(required).append("条件不成立!")
						.toString());
				this.update();
				return;
			}

			Log.log("条件成立!");
			break;
		}
		case 37: {
			Log.log("脚本解析器---- 装备不足");
			byte slot = Byte.parseByte(tokens[pos + 1]);
			byte itemId = Byte.parseByte(tokens[pos + 2]);
			byte required = Byte.parseByte(tokens[pos + 3]);
			int owned = ItemInventory.findSlotKey(slot, itemId) & '\uffff';
			if (GameState.actors[0].source[slot] == itemId) {
				++owned;
			}

			if (GameState.actors[1] != null
					&& GameState.actors[1].source[slot] == itemId) {
				owned++;
			}

			pos += 3;
			if (owned >= required) {
				Log.log(new StringBuffer("脚本解析器----装备:")
						.append(ItemTable.getName(itemId)).append(" 拥有数量:")
						.append(ItemInventory.findSlotKey(slot, itemId) & '\uffff')
						.append(" >= ").append(required).append("条件不成立!")
						.toString());
				this.update();
				return;
			}

			Log.log("条件成立!");
			break;
		}
		case 40: {
			Log.log("脚本解析器---- 获得焦点");
			// Only one actor records at a time: the previous focus stops before the new one
			// starts.
			if (focusActorId > -1 && this.getActor(focusActorId) != null) {
				this.getActor(focusActorId).stopRecording();
			}

			++pos;
			byte actorId;
			if ((actorId = Byte.parseByte(tokens[pos])) > -1) {
				this.getActor(actorId).startRecording();
				focusActorId = actorId;
			} else {
				Log.log("ID 不正确 无法获取NPC 设置焦点");
			}

			this.update();
			return;
		}
		case 41: {
			Log.log("脚本解析器---- 人物移动到");
			byte actorId = Byte.parseByte(tokens[pos + 1]);
			int x = Integer.parseInt(tokens[pos + 2]);
			int y = Integer.parseInt(tokens[pos + 3]);
			byte mode = Byte.parseByte(tokens[pos + 4]);
			byte finalDirection = Byte.parseByte(tokens[pos + 5]);
			// Movement commands 41, 42 and 47 set actorMoving and return without update(), so the
			// line waits until update() is called. update() then syncs the leader's link if the id
			// is 0.
			this.getActor(actorId).startMoveTo(mode, x, y, finalDirection);
			this.moveActorId = actorId;
			this.actorMoving = true;
			return;
		}
		case 42: {
			Log.log("脚本解析器---- 方向移动 ");
			byte actorId = Byte.parseByte(tokens[pos + 1]);
			byte direction = Byte.parseByte(tokens[pos + 2]);
			byte distance = Byte.parseByte(tokens[pos + 3]);
			byte finalDirection = Byte.parseByte(tokens[pos + 4]);
			this.getActor(actorId).moveByDirection(direction, distance, finalDirection);
			this.moveActorId = actorId;
			this.actorMoving = true;
			return;
		}
		case 43: {
			Log.log("脚本解析器---- 队伍移动到 ");
			int x = Integer.parseInt(tokens[pos + 1]);
			int y = Integer.parseInt(tokens[pos + 2]);
			byte mode = Byte.parseByte(tokens[pos + 3]);
			byte finalDirection = Byte.parseByte(tokens[pos + 4]);
			// Only stores the target. tick performs the walk one step at a time and calls update()
			// when both axes are reached.
			this.moveMode = mode;
			this.targetX = x;
			this.targetY = y;
			this.walkFinalDirection = finalDirection;
			this.moveResult = -1;
			this.walkPending = true;
			return;
		}
		case 44: {
			Log.log("脚本解析器---- NPC 转身 ");
			byte actorId = Byte.parseByte(tokens[pos + 1]);
			byte direction = Byte.parseByte(tokens[pos + 2]);
			this.getActor(actorId).setDirection(direction);
			// The turn is followed by a fixed one-second timed wait before the line ends.
			this.waitDuration = 1000L;
			this.waitStart = System.currentTimeMillis();
			this.timedWait = true;
			return;
		}
		case 45: {
			Log.log("脚本解析器---- 对焦至地图 (瞬时) ");
			int x = Integer.parseInt(tokens[pos + 1]);
			int y = Integer.parseInt(tokens[pos + 2]);
			// Instant view moves end the line at once. The delayed versions, 46 and 51, return
			// without update().
			this.gameMap.moveView(true, -1, -1, x, y);
			this.update();
			return;
		}
		case 46: {
			Log.log("脚本解析器---- 镜头移动至地图 (延时)");
			int x = Integer.parseInt(tokens[pos + 1]);
			int y = Integer.parseInt(tokens[pos + 2]);
			byte scrollMode = Byte.parseByte(tokens[pos + 3]);
			byte scrollStep = Byte.parseByte(tokens[pos + 4]);
			this.gameMap.moveView(false, scrollMode, scrollStep, x, y);
			return;
		}
		case 47: {
			Log.log("脚本解析器---- 人物归位");
			byte actorId = Byte.parseByte(tokens[pos + 1]);
			byte mode = Byte.parseByte(tokens[pos + 2]);
			byte finalDirection = Byte.parseByte(tokens[pos + 3]);
			if (this.getActor(actorId) != null) {
				this.getActor(actorId).setMoveTarget(mode, finalDirection);
			}

			this.moveActorId = actorId;
			this.actorMoving = true;
			return;
		}
		case 48: {
			Log.log("脚本解析器---- 恢复状态 ");
			byte actorId = Byte.parseByte(tokens[pos + 1]);
			if (this.getActor(actorId) != null) {
				this.getActor(actorId).restoreFromBack();
			}

			this.update();
			return;
		}
		case 49: {
			Log.log("脚本解析器---- 移除焦点 ");
			byte actorId = Byte.parseByte(tokens[pos + 1]);
			if (this.getActor(actorId) != null) {
				this.getActor(actorId).stopRecording();
				this.focusActorId = -1;
			}

			this.update();
			return;
		}
		case 50: {
			Log.log("脚本解析器---- 对焦至人物 (瞬时) ");
			byte actorId = Byte.parseByte(tokens[pos + 1]);
			Log.log(new StringBuffer(" NPCID=").append(actorId).toString());
			Log.logBool(new StringBuffer(" NPC=")
					.append(this.getActor(actorId)).toString() == null);
			int x = this.getActor(actorId).getPosX();
			Log.log(new StringBuffer(" xp=").append(x).toString());
			int y = this.getActor(actorId).getPosY();
			Log.log(new StringBuffer(" yp=").append(y).toString());
			this.gameMap.moveView(true, -1, -1, x, y);
			this.update();
			return;
		}
		case 51: {
			Log.log("脚本解析器---- 镜头移动至人物 (延时) ");
			byte actorId = Byte.parseByte(tokens[pos + 1]);
			byte scrollMode = Byte.parseByte(tokens[pos + 2]);
			byte scrollStep = Byte.parseByte(tokens[pos + 3]);
			int x = this.getActor(actorId).getPosX();
			int y = this.getActor(actorId).getPosY();
			this.gameMap.moveView(false, scrollMode, scrollStep, x, y);
			return;
		}
		case 52:
			Log.log("脚本解析器---- 隐藏人物 ");
			this.getActor(Byte.parseByte(tokens[pos + 1])).hide();
			this.update();
			return;
		case 53:
			Log.log("脚本解析器---- 显示人物 ");
			this.getActor(Byte.parseByte(tokens[pos + 1])).show();
			this.update();
			return;
		case 54: {
			Log.log("脚本解析器---- 人物状态 ");
			byte actorId = Byte.parseByte(tokens[pos + 1]);
			Log.log(new StringBuffer("人物ID:").append(actorId).toString());
			byte status = Byte.parseByte(tokens[pos + 2]);
			Log.log(new StringBuffer("状态:").append(status).toString());
			// true is passed as the second setStatus argument, while setPartyWalking passes false.
			this.getActor(actorId).setStatus(status, true);
			this.update();
			return;
		}
		case 55: {
			Log.log("脚本解析器---- 记录状态 ");
			byte actorId = Byte.parseByte(tokens[pos + 1]);
			Log.log(new StringBuffer("人物ID:").append(actorId).toString());
			this.getActor(actorId).clearFlags();
			this.update();
			return;
		}
		case 56: {
			Log.log("脚本解析器---- 人物抖动");
			byte actorId = Byte.parseByte(tokens[pos + 1]);
			// A missing or invisible actor ends the line. Otherwise setHitbox gets the two tokens
			// and the line waits without update().
			if (this.getActor(actorId) == null) {
				Log.log(new StringBuffer(" 当前NPC:").append(actorId)
						.append(" 不存在,语句错误!").toString());
				this.update();
				return;
			}

			if (!this.getActor(actorId).isVisible()) {
				Log.log(new StringBuffer(" 当前NPC:").append(actorId)
						.append(" 状态不可视,语句错误!").toString());
				this.update();
				return;
			}

			this.getActor(actorId).setHitbox(Byte.parseByte(tokens[pos + 2]),
					Byte.parseByte(tokens[pos + 3]));
			return;
		}
		case 57:
			Log.log("脚本解析器---- 载入人物");
			// The eleven tokens after the command describe a new NPC for the current map.
			GameResources.addNpc(this.gameMap.getMapId(), tokens[pos + 1],
					tokens[pos + 2], tokens[pos + 3], tokens[pos + 4],
					tokens[pos + 5], tokens[pos + 6], tokens[pos + 7],
					tokens[pos + 8], tokens[pos + 9], tokens[pos + 10],
					tokens[pos + 11]);
			this.update();
			return;
		case 58: {
			Log.log("脚本解析器---- 高度变化 ");
			byte actorId = Byte.parseByte(tokens[pos + 1]);
			byte offset = Byte.parseByte(tokens[pos + 2]);
			if (this.getActor(actorId) != null) {
				this.getActor(actorId).addOffsetY(offset);
			}

			this.update();
			return;
		}
		case 59: {
			Log.log("脚本解析器---- 人物瞬移 ");
			byte actorId = Byte.parseByte(tokens[pos + 1]);
			int x = Integer.parseInt(tokens[pos + 2]);
			int y = Integer.parseInt(tokens[pos + 3]);
			byte direction = Byte.parseByte(tokens[pos + 4]);
			if (this.getActor(actorId) != null) {
				// Unlike command 41, this move ends the line at once.
				this.getActor(actorId).beginMove(direction, x, y);
			}

			this.moveActorId = actorId;
			this.update();
			return;
		}
		case 60: {
			Log.log("脚本解析器---- 战斗 ");
			this.gameMap.startTransition();
			LevelStats enemy1 = null;
			LevelStats enemy2 = null;
			LevelStats enemy3 = null;
			byte argsIndex = Byte.parseByte(tokens[pos + 1]);
			byte enemyId1 = Byte.parseByte(tokens[pos + 2]);
			// Each enemy level is the leader's level plus the offset token, cast to a byte: leader
			// level 10 with "-2" gives 8. An enemy id of -1 leaves that slot null.
			byte level1 = (byte) (GameState.actors[0].level + Byte
					.parseByte(tokens[pos + 3]));
			if (enemyId1 > -1) {
				enemy1 = new LevelStats(enemyId1, level1, null);
				enemy1.finish();
			}

			byte enemyId2 = Byte.parseByte(tokens[pos + 4]);
			byte level2 = (byte) (GameState.actors[0].level + Byte
					.parseByte(tokens[pos + 5]));
			if (enemyId2 > -1) {
				enemy2 = new LevelStats(enemyId2, level2, null);
				enemy2.finish();
			}

			byte enemyId3 = Byte.parseByte(tokens[pos + 6]);
			byte level3 = (byte) (GameState.actors[0].level + Byte
					.parseByte(tokens[pos + 7]));
			if (enemyId3 > -1) {
				enemy3 = new LevelStats(enemyId3, level3, null);
				enemy3.finish();
			}

			String info = null;
			if (enemy1 != null) {
				info = new StringBuffer(String.valueOf((Object) null)).append("ID1=")
						.append(enemy1.type).append(" Lv1=").append(enemy1.level)
						.toString();
			}

			if (enemy2 != null) {
				info = new StringBuffer(String.valueOf(info)).append(" ID2=")
						.append(enemy2.type).append(" Lv2=").append(enemy2.level)
						.toString();
			}

			if (enemy3 != null) {
				info = new StringBuffer(String.valueOf(info)).append(" ID3=")
						.append(enemy3.type).append(" Lv3=").append(enemy3.level)
						.toString();
			}

			Log.log(info);
			String[][] battleScript = null;
			// A non-negative index hands scriptArgs[index] to the battle as its script, and -1
			// passes null.
			if (argsIndex > -1) {
				Log.log((battleScript = this.scriptArgs[argsIndex])[0][1]);
			}

			// Sets up the battle and requests a type 2 load, with no update() here. Commands 61
			// and 62 later read battleWon, which setBattleResult stores.
			instance.startBattle(true, battleScript, enemy1, enemy2, enemy3);
			GameDataLoader.requestLoad((byte) 2, 0);
			return;
		}
		case 61:
			Log.log("脚本解析器---- 战斗胜利 ");
			if (!battleWon) {
				this.update();
				return;
			}
			break;
		case 62:
			Log.log("脚本解析器---- 战斗失败 ");
			if (this.battleWon) {
				this.update();
				return;
			}
			break;
		case 70:
			Log.log("脚本解析器---- 黑屏 ");
			ScreenWipe.resetWipe(true);
			++pos;
			// The wipe type token is stored plus one so that 0 can still mean no fade. "2" gives
			// fadeStep 3, and paint draws wipe 2 to black. Command 71 stores the negative.
			this.fadeStep = (byte) (Byte.parseByte(tokens[pos]) + 1);
			return;
		case 71:
			Log.log("脚本解析器---- 亮屏");
			ScreenWipe.resetWipe(false);
			++pos;
			this.fadeStep = (byte) -(Byte.parseByte(tokens[pos]) + 1);
			return;
		case 74:
			Log.log("脚本解析器---- 等待时间");
			++pos;
			// The token counts seconds: "3" waits 3000 ms before tick calls update().
			this.waitDuration = Integer.parseInt(tokens[pos]);
			Log.log(new StringBuffer("等待时间为").append(this.waitDuration)
					.append("秒").toString());
			this.waitDuration *= 1000L;
			this.waitStart = System.currentTimeMillis();
			this.timedWait = true;
			return;
		case 75:
			Log.log("脚本解析器---- 跳转语句");
			++pos;
			this.scriptPointer = (byte) (Byte.parseByte(tokens[pos]) - 1);
			this.update();
			return;
		case 79: {
			Log.log("脚本解析器---- 隐藏元素 ");
			byte layer = Byte.parseByte(tokens[pos + 1]);
			byte element = Byte.parseByte(tokens[pos + 2]);
			this.gameMap.setSpriteVisible(layer, element, false);
			this.update();
			return;
		}
		case 80: {
			Log.log("脚本解析器---- 显示元素 ");
			byte layer = Byte.parseByte(tokens[pos + 1]);
			byte element = Byte.parseByte(tokens[pos + 2]);
			this.gameMap.setSpriteVisible(layer, element, true);
			this.update();
			return;
		}
		case 81: {
			Log.log("脚本解析器---- 加入队伍 ");
			byte actorId = Byte.parseByte(tokens[pos + 1]);
			NpcSprite actor = this.getActor(actorId);
			String[] messages = new String[1];
			if (actor != null) {
				Missile member;
				(member = new Missile(actorId)).setPosX(this.teams[0].getPosX());
				member.setPosY(this.teams[0].getPosY());
				member.setDirection(this.teams[0].getDirection());
				member.setStaticImage(actor.getStaticImage());
				member.setDirectionImages(actor.getDirectionImages());
				member.setAnimFrames(actor.getAnimFrames());
				actor.hide();
				// With two or more active actors, a message is shown instead and the line waits
				// for the dialog.
				if (GameState.activeActorCount >= 2) {
					messages[0] = "当前队伍已满,无法加入队伍!";
					this.dialog.setListener(this);
					this.dialog.showList(Resources.smallFont, -1, messages);
					this.dialogShown = true;
					return;
				}

				// The member goes into slot 1 and is registered under its id, replacing the NPC
				// sprite in the actor map.
				this.setTeam(member, 1);
				GameState.spawnActor(actorId);
				this.gameMap.addRenderObject(member);
				this.registerActor(member);
				this.update();
				return;
			}

			messages[0] = new StringBuffer("NPC:").append(actorId)
					.append("不在场景内!").toString();
			this.dialog.setListener(this);
			this.dialog.showList(Resources.smallFont, -1, messages);
			this.dialogShown = true;
			return;
		}
		case 82: {
			Log.log("脚本解析器---- 离开队伍 ");
			byte actorIndex = Byte.parseByte(tokens[pos + 1]);
			// The actor's type also serves as the id under which its sprite is looked up and
			// hidden.
			byte actorId = GameState.actors[actorIndex].type;
			GameState.removeActor(actorIndex);
			this.setTeam(null, actorIndex);
			this.getActor(actorId).hide();
			this.update();
			return;
		}
		case 83: {
			Log.log("脚本解析器---- 切换场景 ");
			byte mapId = Byte.parseByte(tokens[pos + 1]);
			// sceneId is kept for getSceneId, and the loading banner mode is set before switching.
			// update() is not called here.
			this.sceneId = Byte.parseByte(tokens[pos + 2]);
			byte loadingType = Byte.parseByte(tokens[pos + 3]);
			Log.log(new StringBuffer("******************** 前往地图ID:")
					.append(mapId).append("  loading 使用 ").append(loadingType)
					.append(" 号类型!").toString());
			TipBanner.setMode(loadingType);
			GameView.getInstance().switchScene((byte) 2, 0, mapId);
			return;
		}
		case 84:
			Log.log("脚本解析器---- 结束本句");
			this.update();
			return;
		case 85:
			Log.log("脚本解析器---- 结束脚本");
			// Setting the pointer to the last index makes tick step past the end, which ends the
			// event on the next tick.
			this.scriptPointer = (short) (this.scriptLines.length - 1);
			this.update();
			return;
		case 86:
			Log.log("脚本解析器---- 抖屏");
			// A shake uses the timed wait: a direction token, then a duration in seconds. update()
			// stops the shake when the wait ends.
			this.shakeDirection = Byte.parseByte(tokens[pos + 1]);
			this.waitDuration = Integer.parseInt(tokens[pos + 2]);
			Log.log(new StringBuffer("等待时间为").append(this.waitDuration)
					.append("秒").toString());
			this.waitDuration *= 1000L;
			this.waitStart = System.currentTimeMillis();
			this.timedWait = true;
			return;
		case 88:
			Log.log("脚本解析器---- 播放CG");
			// Plays a cut scene through the loading path, with the token as the load argument.
			this.enterState(2, Byte.parseByte(tokens[pos + 1]));
			return;
		case 90:
			Log.log("脚本解析器---- 存储游戏");
			// Opens the save screen overlay in write mode. Keys reach it through keyPressed while
			// the script runs.
			SaveSlotScreen.setReadMode(false);
			SaveSlotScreen.setScene((byte) 2);
			this.saveShown = true;
			return;
		case 91:
			GameView.getInstance().switchScene((byte) 0, 16, -1);
			return;
		case 93:
			Log.log("脚本解析器---- 内嵌游戏");
			this.enterState(32, -1);
			return;
		case 100: {
			Log.log("脚本解析器---- 瞬移归位 ");
			byte actorId = Byte.parseByte(tokens[pos + 1]);
			if (this.getActor(actorId) != null) {
				this.getActor(actorId).restorePosition();
			}

			this.moveActorId = actorId;
			this.update();
			return;
		}
		// An unknown id is only logged, then falls through to the chaining below like a passed
		// condition.
		default:
			Log.log("脚本解析器---- 无法识别的语句");
		}

		// a passed condition chains into the next command of the same line
		if (pos < tokens.length - 1) {
			// Steps onto the token after the last argument and dispatches it as the next command.
			++pos;
			this.executeScript(Integer.parseInt(tokens[pos]), pos, tokens);
		} else {
			// No tokens remain after a passed condition, so the line ends here.
			this.update();
		}

	}

	public final boolean isBlackScreen() {
		return this.blackScreen;
	}

	/**
	 * Static, so a menu can store its choice without holding the controller. The value lasts until
	 * resetScript.
	 */
	public static final void setSelectedOption(byte option) {
		selectedOption = option;
	}

	/**
	 * Picks direction 3 when the leader's x is below the target and 2 when above, and returns true
	 * at equality. The first direction is kept in moveResult. A later call needing the other
	 * direction means the last step overshot, which also counts as reached: with step 4 from x 10
	 * towards 12, x becomes 14 and the next call stops. Otherwise the leader takes one step and
	 * false is returned.
	 */
	private boolean checkReachedX() {
		if (this.teamPositions[0].posX < this.targetX) {
			moveDir = 3;
		} else {
			if (this.teamPositions[0].posX <= this.targetX) {
				return true;
			}

			moveDir = 2;
		}

		if (this.moveResult < 0) {
			this.moveResult = moveDir;
		} else if (this.moveResult != moveDir) {
			return true;
		}

		this.moveTeamLeader(moveDir);
		return false;
	}

	/**
	 * Works like checkReachedX on y, with direction 0 when below the target and 1 when above.
	 */
	private boolean checkReachedY() {
		if (this.teamPositions[0].posY < this.targetY) {
			moveDir = 0;
		} else {
			if (this.teamPositions[0].posY <= this.targetY) {
				return true;
			}

			moveDir = 1;
		}

		if (this.moveResult < 0) {
			this.moveResult = moveDir;
		} else if (this.moveResult != moveDir) {
			return true;
		}

		this.moveTeamLeader(moveDir);
		return false;
	}

	/**
	 * A step in a new direction only turns the leader, and the next call in that direction moves.
	 * Moving shifts the link chain so each link takes the position of the one ahead. The leading
	 * link then moves by the leader's step length while the camera scrolls, and each member's link
	 * is copied into its sprite.
	 */
	private void moveTeamLeader(byte direction) {
		this.setPartyWalking();
		if (direction != this.teams[0].getDirection()) {
			this.teams[0].setDirection(direction);
			this.teamPositions[0].direction = direction;
			this.teams[0].updateFrontPoint();
		} else {
			this.walkNode = this.links.getTail();

			// every link takes over the position of the one before it
			while (walkNode.next != null) {
				walkNode.direction = walkNode.next.direction;
				walkNode.posX = walkNode.next.posX;
				walkNode.posY = walkNode.next.posY;
				this.walkNode = this.walkNode.next;
			}

			// walkNode now stands on the link with no next, the leading one, and only that link is
			// moved.
			byte step = this.teams[0].getStepLength();
			switch (direction) {
			case NpcSprite.DIR_DOWN:
				this.gameMap.scrollCamera(NpcSprite.DIR_DOWN, this.walkNode.posY, step);
				this.walkNode.posY += step;
				break;
			case NpcSprite.DIR_UP:
				this.gameMap.scrollCamera(NpcSprite.DIR_UP, this.walkNode.posY, step);
				this.walkNode.posY -= step;
				break;
			case NpcSprite.DIR_LEFT:
				this.gameMap.scrollCamera(NpcSprite.DIR_LEFT, this.walkNode.posX, step);
				this.walkNode.posX -= step;
				break;
			case NpcSprite.DIR_RIGHT:
				this.gameMap.scrollCamera(NpcSprite.DIR_RIGHT, this.walkNode.posX, step);
				this.walkNode.posX += step;
			}

			// Members are refreshed from their links, so the second member ends up where the
			// leader stood several steps earlier.
			for (int i = teamPositions.length - 1; i >= 0; i--) {
				if (this.teams[i] != null) {
					this.teams[i]
							.setDirection((byte) this.teamPositions[i].direction);
					this.teams[i].setPosX(this.teamPositions[i].posX);
					this.teams[i].setPosY(this.teamPositions[i].posY);
					this.teams[i].updateFrontPoint();
				}
			}

		}
	}

	/**
	 * Passes the script and up to three enemies to the battle scene. Null enemies are passed on as
	 * they are.
	 */
	public final void startBattle(boolean enabled, String[][] script,
			LevelStats enemy1, LevelStats enemy2, LevelStats enemy3) {
		this.battleScene.setScript(enabled, script);
		this.battleScene.setEnemies(enemy1, enemy2, enemy3);
	}

	public final void setBattleResult(boolean won) {
		this.battleWon = won;
	}

	public final void setShopMode(boolean resumeScript, int mode) {
		this.shopScreen.setMode(mode, resumeScript);
	}

	public final Cache getDialog() {
		return this.dialog;
	}

	public static byte getSceneId() {
		return instance.sceneId;
	}

	/**
	 * Writes the map id byte, then direction << 30 | x << 15 | y. x and y must fit in 15 bits and
	 * the direction in 2 for loadGame to read them back. Direction 2, x 100, y 200 give (2 << 30)
	 * | (100 << 15) | 200. Returns the map name with a trailing space.
	 */
	public static String saveGame(DataOutputStream dos) throws IOException {
		dos.writeByte(instance.gameMap.getMapId());
		// direction, x and y packed into one int, 15 bits each for x and y
		dos.writeInt(((instance.teams[0].getDirection() << 15 | instance.teams[0]
				.getPosX()) << 15)
				| instance.teams[0].getPosY());
		Log.log(" Game has been saved!");
		return new StringBuffer(String.valueOf(instance.gameMap.getMapName()))
				.append(" ").toString();
	}

	/**
	 * Reverses saveGame into GameConfig and sets loadedFromSave, which setActorsPosition reads and
	 * clears. The unsigned shift keeps a direction of 2 or 3, whose top bit makes the int
	 * negative, from sign-extending.
	 */
	public static void loadGame(DataInputStream in) throws IOException {
		GameConfig.loadedFromSave = true;
		GameConfig.mapId = in.readByte();
		int packed;
		GameConfig.savedDirection = (byte) ((packed = in.readInt()) >>> 30);
		GameConfig.savedX = packed >>> 15 & 32767;
		GameConfig.savedY = packed & 32767;
		Log.log(" Game has been loaded !");
	}
}
