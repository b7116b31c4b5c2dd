package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Script cmd 88 (GameController state 2): shows CG image "cg&lt;id&gt;" (global.inf cgimgs, pack /resimg/allothers)
 * until a key is pressed, then returns to the map, whose reset() lets the script go on.
 */
public final class CgScene extends Scene {
	private Image image;

	public final void enter(int cgId) {
		try {
			// An IOException is only logged, so the image stays unset and paint draws nothing.
			image = GameResources.getInstance().loadImageAt("/resimg/allothers", GlobalData.getUiValue("cg" + cgId), 0);
		} catch (IOException e) {
			Log.logObject(e);
		}
	}

	/**
	 * Centred on the screen; draws nothing while no image has loaded.
	 */
	public final void paint(Graphics g) {
		if (image != null) {
			g.drawImage(image, GameConfig.halfWidth, GameConfig.halfHeight, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	public final void keyPressed(int key) {
		// Any key leaves the scene, and returning to the map lets the script go on.
		GameController.getInstance().changeSubState(0);
	}

	public final void release() {
		image = null;
	}

	public final void tick() {
	}

	public final void keyReleased(int key) {
	}

	public final void pointerPressed(int x, int y) {
	}

	public final void reset() {
	}
}
