/*
 * Shows a text logo for at least three seconds and then switches to scene 0 once game data has
 * finished loading. The constructor reads the logo lines once from a section of a global data
 * file, paint draws them, and tick watches both the clock and the loader. All input is ignored.
 */
package unnamed;

import com.synolix.spicyredcliff.mian.SpicyRedCliff;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Graphics;

public final class LogoScreen extends Scene {

    private String[] logoLines;
    private long startTime = -1;

    public LogoScreen() {
        try {
            TextResourceReader reader = TextResourceReader.getInstance();
            GameResources.getInstance();
            // The section extracted under the "alllogos" tag is split by readLines into the array
            // that paint walks.
            String globalInf = reader.readTextFile("/datas/global.inf");

            String logoSection = TextResourceReader
                    .extractBetween(globalInf, "alllogos");
            logoLines = TextResourceReader.readLines(logoSection);

            Log.log( "  Logo Init is finished ");

            System.gc();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Alert alert = new Alert("出现错误!", e.toString(), null,
                    AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            SpicyRedCliff.getInstance().getDisplay().setCurrent(alert);
        } catch (IOException e) {
            e.printStackTrace();
            Alert alert = new Alert("出现错误!", e.toString(), null,
                    AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            SpicyRedCliff.getInstance().getDisplay().setCurrent(alert);
        }
    }

    public final void keyPressed(int arg0) {
        ;
    }

    public final void keyReleased(int i) {
        ;
    }

    public final void pointerPressed( int x, int y ) {
        ;
    }

    public final void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(0xFFFFFF);
        g.setFont( Resources.smallFont );
        for(byte i = 0; i < logoLines.length; i++){
            for(byte j = 0; j < logoLines[i].length(); j++){
                g.drawChar( logoLines[i].charAt(j), GameConfig.screenWidth - 16 - i*28, 17 + j*18,
                        Graphics.RIGHT | Graphics.TOP);
            }
        }
    }

    public final void tick() {
        // The start time is taken on the first tick rather than in the constructor, so the three
        // seconds count from when the screen begins running.
        if(startTime < 0){
            startTime = System.currentTimeMillis();
        }
        // Both conditions must hold: a slow load keeps the logo up past three seconds, and a fast
        // load still waits the full three.
        if(System.currentTimeMillis()-startTime >= 3000 && GameDataLoader.isLoaded()){
            GameView.getInstance().switchScene((byte)0,0, -1);
        }
    }

    public final void reset() {
        ;
    }

    public final void release() {
        logoLines = null;
    }

    public final void enter(int arg0) {

    }

}
