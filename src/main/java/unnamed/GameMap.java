/*
 * Runs the overworld map scene through one shared instance. It holds the current map's tile
 * layers, sprite layers, NPCs, treasure boxes, events and random-encounter table. Direction keys
 * feed a small key stack whose top is the walking direction, and each tick() moves the party's
 * position chain, resolves tile and NPC collisions, scrolls the camera, counts down encounters and
 * then records which box, NPC or event the fire key should act on. paint() draws the background
 * (one image for negative map types, the scrolling TileMap buffer otherwise), then depth-ordered
 * sprites and overlays. The static viewX/viewY origin is shared by drawing, camera scrolling and
 * pointer coordinates, and setGame must run before input or ticking.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameMap extends Scene
{
	/**
	 * Created lazily by getInstance and dropped by releaseMapSource(true).
	 */
	private static GameMap instance;
	
	/**
	 * Supplies the party (teams, teamPositions), script control and sub-state changes; every input
	 * and tick path dereferences it.
	 */
	private GameController game;
	
	/**
	 * Also takes the controller's position chain and parks cursorNode on its tail, the node from
	 * which tick() starts walking the chain.
	 */
	public void setGame(final GameController thegame) {
		this.game = thegame;
		this.links = this.game.getLinks();
		this.cursorNode = this.links.getTail();
	}
	
	/**
	 * Gates the per-step encounter countdown in tick(); releaseMapSource turns it off.
	 */
	private boolean encountersOn;
	private long battleBgPos;
	
	public long getBattleBgPos() {
		return this.battleBgPos;
	}
	
	public void setEncountersOn(final boolean en) {
		this.encountersOn = en;
	}
	
	public void setBattleBgPos(final long bgPos) {
		this.battleBgPos = bgPos;
	}
	
	/**
	 * True while the key stack holds at least one direction; tick() only moves the party while it
	 * is set.
	 */
	private boolean keyHeld;
	private int[] actorPos;
	
	public final void setActorPos(final int[] _actorPos) {
		this.actorPos = _actorPos;
	}
	
	public final int[] getActorPos() {
		return this.actorPos;
	}
	
	private byte mapId;
	private String mapName;
	private int mapHeight;
	private int mapWidth;
	/**
	 * Negative values (-1 to -3) mean the map is a single image scrolled by changing viewX/viewY
	 * directly. Zero and above use the TileMap buffer and tile-layer collision, and types 2 and 3
	 * also draw tile layer 2 over the sprites.
	 */
	private byte mapType;
	/**
	 * Set by moveView for a gradual pan on image maps; paint() steps the view each frame until
	 * both axes reach the scroll target.
	 */
	private boolean scrolling;
	/**
	 * Pixels moved per frame during that pan.
	 */
	private byte scrollStep;
	/**
	 * 4 pans vertically first; any other value pans horizontally first.
	 */
	private byte scrollMode;
	private int scrollTargetX;
	private int scrollTargetY;
	
	/**
	 * Private, so getInstance is the only way to obtain the scene. The per-screen tile counts
	 * assume 16-pixel tiles, e.g. a 240x320 screen gives 15 by 20. tileCollision and npcDirection
	 * start at -100, a value no switch in tick() handles.
	 */
	private GameMap() {
		this.mapId = -1;
		this.mapName = "未知地图";
		this.mapWidth = 0;
		this.mapHeight = 0;
		this.mapType = 0;
		this.scrolling = false;
		this.scrollStep = 0;
		this.scrollMode = 5;
		this.scrollTargetX = 0;
		this.scrollTargetY = 0;
		this.tileLayers = null;
		this.underSprites = null;
		this.sortedSprites = null;
		this.overSprites = null;
		this.npcs = null;
		this.renderObjects = null;
		this.boxes = null;
		this.resetCount = -1;
		this.encounterCounter = -1;
		this.keyHeld = false;
		this.delayedEvent = false;
		this.delayStart = -1L;
		this.delayedIndex = -1;
		this.triggerType = -1;
		this.npcTriggerIndex = -1;
		this.boxIndex = -1;
		this.eventIndex = -1;
		this.waitFive = false;
		this.pendingEnd = false;
		this.progressWidth = 0;
		this.renderCount = 0;
		this.spriteIndex = 0;
		this.tileRowStart = 0;
		this.tileRowEnd = 0;
		this.tileColStart = 0;
		this.tileColEnd = 0;
		this.tilesPerScreenX = GameConfig.screenWidth / 16;
		this.tilesPerScreenY = GameConfig.screenHeight / 16;
		this.tileCollision = -100;
		this.npcDirection = -100;
		this.npcIndex = -1;
		this.moveDelta = 0;
		this.cursorX = 0;
		this.cursorY = 0;
		this.textAlign = 0;
		this.coordText = "";
		this.animFrame = 0;
		this.xDone = false;
		this.yDone = false;
	}
	
	/**
	 * Clears all per-map data on the shared instance and unloads each monster group's sprite. With
	 * releaseAll it also drops the tile buffer, the key buffer and the instance itself, so the
	 * next getInstance builds a fresh scene that needs setGame again. instance is dereferenced
	 * directly, so getInstance must have run first.
	 */
	public static void releaseMapSource(final boolean releaseAll) {
		GameMap.instance.mapName = "未知地图";
		GameMap.instance.mapId = -1;
		GameMap.instance.mapType = 0;
		GameMap.instance.tileLayers = null;
		GameMap.instance.underSprites = null;
		GameMap.instance.sortedSprites = null;
		GameMap.instance.renderObjects = null;
		GameMap.instance.overSprites = null;
		GameMap.instance.npcs = null;
		GameMap.instance.lastKeyIndex = -1;
		GameMap.instance.keyHeld = false;
		GameMap.instance.actorPos = null;
		GameMap.instance.events = null;
		GameMap.instance.boxes = null;
		GameMap.instance.encountersOn = false;
		GameMap.instance.resetCount = -1;
		GameMap.instance.encounterRate = 0;
		if (GameMap.instance.monsterGroups != null) {
			for (int i = 0; i < GameMap.instance.monsterGroups.length; ++i) {
				GameMap.instance.monsterGroups[i].unloadSprite();
				GameMap.instance.monsterGroups[i] = null;
			}
		}
		GameMap.instance.monsterGroups = null;
		GameMap.instance.monsterLevels = null;
		GameResources.clearCaches(releaseAll);
		if (releaseAll) {
			GameMap.mapBuffer = null;
			// Requests a collection right after the tile buffer, the largest per-map object here,
			// is let go.
			System.gc();
			GameMap.instance.keyBuffer = null;
			GameMap.instance = null;
		}
		Log.log("************   releaseMapSource ");
	}
	
	private int tileColEnd;
	private int tileRowEnd;
	private int tileColStart;
	private int tileRowStart;
	private int cursorX;
	private int cursorY;
	private int textAlign;
	private String coordText;
	private int animFrame;
	private boolean xDone;
	private boolean yDone;
	
	/**
	 * Stores the tap in map coordinates (screen position minus view origin) for the fullScreen
	 * overlay. It picks a MIDP anchor from the screen quadrant so the label opens away from the
	 * near edges: 0 acts as TOP|LEFT, 24 is TOP|RIGHT, 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT.
	 * Example: a tap at (200, 50) on a 240x320 screen with viewX -16 gives cursorX 216 and anchor
	 * 24.
	 */
	public final void pointerPressed(final int ax, final int ay) {
		this.cursorX = ax - GameMap.viewX;
		this.cursorY = ay - GameMap.viewY;
		if (ax < GameConfig.halfWidth) {
			if (ay < GameConfig.halfHeight) {
				this.textAlign = 0;
			}
			else {
				this.textAlign = 36;
			}
		}
		else if (ay < GameConfig.halfHeight) {
			this.textAlign = 24;
		}
		else {
			this.textAlign = 40;
		}
		this.coordText = new String(new StringBuffer(" ( ").append(this.cursorX).append(" , ").append(this.cursorY).append(" ) ").toString());
	}
	
	// held direction keys, oldest first; lastKey is the direction currently in effect
	private byte[] keyBuffer;
	// one bit per held direction key
	private byte keyState = 0;
	/**
	 * Direction code 0 down, 1 up, 2 left, 3 right, the same codes the key handlers push; tick()
	 * compares it with the leader's facing.
	 */
	private byte lastKey;
	/**
	 * Index of the top entry in keyBuffer, -1 when the stack is empty.
	 */
	private int lastKeyIndex;
	
	/**
	 * Pushes a direction and makes it current. With four entries already stored, the value becomes
	 * lastKey without being stored.
	 */
	private void pushKey(final byte k) {
		if (!this.keyHeld) {
			this.keyHeld = true;
		}
		if (this.lastKeyIndex < 3) {
			this.keyBuffer[++this.lastKeyIndex] = k;
		}
		this.lastKey = k;
	}
	
	/**
	 * Empties the stack and tells the controller through setActorsAction that walking stopped.
	 * keyState is not touched, so bits of keys still held stay set until their release.
	 */
	private void clearKeys() {
		this.lastKeyIndex = -1;
		this.keyHeld = false;
		this.game.setActorsAction();
	}
	
	/**
	 * Removes direction k by shifting the entries above it down one slot, then makes the new top
	 * current. Example: stack [down, left, right] at index 2; releasing left copies right into
	 * slot 1, the index becomes 1 and lastKey is right. If k is not found, the top entry is
	 * dropped. Releasing the last entry calls clearKeys.
	 */
	private void popKey(final byte k) {
		switch (this.lastKeyIndex) {
			case 0: {
				this.clearKeys();
				break;
			}
			case 1: {
				--this.lastKeyIndex;
				if (k == this.keyBuffer[0]) {
					this.keyBuffer[0] = this.keyBuffer[1];
				}
				this.lastKey = this.keyBuffer[0];
				break;
			}
			case 2: {
				--this.lastKeyIndex;
				if (k == this.keyBuffer[1]) {
					this.keyBuffer[1] = this.keyBuffer[2];
				}
				else if (k == this.keyBuffer[0]) {
					this.keyBuffer[0] = this.keyBuffer[1];
					this.keyBuffer[1] = this.keyBuffer[2];
				}
				this.lastKey = this.keyBuffer[1];
				break;
			}
			case 3: {
				--this.lastKeyIndex;
				if (k == this.keyBuffer[2]) {
					this.keyBuffer[2] = this.keyBuffer[3];
				}
				else if (k == this.keyBuffer[1]) {
					this.keyBuffer[1] = this.keyBuffer[2];
					this.keyBuffer[2] = this.keyBuffer[3];
				}
				else if (k == this.keyBuffer[0]) {
					this.keyBuffer[0] = this.keyBuffer[1];
					this.keyBuffer[1] = this.keyBuffer[2];
					this.keyBuffer[2] = this.keyBuffer[3];
				}
				this.lastKey = this.keyBuffer[2];
				break;
			}
		}
	}
	
	/**
	 * Sets pendingEnd, which blocks keyPressed, makes paint() blink the scene and grow the bottom
	 * bar, and lets tick() change to sub-state 1 once the bar is full.
	 */
	public final void startTransition() {
		this.pendingEnd = true;
	}
	
	/**
	 * Ignored while a script runs or a transition is pending. Fire, or key code 53 ('5'), acts on
	 * the trigger that tick() recorded: a box, an NPC or an event. With no recorded trigger it
	 * falls through to a scan of the NPCs. Soft-left, console keys and the direction keys are
	 * handled afterwards, with '2', '4', '6' and '8' standing in for the direction keys.
	 */
	public final void keyPressed(final int key) {
		if (!this.game.isScriptRunning() && !this.pendingEnd) {
			fireKey: {
				if (key == GameConfig.keyFire || key == 53) {
					switch (this.triggerType) {
						case -1: {
							break;
						}
						// Box trigger: runs the box text as a script, hides the box so its tile no
						// longer matches in checkBoxTrigger, and clears the trigger.
						case 0: {
							this.game.loadScript(new StringBuffer("BOX事件:").append(this.boxes[this.boxIndex].kind).toString(), this.boxes[this.boxIndex].getText(), this.boxes[this.boxIndex].kind, (byte)0, null);
							this.boxes[this.boxIndex].hide();
							this.game.startScript(true);
							this.triggerType = -1;
							this.boxIndex = -1;
							break fireKey;
						}
						case 1: {
							// The script runs only if the leader still overlaps the NPC recorded
							// by tick() and that NPC has one; the trigger is cleared either way.
							// turnAround receives the leader's direction.
							if (this.game.teams[0].overlaps(this.npcs[this.npcTriggerIndex]) && this.npcs[this.npcTriggerIndex].hasScript()) {
								this.npcs[this.npcTriggerIndex].turnAround(this.game.teams[0].getDirection());
								this.game.loadScript(new StringBuffer("NPC事件:").append(this.npcs[this.npcTriggerIndex].getName()).toString(), this.npcs[this.npcTriggerIndex].getScript(), this.npcs[this.npcTriggerIndex].getNpcId(), (byte)1, this.npcs[this.npcTriggerIndex].getSubScripts());
								this.game.startScript(true);
							}
							this.triggerType = -1;
							this.npcTriggerIndex = -1;
							break fireKey;
						}
						case 2: {
							// Runs the event script and counts down its remaining uses, disabling
							// the event when the count reaches zero. triggerType and eventIndex
							// are left set; the next detectEventTrigger pass clears them once the
							// leader leaves.
							this.game.loadScript(new StringBuffer(String.valueOf(this.events[this.eventIndex].getName())).append("-").append(this.events[this.eventIndex].getTitle()).toString(), this.events[this.eventIndex].getTexts(), -1, (byte)2, this.events[this.eventIndex].getExtras());
							this.game.startScript(true);
							if (this.events[this.eventIndex].decrementRemaining() == 0) {
								this.events[this.eventIndex].disable(false);
							}
							if (this.waitFive) {
								this.waitFive = false;
							}
							break fireKey;
						}
						default: {
							break fireKey;
						}
					}
					// Reached only when triggerType is -1. The first visible NPC the leader
					// overlaps gets its script started if it has one, and the loop stops there
					// either way.
					if (this.npcs != null) {
						for (byte b = 0; b < this.npcs.length; ++b) {
							if (!this.npcs[b].isVisible()) {
								this.npcDirection = -1;
							}
							else if (this.game.teams[0].overlaps(this.npcs[b])) {
								Log.log(new StringBuffer(" NPC 触发事件检测成功~!  ").append(this.npcs[b].getName()).append(" 触发点  直接触发!").toString());
								if (this.npcs[b].hasScript()) {
									this.npcs[b].turnAround(this.game.teams[0].getDirection());
									this.game.loadScript(new StringBuffer("NPC事件:").append(this.npcs[b].getName()).toString(), this.npcs[b].getScript(), this.npcs[b].getNpcId(), (byte)1, this.npcs[b].getSubScripts());
									this.game.startScript(true);
								}
								break;
							}
						}
					}
				}
			}
			if (key == GameConfig.keySoftLeft) {
				this.game.changeSubState(4);
			}
			// Console-mode keys: '#' and '*' open sub-state 8 with shop arguments -1 and 1, and
			// '1' calls GameState.applyCheat.
			switch (key) {
				case 35: {
					if (GameConfig.consoleMode) {
						this.game.setShopMode(false, -1);
						this.game.changeSubState(8);
					}
					break;
				}
				case 42: {
					if (GameConfig.consoleMode) {
						this.game.setShopMode(false, 1);
						this.game.changeSubState(8);
					}
					break;
				}
				case 49: {
					if (GameConfig.consoleMode) {
						GameState.applyCheat();
					}
					break;
				}
			}
			// Down and up return early on negative map types, so on those maps the party only
			// moves left and right.
			if (key == GameConfig.keyDown || key == 56) {
				if (this.mapType < 0) {
					return;
				}
				// The bit keeps key repeat from pushing the same direction twice: 0x80 down, 0x40
				// up, 0x20 left, 0x10 right.
				if ((this.keyState & 0x80) == 0) {
					this.keyState |= 0x80;
					this.pushKey((byte)0);
				}
			}
			if (key == GameConfig.keyUp || key == 50) {
				if (this.mapType < 0) {
					return;
				}
				if ((this.keyState & 0x40) == 0) {
					this.keyState |= 0x40;
					this.pushKey((byte)1);
				}
			}
			if ((key == GameConfig.keyLeft || key == 52) && (this.keyState & 0x20) == 0) {
				this.keyState |= 0x20;
				this.pushKey((byte)2);
			}
			if ((key == GameConfig.keyRight || key == 54) && (this.keyState & 0x10) == 0) {
				this.keyState |= 0x10;
				this.pushKey((byte)3);
			}
		}
	}
	
	/**
	 * Clears the key's bit and removes its direction from the stack. Unlike keyPressed, this runs
	 * during scripts and transitions, so a key let go at such a time still leaves the stack.
	 */
	public final void keyReleased(final int key) {
		if (key == GameConfig.keyDown || key == 56) {
			if (this.mapType < 0) {
				return;
			}
			this.keyState &= ~0x80;
			this.popKey((byte)0);
		}
		if (key == GameConfig.keyUp || key == 50) {
			if (this.mapType < 0) {
				return;
			}
			this.keyState &= ~0x40;
			this.popKey((byte)1);
		}
		if (key == GameConfig.keyLeft || key == 52) {
			this.keyState &= ~0x20;
			this.popKey((byte)2);
		}
		if (key == GameConfig.keyRight || key == 54) {
			this.keyState &= ~0x10;
			this.popKey((byte)3);
		}
	}
	
	/**
	 * Public entry point that runs detectEventTrigger.
	 */
	public final void checkEvents() {
		this.detectEventTrigger();
	}
	
	/**
	 * Set while a kind-2 event waits. tick() starts its script once getDelay() whole seconds have
	 * passed since delayStart and no script is running.
	 */
	private boolean delayedEvent;
	private long delayStart;
	private byte delayedIndex;
	/**
	 * What the fire key acts on: -1 nothing, 0 the box at boxIndex, 1 the NPC at npcTriggerIndex,
	 * 2 the event at eventIndex.
	 */
	private byte triggerType;
	private byte npcTriggerIndex;
	private byte boxIndex;
	private byte eventIndex;
	/**
	 * While set, paint() blinks the prompt between buttons[0] and buttons[1]; event kinds 1 and 5
	 * set it.
	 */
	private boolean waitFive;
	private boolean pendingEnd;
	/**
	 * Width of the bar drawn while pendingEnd is set; tick() ends the transition once it reaches
	 * screenWidth.
	 */
	private int progressWidth;
	
	/**
	 * In-place insertion sort by getDepth, ascending. The comparison is strict, so equal depths
	 * keep their order. The empty inner for shifts each deeper predecessor one slot right until
	 * tmp fits. Example depths [5, 2, 7]: at i = 1, 5 moves right and 2 lands first, giving [2, 5,
	 * 7]. An array that is already nearly sorted costs close to one pass.
	 */
	private static void sortRenderObjects(final Widget[] renderT) {
		Object tmp = null;
		int t = 0;
		for (int i = 1; i < renderT.length; ++i) {
			int j;
			for (j = i, tmp = renderT[i]; j > 0 && renderT[j - 1].getDepth() > ((Widget)tmp).getDepth(); renderT[j] = renderT[--j]) {}
			renderT[j] = (Widget)tmp;
		}
	}
	
	/**
	 * Draws the bottom sprite layer in index order, skipping hidden entries; the countdown i maps
	 * to index length - i, so index 0 is drawn first.
	 */
	private void drawUnderSprites(final Graphics g, final int x, final int y) {
		if (this.underSprites == null) {
			return;
		}
		int i = this.underSprites.length;
		while (i > 0) {
			if (this.underSprites[this.underSprites.length - i].isVisible()) {
				this.underSprites[this.underSprites.length - i].paint(g, x, y);
			}
			--i;
		}
	}
	
	private int renderCount;
	private int spriteIndex;
	private int tilesPerScreenX;
	private int tilesPerScreenY;
	
	/**
	 * Draws while merging two depth-sorted lists. Before each sortedSprites entry, every
	 * renderObjects entry with a smaller depth is drawn, so moving objects interleave with the
	 * map's fixed sprites, and the remaining ones are drawn after. Example: fixed sprites at
	 * depths 10 and 30 with objects at 5, 20 and 40 draw as 5, 10, 20, 30, 40. An object at
	 * exactly 10 draws after the sprite at 10. Both arrays must already be sorted.
	 */
	private void drawRenderObjects(final Graphics g, final int x, final int y) {
		if (this.sortedSprites != null) {
			this.spriteIndex = 0;
			for (int i = 0; i < this.sortedSprites.length; ++i) {
				while (this.spriteIndex < this.renderObjects.length && this.renderObjects[this.spriteIndex].getDepth() < this.sortedSprites[i].getDepth()) {
					this.renderObjects[this.spriteIndex].paint(g, x, y);
					++this.spriteIndex;
				}
				this.sortedSprites[i].paint(g, x, y);
			}
			for (int i = this.spriteIndex; i < this.renderObjects.length; ++i) {
				this.renderObjects[i].paint(g, x, y);
			}
		}
		else {
			for (int i = 0; i < this.renderObjects.length; ++i) {
				this.renderObjects[i].paint(g, x, y);
			}
		}
	}
	
	/**
	 * Top sprite layer, drawn in index order after every object and before the letterbox bars.
	 */
	private void drawOverSprites(final Graphics g, final int x, final int y) {
		if (this.overSprites == null) {
			return;
		}
		int i = this.overSprites.length;
		while (i > 0) {
			this.overSprites[this.overSprites.length - i].paint(g, x, y);
			--i;
		}
	}
	
	/**
	 * Draws tile layer 2 for the tiles on screen only; x and y are the view origin, which is zero
	 * or negative when scrolled. The start column is the tile under the left screen edge, or one
	 * column earlier when -x is an exact multiple of 16. Example: x = -40 gives column 2, drawn at
	 * 32 - 40 = -8; x = -32 gives column 1. The end adds tilesPerScreen + 1 and is capped at the
	 * map's tile count.
	 */
	private void drawTileLayer(final Graphics g, final int x, final int y) {
		if (x < 0) {
			if (-x % 16 == 0) {
				this.tileColStart = -x / 16 - 1;
			}
			else {
				this.tileColStart = -x / 16;
			}
		}
		else {
			this.tileColStart = 0;
		}
		this.tileColEnd = ((this.tileColStart + this.tilesPerScreenX + 1 < this.mapWidth / 16) ? (this.tileColStart + this.tilesPerScreenX + 1) : (this.mapWidth / 16));
		if (y < 0) {
			if (-y % 16 == 0) {
				this.tileRowStart = -y / 16 - 1;
			}
			else {
				this.tileRowStart = -y / 16;
			}
		}
		else {
			this.tileRowStart = 0;
		}
		this.tileRowEnd = ((this.tileRowStart + this.tilesPerScreenY + 1 <= this.mapHeight / 16) ? (this.tileRowStart + this.tilesPerScreenY + 1) : (this.mapHeight / 16));
		for (int r = this.tileRowStart; r < this.tileRowEnd; ++r) {
			for (int c = this.tileColStart; c < this.tileColEnd; ++c) {
				// Negative entries are empty cells; any other value indexes
				// GameResources.mapTiles.
				if (this.tileLayers[2][r][c] > -1) {
					g.drawImage(GameResources.mapTiles[this.tileLayers[2][r][c]], (c << 4) + x, (r << 4) + y, 0);
				}
			}
		}
	}
	
	/**
	 * The controller's chain of party positions. tick() walks from the tail along next, each node
	 * copying the one after it, and stops on the last node, which is then moved; so each member
	 * steps into the place of the one ahead.
	 */
	private NodeChain links;
	private Cursor cursorNode;
	/**
	 * Result of the leader's checkTileCollision: -1 free, 0-3 handled by moveCursor, 4-7 snap
	 * flush against the blocking tile.
	 */
	private byte tileCollision;
	/**
	 * Same codes as tileCollision, but for the NPC the leader runs into; -1 means none.
	 */
	private byte npcDirection;
	private byte npcIndex;
	/**
	 * Pixel gap to an obstacle, moved instead of a full step when tile or NPC collision codes 4-7
	 * occur.
	 */
	private byte moveDelta;
	
	private void drawBoxes(final Graphics g, final int x, final int y) {
		if (this.boxes == null) {
			return;
		}
		for (byte i = 0; i < this.boxes.length; ++i) {
			this.boxes[i].paint(g, x, y);
		}
	}
	
	/**
	 * Called on entering the scene. It clears triggers, the delayed event, the prompt, the
	 * transition and held keys. While a script runs it refreshes the controller; otherwise it runs
	 * event detection once, so a kind-0 event under the party's arrival spot fires at once. Music
	 * play is requested last.
	 */
	public final void reset() {
		this.delayedEvent = false;
		this.delayStart = -1L;
		this.delayedIndex = -1;
		this.triggerType = -1;
		this.npcTriggerIndex = -1;
		this.boxIndex = -1;
		this.eventIndex = -1;
		this.waitFive = false;
		this.pendingEnd = false;
		this.progressWidth = 0;
		this.lastKeyIndex = -1;
		this.keyHeld = false;
		this.keyState = 0;
		if (this.game.isScriptRunning()) {
			GameController.refresh();
		}
		if (!this.game.isScriptRunning()) {
			Log.log(" ******  进入场景时没有在事件状态中,自动检测一次");
			this.detectEventTrigger();
		}
		MidiPlayer.play();
	}
	
	/**
	 * Handles collision codes 0-3 by moving the leader's node 2 pixels in that direction, clamped,
	 * and scrolling the camera by 2. Down stops at mapHeight, up at getCheckHeight(), left at 0,
	 * right at mapWidth minus the leader's width. Example: posX 223 on a 240-wide map with a
	 * 16-wide leader becomes 224, not 225.
	 */
	private void moveCursor(final byte dir) {
		switch (dir) {
			case 0: {
				this.cursorNode.posY = ((this.cursorNode.posY + 2 < this.mapHeight) ? (this.cursorNode.posY + 2) : this.mapHeight);
				this.scrollCamera(NpcSprite.DIR_DOWN, this.cursorNode.posY, 2);
				break;
			}
			case 1: {
				this.cursorNode.posY = ((this.cursorNode.posY - 2 > this.game.teams[0].getCheckHeight()) ? (this.cursorNode.posY - 2) : this.game.teams[0].getCheckHeight());
				this.scrollCamera(NpcSprite.DIR_UP, this.cursorNode.posY, 2);
				break;
			}
			case 2: {
				this.cursorNode.posX = ((this.cursorNode.posX - 2 > 0) ? (this.cursorNode.posX - 2) : 0);
				this.scrollCamera(NpcSprite.DIR_LEFT, this.cursorNode.posX, 2);
				break;
			}
			case 3: {
				this.cursorNode.posX = ((this.cursorNode.posX + 2 < this.mapWidth - this.game.teams[0].getWidth()) ? (this.cursorNode.posX + 2) : (this.mapWidth - this.game.teams[0].getWidth()));
				this.scrollCamera(NpcSprite.DIR_RIGHT, this.cursorNode.posX, 2);
				break;
			}
		}
	}
	
	/**
	 * Only logs; per-map data stays until releaseMapSource.
	 */
	@Override
	public final void release() {
		Log.log(" iam in game map out ");
	}
	
	/**
	 * fullScreen overlay that outlines each event's bounds and writes its name. Bounds are map
	 * coordinates shifted by the view origin. Colours are green for the event at eventIndex, red
	 * for other enabled events and grey for disabled ones.
	 */
	private void drawEventBoxes(final Graphics g) {
		if (this.events == null) {
			return;
		}
		for (byte b = 0; b < this.events.length; ++b) {
			if (this.events[b].isEnabled()) {
				if (b == this.eventIndex) {
					g.setColor(65280);
				}
				else {
					g.setColor(16711680);
				}
			}
			else {
				g.setColor(13421772);
			}
			g.drawRect(this.events[b].getBounds().getX() + GameMap.viewX, this.events[b].getBounds().getY() + GameMap.viewY, this.events[b].getBounds().getWidth(), this.events[b].getBounds().getHeight());
			g.setFont(Resources.smallFont);
			g.drawString(this.events[b].getName(), this.events[b].getBounds().getX() + GameMap.viewX + 2, this.events[b].getBounds().getY() + GameMap.viewY + 2, 0);
		}
	}
	
	/**
	 * Returns without drawing while the controller reports a black screen. During a transition the
	 * scene is skipped every third frame, which makes it blink, while the prompt and bar are still
	 * drawn. Order: background, under layer, boxes, depth-merged objects, over layer, black bars
	 * round small maps, tile layer 2 for types 2 and 3, the animated corner icon, then prompt,
	 * transition bar and fullScreen overlay.
	 */
	@Override
	public final void paint(final Graphics g) {
		if (this.game.isBlackScreen()) {
			return;
		}
		if (!this.pendingEnd || GameView.frame % 3 != 0) {
			int xp = GameMap.viewX;
			int yp = GameMap.viewY;
			switch (this.mapType) {
				case -3:
				case -2:
				case -1: {
					// Image maps pan toward the moveView target by scrollStep per frame. Each axis
					// stops at the first step that reaches or passes its target, so it may
					// overshoot by less than one step. Example: viewX -10 toward -25 at step 4
					// goes -14, -18, -22, -26 and stops.
					if (this.scrolling) {
						switch (this.scrollMode) {
							case 4: {
								Log.log(new StringBuffer("mapyp=").append(yp).toString());
								if (!this.yDone) {
									if (GameMap.viewY < this.scrollTargetY) {
										if ((GameMap.viewY += this.scrollStep) >= this.scrollTargetY) {
											this.yDone = true;
										}
									}
									else if (GameMap.viewY > this.scrollTargetY) {
										if ((GameMap.viewY -= this.scrollStep) <= this.scrollTargetY) {
											this.yDone = true;
										}
									}
									else {
										this.yDone = true;
									}
								}
								if (this.yDone && !this.xDone) {
									if (GameMap.viewX < this.scrollTargetX) {
										if ((GameMap.viewX += this.scrollStep) >= this.scrollTargetX) {
											this.xDone = true;
										}
									}
									else if (GameMap.viewX > this.scrollTargetX) {
										if ((GameMap.viewX -= this.scrollStep) <= this.scrollTargetX) {
											this.xDone = true;
										}
									}
									else {
										this.xDone = true;
									}
								}
								break;
							}
							default: {
								Log.log(new StringBuffer("mapxp=").append(xp).toString());
								if (!this.xDone) {
									if (GameMap.viewX < this.scrollTargetX) {
										if ((GameMap.viewX += this.scrollStep) >= this.scrollTargetX) {
											this.xDone = true;
										}
									}
									else if (GameMap.viewX > this.scrollTargetX) {
										if ((GameMap.viewX -= this.scrollStep) <= this.scrollTargetX) {
											this.xDone = true;
										}
									}
									else {
										this.xDone = true;
									}
								}
								if (this.xDone && !this.yDone) {
									if (GameMap.viewY < this.scrollTargetY) {
										if ((GameMap.viewY += this.scrollStep) >= this.scrollTargetY) {
											this.yDone = true;
										}
									}
									else if (GameMap.viewY > this.scrollTargetY) {
										if ((GameMap.viewY -= this.scrollStep) <= this.scrollTargetY) {
											this.yDone = true;
										}
									}
									else {
										this.yDone = true;
									}
								}
								break;
							}
						}
						// When both axes are done the pan ends and the controller is refreshed.
						if (this.xDone && this.yDone) {
							this.scrolling = false;
							GameController.refresh();
						}
					}
					g.drawImage(GameResources.mapImage, GameMap.viewX, GameMap.viewY, 0);
					break;
				}
				default: {
					// The buffer already holds the visible window, so an axis larger than the
					// screen is drawn at 0. An axis that fits keeps the centring offset enter()
					// set.
					if (!GameMap.widthFits) {
						xp = 0;
					}
					if (!GameMap.heightFits) {
						yp = 0;
					}
					GameMap.mapBuffer.paint(g, xp, yp);
					break;
				}
			}
			this.drawUnderSprites(g, GameMap.viewX, GameMap.viewY);
			this.drawBoxes(g, GameMap.viewX, GameMap.viewY);
			// renderObjects is re-sorted every frame because depths can change between frames;
			// insertion sort stays near one pass when little has moved.
			sortRenderObjects(this.renderObjects);
			this.drawRenderObjects(g, GameMap.viewX, GameMap.viewY);
			this.drawOverSprites(g, GameMap.viewX, GameMap.viewY);
			Scene.clipToScreen(g);
			g.setColor(0);
			// Black bars cover the margins of a map smaller than the screen. Each far bar starts
			// at origin plus map size and is as wide as the near margin; enter() centres such
			// maps, so the two margins match to within a pixel.
			if (GameMap.widthFits) {
				g.fillRect(0, 0, GameMap.viewX, GameConfig.screenHeight);
				g.fillRect(GameMap.viewX + this.mapWidth, 0, GameMap.viewX, GameConfig.screenHeight);
			}
			if (GameMap.heightFits) {
				g.fillRect(0, 0, GameConfig.screenWidth, GameMap.viewY);
				g.fillRect(0, GameMap.viewY + this.mapHeight, GameConfig.screenWidth, GameMap.viewY);
			}
			switch (this.mapType) {
				case 2:
				case 3: {
					this.drawTileLayer(g, GameMap.viewX, GameMap.viewY);
					break;
				}
			}
			// The corner icon advances one frame every third frame and wraps to 0; anchor 36 is
			// BOTTOM|LEFT.
			if (GameView.frame % 3 == 0) {
				this.animFrame = ((++this.animFrame < GameResources.menuIcons.length) ? this.animFrame : 0);
			}
			g.drawImage(GameResources.menuIcons[this.animFrame], 4, GameConfig.screenHeight - 4, 36);
		}
		// The prompt swaps images every four frames: buttons[0] on frames 4-7 of each eight,
		// buttons[1] on 0-3, centred (anchor 3) below the middle.
		if (this.waitFive) {
			if (GameView.frame % 8 > 3) {
				g.drawImage(GameResources.buttons[0], GameConfig.halfWidth, GameConfig.halfHeight + 30, 3);
			}
			else {
				g.drawImage(GameResources.buttons[1], GameConfig.halfWidth, GameConfig.halfHeight + 30, 3);
			}
		}
		// The bar grows 40 pixels per painted frame, but it is held 40 short of full width until
		// GameDataLoader reports loading done, so tick() cannot end the transition early. Example
		// on a 240-wide screen: 40, 80 … 200, then it holds; once loaded it reaches 240 and tick()
		// switches state.
		if (this.pendingEnd) {
			g.setColor(65280);
			if (!GameDataLoader.isLoaded()) {
				this.progressWidth = ((this.progressWidth + 40 < GameConfig.screenWidth - 40) ? (this.progressWidth + 40) : (GameConfig.screenWidth - 40));
			}
			else {
				this.progressWidth = ((this.progressWidth + 40 < GameConfig.screenWidth) ? (this.progressWidth + 40) : GameConfig.screenWidth);
			}
			g.fillRect(0, GameConfig.screenHeight - 8, this.progressWidth, 6);
		}
		// fullScreen overlay: event outlines, the tapped point with its map coordinates, and the
		// map name and ID in the corner.
		if (GameConfig.fullScreen) {
			this.drawEventBoxes(g);
			g.setColor(16724736);
			g.setFont(Resources.largeFont);
			g.fillRect(this.cursorX + GameMap.viewX, this.cursorY + GameMap.viewY, 2, 2);
			g.drawString(this.coordText, this.cursorX + GameMap.viewX, this.cursorY + GameMap.viewY, this.textAlign);
			g.setColor(65280);
			g.setFont(Resources.smallFont);
			g.drawString(new StringBuffer(String.valueOf(this.mapName)).append(" ID:").append(this.mapId).toString(), 4, 4, 0);
		}
	}
	
	/**
	 * Runs once per frame. It ends a finished transition and ticks the NPCs and party. While a
	 * direction is held, no script runs and the leader is visible, it either turns the leader or
	 * moves the whole party one step, then checks box and event triggers. A delayed event whose
	 * time has passed is started last.
	 */
	@Override
	public final void tick() {
		// progressWidth reaches screenWidth only after loading has finished (see paint()), so the
		// transition ends here: the bar resets, frameDelay is set to 20 and sub-state 1 is
		// entered.
		if (this.progressWidth >= GameConfig.screenWidth) {
			this.progressWidth = 0;
			this.pendingEnd = false;
			GameView.frameDelay = 20;
			this.game.changeSubState(1);
		}
		if (this.npcs != null) {
			for (byte b = 0; b < this.npcs.length; ++b) {
				this.npcs[b].tick();
			}
		}
		for (byte b = 0; b < this.game.teams.length; ++b) {
			if (this.game.teams[b] != null) {
				this.game.teams[b].tick();
			}
		}
		if (this.keyHeld && !this.game.isScriptRunning() && this.game.teams[0].isVisible()) {
			final byte lastdir = this.lastKey;
			// A held direction that differs from the leader's facing only turns the leader (else
			// branch); walking starts on the next tick, when they match.
			if (this.lastKey == this.game.teams[0].getDirection()) {
				this.game.setPartyWalking();
				// Shifts the chain one place so each follower takes the position and facing of the
				// member ahead, leaving cursorNode on the leader's node.
				for (this.cursorNode = this.links.getTail(); this.cursorNode.next != null; this.cursorNode = this.cursorNode.next) {
					this.cursorNode.direction = this.cursorNode.next.direction;
					this.cursorNode.posX = this.cursorNode.next.posX;
					this.cursorNode.posY = this.cursorNode.next.posY;
				}
				final byte backupStepLength = this.game.teams[0].getStepLength();
				// Tile layer 2 is the collision grid for map types 0 and up; image maps pass null.
				this.tileCollision = this.game.teams[0].checkTileCollision(this.mapType, this.mapWidth, this.mapHeight, backupStepLength, (this.mapType > -1) ? this.tileLayers[2] : null);
				switch (this.tileCollision) {
					// No tile blocks the step, so NPCs are checked. The first visible NPC
					// reporting a collision stops the loop. If the leader also overlaps it and it
					// is not already the recorded NPC, it becomes the fire-key target.
					case -1: {
						if (this.npcs != null) {
							this.npcIndex = -1;
							for (byte b2 = 0; b2 < this.npcs.length; ++b2) {
								if (!this.npcs[b2].isVisible()) {
									this.npcDirection = -1;
								}
								else {
									this.npcDirection = this.game.teams[0].checkNpcCollision(backupStepLength, this.npcs[b2]);
									if (this.npcDirection > -1) {
										if (this.game.teams[0].overlaps(this.npcs[b2]) && this.npcTriggerIndex != b2) {
											Log.log(new StringBuffer(" NPC 触发事件检测成功~!  ").append(this.npcs[b2].getName()).append(" 触发点碰撞中").toString());
											this.triggerType = 1;
											this.npcTriggerIndex = b2;
										}
										this.npcIndex = b2;
										break;
									}
								}
							}
						}
						else {
							this.npcDirection = -1;
						}
						// NPC codes 4-7 move the leader only up to the NPC. Example for 7 (right):
						// NPC at x 100, leader at x 80 with width 16 gives a gap of 4, so the
						// camera and node move 4.
						switch (this.npcDirection) {
							case 4: {
								this.moveDelta = (byte)(this.npcs[this.npcIndex].getPosY() - this.npcs[this.npcIndex].getCheckHeight() - this.game.teams[0].getPosY());
								this.scrollCamera(NpcSprite.DIR_DOWN, this.cursorNode.posY, this.moveDelta);
								final Cursor cursorNode = this.cursorNode;
								cursorNode.posY += this.moveDelta;
								break;
							}
							case 5: {
								this.moveDelta = (byte)(this.game.teams[0].getPosY() - this.game.teams[0].getCheckHeight() - this.npcs[this.npcIndex].getPosY());
								this.scrollCamera(NpcSprite.DIR_UP, this.cursorNode.posY, this.moveDelta);
								final Cursor cursorNode2 = this.cursorNode;
								cursorNode2.posY -= this.moveDelta;
								break;
							}
							case 6: {
								this.moveDelta = (byte)(this.game.teams[0].getPosX() - this.npcs[this.npcIndex].getPosX() - this.npcs[this.npcIndex].getWidth());
								this.scrollCamera(NpcSprite.DIR_LEFT, this.cursorNode.posX, this.moveDelta);
								final Cursor cursorNode3 = this.cursorNode;
								cursorNode3.posX -= this.moveDelta;
								break;
							}
							case 7: {
								this.moveDelta = (byte)(this.npcs[this.npcIndex].getPosX() - this.game.teams[0].getPosX() - this.game.teams[0].getWidth());
								this.scrollCamera(NpcSprite.DIR_RIGHT, this.cursorNode.posX, this.moveDelta);
								final Cursor cursorNode4 = this.cursorNode;
								cursorNode4.posX += this.moveDelta;
								break;
							}
							case 0:
							case 1:
							case 2:
							case 3: {
								this.moveCursor(this.npcDirection);
								break;
							}
							// Free step: scroll the camera and advance the leader's node by its
							// step length in the facing direction.
							case -1: {
								final byte leaderDir = this.game.teams[0].getDirection();
								final byte mapMovement = this.game.teams[0].getStepLength();
								switch (leaderDir) {
									case 0: {
										this.scrollCamera(NpcSprite.DIR_DOWN, this.cursorNode.posY, mapMovement);
										final Cursor cursorNode5 = this.cursorNode;
										cursorNode5.posY += mapMovement;
										break;
									}
									case 1: {
										this.scrollCamera(NpcSprite.DIR_UP, this.cursorNode.posY, mapMovement);
										final Cursor cursorNode6 = this.cursorNode;
										cursorNode6.posY -= mapMovement;
										break;
									}
									case 2: {
										this.scrollCamera(NpcSprite.DIR_LEFT, this.cursorNode.posX, mapMovement);
										final Cursor cursorNode7 = this.cursorNode;
										cursorNode7.posX -= mapMovement;
										break;
									}
									case 3: {
										this.scrollCamera(NpcSprite.DIR_RIGHT, this.cursorNode.posX, mapMovement);
										final Cursor cursorNode8 = this.cursorNode;
										cursorNode8.posX += this.game.teams[0].getStepLength();
										break;
									}
								}
								// Each free step counts encounterCounter down. At zero or below, a
								// random roll from 0 to 999 that does not exceed encounterRate
								// starts a battle, and the counter is reloaded from resetCount
								// whether or not a battle starts. Example: rate 50 gives about 51
								// chances in 1000 per roll.
								if (this.encountersOn) {
									--this.encounterCounter;
									if (this.encounterCounter <= 0) {
										if ((TextResourceReader.getRandom().nextInt() >>> 1) % 1000 <= this.encounterRate) {
											// A battle stops walking at once: pendingEnd starts
											// the transition bar and clearKeys empties the stack.
											this.pendingEnd = true;
											this.clearKeys();
											// One to three monsters, each from a random group, set
											// to the first actor's level plus that group's entry
											// in monsterLevels (level 12 plus offset 3 gives 15,
											// cast to byte). When a pick repeats an earlier group,
											// the earlier slot's object is duplicated at the new
											// level instead of upgrading the same group object
											// again.
											final int gpCount = (TextResourceReader.getRandom().nextInt() >>> 1) % 3 + 1;
											int mIndex = 0;
											final int ls = 0;
											final int rk2 = 0;
											LevelStats mlevel1 = null;
											LevelStats mlevel2 = null;
											LevelStats mlevel3 = null;
											final int leaderLv = 0;
											switch (gpCount) {
												// A single monster goes in the middle slot, mlevel2.
												case 1: {
													mIndex = (TextResourceReader.getRandom().nextInt() >>> 1) % this.monsterGroups.length;
													(mlevel2 = this.monsterGroups[mIndex]).upgrade((byte)(GameState.actors[0].level + this.monsterLevels[mIndex]));
													mlevel2.applyPending();
													break;
												}
												// Two monsters fill the first and third slots.
												case 2: {
													mIndex = (TextResourceReader.getRandom().nextInt() >>> 1) % this.monsterGroups.length;
													final byte level = (byte)(GameState.actors[0].level + this.monsterLevels[mIndex]);
													(mlevel1 = this.monsterGroups[mIndex]).upgrade(level);
													mlevel1.applyPending();
													final int mIndex2 = (TextResourceReader.getRandom().nextInt() >>> 1) % this.monsterGroups.length;
													final byte level2 = (byte)(GameState.actors[0].level + this.monsterLevels[mIndex2]);
													if (mIndex2 == mIndex) {
														mlevel3 = (LevelStats)mlevel1.duplicate(level2);
														break;
													}
													(mlevel3 = this.monsterGroups[mIndex2]).upgrade(level2);
													mlevel3.applyPending();
													break;
												}
												case 3: {
													mIndex = (TextResourceReader.getRandom().nextInt() >>> 1) % this.monsterGroups.length;
													(mlevel1 = this.monsterGroups[mIndex]).upgrade((byte)(GameState.actors[0].level + this.monsterLevels[mIndex]));
													mlevel1.applyPending();
													final int mIndex2 = (TextResourceReader.getRandom().nextInt() >>> 1) % this.monsterGroups.length;
													final byte level3 = (byte)(GameState.actors[0].level + this.monsterLevels[mIndex2]);
													if (mIndex2 == mIndex) {
														mlevel2 = (LevelStats)mlevel1.duplicate(level3);
													}
													else {
														(mlevel2 = this.monsterGroups[mIndex2]).upgrade(level3);
														mlevel2.applyPending();
													}
													final int mIndex3 = (TextResourceReader.getRandom().nextInt() >>> 1) % this.monsterGroups.length;
													final byte level4 = (byte)(GameState.actors[0].level + this.monsterLevels[mIndex3]);
													if (mIndex3 == mIndex2) {
														mlevel3 = (LevelStats)mlevel2.duplicate(level4);
														break;
													}
													if (mIndex3 == mIndex) {
														mlevel3 = (LevelStats)mlevel1.duplicate(level4);
														break;
													}
													(mlevel3 = this.monsterGroups[mIndex3]).upgrade(level4);
													mlevel3.applyPending();
													break;
												}
											}
											this.game.startBattle(false, null, mlevel1, mlevel2, mlevel3);
											GameDataLoader.requestLoad((byte)2, 0);
										}
										this.encounterCounter = this.resetCount;
										break;
									}
									break;
								}
							}
						}
						break;
					}
					// Tile codes 4-7 snap the leader flush to the tile boundary instead of
					// stepping. Example for 4 (down): posY 37 moves to the next multiple of 16, so
					// moveDelta = 48 - 37 = 11.
					case 4: {
						this.moveDelta = (byte)((this.cursorNode.posY / 16 + 1 << 4) - this.cursorNode.posY);
						this.scrollCamera(NpcSprite.DIR_DOWN, this.cursorNode.posY, this.moveDelta);
						final Cursor cursorNode9 = this.cursorNode;
						cursorNode9.posY += this.moveDelta;
						break;
					}
					// Up: distance from the top of the check box (posY - checkHeight) to the tile
					// boundary above it; posY 45 with check height 8 gives 37 - 32 = 5.
					case 5: {
						this.moveDelta = (byte)(this.cursorNode.posY - this.game.teams[0].getCheckHeight() - ((this.cursorNode.posY - this.game.teams[0].getCheckHeight()) / 16 << 4));
						this.scrollCamera(NpcSprite.DIR_UP, this.cursorNode.posY, this.moveDelta);
						final Cursor cursorNode10 = this.cursorNode;
						cursorNode10.posY -= this.moveDelta;
						break;
					}
					// Left: distance back to the tile boundary, e.g. posX 21 gives 21 - 16 = 5.
					case 6: {
						this.moveDelta = (byte)(this.cursorNode.posX - (this.cursorNode.posX / 16 << 4));
						this.scrollCamera(NpcSprite.DIR_LEFT, this.cursorNode.posX, this.moveDelta);
						final Cursor cursorNode11 = this.cursorNode;
						cursorNode11.posX -= this.moveDelta;
						break;
					}
					// Right: distance from the right edge to the next boundary, e.g. posX 20 and
					// width 16 give 48 - 20 - 16 = 12.
					case 7: {
						this.moveDelta = (byte)(((this.cursorNode.posX + this.game.teams[0].getWidth()) / 16 + 1 << 4) - this.cursorNode.posX - this.game.teams[0].getWidth());
						this.scrollCamera(NpcSprite.DIR_RIGHT, this.cursorNode.posX, this.moveDelta);
						final Cursor cursorNode12 = this.cursorNode;
						cursorNode12.posX += this.moveDelta;
						break;
					}
					case 0:
					case 1:
					case 2:
					case 3: {
						this.moveCursor(this.tileCollision);
						break;
					}
				}
				// Each party sprite copies facing and position from its teamPositions entry, then
				// updateFrontPoint runs; the box and event checks below read the leader's
				// frontX/frontY.
				for (int b3 = 0; b3 < this.game.teams.length; ++b3) {
					if (this.game.teams[b3] != null) {
						this.game.teams[b3].setDirection((byte)this.game.teamPositions[b3].direction);
						this.game.teams[b3].setPosX(this.game.teamPositions[b3].posX);
						this.game.teams[b3].setPosY(this.game.teamPositions[b3].posY);
						this.game.teams[b3].updateFrontPoint();
					}
				}
			}
			else {
				// Turning stores the direction in both the sprite and its position entry, so the
				// next tick's comparison with lastKey matches and walking begins.
				this.game.teams[0].setDirection(lastdir);
				this.game.teamPositions[0].direction = lastdir;
				this.game.teams[0].updateFrontPoint();
			}
			// Event detection runs after the box check, so an event hit replaces a box trigger
			// with triggerType 2.
			this.checkBoxTrigger();
			this.detectEventTrigger();
		}
		// The delay is compared in whole seconds, so 2999 ms counts as 2. Keys are cleared first
		// so the party stops before the script starts.
		if (this.delayedEvent && (System.currentTimeMillis() - this.delayStart) / 1000L >= this.events[this.delayedIndex].getDelay() && !this.game.isScriptRunning()) {
			this.clearKeys();
			this.delayStart = -1L;
			this.delayedEvent = false;
			this.game.loadScript(new StringBuffer(String.valueOf(this.events[this.delayedIndex].getName())).append("-").append(this.events[this.delayedIndex].getTitle()).toString(), this.events[this.delayedIndex].getTexts(), -1, (byte)2, this.events[this.delayedIndex].getExtras());
			this.game.startScript(true);
			if (this.events[this.delayedIndex].decrementRemaining() == 0) {
				this.events[this.delayedIndex].disable(false);
			}
			this.delayedIndex = -1;
		}
	}
	
	public final byte getMapId() {
		return this.mapId;
	}
	
	public final void setMapId(final byte _mapId) {
		this.mapId = _mapId;
	}
	
	public final String getMapName() {
		return this.mapName;
	}
	
	public final void setMapName(final String _mapName) {
		if (_mapName != null) {
			this.mapName = _mapName;
		}
	}
	
	public final void setUnderSprites(final Widget[] _underSprites) {
		this.underSprites = _underSprites;
	}
	
	/**
	 * Layers 0, 1 and 2 select the under, sorted and over sprites; other layers and out-of-range
	 * indices are ignored.
	 */
	public final void setSpriteVisible(final byte nLayer, final byte nObject, final boolean visible) {
		switch (nLayer) {
			case 0: {
				if (this.underSprites != null && nObject > -1 && nObject < this.underSprites.length) {
					if (visible) this.underSprites[nObject].show(); else this.underSprites[nObject].hide();
				}
				break;
			}
			case 1: {
				if (this.sortedSprites != null && nObject > -1 && nObject < this.sortedSprites.length) {
					if (visible) this.sortedSprites[nObject].show(); else this.sortedSprites[nObject].hide();
				}
				break;
			}
			case 2: {
				if (this.overSprites != null && nObject > -1 && nObject < this.overSprites.length) {
					if (visible) this.overSprites[nObject].show(); else this.overSprites[nObject].hide();
				}
				break;
			}
		}
	}
	
	/**
	 * Map size in pixels comes from layer 0, indexed [row][column]: rows × 16 high and columns ×
	 * 16 wide, so 30 rows of 20 give 320 by 480. setHeight and setWidth also update the fits
	 * flags.
	 */
	public final void setTileLayers(final short[][][] map) {
		this.tileLayers = map;
		this.setHeight(map[0].length << 4);
		this.setWidth(map[0][0].length << 4);
	}
	
	/**
	 * Sizes renderObjects for number extra slots plus the active party, then appends the NPCs and
	 * the party in that order. renderCount must be 0 beforehand, which enter() sets.
	 */
	public final void allocRenderObjects(final int number) {
		this.renderObjects = new Widget[number + GameState.activeActorCount];
		if (this.npcs != null) {
			this.appendRenderObjects(this.npcs);
		}
		this.appendRenderObjects(this.game.getTeams());
	}
	
	/**
	 * Copies the non-null entries into renderObjects from renderCount on, in array order; it
	 * throws when there is no array or no room left.
	 */
	private void appendRenderObjects(final Widget[] appendObjects) {
		if (this.renderObjects == null || this.renderObjects.length < 1) {
			Log.log(" appendRMobject 我抛出的");
			throw new NullPointerException();
		}
		for (int i = appendObjects.length; i > 0; --i) {
			if (appendObjects[appendObjects.length - i] != null) {
				if (this.renderCount >= this.renderObjects.length) {
					throw new ArrayIndexOutOfBoundsException();
				}
				this.renderObjects[this.renderCount++] = appendObjects[appendObjects.length - i];
			}
		}
	}
	
	/**
	 * Grows the array by one and appends the sprite, which is sorted into place on the next paint.
	 * The log line casts it to NpcSprite, so any other type throws ClassCastException.
	 */
	public final void addRenderObject(final Widget aSprite) {
		int oldNumber = this.renderObjects.length;
		final Widget[] newRenderManager = new Widget[oldNumber + 1];
		System.arraycopy(this.renderObjects, 0, newRenderManager, 0, this.renderObjects.length);
		newRenderManager[oldNumber] = aSprite;
		this.renderObjects = newRenderManager;
		Log.log(new StringBuffer(" ********    addElement2Render  完成,新渲染器容量为").append(newRenderManager.length).append("  newRenderManager[index]=").append(((NpcSprite)newRenderManager[oldNumber]).getName()).toString());
		System.gc();
	}
	
	public final void setEvents(final ItemInfo[] _events) {
		this.events = _events;
	}
	
	public final void setMapType(final byte type) {
		this.mapType = type;
	}
	
	/**
	 * heightFits is true when the whole map height fits on screen, which turns off vertical
	 * scrolling and enables the black bars.
	 */
	public final void setHeight(final int nHeight) {
		this.mapHeight = nHeight;
		if (nHeight <= GameConfig.screenHeight) {
			GameMap.heightFits = true;
		}
		else {
			GameMap.heightFits = false;
		}
	}
	
	/**
	 * widthFits plays the same role horizontally.
	 */
	public final void setWidth(final int nWidth) {
		this.mapWidth = nWidth;
		if (nWidth <= GameConfig.screenWidth) {
			GameMap.widthFits = true;
		}
		else {
			GameMap.widthFits = false;
		}
	}
	
	public final LevelStats[] getMonsterGroups() {
		return this.monsterGroups;
	}
	
	/**
	 * encountPeroid is the number of free steps between rolls and also starts the countdown;
	 * encountrate is the threshold out of 1000. monsters2Level[i] is the level offset for
	 * newMonsters[i], so the two arrays are indexed together.
	 */
	public final void setMonsterGroups(final int encountPeroid, final short encountrate, final LevelStats[] newMonsters, final byte[] monsters2Level) {
		this.resetCount = encountPeroid;
		this.encounterCounter = encountPeroid;
		this.encounterRate = encountrate;
		this.monsterGroups = newMonsters;
		this.monsterLevels = monsters2Level;
	}
	
	public final void setOverSprites(final Widget[] sprites) {
		this.overSprites = sprites;
	}
	
	/**
	 * Fixed sprites are sorted once here; drawRenderObjects depends on that order.
	 */
	public final void setSortedSprites(final Widget[] sprites) {
		this.sortedSprites = sprites;
		if (this.sortedSprites != null) {
			sortRenderObjects(this.sortedSprites);
		}
	}
	
	public final void setBoxes(final TextTile[] aBoxes) {
		this.boxes = aBoxes;
	}
	
	public final void setNpcs(final ActorController[] npcs) {
		this.npcs = npcs;
	}
	
	/**
	 * Grows the NPC array by one. renderObjects is not touched here; addRenderObject adds the
	 * sprite to drawing separately.
	 */
	public final void addNpc(final ActorController npc) {
		int origCount = 0;
		if (this.npcs != null) {
			origCount = this.npcs.length;
		}
		final ActorController[] newNpcs = new ActorController[origCount + 1];
		if (origCount == 0) {
			newNpcs[0] = npc;
			this.npcs = newNpcs;
		}
		else {
			System.arraycopy(this.npcs, 0, newNpcs, 0, this.npcs.length);
			newNpcs[origCount] = npc;
			this.npcs = newNpcs;
			System.gc();
			Log.log(new StringBuffer(" addNpc 完成,新NPC数组容量为").append(newNpcs.length).append("newNpcs[index]=").append(newNpcs[origCount].getName()).toString());
		}
	}
	
	/**
	 * Grows the event array by one; the new event takes part in the next detectEventTrigger pass.
	 */
	public final void addEvent(final ItemInfo ti) {
		int origCount = 0;
		if (this.events != null) {
			origCount = this.events.length;
		}
		final ItemInfo[] newEvents = new ItemInfo[origCount + 1];
		if (origCount == 0) {
			newEvents[0] = ti;
			this.events = newEvents;
		}
		else {
			System.arraycopy(this.events, 0, newEvents, 0, this.events.length);
			newEvents[origCount] = ti;
			this.events = newEvents;
			System.gc();
			Log.log(new StringBuffer(" addEvent 完成,新Event数组容量为").append(newEvents.length).append("newallEvents[index]=").append(newEvents[origCount].getTitle()).toString());
		}
	}
	
	/**
	 * Indexed [layer][row][column]. Layers 0 and 1 go into the TileMap buffer; layer 2 is both the
	 * collision grid and the layer drawn over sprites.
	 */
	private short[][][] tileLayers;
	private Widget[] underSprites;
	private Widget[] sortedSprites;
	private Widget[] overSprites;
	private Widget[] renderObjects;
	private TextTile[] boxes;
	private ActorController[] npcs;
	private ItemInfo[] events;
	/**
	 * Value encounterCounter is reloaded with after each roll.
	 */
	private int resetCount;
	private int encounterCounter;
	/**
	 * Roll threshold out of 1000 for a battle.
	 */
	private short encounterRate;
	private LevelStats[] monsterGroups;
	private byte[] monsterLevels;
	/**
	 * Static, so it survives map changes; enter() reuses it when the visible size is unchanged.
	 */
	private static TileMap mapBuffer;
	private static boolean widthFits;
	private static boolean heightFits;
	/**
	 * Screen position of the map's top-left corner: zero or negative when scrolled, a positive
	 * margin when centred.
	 */
	private static int viewX;
	private static int viewY;
	
	/**
	 * Only axes larger than the screen take the new value; centred axes keep their offset.
	 */
	public static void setViewOrigin(final int x, final int y) {
		if (!GameMap.widthFits) {
			GameMap.viewX = x;
		}
		if (!GameMap.heightFits) {
			GameMap.viewY = y;
		}
	}
	
	/**
	 * Negative IDs are ignored. It loads actors and map data, then reads mapType, mapWidth and
	 * mapHeight. Image maps drop the tile buffer. Tile maps get a buffer the size of the visible
	 * area (the screen, or the whole map if smaller), reused when that size matches, filled from
	 * layers 0 and 1. Axes that fit are centred: a 160-wide map on a 240 screen gets viewX 40.
	 * Party positions are set last.
	 */
	public final void enter(final int mapID) {
		if (mapID < 0) {
			return;
		}
		this.renderCount = 0;
		GameResources.loadGameActors();
		GameResources.initGameMapRes(mapID);
		GameResources.initGameMapNpcAndEvents(mapID);
		switch (this.mapType) {
			case -3:
			case -2:
			case -1: {
				GameMap.mapBuffer = null;
				System.gc();
				Log.log("**********  Map one piece be created");
				break;
			}
			default: {
				int mapbuffWidth = 0;
				int mapbuffHeight = 0;
				if (this.mapWidth > GameConfig.screenWidth) {
					mapbuffWidth = GameConfig.screenWidth;
				}
				else {
					mapbuffWidth = this.mapWidth;
					GameMap.widthFits = true;
					GameMap.viewX = (GameConfig.screenWidth - this.mapWidth) / 2;
				}
				if (this.mapHeight > GameConfig.screenHeight) {
					mapbuffHeight = GameConfig.screenHeight;
				}
				else {
					mapbuffHeight = this.mapHeight;
					GameMap.heightFits = true;
					GameMap.viewY = (GameConfig.screenHeight - this.mapHeight) / 2;
				}
				if (GameMap.mapBuffer == null || GameMap.mapBuffer.getBufferWidth() != mapbuffWidth || GameMap.mapBuffer.getBufferHeight() != mapbuffHeight) {
					GameMap.mapBuffer = new TileMap(mapbuffWidth, mapbuffHeight, 16, (byte)1);
				}
				Log.print("game==null");
				Log.logBool(this.game == null);
				Log.print("game.teams[0] == null");
				Log.logBool(this.game.teams[0] == null);
				Log.print("game.teams[0].getID()=");
				Log.logInt(this.game.teams[0].getNpcId());
				Log.log(" iam here 2");
				Log.log("************************************************************");
				Log.log(new StringBuffer("game.teams[0].getID()=").append(this.game.teams[0].getNpcId()).toString());
				Log.log(new StringBuffer(" StepLength=").append(RolesInfo.getStepLength(this.game.teams[0].getNpcId())).toString());
				Log.log(" iam here 3");
				GameMap.mapBuffer.loadMap(GameResources.mapTiles, this.tileLayers[0], this.tileLayers[1], null, 0, 0, RolesInfo.getStepLength(this.game.teams[0].getNpcId()));
				Log.log(" iam here 4");
				Log.log("**********  Map Buffer be created");
				break;
			}
		}
		this.game.setActorsPosition();
	}
	
	/**
	 * Creates the scene and its four-slot key buffer on first use.
	 */
	public static GameMap getInstance() {
		if (GameMap.instance == null) {
			GameMap.instance = new GameMap();
			GameMap.instance.keyBuffer = new byte[4];
		}
		return GameMap.instance;
	}
	
	/**
	 * Moves the view by distance only when the leader is past the screen centre in the direction
	 * of travel; pos is a map coordinate and pos plus the origin is its screen position. Image
	 * maps clamp the origin to between screen minus map size and 0. Example: a 480-high map on a
	 * 320 screen with viewY -150 and pos 330 (screen 180, at or past 160) moving 4 down gives
	 * -154; from -158, another step clamps at -160.
	 */
	public final void scrollCamera(final byte dir, final int pos, final int distance) {
		switch (this.mapType) {
			case -3:
			case -2:
			case -1: {
				switch (dir) {
					case 0: {
						if (GameMap.heightFits) {
							break;
						}
						if (pos + GameMap.viewY >= GameConfig.halfHeight) {
							GameMap.viewY = ((GameMap.viewY - distance >= GameConfig.screenHeight - this.mapHeight) ? (GameMap.viewY - distance) : (GameConfig.screenHeight - this.mapHeight));
							break;
						}
						break;
					}
					case 1: {
						if (GameMap.heightFits) {
							break;
						}
						if (pos + GameMap.viewY < GameConfig.halfHeight) {
							GameMap.viewY = ((GameMap.viewY + distance >= 0) ? 0 : (GameMap.viewY + distance));
							break;
						}
						break;
					}
					case 2: {
						if (GameMap.widthFits) {
							break;
						}
						if (pos + GameMap.viewX < GameConfig.halfWidth) {
							GameMap.viewX = ((GameMap.viewX + distance >= 0) ? 0 : (GameMap.viewX + distance));
							break;
						}
						break;
					}
					case 3: {
						if (GameMap.widthFits) {
							break;
						}
						if (pos + GameMap.viewX >= GameConfig.halfWidth) {
							GameMap.viewX = ((GameMap.viewX - distance >= GameConfig.screenWidth - this.mapWidth) ? (GameMap.viewX - distance) : (GameConfig.screenWidth - this.mapWidth));
							break;
						}
						break;
					}
				}
				break;
			}
			// Tile maps scroll the buffer and read the origin back from its offset, so clamping is
			// left to the buffer.
			default: {
				switch (dir) {
					case 0: {
						if (GameMap.heightFits) {
							break;
						}
						if (pos + GameMap.viewY >= GameConfig.halfHeight) {
							GameMap.mapBuffer.scrollBy(0, distance);
							GameMap.viewY = -GameMap.mapBuffer.getScrollY();
							break;
						}
						break;
					}
					case 1: {
						if (GameMap.heightFits) {
							break;
						}
						if (pos + GameMap.viewY < GameConfig.halfHeight) {
							GameMap.mapBuffer.scrollBy(0, -distance);
							GameMap.viewY = -GameMap.mapBuffer.getScrollY();
							break;
						}
						break;
					}
					case 2: {
						if (GameMap.widthFits) {
							break;
						}
						if (pos + GameMap.viewX < GameConfig.halfWidth) {
							GameMap.mapBuffer.scrollBy(-distance, 0);
							GameMap.viewX = -GameMap.mapBuffer.getScrollX();
							break;
						}
						break;
					}
					case 3: {
						if (GameMap.widthFits) {
							break;
						}
						if (pos + GameMap.viewX >= GameConfig.halfWidth) {
							GameMap.mapBuffer.scrollBy(distance, 0);
							GameMap.viewX = -GameMap.mapBuffer.getScrollX();
							break;
						}
						break;
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Marks the first visible box whose tile contains the leader's front point as the fire-key
	 * target, e.g. front (50, 70) matches tile (3, 4). A visible box that does not match clears an
	 * earlier box trigger and leaves other trigger kinds alone.
	 */
	private void checkBoxTrigger() {
		if (this.boxes == null) {
			return;
		}
		for (byte b = 0; b < this.boxes.length; ++b) {
			if (this.boxes[b].isVisible()) {
				final Missile mt = this.game.teams[0];
				final byte tileY = this.boxes[b].tileY;
				final byte tileX = this.boxes[b].tileX;
				final boolean rlt = mt.frontX / 16 == tileX && mt.frontY / 16 == tileY;
				if (rlt) {
					this.triggerType = 0;
					this.boxIndex = b;
					Log.log(new StringBuffer("宝箱触发检测成功!  宝箱索引为").append(this.boxIndex).toString());
					return;
				}
				if (this.triggerType != 0) {
					continue;
				}
				this.triggerType = -1;
				this.boxIndex = -1;
			}
		}
	}
	
	/**
	 * Acts on enabled events whose bounds, edges included, contain the leader's front point. Kind
	 * 0 runs at once; 1 shows the prompt if the leader faces the event's direction; 2 starts the
	 * delay timer; 3 waits for fire; 4 waits for fire if facing; 5 shows the prompt and waits. The
	 * first hit that returns wins. Otherwise eventIndex is cleared and an event trigger and its
	 * prompt are dropped.
	 */
	private void detectEventTrigger() {
		if (this.events == null) {
			return;
		}
		boolean assignCheck = true;
		for (byte b = 0; b < this.events.length; ++b) {
			if (this.events[b].isEnabled()) {
				final Missile mt = this.game.teams[0];
				final Rect evbl = this.events[b].getBounds();
				final boolean rlt = mt.frontX >= evbl.getX() && mt.frontX <= evbl.getX() + evbl.getWidth() && mt.frontY >= evbl.getY() && mt.frontY <= evbl.getY() + evbl.getHeight();
				if (rlt) {
					this.triggerType = 2;
					switch (this.events[b].getKind()) {
						case 0: {
							Log.log("自动立即触发类型");
							// eventIndex remembers the kind-0 event just run, so standing inside
							// does not run it again; it only fires again after the leader leaves
							// and eventIndex is cleared.
							if (this.eventIndex != b) {
								this.eventIndex = b;
								Log.log(new StringBuffer("事件碰撞检测成功!  事件ID为").append(this.events[b].getName()).append(" 事件名称为").append(this.events[b].getTitle()).toString());
								this.game.loadScript(new StringBuffer(String.valueOf(this.events[this.eventIndex].getName())).append("-").append(this.events[this.eventIndex].getTitle()).toString(), this.events[this.eventIndex].getTexts(), -1, (byte)2, this.events[this.eventIndex].getExtras());
								this.game.startScript(true);
								if (this.events[this.eventIndex].decrementRemaining() == 0) {
									this.events[this.eventIndex].disable(false);
								}
								return;
							}
							Log.log(new StringBuffer("上次事件为:").append(this.events[this.eventIndex].getTitle()).append(" 重复事件忽略本次! ").toString());
							// Keeps eventIndex set so the repeat guard above still holds on the
							// next pass.
							assignCheck = false;
							break;
						}
						case 1: {
							this.eventIndex = b;
							Log.log(new StringBuffer("事件碰撞检测成功!  事件ID为").append(this.events[b].getName()).append(" 事件名称为").append(this.events[b].getTitle()).toString());
							if (this.game.teams[0].getDirection() == this.events[b].getDirection()) {
								Log.log("判断方向并要求按下 提示5键,触发类型 ,人物方向正确等待5键");
								if (!this.waitFive) {
									this.waitFive = true;
								}
								return;
							}
							Log.log("判断方向并要求按下 提示5键,触发类型 ,人物方向错误! 检测无效");
							break;
						}
						case 2: {
							this.eventIndex = b;
							Log.log(new StringBuffer("事件碰撞检测成功!  事件ID为").append(this.events[b].getName()).append(" 事件名称为").append(this.events[b].getTitle()).toString());
							// A hit while another delay is pending is ignored.
							if (!this.delayedEvent) {
								Log.log(new StringBuffer("延时触发,触发类型,延时").append(this.events[b].getDelay()).append("秒").toString());
								this.delayedEvent = true;
								this.delayedIndex = this.eventIndex;
								this.delayStart = System.currentTimeMillis();
								// the timer starts it, not the fire key
								this.triggerType = -1;
								return;
							}
							Log.log("上次延时触发事件未执行完毕! ,忽略本次事件检测");
							break;
						}
						case 3: {
							this.eventIndex = b;
							Log.log(new StringBuffer("事件碰撞检测成功!  事件ID为").append(this.events[b].getName()).append(" 事件名称为").append(this.events[b].getTitle()).toString());
							Log.log(" 按下5键,触发类型 ,等待5键");
							return;
						}
						case 4: {
							this.eventIndex = b;
							Log.log(new StringBuffer("事件碰撞检测成功!  事件ID为").append(this.events[b].getName()).append(" 事件名称为").append(this.events[b].getTitle()).toString());
							if (this.game.teams[0].getDirection() == this.events[b].getDirection()) {
								Log.log("判断方向并要求按下5键,触发类型 ,人物方向正确 等待5键");
								return;
							}
							Log.log("判断方向并要求按下5键,触发类型 ,人物方向错误! 检测无效");
							break;
						}
						case 5: {
							this.eventIndex = b;
							Log.log(new StringBuffer("事件碰撞检测成功!  事件ID为").append(this.events[b].getName()).append(" 事件名称为").append(this.events[b].getTitle()).toString());
							if (!this.waitFive) {
								this.waitFive = true;
							}
							Log.log(" 按下5键,触发类型 ,提示按键 , 等待5键");
							return;
						}
					}
				}
			}
		}
		if (assignCheck) {
			this.eventIndex = -1;
		}
		// A triggerType 2 left over after no event claimed the leader is dropped with its prompt;
		// box and NPC triggers are untouched.
		if (this.triggerType == 2) {
			this.triggerType = -1;
			if (this.waitFive) {
				this.waitFive = false;
			}
		}
	}
	
	/**
	 * Aims the view so map point (Tx, Ty) sits at screen centre, clamped so nothing outside the
	 * map shows; an axis that fits is centred instead. immediate jumps there. Otherwise image maps
	 * start the paint() pan at speed pixels per frame, with mode 4 moving vertically first, and
	 * tile maps pass the move to the buffer's moveTo. Example: 480-wide map, 240 screen, Tx 400:
	 * -400 + 120 = -280, at most -240, so viewX is -240.
	 */
	public final void moveView(final boolean immediate, final int mode, final int speed, final int Tx, final int Ty) {
		Log.log(new StringBuffer(" firstdir:").append(mode).toString());
		Log.log(new StringBuffer(" wid=").append(this.mapWidth).append(" widless=").append(GameMap.widthFits).toString());
		Log.log(new StringBuffer(" hei=").append(this.mapHeight).append(" heiless=").append(GameMap.heightFits).toString());
		Log.log(new StringBuffer(" Tx=").append(Tx).append(" Ty=").append(Ty).toString());
		switch (this.mapType) {
			case -3:
			case -2:
			case -1: {
				int xp = 0;
				int yp = 0;
				if (GameMap.widthFits) {
					xp = (GameConfig.screenWidth - this.mapWidth) / 2;
				}
				else if (-Tx + GameConfig.halfWidth <= GameConfig.screenWidth - this.mapWidth) {
					xp = GameConfig.screenWidth - this.mapWidth;
				}
				else if (-Tx + GameConfig.halfWidth >= 0) {
					xp = 0;
				}
				else {
					xp = -Tx + GameConfig.halfWidth;
				}
				if (GameMap.heightFits) {
					yp = (GameConfig.screenHeight - this.mapHeight) / 2;
				}
				else if (-Ty + GameConfig.halfHeight <= GameConfig.screenHeight - this.mapHeight) {
					yp = GameConfig.screenHeight - this.mapHeight;
				}
				else if (-Ty + GameConfig.halfHeight >= 0) {
					yp = 0;
				}
				else {
					yp = -Ty + GameConfig.halfHeight;
				}
				if (immediate) {
					GameMap.viewX = xp;
					GameMap.viewY = yp;
				}
				else {
					Log.log(new StringBuffer(" mapxp=").append(xp).toString());
					Log.log(new StringBuffer(" mapyp=").append(yp).toString());
					this.xDone = false;
					this.yDone = false;
					this.scrollTargetX = xp;
					this.scrollTargetY = yp;
					this.scrolling = true;
					this.scrollStep = (byte)speed;
					this.scrollMode = (byte)mode;
				}
				break;
			}
			default: {
				if (immediate) {
					GameMap.mapBuffer.centerOn(Tx, Ty);
					// Only axes larger than the screen take the buffer's offset, so centred axes
					// keep their margin.
					if (!GameMap.widthFits) {
						GameMap.viewX = -GameMap.mapBuffer.getScrollX();
					}
					if (!GameMap.heightFits) {
						GameMap.viewY = -GameMap.mapBuffer.getScrollY();
					}
				}
				else {
					GameMap.mapBuffer.moveTo(Tx, Ty, (byte)mode, (byte)speed);
				}
				break;
			}
		}
		Log.log("居中地图至新位置执行完毕!");
	}
	
	static {
		GameMap.widthFits = false;
		GameMap.heightFits = false;
		GameMap.viewX = 0;
		GameMap.viewY = 0;
	}
}
