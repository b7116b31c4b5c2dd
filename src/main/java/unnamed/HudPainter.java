/*
 * Static helpers that draw HUD panels on a MIDP Graphics: framed boxes built from tiled edge and
 * corner images, centred, titled and scrolling text, integers drawn with digit images, score
 * comparisons and soft-key icons. The static fields are scratch space that each call overwrites,
 * so they only hold the last call's values. The exception is scrollingOffset, which persists
 * between calls: each drawScrollingText call moves the text on one step, and resetScroll starts it
 * over. Methods that set a clip hand it to Scene.clipToScreen before returning.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HudPainter {
    //--------------------边框--------------------
    //浅色框颜色
    private static int panelBorderColorLight=0xcc9933;
    //深色框颜色
    private static int panelBorderColorDark=0x336666;//暗色

    //文本绘制: 垂直偏移, x, y
    private static int textOffsetY, textX, textY;
    //滚动坐标,移动距离
    private static int scrollingOffset = 0;
    //数字绘制用: 数字字符串, 单个数字宽度, 当前数字
    private static String darkReplacementText;
    private static int replacementTextWidth;
    private static int darkReplacementIndex;
    //两个数字各自的位数
    private static int secondDigitCount, firstDigitCount;
    //比较箭头图片下标
    private static int arrowIndex = 0;

    /**
     * images must hold at least 8 tiles, indexed clockwise from the top-left corner. 0 is the
     * top-left corner, 1 the top edge, 2 the top-right corner, 3 the right edge, 4 the
     * bottom-right corner, 5 the bottom edge, 6 the bottom-left corner and 7 the left edge. The
     * box is filled with fillColor first, so the tiles are drawn over the background.
     */
    private static void drawFramedBox(Graphics graphics, Image[] images, int fillColor, int posX, int posY, int width, int height) {
        graphics.setColor(fillColor);
        graphics.fillRect(posX, posY, width, height);

        // The clip trims the edge tiles that run past the box. The loops use <=, so they draw one
        // tile more than fits. Example: width 52 with 8 px tiles gives i = 0..6, which is 7 tiles
        // covering 56 px, and the last 4 px are clipped.
        graphics.setClip(posX, posY, width, height);

        // The tile count for both the top and bottom edges comes from images[1]'s width, so the
        // bottom tile is expected to be the same width.
        for(int i = 0; i <= width / images[1].getWidth(); ++i) {
            graphics.drawImage(images[1], posX + images[1].getWidth() * i, posY, Graphics.TOP|Graphics.LEFT);
            graphics.drawImage(images[5], posX + images[5].getWidth() * i, posY + height, Graphics.BOTTOM|Graphics.LEFT);
        }

        for(int i = 0; i <= height / images[3].getHeight(); ++i) {
            graphics.drawImage(images[7], posX, posY + images[7].getHeight() * i, Graphics.TOP|Graphics.LEFT);
            graphics.drawImage(images[3], posX + width, posY + images[3].getHeight() * i, Graphics.TOP|Graphics.RIGHT);
        }

        // Corners are drawn after the edges so they cover the ends of the edge tiles.
        graphics.drawImage(images[0], posX, posY, Graphics.TOP|Graphics.LEFT);
        graphics.drawImage(images[2], posX + width, posY, Graphics.TOP|Graphics.RIGHT);
        graphics.drawImage(images[6], posX, posY + height, Graphics.BOTTOM|Graphics.LEFT);
        graphics.drawImage(images[4], posX + width, posY + height, Graphics.BOTTOM|Graphics.RIGHT);
        Scene.clipToScreen(graphics);
    }

    //暗色背景边框
    public static void drawDarkBox(Graphics graphics, int posX, int posY, int width, int height) {
        drawFramedBox(graphics, GameResources.frameOuter, panelBorderColorDark, posX, posY, width, height);
    }

    //浅色背景边框
    public static void drawLightBox(Graphics graphics, int posX, int posY, int width, int height) {
        drawFramedBox(graphics, GameResources.frameInner, panelBorderColorLight, posX, posY, width, height);
    }

    //在指定区域内水平居中绘制文本
    public static void drawCenteredText(Graphics graphics, String text, int textColor, int posX, int posY, int width, int height) {
        graphics.setColor(textColor);
        graphics.setFont(Resources.smallFont);
        // Resources.charWidth is used here as the text height. Example: height 22 and charWidth 12
        // give (22-12)/2-2 = 3, so the text top sits at posY+3.
        textOffsetY = (height - Resources.charWidth) / 2 - 2;
        textX = posX + width / 2;
        textY = posY + textOffsetY;
        graphics.drawString(text, textX, textY, Graphics.HCENTER|Graphics.TOP);
    }

    //左侧标题文本 + 右侧数字
    public static void drawTitleBar(Graphics graphics, String title, int textColor,
                                    Image[] images, int currentLevel, int posX, int posY, int width, int height) {
        graphics.setColor(textColor);
        graphics.setFont(Resources.smallFont);
        textOffsetY = (height - Resources.charWidth) / 2 - 2;
        textX = posX + 8;
        textY = posY + textOffsetY;
        graphics.drawString(title, textX, textY, Graphics.TOP|Graphics.LEFT);
        // The number's left edge is 20 px in from the box's right side. Its bottom is placed at
        // posY+height-(height-digitHeight)/2, which centres the digits vertically. Example: height
        // 22 with 10 px digits puts the bottom at posY+16.
        drawNumber(graphics, images, currentLevel, posX + width - 20, posY + height - ((height - images[0].getHeight()) / 2));
    }

    //方便显示按键图标
    //SoftKey P  = 是
    public static void drawIconP(Graphics graphics, int x, int y, int xleft, int yleft) {
        // leftHandMode swaps the corners: P moves to the right-anchored spot while Q and R move to
        // the left-anchored one, so P always sits opposite Q and R.
        if(GameConfig.leftHandMode) {
            graphics.drawImage(GameResources.yesButton, xleft, yleft, Graphics.BOTTOM|Graphics.RIGHT);
        } else {
            graphics.drawImage(GameResources.yesButton, x, y, Graphics.BOTTOM|Graphics.LEFT);
        }
    }

    //SoftKey Q  = 返回
    public static void drawIconQ(Graphics graphics, int x, int y, int xleft, int yleft) {
        if(GameConfig.leftHandMode) {
            graphics.drawImage(GameResources.backButton, x, y, Graphics.BOTTOM|Graphics.LEFT);
        } else {
            graphics.drawImage(GameResources.backButton, xleft, yleft, Graphics.BOTTOM|Graphics.RIGHT);
        }
    }

    //SoftKey R   = 放弃
    public static void drawIconR(Graphics graphics, int x, int y, int xleft, int yleft) {
        if(GameConfig.leftHandMode) {
            graphics.drawImage(GameResources.cancelButton, x, y, Graphics.BOTTOM|Graphics.LEFT);
        } else {
            graphics.drawImage(GameResources.cancelButton, xleft, yleft, Graphics.BOTTOM|Graphics.RIGHT);
        }
    }

    //重置滚动偏移
    public static void resetScroll() {
        // Call this when the scrolling text changes, so the new text starts again just outside the
        // right edge.
        scrollingOffset = 0;
    }

    //在裁剪区域内从右向左滚动文本
    public static void drawScrollingText(Graphics g, String text, int textColor, int posX, int posY, int width, int height) {
        g.setColor(textColor);
        g.setFont(Resources.smallFont);
        // The clip is inset 3 px on each side so the moving text stays inside the frame border.
        g.setClip(posX + 3, posY, width - 6, height);
        g.drawString(text, posX + width + scrollingOffset, posY + (height - Resources.charWidth) / 2 - 1, Graphics.TOP|Graphics.LEFT);
        Scene.clipToScreen(g);
        // 滚动偏移
        scrollingOffset -= 2;
        // The reset happens once the text has travelled its own width plus the box width, meaning
        // it is fully past the left edge. Example: width 100 and text width 60 reset when the
        // offset drops below -160, which is on the 81st call (offset -162 becomes 0).
        if(scrollingOffset < -Resources.smallFont.stringWidth(text) - width) {
            scrollingOffset = 0;
        }
    }

    //用数字图片从左向右绘制整数
    public static void drawNumber(Graphics graphics, Image[] digitImages, int number, int xleft, int yleft) {
        // Each character minus '0' gives the index of a digit image from 0 to 9, so number must be
        // non-negative. Every digit is advanced by the width of image 0, and all digits are
        // bottom-anchored at yleft.
        darkReplacementText = Integer.toString(number);
        replacementTextWidth = digitImages[0].getWidth();
        for(int i = 0; i < darkReplacementText.length(); ++i) {
            darkReplacementIndex = darkReplacementText.charAt(i) - 48;
            graphics.drawImage(digitImages[darkReplacementIndex], xleft + i * replacementTextWidth, yleft, Graphics.BOTTOM|Graphics.LEFT);
        }
    }

    //显示两个数字, 中间用 digitImages[10] 分隔
    public static void drawNumberPair(Graphics graphics, Image[] digitImages, int number1, int number2, int xleft, int yleft) {
        darkReplacementText = Integer.toString(number1);
        firstDigitCount = darkReplacementText.length();
        replacementTextWidth = digitImages[0].getWidth();
        for(int i = 0; i < darkReplacementText.length(); ++i) {
            darkReplacementIndex = darkReplacementText.charAt(i) - 48;
            graphics.drawImage(digitImages[darkReplacementIndex], xleft + i * replacementTextWidth, yleft, Graphics.BOTTOM|Graphics.LEFT);
        }
        // The separator image 10 takes one digit-width slot. Example: 12 and 345 with 6 px digits
        // put the digits at x+0 and x+6, the separator at x+12, and the second number at x+18,
        // x+24 and x+30.
        graphics.drawImage(digitImages[10], xleft + firstDigitCount * replacementTextWidth, yleft, Graphics.BOTTOM|Graphics.LEFT);
        darkReplacementText = Integer.toString(number2);
        secondDigitCount = darkReplacementText.length();
        for(int i = 0; i < secondDigitCount; ++i) {
            darkReplacementIndex = darkReplacementText.charAt(i) - 48;
            graphics.drawImage(digitImages[darkReplacementIndex], xleft + (firstDigitCount + 1) * replacementTextWidth + i * replacementTextWidth, yleft, Graphics.BOTTOM|Graphics.LEFT);
        }
    }

    //显示图标、两个分数及其比较箭头 (0: 第二个更大, 1: 第二个更小, 2: 相等)
    public static void drawCompareScore(Graphics graphics, Image playerIcon, Image[] digitImages, int playerScore, int bestScore, int xleft, int yleft) {
        // The arrow index is 0 when bestScore is larger, 1 when it is smaller, and 2 when the
        // scores are equal.
        if(bestScore - playerScore > 0) {
            arrowIndex = 0;
        } else if(bestScore - playerScore < 0) {
            arrowIndex = 1;
        } else {
            arrowIndex = 2;
        }
        int startX = 8;
        graphics.drawImage(playerIcon, xleft, yleft, Graphics.BOTTOM|Graphics.LEFT);
        darkReplacementText = Integer.toString(playerScore);
        firstDigitCount = darkReplacementText.length();
        replacementTextWidth = digitImages[0].getWidth();
        for(int digitIndex = 0; digitIndex < darkReplacementText.length(); ++digitIndex) {
            darkReplacementIndex = darkReplacementText.charAt(digitIndex) - 48;
            graphics.drawImage(digitImages[darkReplacementIndex], xleft + startX + playerIcon.getWidth() + digitIndex * replacementTextWidth, yleft, Graphics.BOTTOM|Graphics.LEFT);
        }
        // The layout leaves an 8 px gap after the icon, the first score and the arrow. Example:
        // icon 16, three 6 px digits and arrow 10 put the first score at x+24, the arrow at x+50
        // and the best score at x+68.
        graphics.drawImage(GameResources.arrowTiles[arrowIndex], xleft + startX + startX + playerIcon.getWidth() + firstDigitCount * replacementTextWidth, yleft, Graphics.BOTTOM|Graphics.LEFT);
        darkReplacementText = Integer.toString(bestScore);
        secondDigitCount = darkReplacementText.length();
        for(int digitIndex = 0; digitIndex < secondDigitCount; ++digitIndex) {
            darkReplacementIndex = darkReplacementText.charAt(digitIndex) - 48;
            graphics.drawImage(digitImages[darkReplacementIndex], xleft + startX + startX + startX + playerIcon.getWidth() + firstDigitCount * replacementTextWidth + GameResources.arrowTiles[arrowIndex].getWidth() + digitIndex * replacementTextWidth, yleft, Graphics.BOTTOM|Graphics.LEFT);
        }
    }

    //固定位置的浅色框内显示图标与数值(位置参数不参与绘制)
    public static void drawIconWithValue(Graphics g, Image icon, int value, int posX, int posY, int width, int height) {
        // The box is fixed at (13,106), 52×22, and its bottom is y=128. The icon starts 8 px
        // inside the box. A value of 0 leaves the box empty.
        drawLightBox(g, 13, 106, 52, 22);
        if(value != 0) {
            g.drawImage(icon, 21, 128 - ((22 - icon.getHeight()) / 2), Graphics.BOTTOM|Graphics.LEFT);
            drawNumber(g, GameResources.lsNumImages, value,
                    21 + icon.getWidth(), 128 - ((22 - icon.getHeight()) / 2));
        }
    }

    //显示图标与数值
    public static void drawIconValue(Graphics g, Image icon, int value, int posX, int posY) {
        // A value of 0 draws nothing at all, neither the icon nor the number.
        if(value != 0) {
            g.drawImage(icon, posX, posY, Graphics.BOTTOM|Graphics.LEFT);
            drawNumber(g, GameResources.lsNumImages, value, posX + 8 + icon.getWidth(), posY);
        }
    }

    //浅色框内显示图标+文本
    public static void drawIconLabel(Graphics g, Image icon, String text, int textColor, int posX, int posY, int width, int height) {
        drawLightBox(g, posX, posY, width, height);
        g.drawImage(icon, posX + 3, posY + height - ((height - icon.getHeight()) / 2), Graphics.BOTTOM|Graphics.LEFT);
        g.setFont(Resources.smallFont);
        g.setColor(textColor);
        // The text baseline is 2 px above the vertically centred icon bottom.
        g.drawString(text, posX + 3 + icon.getWidth(), posY + height - ((height - icon.getHeight()) / 2) - 2, Graphics.BOTTOM|Graphics.LEFT);
    }

    //上下两行分别显示 icon1+data1 与 icon2+data2
    public static void drawTwoIcons(Graphics g, Image icon1, int data1, Image icon2, int data2, int posX, int posY, int height) {
        // height is split into an upper and a lower half, and each row is centred in its own half
        // and skipped on its own when its value is 0. Example: height 40 with 12 px icons puts the
        // row bottoms at posY+16 and posY+36.
        if(data1 != 0) {
            int d2Height = icon1.getHeight();
            int dHalfH = height / 2;
            int posYAdj = (dHalfH - d2Height) / 2;
            g.drawImage(icon1, posX + 8, posY + dHalfH - posYAdj, Graphics.BOTTOM|Graphics.LEFT);
            drawNumber(g, GameResources.lsNumImages, data1, posX + 8 + icon1.getWidth(), posY + dHalfH - ((dHalfH - icon1.getHeight()) / 2));
        }
        if(data2 != 0) {
            int adjY = (height / 2 - icon2.getHeight()) / 2;
            g.drawImage(icon2, posX + 8, posY + height - adjY, Graphics.BOTTOM|Graphics.LEFT);
            drawNumber(g, GameResources.lsNumImages, data2, posX + 8 + icon2.getWidth(), posY + height - ((height / 2 - icon2.getHeight()) / 2));
        }
    }
}
