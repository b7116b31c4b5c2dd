/*
 * Draws a blocky black screen transition over whatever is already on the canvas, using static
 * state shared by every caller. The screen is split into 40-pixel tiles; rowProgress and
 * colProgress hold the current black square size per row or column, and wipeCount is how many rows
 * or columns the wave has reached. resetWipe must be called with the same fade flag before a run
 * of drawWipe calls, one per frame, until drawWipe returns true. With fade true the squares grow
 * until the screen is black; with fade false they shrink from full size while unreached lines stay
 * black.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

//场景转换效果
public final class ScreenWipe {
	/**
	 * Tile edge in pixels; wipeStep divides it exactly in 10 steps, so progress values land on 0
	 * and tileSize, which the completion checks test for equality.
	 */
	private static byte tileSize = 40; //分割矽块,每个矽块大小
	private static byte wipeStep = 4; //淡化步长
	/**
	 * The newest line must pass this many pixels, or drop this far below tileSize, before the wave
	 * extends to the next line, so lines start two steps apart.
	 */
	private static byte wipeThreshold = 4; //淡化阀值
	private static byte wipeCount = 0; //淡化矽块的数量
	private static byte colProgress[]; //表示列淡化进度
	private static byte rowProgress[]; //表示行淡化进度


	public static void resetWipe(boolean fade) {
		// Arrays are sized once from the screen, one entry per whole tile; e.g. a 240-pixel width
		// gives 6 columns.
		if(rowProgress == null || colProgress == null) { //变量尚未初始化
			colProgress =
				new byte[GameConfig.screenWidth / tileSize]; //初始化列矽块集合
			rowProgress =
				new byte[GameConfig.screenHeight / tileSize]; //初始化行矽块集合
		}
		if(fade) {
			wipeCount = 1; //黑->有 从0开始
			// Both arrays are reset whatever direction follows; the loop is skipped when the last
			// entries already hold the target value.
			if(!(rowProgress[rowProgress.length - 1] == 0 && colProgress[colProgress.length - 1] == 0)) {
  				for (byte i = 0; i < Math.max(rowProgress.length, colProgress.length); i++) {
					if (i < colProgress.length) {
						colProgress[i] = 0;
					}
					if (i < rowProgress.length) {
						rowProgress[i] = 0;
					}
				}
			}

		} else {
			wipeCount = 1; //有->黑 从1开始
			if(!(rowProgress[rowProgress.length - 1] == tileSize && colProgress[colProgress.length - 1] == tileSize)) {
  				for (byte i = 0; i < Math.max(rowProgress.length, colProgress.length); i++) {
					if (i < colProgress.length) {
						colProgress[i] = tileSize;
					}
					if (i < rowProgress.length) {
						rowProgress[i] = tileSize;
					}
				}
			}
		}
	}

	public static boolean drawWipe(byte dir, boolean fade,
	                                Graphics g) {
		boolean result = false;
		// Every shape is drawn in black.
		g.setColor(0);

		switch(dir) {
      case 0: //逐行,自上而下
			if(fade) {
				// Each reached row grows by wipeStep; when the newest row passes the threshold
				// wipeCount grows, and since the loop re-reads wipeCount the new row starts in the
				// same call, e.g. row 0 goes 4 then 8, and at 8 row 1 starts at 4.
				for(byte i = 0; i < wipeCount; i++) {
					if(rowProgress[i] < tileSize) {
						rowProgress[i] += wipeStep;

						if(rowProgress[wipeCount - 1] > wipeThreshold) { //如果当前淡化值大于淡化阀值
							wipeCount =
								(++wipeCount <
								rowProgress.length) ? wipeCount : (byte)rowProgress.length; //向下扩张
						}
						for(byte j = 0; j < colProgress.length; j++) {
							// Squares are centred in each tile: with progress 8 the offset is (40
							// - 8) / 2 = 16, giving an 8-by-8 square in the tile's middle.
							g.fillRect(((tileSize * j) + ((tileSize - rowProgress[i]) / 2)),
							           (tileSize * i) +
							           ((tileSize - rowProgress[i]) / 2),
							           rowProgress[i], rowProgress[i]);
						}

					} else {
						rowProgress[i] = tileSize; //重置淡化标记
						// A full row is drawn as one strip one pixel taller than a tile.
						g.fillRect(0, (tileSize * i), GameConfig.screenWidth, tileSize + 1); //不淡化
					}
				}
				// Done once every row is reached and the last one is full size.
				if(wipeCount == rowProgress.length && rowProgress[wipeCount - 1] == tileSize) { //淡化完毕,返回true
					result = true;
				}
			} else {

				// Shrinking mirror of the fade branch: rows start at tileSize and lose wipeStep
				// each call, and the next row starts once the newest drops below tileSize minus
				// the threshold.
				for(byte i = 0; i < wipeCount; i++) {
					if(rowProgress[i] > 0) {
						rowProgress[i] -= wipeStep;
						if(rowProgress[wipeCount - 1] < tileSize - wipeThreshold) { //如果当前淡化值小于淡化阀值
							wipeCount =
								(++wipeCount <
								rowProgress.length) ? wipeCount : (byte)rowProgress.length; //向下扩张
						}
						for(byte j = 0; j < colProgress.length; j++) {
							g.fillRect(((tileSize * j) + ((tileSize - rowProgress[i]) / 2)),
							           (tileSize * i) +
							           ((tileSize - rowProgress[i]) / 2),
							           rowProgress[i], rowProgress[i]);
						}
					}
				}
				// Rows the wave has not reached are painted fully black from row wipeCount to the
				// bottom.
				if(wipeCount < rowProgress.length) {
					g.fillRect(0, (tileSize * wipeCount), GameConfig.screenWidth,
					           GameConfig.screenHeight - (tileSize * wipeCount));
				}

				if(wipeCount == rowProgress.length && rowProgress[wipeCount - 1] == 0) { //淡化完毕,返回true
					result = true;
				}

			}

			break;

      case 1: //逐行,自下而上
			if(fade) {
		// Same as case 0, but row i is drawn at tile row length - i - 1, so the wave runs from the
		// bottom; e.g. with 8 rows, row 0 sits at y 280.
		for(byte i = 0; i < wipeCount; i++) {
			if(rowProgress[i] < tileSize) {
				rowProgress[i] += wipeStep;
				if(rowProgress[wipeCount - 1] > wipeThreshold) { //如果当前淡化值大于淡化阀值
					wipeCount =
						(++wipeCount <
						rowProgress.length) ? wipeCount : (byte)rowProgress.length; //向上扩张
				}
				for (byte j = 0; j < colProgress.length; j++) {
					g.fillRect(((tileSize * j) + ((tileSize - rowProgress[i]) / 2)),
						(tileSize * (rowProgress.length - i - 1)) +
						((tileSize - rowProgress[i]) / 2),
						rowProgress[i], rowProgress[i]);
				}
			} else {
				rowProgress[i] = tileSize; //重置淡化标记
				g.fillRect(0, (tileSize * (rowProgress.length - i - 1)), GameConfig.screenWidth, tileSize + 1);
			}
		}
		if(wipeCount == rowProgress.length && rowProgress[wipeCount - 1] == tileSize) { //淡化完毕,返回true
			result = true;
		}
	} else {

		for(byte i = 0; i < wipeCount; i++) {
			if(rowProgress[i] > 0) {
				rowProgress[i] -= wipeStep;
				if(rowProgress[wipeCount - 1] < tileSize - wipeThreshold) { //如果当前淡化值小于淡化阀值
					wipeCount =
						(++wipeCount <
						rowProgress.length) ? wipeCount : (byte)rowProgress.length; //向上扩张
				}
				for(byte j = 0; j < colProgress.length; j++) {
					g.fillRect(((tileSize * j) + ((tileSize - rowProgress[i]) / 2)),
						(tileSize * (rowProgress.length - i - 1)) +
						((tileSize - rowProgress[i]) / 2),
						rowProgress[i], rowProgress[i]);
				}
			}
		}
		if(wipeCount < rowProgress.length) {
			// Unreached rows are the top ones here, so the black block starts at y 0 with height
			// screenHeight minus the reached rows.
			g.fillRect(0, 0, GameConfig.screenWidth,
			           GameConfig.screenHeight - (tileSize * wipeCount));
		}
		if(wipeCount == rowProgress.length && rowProgress[wipeCount - 1] == 0) { //淡化完毕,返回true
			result = true;
		}

	}

	break;

	case 2: //逐列,自右而左
	if(fade) {
		// Column version of the same wave: column i maps to tile column length - i - 1, and each
		// column draws one square per row.
		for(byte i = 0; i < wipeCount; i++) {
			if(colProgress[i] < tileSize) {
				colProgress[i] += wipeStep; //淡化值累积

				if(colProgress[wipeCount - 1] > wipeThreshold) {
					wipeCount =
						(++wipeCount <
						colProgress.length) ? wipeCount : (byte)colProgress.length; //向左扩张
				}
				for(byte j = 0; j < rowProgress.length; j++) {
					g.fillRect(((tileSize * (colProgress.length - i - 1)) +
								((tileSize - colProgress[i]) / 2)),
								(tileSize * j) + ((tileSize - colProgress[i]) / 2),
								colProgress[i], colProgress[i]);
				}
			}
			else {
				colProgress[i] = tileSize; //重置淡化标记
				g.fillRect(tileSize * (colProgress.length - i - 1), 0, tileSize + 1,GameConfig.screenHeight);
			}
		}
		if(wipeCount == colProgress.length && colProgress[wipeCount - 1] == tileSize) { //淡化完毕,返回true
			result = true;
		}
	} else {

		for(byte i = 0; i < wipeCount; i++) {
			if(colProgress[i] > 0) {
				colProgress[i] -= wipeStep;
				if(colProgress[wipeCount - 1] < tileSize - wipeThreshold) { //如果当前淡化值小于淡化阀值
					wipeCount =
						(++wipeCount <
						colProgress.length) ? wipeCount : (byte)colProgress.length; //向左扩张
				}
				for(byte j = 0; j < rowProgress.length; j++) {
					g.fillRect(((tileSize * (colProgress.length - i - 1)) +
								((tileSize - colProgress[i]) / 2)),
								(tileSize * j) + ((tileSize - colProgress[i]) / 2),
								colProgress[i], colProgress[i]);
				}
			}
		}
		if(wipeCount < colProgress.length) {
			// Unreached columns are on the left, so the black block starts at x 0.
			g.fillRect(0, 0, (GameConfig.screenWidth - (tileSize * wipeCount)),
			           GameConfig.screenHeight);
		}
		if(wipeCount == colProgress.length && colProgress[wipeCount - 1] == 0) { //淡化完毕,返回true
			result = true;
		}

	}

	break;

	case 3: //逐列,自左而右
	if(fade) {
		// Columns map directly to tile column i, so the wave runs left to right and unreached
		// columns lie to the right of column wipeCount.
		for(byte i = 0; i < wipeCount; i++) {
			if(colProgress[i] < tileSize) {
				colProgress[i] += wipeStep;
				if(colProgress[wipeCount - 1] > wipeThreshold) { //如果当前淡化值大于淡化阀值
					wipeCount =
						(++wipeCount <
						colProgress.length) ? wipeCount : (byte)colProgress.length; //向右扩张
				}
				for(byte j = 0; j < rowProgress.length; j++) {
					g.fillRect(((tileSize * i) + ((tileSize - colProgress[i]) / 2)),
							   (tileSize * j) + ((tileSize - colProgress[i]) / 2),
							   colProgress[i], colProgress[i]);
				}
			}
				else {
					colProgress[i] = tileSize; //重置淡化标记
					g.fillRect(tileSize * i, 0, tileSize + 1,GameConfig.screenHeight);
				}
		}
		if(wipeCount == colProgress.length && colProgress[wipeCount - 1] == tileSize) { //淡化完毕,返回true
			result = true;
		}
	} else {

		for(byte i = 0; i < wipeCount; i++) {
			if(colProgress[i] > 0) {
				colProgress[i] -= wipeStep;
				if(colProgress[wipeCount - 1] < tileSize - wipeThreshold) {
					wipeCount =
						(++wipeCount <
						colProgress.length) ? wipeCount : (byte)colProgress.length; //向右扩张
				}
				for(byte j = 0; j < rowProgress.length; j++) {
					g.fillRect(((tileSize * i) + ((tileSize - colProgress[i]) / 2)),
							   (tileSize * j) + ((tileSize - colProgress[i]) / 2),
							   colProgress[i], colProgress[i]);
				}
			}
		}
		if(wipeCount < colProgress.length) {
			g.fillRect(tileSize * wipeCount, 0,
					   (GameConfig.screenWidth - (tileSize * wipeCount)),
					   GameConfig.screenHeight);
		}
		if(wipeCount == colProgress.length && colProgress[wipeCount - 1] == 0) { //淡化完毕,返回true
			result = true;
		}

	}


				break;
		}
		// An unknown dir draws nothing and returns false.
		return result;
	}
}
