/*
 * Runs the title menu as a small state machine held in state. State 0 is the main carousel of six
 * entries; 1 hands keys, drawing and ticks to the shared save slot screen; 2 is the sound on/off
 * dialog; 4 and 8 show the about and help texts; 16 asks the player to confirm quitting.
 * keyPressed moves between states and paint draws the current one, so any new state needs a case
 * in both. enter loads the menu resources and prepares the save slot screen, release frees them
 * and returns to the first entry, and reset sets the wrap limit the carousel uses.
 */
package unnamed;

import com.synolix.spicyredcliff.mian.SpicyRedCliff;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MenuScreen extends Scene
{

    /**
     * Index into mainItems of the entry shown on the main screen.
     */
    private byte selected = 0;

    private String mainItems[];
    private String optionItems[];
    private String subItems[];

    /**
     * Shared save slot screen, assigned in enter; state 1 calls into it, so enter must run before
     * the menu reaches that state.
     */
    private static SaveSlotScreen saveManager;

    /**
     * Current screen, one of 0, 1, 2, 4, 8 or 16, each handled by a case in keyPressed and paint;
     * the constructor replaces this default with its argument.
     */
    private byte state = 2;

    /**
     * Highest valid value of selected, set by reset to mainItems.length - 1; left and right wrap
     * around to it.
     */
    private byte lastIndex;
    /**
     * Sound choice being edited in state 2; it reaches MidiPlayer only when the player confirms
     * it.
     */
    private boolean muted;

    /**
     * The menu constructed most recently, which returnToMenu acts on without needing a reference.
     */
    private static MenuScreen instance;
    /**
     * Pixel offset of 0 or 10 that moves the arrows in the sound dialog in and out.
     */
    private byte blink ;
    private static GameView sceneManager;

    public static boolean exitFlag=false;
    public MenuScreen(int stateIn){
        mainItems=new String[]{"新游戏","继续游戏","设置","帮助","关于","退出"};
        optionItems=new String[]{"确定","返回","打开","关闭","退出"};
        subItems=new String[]{"是否打开音效","帮助","关于","确定退出游戏?","打开","关闭"};
        muted = MidiPlayer.muted;
        blink = 0;
        instance = this;
        sceneManager = GameView.getInstance();
        state = (byte)stateIn;
    }

    public final void keyReleased(int i) {
    }

    public final void keyPressed(int i) {
        switch (state) {
        case 0:
            if(i == GameConfig.keyLeft || i == Canvas.KEY_NUM4) {
                // Pre-decrement, then test: from 0 the value becomes -1, fails the test and wraps
                // to lastIndex, which is 5 once reset has run.
                selected = (byte) (--selected > -1 ? selected : lastIndex);
            }
            if(i == GameConfig.keyRight || i == Canvas.KEY_NUM6) {
                // Post-increment compares the old value: from 4 it becomes 5, but from 5 the test
                // fails and selected wraps to 0.
                selected = (byte) (selected++ < lastIndex ? selected : 0);
            }
            if (i == GameConfig.keyFire || i == GameConfig.keySoftLeft) {
                // Entries map to states out of order: help at index 3 opens state 8 and about at
                // index 4 opens state 4, which matches what paint draws for each.
                switch (selected) {
                case 0:
                    startGame();
                    return;
                case 1:
                    state = 1;
                    return;
                case 2:
                    state = 2;
                    // The dialog starts from the current MidiPlayer setting each time it opens.
                    muted = MidiPlayer.muted;
                    return;
                case 3:
                    state = 8;
                    return;
                case 4:
                    state = 4;
                    return;
                case 5:
                    state = 16;
                    return;
                }
            }
            break;

        case 1:
            // In state 1 every key goes to the save slot screen; this method has no key that
            // leaves state 1, and returnToMenu is what sets it back to 0.
            saveManager.handleKey(i);
            break;

        case 2:
            if (i == GameConfig.keyLeft || i == GameConfig.keyRight || i == Canvas.KEY_NUM4 || i == Canvas.KEY_NUM6) {
                // Left and right only toggle the pending value; soft right goes back without
                // applying it.
                muted = !muted;
            } else if (i == GameConfig.keySoftRight) {
                // 返回主界面
                state = 0;
                return;
            } else if(i == GameConfig.keySoftLeft || i == Canvas.KEY_NUM5 || i==GameConfig.keyFire) {
                // The assignment both stores the choice in MidiPlayer.muted and supplies the test,
                // so choosing mute pauses the music and choosing sound starts it.
                if(MidiPlayer.muted = muted){
                    MidiPlayer.pause();
                }else{
                    MidiPlayer.play();
                }
                state = 0;
                return;
            }
            break;

        case 4:
            if (i == GameConfig.keySoftRight) {
                state = 0;
                return;
            }
            break;

        case 8:
            if (i == GameConfig.keySoftRight) {
                state = 0;
                return;
            }
            break;

        case 16:
            if (i == GameConfig.keySoftRight) {
                state = 0;
                return;
            }
            if (i == GameConfig.keySoftLeft){
                // Only soft left quits; any other key leaves the confirmation showing.
                SpicyRedCliff.quit();
            }
            break;
        }
    }

    public final void paint(Graphics g) {
        Scene.clipToScreen(g);

        switch (state) {
        case 0:
            g.drawImage(GameResources.sysMenuBack, 0, 0, 0);
            g.setFont(Resources.largeFont);
            g.setColor(0xE6A72D);
            // Only the selected entry is drawn, centred three quarters of the way down over the
            // menu background.
            g.drawString(mainItems[selected], GameConfig.halfWidth,
                    GameConfig.screenHeight * 3 / 4, Graphics.HCENTER | Graphics.TOP);

            // The arrows sit at one fifth and four fifths of the width on frames 6 to 9 of every
            // 10, and 8 pixels further out on frames 0 to 5, so they pulse outward.
            if (GameView.frame % 10 > 5) {
                g.drawChar('<', GameConfig.screenWidth / 5, GameConfig.screenHeight * 3 / 4,
                        Graphics.RIGHT | Graphics.TOP);
                g.drawChar('>', GameConfig.screenWidth * 4 / 5, GameConfig.screenHeight * 3 / 4,
                        0);
            } else {
                g.drawChar('<', GameConfig.screenWidth / 5 - 8, GameConfig.screenHeight * 3 / 4,
                        Graphics.RIGHT | Graphics.TOP);
                g.drawChar('>', GameConfig.screenWidth * 4 / 5 + 8, GameConfig.screenHeight * 3 / 4,
                        0);
            }

            break;

        case 1:

            saveManager.paint(g);
            break;

        case 2:

            HudPainter.drawDarkBox(g, 28, 42, 120, 120);

            HudPainter.drawCenteredText(g, subItems[0],
                    0xff0000, 28, 42, 120, 40);

            // blink is 10 on frames 5 to 9 of every 10 and 0 otherwise, pushing the left arrow
            // left and its mirrored copy right by that amount.
            if (GameView.frame % 10 > 4)
                blink = 10;
            else
                blink = 0;
            g.drawImage(GameResources.downArrow, 68 - blink,
                    95, Graphics.RIGHT | Graphics.TOP);
            g.drawRegion(GameResources.downArrow, 0, 0, GameResources.downArrow
                    .getWidth(), GameResources.downArrow.getHeight(), Sprite.TRANS_MIRROR, 108 + blink,
                    95, 0);

            // The label follows the pending choice rather than MidiPlayer, so a toggle shows
            // before it is confirmed.
            if (muted) {
                g.drawString(subItems[5], 88, 92,
                        Graphics.HCENTER | Graphics.TOP);
            } else {
                g.drawString(subItems[4], 88, 92,
                        Graphics.HCENTER | Graphics.TOP);
            }

            HudPainter.drawIconP(g, 30, 160, 146, 160);
            HudPainter.drawIconQ(g, 30, 160, 146, 160);
            break;

        case 4:

            g.setColor(0xffcc66);
            g.setFont(Resources.largeFont);
            g.drawString(subItems[2], GameConfig.halfWidth, 4, Graphics.HCENTER | Graphics.TOP);
            if (GameResources.aboutTexts != null) {
                g.setFont(Resources.smallFont);
                // Nothing is listed while the text array is null; lines start at y 40 and each
                // sits charWidth + 4 pixels below the one before.
                for (byte i = 0; i < GameResources.aboutTexts.length; i++) {
                    g.drawString(GameResources.aboutTexts[i], 4, 40 + i * (Resources.charWidth + 4),
                            0);
                }
            }
            // The back label goes to the bottom left in left-hand mode and to the bottom right
            // otherwise.
            if (GameConfig.leftHandMode) {
                g.drawString(optionItems[1], 4, GameConfig.screenHeight - 4,
                        Graphics.LEFT | Graphics.BOTTOM);
            } else {
                g.drawString(optionItems[1], GameConfig.screenWidth - 4, GameConfig.screenHeight - 4,
                        Graphics.RIGHT | Graphics.BOTTOM);
            }
            break;

        case 8:

            g.setColor(0xffcc66);
            g.setFont(Resources.largeFont);
            g.drawString(subItems[1], GameConfig.halfWidth, 4, Graphics.HCENTER | Graphics.TOP);
            if (GameResources.helpTexts != null) {
                for (byte i = 0; i < GameResources.helpTexts.length; i++) {
                    g.setFont(Resources.smallFont);
                    g.drawString(GameResources.helpTexts[i], 4, 40 + i * (Resources.charWidth + 4),
                            0);
                }
            }
            if (GameConfig.leftHandMode) {
                g.drawString(optionItems[1], 4, GameConfig.screenHeight - 4,
                        Graphics.LEFT | Graphics.BOTTOM);
            } else {
                g.drawString(optionItems[1], GameConfig.screenWidth - 4, GameConfig.screenHeight - 4,
                        Graphics.RIGHT | Graphics.BOTTOM);
            }
            break;

        case 16:

            g.setColor(0xffcc66);
            g.setFont(Resources.smallFont);
            g.drawString(subItems[3], GameConfig.halfWidth, GameConfig.screenHeight / 3,
                    Graphics.HCENTER | Graphics.TOP);

            // The confirm and back labels swap corners in left-hand mode.
            if (GameConfig.leftHandMode) {
                g.drawString(optionItems[1], 4, GameConfig.screenHeight - 4,
                        Graphics.LEFT | Graphics.BOTTOM);
                g.drawString(optionItems[0], GameConfig.screenWidth - 4, GameConfig.screenHeight - 4,
                        Graphics.RIGHT | Graphics.BOTTOM);
            } else {
                g.drawString(optionItems[0], 4, GameConfig.screenHeight - 4,
                        Graphics.LEFT | Graphics.BOTTOM);
                g.drawString(optionItems[1], GameConfig.screenWidth - 4, GameConfig.screenHeight - 4,
                        Graphics.RIGHT | Graphics.BOTTOM);
            }
            break;
        }
    }

    public final void tick() {
        // Only the save slot screen has per-frame work; the other states change only through keys.
        switch (state) {
        case 0:
            return;
        case 1:
            saveManager.tick();
            break;
        }
    }

    public final void reset() {
        // Sets the wrap limit from the item count, giving 5 for the six entries; the left and
        // right wrapping in keyPressed relies on it.
        lastIndex = (byte) (mainItems.length - 1);
    }

    public final void release() {
        // Leaves the menu on its main screen with the first entry selected for the next time it is
        // shown.
        GameResources.releaseSysmenuRes();
        state=0;
        selected=0;
    }

    public final void enter(int arg0) {
        GameResources.loadSysmenuRes();
        try {
            Image.createImage("/g/last.png");
        } catch (IOException e) {
            Log.log(
                    "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
            Log.newLine();
        }
        // The save slot screen is set up with scene 0 and read mode, and its slot info is loaded
        // before state 1 can show it.
        saveManager=SaveSlotScreen.getInstance();
        SaveSlotScreen.setScene((byte)0);
        SaveSlotScreen.setReadMode(true);
        saveManager.loadInfo();
    }

    public final void pointerPressed(int x, int y){

    }

    public static void startGame() {
        // Calls ensureCaches and clearActorsLoaded, then switches to scene 2 with
        // GameConfig.mapId; because the method is static, it needs no menu instance.
        GameResources.ensureCaches();
        GameState.clearActorsLoaded();
        GameView.getInstance().switchScene(
                (byte) 2, 0, GameConfig.mapId);
    }

    public static void returnToMenu() {
        // Needs a menu to have been constructed, and resets whichever instance was built last.
        instance.state = 0;
    }
}
