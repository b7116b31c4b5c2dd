/*
 * Image widget drawn at a position relative to an origin the caller supplies, which can be hidden
 * or shown. When GameConfig.fullScreen is set it also outlines its box and prints its label,
 * working out the box offset from the anchor. Its depth is the anchor y plus a fixed byte height,
 * so a sprite anchored lower reports a larger depth.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageSprite implements Widget{

	protected byte label;
	protected Image image;

	
	private boolean visible = true ;
	protected int posX;
	protected int posY;
	protected int anchor;
	private byte  height ; 
	protected boolean animated = false ;
	
	
	/**
	 * px and py give the anchor point in the caller's local coordinates, and paint adds its origin
	 * to them; mh is kept only to compute getDepth.
	 */
	public ImageSprite(byte label  ,int px, int py, int anc ,byte mh) {
		posX = 0;
		posY = 0;
		anchor = Graphics.BOTTOM|Graphics.LEFT;
		this.label = label ;
		posX = px;
		posY = py;
		anchor = anc ;
		this.height = mh ;
	}

	/**************************************************************************
	 * 设置图片
	 * 
	 * @param img
	 */
	public final void setImage(Image img) {
		this.image = img;
	}


	public void paint(Graphics g,int start_x,int start_y) {
		// A hidden sprite draws neither the image nor the outline.
		if(!visible)return  ;
		// 绘制图片
		g.drawImage(image, posX+start_x, posY+start_y, anchor);

		// 绘制碰撞区域
		 if ( GameConfig.fullScreen) {
		 g.setColor(0xffff33);
		 // Each case shifts the outline from the anchor point to the image's top-left corner:
		 // HCENTER subtracts half the width, RIGHT the full width, VCENTER half the height and
		 // BOTTOM the full height. Anchors with no case get no outline.
		 switch (anchor) {
		 // MIDP drawImage treats an anchor of 0 as TOP|LEFT, so the box starts at the anchor point
		 // itself.
		 case 0:
		 g.drawRect(posX+start_x, posY+start_y, image.getWidth() - 1, image
		 .getHeight() - 1);
		 g.drawString(label + "", posX
		 + start_x + image.getWidth() / 2, posY
		 + start_y + image.getHeight() / 2, Graphics.BASELINE
		 | Graphics.HCENTER);
		 break;
		 case Graphics.TOP | Graphics.HCENTER:
		 g.drawRect(posX + start_x - image.getWidth() / 2, posY
		 + start_y , image.getWidth() , image
		 .getHeight() );
		 g.drawString(label + "", posX + start_x, posY
		 + start_y + image.getHeight() / 2,
		 Graphics.BASELINE | Graphics.HCENTER);
		 break;
		 case Graphics.TOP | Graphics.RIGHT:
		 g.drawRect(posX
		 + start_x - image.getWidth(), posY
		 + start_y, image.getWidth() - 1, image
		 .getHeight() - 1);
		 g.drawString(label + "", posX
		 + start_x - image.getWidth() / 2, posY
		 + start_y + image.getHeight() / 2, Graphics.BASELINE
		 | Graphics.HCENTER);
		 break;
		 case Graphics.VCENTER | Graphics.LEFT:
		 g.drawRect(posX + start_x,
		 posY + start_y - image.getHeight() / 2, image
		 .getWidth(), image.getHeight());
		 g.drawString(label + "", posX
		 + start_x + image.getWidth() / 2, posY
		 + start_y, Graphics.BASELINE | Graphics.HCENTER);
		
		 break;
		 case Graphics.VCENTER | Graphics.HCENTER:
		 g.drawRect(posX
		 + start_x - image.getWidth() / 2, posY
		 + start_y - image.getHeight() / 2, image.getWidth(),
		 image.getHeight());
		 g.drawString(label + "", posX + start_x, posY
		 + start_y, Graphics.BASELINE | Graphics.HCENTER);
		 break;
		 case Graphics.VCENTER | Graphics.RIGHT:
		 g.drawRect(posX - image.getWidth()
		 + start_x, posY
		 - image.getHeight() / 2 + start_y, image.getWidth(), image
		 .getHeight());
		 g.drawString(label + "", posX
		 - image.getWidth() / 2 + start_x, posY
		 + start_y, Graphics.BASELINE | Graphics.HCENTER);
		 break;
		 // Example: posY=100, image height 40 and start_y=10 give a box top of 100-40+10=70 and a
		 // label baseline of 100-20+10=90.
		 case Graphics.BOTTOM | Graphics.LEFT:
		 g.drawRect(posX  + start_x, posY - image
		 .getHeight() + start_y, image.getWidth() - 1, image
		 .getHeight() - 1);
		 g.drawString(label + "", posX
		 + start_x + image.getWidth() / 2, posY
		 - image.getHeight() / 2 + start_y, Graphics.BASELINE
		 | Graphics.HCENTER);
		 break;
		 case Graphics.BOTTOM | Graphics.HCENTER:
		 g.drawRect(posX
		 + start_x - image.getWidth() / 2, posY - image.getHeight()+ start_y,
		 image.getWidth() , image.getHeight());
		 g.drawString(label + "", posX + start_x, posY
		 - image.getHeight() / 2 + start_y, Graphics.BASELINE | Graphics.HCENTER);
		 break;
		 case Graphics.BOTTOM | Graphics.RIGHT:
		 g.drawRect(posX+ start_x - image.getWidth(), posY
		 - image.getHeight()+ start_y, image.getWidth() - 1, image
		 .getHeight() - 1);
		 g.drawString(label + "", posX
		 + start_x- image.getWidth() / 2, posY
		 - image.getHeight() / 2+ start_y, Graphics.BASELINE | Graphics.HCENTER);
		 break;
		 }
		 }
	}



	/**
	 * Example: posY=120 with height 16 gives depth 136. Because the height is a byte, it adds
	 * between -128 and 127.
	 */
	public final int getDepth() {
		return posY+height;
	}

	public final void show() {
		this.visible = true ;
		
	}
	
	public final void hide() {
		this.visible = false ;
		
	}
	 public final boolean isVisible(){
		 return this.visible ;
	 }

	 
	public final boolean isAnimated(){
		return animated ;
	}
}
