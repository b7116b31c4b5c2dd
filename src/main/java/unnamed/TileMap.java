/*
 * Keeps a tile map scrolling inside a fixed-size viewport by holding a wrap-around off-screen
 * image one tile larger than the view. loadMap sets the map size and fills that image, and it must
 * run before any scrolling or painting. scrollBy, centerOn and the per-frame auto-walk in paint
 * all change scrollX and scrollY, while offsetX and offsetY track which map tiles the buffer
 * holds. When the view passes a tile edge, drawColumn or drawRow repaints only the newly exposed
 * strip. paint then copies the buffer to the screen in up to four pieces, because map pixel X sits
 * at buffer pixel X mod bufferWidth.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 背景双缓重要点说明
// 在下列情况时才考虑使用背景双缓冲：
// 背景非常大。因为背景越大，背景在缓冲中剪切后所映射在哪屏所用的时间越长。
// 非固定层的背景层数大于1。因为背景绘制所花的时间跟这两个属性成正比。
// 如果背景非常小，那么绝大部分时候都会组合成为固定层，此时用不着双缓冲画背景。游戏中背景的某些属性有时候也会动态的变化。

// 背景图片在Y座标向下延伸，在X座标向右延伸，所以图片大小决定了矩形向右下角延播的大小
// 使用碰撞框判断时，要注意这个
public final class TileMap {

    /**
     * Buffer size in pixels: the view size rounded up to whole tiles, plus one margin tile on an
     * axis where the view is at least the screen size.
     */
    final private int bufferWidth, bufferHeight;
    // 缓冲区所容纳的块数
    final private int viewCols, viewRows;
    // 视口的高宽客观值
    final private int viewWidth, viewHeight;

    // 主要用于地图的重绘，相当于在小范围内移动
    private Image buffer;
    /**
     * Graphics of buffer, kept so tiles can be drawn into the off-screen image without fetching it
     * again.
     */
    private Graphics bufferGraphics;

    // 即当前背景内容所对应的块内容在地图中的位置
    private int offsetX, offsetY;
    /**
     * View position in map pixels, kept between 0 and maxScrollX/maxScrollY by scrollBy; paint
     * reads it modulo the buffer size.
     */
    private int scrollX, scrollY;

    // 渲染模式
    final private byte renderMode;
    // 缓冲区内移动的范围
    final private int margin;

    // 图像的数据
    private Image[] tileImages;

    /**
     * Tile cells indexed [row][column]; layer0 fixes the map size, and layer1 is read with the
     * same indexes, so it needs at least as many rows and columns.
     */
    private short[][] layer0;
    private short[][] layer1;
    private short[][] layer2;
    /**
     * Number of layers each draw loop visits; the private constructor always sets it to 2.
     */
    private short layerCount;

    /**
     * Edge length of one square tile in pixels; the public constructor always passes 16.
     */
    private int tileSize;

    /**
     * Map size in tiles, taken from layer0 in loadMap.
     */
    private int mapCols, mapRows;

    /**
     * Largest scroll position, map size in pixels minus view size.
     */
    private int maxScrollX, maxScrollY;

    /**
     * Speed stored by loadMap and used by moveTo when the requested step is larger than 16.
     */
    private int defaultSpeed;

    /**
     * Destination of the auto-walk, in the tile coordinates of the view's top-left corner as
     * returned by clampRow/clampColumn.
     */
    private int targetRow, targetCol;
    private int speed;
    /**
     * Order of the auto-walk: 4 moves vertically first, any other value moves horizontally first.
     */
    private byte scrollMode;
    /**
     * True while paint is stepping toward targetRow/targetCol.
     */
    private boolean moving;

    /**
     * Sizes the ring buffer from the view size and allocates it. For example, with tileSize 16 and
     * viewWidth 240, w becomes 240; if 240 is at least GameConfig.screenWidth, bufferWidth is 256
     * and viewCols is 16. With viewWidth 100, w rounds up to 112 and no margin is added if the
     * view is narrower than the screen.
     */
    private TileMap(int viewWidth, int viewHeight, int tileSize,
            int layerCount, byte renderMode) {
        this.renderMode = renderMode;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.tileSize = tileSize;
        // The margin is one tile, so the view can drift up to one tile inside the buffer before
        // scrollBy must repaint a strip.
        margin = this.tileSize;

        // Rounds up to a whole number of tiles so every buffer column and row holds exactly one
        // tile.
        int w = 0;
        while (w < this.viewWidth) {
            w += this.tileSize;
        }
        if (this.viewWidth < GameConfig.screenWidth) {
            this.bufferWidth = w;
        } else {
            this.bufferWidth = w + margin;
        }

        int h = 0;
        while (h < this.viewHeight) {
            h += this.tileSize;
        }
        if (this.viewHeight < GameConfig.screenHeight) {
            this.bufferHeight = h;
        } else {
            this.bufferHeight = h + margin;
        }

        // 缓冲区的块的个数
        viewCols = bufferWidth / this.tileSize;
        // viewCols and viewRows count tiles in the buffer, not in the visible view; the draw loops
        // wrap modulo these counts.
        viewRows = bufferHeight / this.tileSize;

        Log.log("carTitleWidth:  " + viewCols);
        Log.log("carTitleHeight: " + viewRows);

        // The layerCount argument is not used here.
        this.layerCount = 2;

        // A mutable image is created so its Graphics can be drawn into.
        buffer = Image.createImage(bufferWidth, bufferHeight);
        bufferGraphics = buffer.getGraphics();
    }

    /**
     * Delegates with fixed values, whatever tileSize and clipMode are given: tile size 16, layer
     * count 1 (then overridden to 2) and render mode 1, where a cell value is used directly as an
     * index into tileImages.
     */
    public TileMap(int viewWidth, int viewHeight, int tileSize, byte clipMode) {
        this(viewWidth, viewHeight, 16, 1, (byte) 1);
    }

    /**
     * Resets all scroll state, installs the map and tile images, derives the scroll limits and
     * fills the buffer from the map's top-left corner. It must run before scrollBy, centerOn,
     * moveTo or paint, because they rely on mapCols, mapRows and the filled buffer.
     */
    public final void loadMap(Image[] tileImages, short[][] layer0,
            short[][] layer1, short[][] layer2, int startTitleX, int startTitleY, int ms) {
        // 恢复初始调用前的值
        offsetX = offsetY = scrollX = scrollY = 0;

        // speed receives the defaultSpeed held before this call; ms is stored just below and used
        // by later moveTo calls.
        speed = defaultSpeed;
        targetRow = targetCol = 0;
        moving = false;
        // 地图自动步行调速 速度为16的整数值 ,源于16图块匹配，16即为基本单位，为16的整数值即为图块的整数倍
        defaultSpeed = ms;
        this.tileImages = tileImages;

        // 地图的数据，第三层不使用
        try {
            this.layer0 = layer0;
            this.layer1 = layer1;
            this.layer2 = null;
        } catch (Exception e) {
            Log.log("地图数据传入错误-------themapArraydateisExceptione");
        }

        // 有多少行
        mapRows = this.layer0.length;
        // 有多少列
        mapCols = this.layer0[0].length;

        Log.log("titleW:  " + mapCols);
        Log.log("titleH:  " + mapRows);

        // 减去的是当前屏幕显示的部分
        /** *****************地图移动边界处理********************** */
        maxScrollX = (mapCols * tileSize) - viewWidth;
        maxScrollY = (mapRows * tileSize) - viewHeight;

        Log.log("mapLastx:  " + maxScrollX + "  scrWidth: " + viewWidth);
        Log.log("mapLasty:  " + maxScrollY + "  scrHeight: " + viewHeight);
        /** ************************************************** */
        try {
            // If the map has fewer rows or columns than the buffer, the index exception is caught
            // here and only part of the buffer is drawn.
            fillBuffer();
        } catch (Exception e) {
            e.printStackTrace();
            Log.log("initBuffer 错误");
        }

        /** ***************地图初始场景处理********************** */
        // 初始场景固定从地图左上角开始
        int startCols = 0;
        int startRows = 0;
        try {
            Log.log("向下移动setr: " + startRows + "行");
            for (int i = 0; i < startRows; i++) {
                scrollBy(0, 16);
            }
            Log.log("向右移动setr: " + startCols + "列");
            for (int i = 0; i < startCols; i++) {
                scrollBy(16, 0);
            }
        } catch (Exception e) {
            Log.log("移动错误-------Mapmoveisexception");
        }
        /** *********************************************** */
    }

    // 缓存区的动态更新,把地图初始时的数据加载到缓冲区中
    private void fillBuffer() {
        // Draws every buffer cell from the map cell with the same row and column, valid only while
        // offsetX and offsetY are zero. Layers are drawn in order, so layer 1 paints over layer 0.
        for (int y = 0; y < viewRows; y++) {
            for (int x = 0; x < viewCols; x++) {
                switch (renderMode) {
                    case 0:
                        // layerCount=2
                        for (int i = 0; i < layerCount; i++) {
                            int tileX = getTileOffsetX(i, y, x);
                            // 获取Y轴偏移量
                            int tileY = getTileOffsetY(i, y, x);

                            if (tileX != -1 && tileY != -1) {
                                int bufToScrW = x * tileSize;
                                int bufToScrH = y * tileSize;

                                // In mode 0 the clip is limited to one cell and the image is
                                // shifted back by the tile's pixel offsets, so only a tile-sized
                                // region lands in that cell.
                                bufferGraphics.setClip(bufToScrW, bufToScrH,
                                        tileSize, tileSize);
                                bufferGraphics.drawImage(null,
                                        bufToScrW - tileX,
                                        bufToScrH - tileY,
                                        0);
                            }
                        }
                        break;
                    case 1:
                        for (int i = 0; i < layerCount; i++) {

                            // In mode 1 a value of -1 marks an empty cell that is skipped; any
                            // other value selects the image from tileImages, drawn with its
                            // top-left corner at the cell.
                            if (getTileOffsetX(i, y, x) != -1) {
                                int titleW = x * tileSize;
                                int titleH = y * tileSize;
                                bufferGraphics.drawImage(
                                        tileImages[getTileOffsetX(i, y, x)],
                                        titleW, titleH, 0);
                            }
                        }
                        break;
                    case 2:
                        for (int i = 0; i < layerCount; i++) {
                            if (getTileOffsetX(i, y, x) != -1
                                    && getTileOffsetY(i, y, x) != -1) {
                                int titleW = x * tileSize;
                                int titleH = y * tileSize;

                                bufferGraphics.drawImage(null, titleW, titleH, 0);
                            }
                        }
                        break;
                }
            }

        }

    }

    // 移动视口，越界时停在边界；缓冲区只补画新露出的行或列
    public final void scrollBy(int dx, int dy) {
        // 防止播放异常
        // 你的当前视口坐标值是不是在地图的范围值之中
        try {

            // A move that would make either coordinate negative is dropped on both axes, while a
            // move past the maximum is clamped to it.
            int newScrollX = scrollX + dx;
            int newScrollY = scrollY + dy;

            if (newScrollX < 0 || newScrollY < 0) {
                return;
            }
            if (newScrollX > maxScrollX) {
                newScrollX = maxScrollX;
            }
            if (newScrollY > maxScrollY) {
                newScrollY = maxScrollY;
            }
            // 刷新场景当前坐标
            scrollX = newScrollX;
            scrollY = newScrollY;
            // offsetX 剪切区域所在地图上的X坐标 scrollX视口相对自前剪切区域
            if (newScrollX > offsetX + margin) {
                int doColsX = (offsetX + bufferWidth) / tileSize;
                // 剪切的区域还是地图可播放的范围内
                if (doColsX < mapCols) {
                    drawColumn(doColsX, getRowIndex(), getFreeRows(),
                            getBufferOffsetX(), getBufferOffsetY());
                    // 剪切的区域更新偏移值
                    offsetX += tileSize;
                }
            }
            // 即左移动到恢复剪切的开始位置
            if (newScrollX < offsetX) {
                offsetX -= tileSize;
                drawColumn(getColumnIndex(), getRowIndex(), getFreeRows(),
                        getBufferOffsetX(), getBufferOffsetY());
            }
            // 当前视口的坐标与新构建的地图上剪切的区域坐标之间的距离大于一个块的距离就执行
            if (newScrollY > offsetY + margin) {
                // 下次剪切到的地图行
                int doRowsY = (offsetY + bufferHeight) / tileSize;

                // 表示当前剪切的总行数在可播放的有效地图范围内 延伸补全
                if (doRowsY < mapRows) {
                    drawRow(getColumnIndex(), doRowsY, getFreeCols(),
                            getBufferOffsetX(), getBufferOffsetY());

                    offsetY += tileSize;
                }
            }
            // 能刷新的就是那最新生成的一行
            if (newScrollY < offsetY) {
                offsetY -= tileSize;

                drawRow(getColumnIndex(), getRowIndex(), getFreeCols(),
                        getBufferOffsetX(), getBufferOffsetY());
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            return;
        }
    }

    // 改变缓冲区的位置 达到中心也就成了你当前的剪切坐标/16 当前为16，16的整数倍
    public final void centerOn(int x, int y) {
        // 通过当前人物的位置换算成块坐标，再以16像素为单位逐步移动视口
        int pathX = clampColumn(x / 16) - (scrollX / 16);
        int pathY = clampRow(y / 16) - (scrollY / 16);

        int da = Math.abs(pathX);
        int db = Math.abs(pathY);
        for (int i = 0; i < da; i++) {
            if (pathX < 0) {
                scrollBy(-16, 0);
            } else {
                scrollBy(16, 0);
            }
        }
        for (int j = 0; j < db; j++) {
            if (pathY < 0) {
                scrollBy(0, -16);
            } else {
                scrollBy(0, 16);
            }
        }
    }

    // 设置步行到某一点
    public final void moveTo(int x, int y, byte mode, byte step) {
        // 把目标坐标转换到背景的块位置
        targetCol = clampColumn(x / 16);
        targetRow = clampRow(y / 16);

        Log.log("前进至地图行: " + targetRow);
        Log.log("前进至地图列: " + targetCol);
        // 方向
        scrollMode = mode;
        // 速度由参数传入，大于16时使用默认速度
        speed = (step > 16) ? defaultSpeed : step;

        moving = true;
    }

    /**
     * Returns the left view column that puts col near the middle of the view, clamped to the map.
     * Example: viewWidth 240 gives visibleCols 15 and half 7; with mapCols 40, col 20 gives 13,
     * col 35 gives 39 - 15 = 24 and col 3 gives 0.
     */
    private int clampColumn(int col) {
        // 视口能显示在幕布上的列数
        int visibleCols = viewWidth / tileSize;
        // 视口能展示的列数值/2
        int half = visibleCols / 2;

        if (col < 0) {
            col = 0;
        } else if (col > mapCols - 1) {
            col = mapCols - 1;
        }

        // 如果加上半个视口位置的列数值大于地图的列的话，那么收缩到新视口的宽度值个列值
        if ((col + half) > (mapCols - 1)) {
            col = (mapCols - 1) - visibleCols;

            // 如果当前值 - half小于0，那么从第0列开始
        } else if ((col - half) < 0) {
            col = 0;

            // 否则让目标列位于视口中间
        } else {
            col -= half;
        }

        return col;
    }

    /**
     * Same as clampColumn for rows, returning the top view row that centers row. Example:
     * viewHeight 160 gives 10 rows and half 5; with mapRows 30, row 27 gives 29 - 10 = 19.
     */
    private int clampRow(int row) {
        // 视口展示的行数
        int visibleRows = viewHeight / tileSize;

        int half = visibleRows / 2;

        if (row < 0) {
            row = 0;
        } else if (row > mapRows - 1) {
            row = mapRows - 1;
        }

        // 设置地图的偏移量
        if ((row + half) > (mapRows - 1)) {
            row = (mapRows - 1) - visibleRows;
        } else if ((row - half) < 0) {
            row = 0;
        } else {
            row -= half;
        }

        return row;
    }

    // 获得当前的剪切列是映射到地图的哪个图块角标
    private int getColumnIndex() {
        // Map column of the first buffered column, e.g. offsetX 48 gives column 3.
        return offsetX / tileSize;
    }

    // 某一个行图块角标当前缓冲区偏移量
    private int getRowIndex() {
        return offsetY / tileSize;
    }

    // 获得当前的剪切列在缓冲区中的像素位置
    private int getBufferOffsetX() {
        // Because column c is always drawn at (c * tileSize) mod bufferWidth, this gives where the
        // first buffered column sits inside the buffer.
        return offsetX % bufferWidth;
    }

    // 获得当前的剪切行在缓冲区中的像素位置
    private int getBufferOffsetY() {
        return offsetY % bufferHeight;
    }

    // 缓冲区从当前剪切行到底部还能放下的行数
    private int getFreeRows() {
        // Rows from the current buffer row down to the bottom edge. Example: bufferHeight 176 and
        // offsetY 48 give (176 - 48)/16 = 8; the remaining rows of a strip wrap to the top.
        return ((this.bufferHeight) - (offsetY % bufferHeight)) / tileSize;
    }

    // 缓冲区从当前剪切列到右边还能放下的列数
    private int getFreeCols() {
        // Columns from the current buffer column to the right edge, used by drawRow to know where
        // to wrap to x = 0.
        return ((bufferWidth) - (offsetX % bufferWidth)) / tileSize;
    }

    // 刷新列：先画到缓冲区底部，剩下的行从缓冲区顶部接着画
    private void drawColumn(int firstTitleCols, int firstTitleRows,
            int rowTotalCols, int bufToscreenW, int bufToscreenH) {

        // Draws map column firstTitleCols for buffer-height rows starting at map row
        // firstTitleRows. The first rowTotalCols tiles go from bufToscreenH down to the buffer
        // bottom, and the rest restart at y = 0. With bufferHeight 176, offsetY 48 and 11 rows,
        // tiles 0 to 7 land at y 48 to 160 and tiles 8 to 10 at y 0, 16 and 32.
        switch (renderMode) {
            case 0:
                // 绘制地图剪切到的区域之后原来缓冲区的列
                for (int j = 0; j < rowTotalCols; j++) {
                    for (int i = 0; i < layerCount; i++) {
                        int tempX = getTileOffsetX(i, firstTitleRows + j,
                                firstTitleCols);
                        int tempY = getTileOffsetY(i, firstTitleRows + j,
                                firstTitleCols);
                        int bufToScrH = bufToscreenH + (tileSize * j);
                        bufferGraphics.setClip(bufToscreenW, bufToScrH,
                                tileSize, tileSize);
                        // j用于补全列数值的整数倍
                        bufferGraphics.drawImage(null, bufToscreenW - tempX,
                                bufToScrH - tempY, 0);
                    }
                }

                // 重新调整剪切图片所指向的第N列的地图开始开时剪切图片的以及图片的偏移度
                for (int j = rowTotalCols; j < viewRows; j++) {
                    for (int i = 0; i < layerCount; i++) {
                        int tempY = getTileOffsetY(i, firstTitleRows + j,
                                firstTitleCols);
                        int tempX = getTileOffsetX(i, firstTitleRows + j,
                                firstTitleCols);
                        int bufToScrH = (j - rowTotalCols) * tileSize;
                        bufferGraphics.setClip(bufToscreenW, bufToScrH,
                                tileSize, tileSize);
                        // j用于补全列数值的整数倍
                        bufferGraphics.drawImage(null, bufToscreenW - tempX,
                                bufToScrH - tempY, 0);
                    }
                }
                break;
            case 1:
                // Mode 1 draws the whole tile image at each cell, skipping cells that hold -1.
                for (int j = 0; j < rowTotalCols; j++) {
                    for (int i = 0; i < layerCount; i++) {
                        int tempX = getTileOffsetX(i, firstTitleRows + j,
                                firstTitleCols);
                        if (tempX != -1) {
                            int bufToScrH = bufToscreenH + (tileSize * j);
                            bufferGraphics.drawImage(tileImages[tempX],
                                    bufToscreenW, bufToScrH, 0);
                        }
                    }
                }
                // 重新调整剪切图片所指向的第N列的地图开始开时剪切图片的以及图片的偏移度
                for (int j = rowTotalCols; j < viewRows; j++) {
                    for (int i = 0; i < layerCount; i++) {
                        int tempX = getTileOffsetX(i, firstTitleRows + j,
                                firstTitleCols);
                        if (tempX != -1) {
                            int bufToScrH = (j - rowTotalCols) * tileSize;
                            bufferGraphics.drawImage(tileImages[tempX],
                                    bufToscreenW, bufToScrH, 0);
                        }
                    }
                }
                break;

            case 2:
                // Mode 2 checks both offsets before drawing each cell, in the same two passes as
                // modes 0 and 1.
                for (int j = 0; j < rowTotalCols; j++) {
                    for (int i = 0; i < layerCount; i++) {
                        int tempX = getTileOffsetX(i, firstTitleRows + j,
                                firstTitleCols);
                        int tempY = getTileOffsetY(i, firstTitleRows + j,
                                firstTitleCols);
                        if (tempY != -1 && tempX != -1) {

                            int bufToScrH = bufToscreenH + (tileSize * j);
                            bufferGraphics.drawImage(null, bufToscreenW,
                                    bufToScrH, 0);

                        }
                    }
                }
                // 重新调整剪切图片所指向的第N列的地图开始开时剪切图片的以及图片的偏移度
                for (int j = rowTotalCols; j < viewRows; j++) {
                    for (int i = 0; i < layerCount; i++) {
                        int tempY = getTileOffsetY(i, firstTitleRows + j,
                                firstTitleCols);
                        int tempX = getTileOffsetX(i, firstTitleRows + j,
                                firstTitleCols);
                        if (tempY != -1 && tempX != -1) {
                            int bufToScrH = (j - rowTotalCols) * tileSize;
                            bufferGraphics.drawImage(null, bufToscreenW,
                                    bufToScrH, 0);
                        }
                    }
                }
                break;
        }

    }

    // 刷新行：先画到缓冲区右边，剩下的列从缓冲区左边接着画
    private void drawRow(int firstTitleCols, int firstTitleRows,
            int colTotalCols, int bufToscreenW, int bufToscreenH) {

        // Mirror of drawColumn for one map row: colTotalCols tiles run from bufToscreenW to the
        // right edge, and the remaining buffer columns wrap to x = 0.
        switch (renderMode) {
            case 0:
                for (int i = 0; i < colTotalCols; i++) {
                    for (int j = 0; j < layerCount; j++) {
                        int tempX = getTileOffsetX(j, firstTitleRows,
                                i + firstTitleCols);
                        int tempY = getTileOffsetY(j, firstTitleRows,
                                i + firstTitleCols);
                        // A cell is skipped when either offset is -1.
                        if (tempX != -1 && tempY != -1) {

                            int bufToScrW = bufToscreenW + (tileSize * i);
                            bufferGraphics.setClip(bufToScrW, bufToscreenH,
                                    tileSize, tileSize);
                            bufferGraphics.drawImage(null, bufToScrW - tempX,
                                    bufToscreenH - tempY, 0);

                        }

                    }
                }

                // 具体的缓冲区内坐标值
                for (int i = colTotalCols; i < viewCols; i++) {
                    for (int j = 0; j < layerCount; j++) {
                        int tempY = getTileOffsetY(j, firstTitleRows,
                                i + firstTitleCols);
                        int tempX = getTileOffsetX(j, firstTitleRows,
                                i + firstTitleCols);
                        if (tempX != -1 && tempY != -1) {
                            int bufToScrW = (i - colTotalCols) * tileSize;
                            bufferGraphics.setClip(bufToScrW, bufToscreenH,
                                    tileSize, tileSize);
                            bufferGraphics.drawImage(null, bufToScrW - tempX,
                                    bufToscreenH - tempY, 0);

                        }

                    }
                }
                break;

            case 1:
                // Mode 1 uses the cell value as an image index; every other layer is drawn on top.
                for (int i = 0; i < colTotalCols; i++) {
                    for (int j = 0; j < layerCount; j++) {
                        // 第i列,第j层
                        int tempX = getTileOffsetX(j, firstTitleRows,
                                i + firstTitleCols);
                        if (tempX != -1) {
                            int bufToScrW = bufToscreenW + (tileSize * i);
                            bufferGraphics.drawImage(tileImages[tempX],
                                    bufToScrW, bufToscreenH, 0);
                        }
                    }
                }
                for (int i = colTotalCols; i < viewCols; i++) {
                    for (int j = 0; j < layerCount; j++) {
                        int tempX = getTileOffsetX(j, firstTitleRows,
                                i + firstTitleCols);

                        if (tempX != -1) {
                            int bufToScrW = (i - colTotalCols) * tileSize;
                            bufferGraphics.drawImage(tileImages[tempX],
                                    bufToScrW, bufToscreenH, 0);
                        }
                    }
                }
                break;

            case 2:
                // Mode 2 repeats the two passes, drawing only cells whose offsets are both
                // non-negative.
                for (int i = 0; i < colTotalCols; i++) {
                    for (int j = 0; j < layerCount; j++) {
                        int tempX = getTileOffsetX(j, firstTitleRows,
                                i + firstTitleCols);
                        int tempY = getTileOffsetY(j, firstTitleRows,
                                i + firstTitleCols);
                        if (tempX != -1 && tempY != -1) {
                            int bufToScrW = bufToscreenW + (tileSize * i);
                            bufferGraphics.drawImage(null, bufToScrW,
                                    bufToscreenH, 0);
                        }

                    }
                }

                for (int i = colTotalCols; i < viewCols; i++) {
                    for (int j = 0; j < layerCount; j++) {
                        int tempY = getTileOffsetY(j, firstTitleRows,
                                i + firstTitleCols);
                        int tempX = getTileOffsetX(j, firstTitleRows,
                                i + firstTitleCols);
                        if (tempX != -1 && tempY != -1) {
                            int bufToScrW = (i - colTotalCols) * tileSize;
                            bufferGraphics.drawImage(null, bufToScrW,
                                    bufToscreenH, 0);
                        }
                    }
                }

                break;
        }

    }

    // 取得第layer层、第y2行、第x2列图块的X偏移，模式1下即为图块图片的索引
    private int getTileOffsetX(int layer, int y2, int x2) {
        int a = 0;

        // Reads the cell from the layer array chosen by layer; an unknown layer is logged.
        switch (renderMode) {

            // 领域的tile 占用的大小是不同的
            case 0:

                switch (layer) {
                    case 0:
                        a = (layer0[y2][x2] % 0 * tileSize);
                        break;
                    case 1:
                        a = (layer1[y2][x2] % 0 * tileSize);
                        break;
                    case 2:
                        a = (layer2[y2][x2] % 0 * tileSize);
                        break;
                    default:
                        Log.log("层错误---------the ceng is Excpeion");
                        a = 0;
                }
                break;
            // In mode 1 the stored cell value is returned unchanged, so it doubles as an index
            // into tileImages, and -1 marks an empty cell that callers skip. An unknown layer
            // returns -1, so nothing is drawn for it.
            case 1:
                switch (layer) {
                    case 0:
                        a = layer0[y2][x2];
                        break;
                    case 1:
                        a = layer1[y2][x2];
                        break;
                    case 2:
                        a = layer2[y2][x2];
                        break;
                    default:
                        Log.log("层错误---------the ceng is Excpeion");
                        a = -1;
                }
                break;
            case 2:
                switch (layer) {
                    case 0:
                        a = (layer0[y2][x2] % 0);
                        break;
                    case 1:
                        a = (layer1[y2][x2] % 0);
                        break;
                    case 2:
                        a = (layer2[y2][x2] % 0);
                        break;
                    default:
                        Log.log("层错误---------the ceng is Excpeion");
                        a = 0;
                }
                break;

            default:
                Log.log("层错误---------the ceng is Excpeion");
                break;

        }
        return a;
    }

    // 取得第layer层、第y2行、第x2列图块的Y偏移，模式1下即为图块图片的索引
    private int getTileOffsetY(int layer, int y2, int x2) {
        // Same lookup as getTileOffsetX for the Y offset.
        switch (renderMode) {

            // 领域的块占用的像素是不一样的
            case 0:
                int a = 0;
                switch (layer) {
                    case 0:
                        a = layer0[y2][x2] / 0 * tileSize;
                        break;
                    case 1:
                        a = layer1[y2][x2] / 0 * tileSize;
                        break;
                    case 2:
                        a = layer2[y2][x2] / 0 * tileSize;
                        break;
                    default:
                        Log.log("层错误---------the ceng is Excpeion");
                        a = 0;
                }
                return a;

            // In mode 1 this returns the same raw cell value as getTileOffsetX, so the two -1
            // checks in the draw loops agree.
            case 1:

                switch (layer) {
                    case 0:
                        return layer0[y2][x2];
                    case 1:
                        return layer1[y2][x2];
                    case 2:
                        return layer2[y2][x2];
                    // 默认值
                    default:
                        Log.log("层错误---------the ceng is Excpeion");
                        return -1;
                }
            case 2:
                switch (layer) {
                    case 0:
                        a = layer0[y2][x2] / 0;
                        break;
                    case 1:
                        a = layer1[y2][x2] / 0;
                        break;
                    case 2:
                        a = layer2[y2][x2] / 0;
                        break;
                    default:
                        Log.log("层错误---------the ceng is Excpeion");
                        a = 0;
                }
                return a;

        }
        return 0;
    }

    /**
     * 把缓冲区的map地图转换成游戏地图.
     * 
     * @param g
     * @param x
     * @param y
     */
    // 自动步行时每帧按速度向目标块移动一步，到达后刷新界面
    public final void paint(Graphics g, int x, int y) {
        // Auto-walk: each frame moves the view by speed pixels along one axis until its tile
        // position, scroll divided by 16, equals the target. Arrival is detected on the frame
        // after the last step, and then GameController.refresh is called once.
        if (moving) {

            // Remaining distance in tiles; its sign picks the direction. Steps are not cut to fit,
            // so a speed that does not divide 16 can step past the target.
            int rdlta = targetRow - (scrollY / 16);
            int cdlta = targetCol - (scrollX / 16);

            boolean arrived;

            if (rdlta == 0 && cdlta == 0) {
                // 表示到达移动的终点
                moving = false;
                arrived = true;
            } else {
                switch (scrollMode) {
                    // 方向为4时先更新y坐标，再更新x坐标
                    case 4:
                        // 更新y坐标
                        if (rdlta > 0) {
                            scrollBy(0, speed);
                        } else if (rdlta < 0) {
                            scrollBy(0, -speed);
                        } else if (cdlta > 0) {
                            scrollBy(speed, 0);
                        } else if (cdlta < 0) {
                            scrollBy(-speed, 0);
                        }
                        break;

                    default:
                        if (cdlta > 0) {
                            // 更新x坐标
                            scrollBy(speed, 0);
                        } else if (cdlta < 0) {
                            scrollBy(-speed, 0);
                        } else if (rdlta > 0) {
                            scrollBy(0, speed);
                        } else if (rdlta < 0) {
                            scrollBy(0, -speed);
                        }
                        break;

                }

                // 某一点的背景滚动到另一点的摄像机坐标值的负数
                // 更新背景坐标，只有人物移动，才会更新,场景是相对背景的移动改变量，和移动的是反方向
                GameMap.setViewOrigin(-scrollX, -scrollY);
                arrived = false;
            }

            if (arrived) {// 刷新界面
                GameController.refresh();
            }
        }

        // 缓冲区是环形使用的，所以要分四块画到屏幕上
        int offX = scrollX % bufferWidth;
        int offY = scrollY % bufferHeight;
        int w = bufferWidth - offX;
        int h = bufferHeight - offY;
        // paint four portions of drawRegion
        drawClipped(g, buffer, offX, offY, w, h, 0, x, y, 0);
        drawClipped(g, buffer, 0, offY, viewWidth - w, h, 0, x + w, y, 0);
        drawClipped(g, buffer, offX, 0, w, viewHeight - h, 0, x, y + h, 0);
        drawClipped(g, buffer, 0, 0, viewWidth - w, viewHeight - h, 0, x + w,
                y + h, 0);
    }

    // 解决背景双缓冲问题
    private void drawClipped(Graphics g, Image source, int src_x, int src_y,
            int width, int height, int transform, int x_dest, int y_dest,
            int anchor) {
        // Zero or negative sizes come from the wrap pieces when the view fits without wrapping;
        // e.g. scrollX 0 gives w 256 and a second width of -16.
        if ((width <= 0) || (height <= 0)) {
            return;
        }
        // Caps the piece at the view size, so with scrollX 0 the 256-wide first piece draws only
        // 240 pixels.
        if (width > viewWidth) {
            width = viewWidth;
        }
        if (height > viewHeight) {
            height = viewHeight;
        }
        // draw a chunk from the back buffer
        g.drawRegion(source, src_x, src_y, width, height, transform, x_dest,
                y_dest, anchor);
    }

    // / Get Method
    public final int getScrollX() {
        // Current view position in map pixels, as last set by scrollBy.
        return scrollX;
    }

    public final int getScrollY() {
        return scrollY;
    }

    public final int getBufferWidth() {
        // Buffer size in pixels after tile rounding and margin, e.g. 256 for a 240-pixel view.
        return bufferWidth;
    }

    public final int getBufferHeight() {
        return bufferHeight;
    }
}
// 视口缓冲区最好和图片的所有像素 一样大,并不是要达到多大能省事,而是如果英雄移动速度和视口要更新的延伸步数要做相应的判断，
