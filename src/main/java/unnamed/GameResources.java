/*
 * Loads and frees the game's images, texts, music and map data, keeping them in public static
 * fields that other code reads directly. Images other than the enemy and skill pictures come from
 * pack files where each entry is a 4-byte big-endian length followed by that many bytes of image
 * data. loadImageAt reads one entry. loadImagesFromPack, loadMapElements and loadNpcImages read
 * several entries in one forward pass over positions in ascending order. getInstance must run
 * before any static loader, because those loaders reach the private helpers and caches through
 * instance. initGameMapRes builds a map's picture, layers, boxes and start point, and
 * initGameMapNpcAndEvents adds encounters, NPCs and events, draining the queues that addNpc and
 * addEvent fill while GameDataLoader is not idle.
 */
package unnamed;

import com.synolix.spicyredcliff.mian.SpicyRedCliff;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;

/**
 * 资源管理类
 * 提供游戏和菜单资源的统一加载和释放功能
 */
public final class GameResources {

    // ===================== 单例 =====================
    private static GameResources instance;

    // ===================== 系统依赖 =====================
    private static TextResourceReader dataFile;
    /**
     * Set together with dataFile in the constructor. The map and actor loaders cast its pending
     * scene to GameController, while addNpc and addEvent use getGame instead.
     */
    private static GameView sceneManager;

    // ===================== 公共资源 =====================
    //加载界面
    public static Image[] loadingImages;        // Loading界面图片
    /**
     * Lines of /datas/loading.inf as split by TextResourceReader.readLines; if the file reads as
     * null the previous array is left in place.
     */
    public static String[] loadingInfo;
    //系统菜单界面
    public static Image sysMenuBack;
    public static String[] helpTexts, aboutTexts;
    //框架界面
    public static Image menuShadow;
    //表情
    public static Image[][] emotionImages;
    //地图通用资源
    public static Image[] mapTiles;         // 地编型地图的图块
    /**
     * initGameMapRes fills only one of mapImage and mapTiles. Map type -2 sets mapImage and nulls
     * mapTiles, any type other than -2 and -1 does the reverse, and type -1 leaves both as they
     * were.
     */
    public static Image mapImage;           // 单张图片型地图
    //宝箱
    public static Image treasureBoxImage = null;
    //钱
    public static Image goldIcon;
    /**
     * Eleven equal cells cut across one row of the money image by loadSysmenuRes; cleared only by
     * clearCaches(true).
     */
    public static Image[] moneyIcons;
    //四角
    public static Image[] frameOuter,frameInner;
    //下箭头
    public static Image downArrow,yesButton,backButton,cancelButton;
    //按钮
    public static Image[] buttons, menuIcons;

    // ===================== 业务资源 =====================
    public static Image[] ziIcons;
    /**
     * Twelve cells across one row of the LSnum image; loadLeftMenuRes2 fills it and
     * releaseLeftMenuRes clears it together with the other left menu fields below.
     */
    public static Image[] lsNumImages;
    public static Image[] arrowTiles;          // 左菜单箭头图片
    /**
     * The trailing brackets make skillIcons an Image[][], while equipIcons stays an Image[]
     * holding six cells of the zhuangbei image.
     */
    public static Image[] equipIcons, skillIcons[];                  //左菜单 子菜单图标
    public static Image btn0Image, btn1Image;                //左菜单按钮
    //选择主角
    public static Image[] headIcons;
    //战斗界面资源存放
    public static Image fightBackground;        // 战斗背景
    /**
     * loadUIRes assigns these battle fields only while they are null, so repeated calls keep the
     * first images; nothing in this class clears them.
     */
    public static Image battleBg, chooseFrame, chooseMiddle, handIcon;
    public static Image[] chooseTabs, bottomTabs;
    //血条
    public static Image[] hpBarFill, hpBarBack;
    public static Image hpIcon, mpIcon, rageIcon, hpMpFrame;

    //商店
    public static Image[] shopTitles, shopTitles2;

    // ===================== 缓存变量 =====================
    private int mapRows;                // 地图行数
    /**
     * Tile counts of the last tile sheet, from its height and width divided by 16; loadMapTiles
     * uses them to size and cut mapTiles.
     */
    private int mapCols;                // 地图列数
    /**
     * Source id of the picture now held in mapTiles or mapImage. Both map loaders skip decoding
     * when it matches the wanted id, and clearCaches(true) sets it back to -1 so the next map
     * always reloads.
     */
    private static byte loadedMapId = -1;
    /**
     * midiID last loaded by initGameMapRes; a map with the same id and a live player only restarts
     * playback instead of loading the file again.
     */
    private static String currentMidi = "";
    /**
     * Compared with the map's battle background position in initGameMapNpcAndEvents; when they are
     * equal the current fightBackground is kept as it is.
     */
    private static long lastBgId = -1;  //上一次的战斗背景图片

    /**
     * The whole /resimg/skills/allskills image, loaded once by loadSkillRes and shared by every
     * sprite that createSkillSpirit returns.
     */
    private static Image skillsImage;   // 技能图片
    /**
     * Created by the first loadPlayerTile call. It maps the decimal text of EnemyData.getPicId to
     * the decoded picture, so enemies that share a picture id share one image.
     */
    private static Hashtable playerImageCache;

    /**
     * Keyed by map element name. A key holds an Image once loadMapElements decodes it, and an
     * Image[] once initGameMapRes splits an animated element under the same name, so both kinds
     * share one key space.
     */
    private Hashtable imageCache;
    /**
     * Keyed by RolesInfo.getImageName. The value is an Image[][], Image[] or Image depending on
     * the role's animation type, so roles that share an image name must share that type or the
     * casts in loadNPCTile and loadNpcImages throw ClassCastException.
     */
    private Hashtable npcImageCache;

    /**
     * Holds NPCs parsed from the npcs section and NPCs that addNpc queues while GameDataLoader is
     * busy; initGameMapNpcAndEvents loads their images and scripts as one batch and then empties
     * it.
     */
    private static Vector pendingNpcs = new Vector();
    /**
     * Raw event rows that addEvent queues while GameDataLoader is busy; they are drained into
     * ItemInfo objects only when the events file has an allevents section.
     */
    private static Vector pendingEvents = new Vector();

    /**
     * 私有构造函数
     */
    private GameResources() {
        // Both helpers are fetched once here and stored in static fields, so the static loaders
        // work only after getInstance has built this object.
        dataFile = TextResourceReader.getInstance();
        sceneManager = GameView.getInstance();

        // 初始化缓存
        initCaches();
    }

    /**
     * 获取单例实例
     * @return GameResources实例
     */
    public static GameResources getInstance() {
        // Lazy creation with no locking; the first call must come before any static loader,
        // because they all reach their helpers through instance.
        if (instance == null) {
            instance = new GameResources();
        }
        return instance;
    }

    /**
     * 初始化所有缓存
     */
    private void initCaches() {
        // Replacing the two tables drops every cached element and NPC picture at once.
        imageCache = new Hashtable();
        npcImageCache = new Hashtable();
    }

    /**
     * 确保缓存已初始化
     * 如果缓存被清空，则重新初始化
     */
    public static void ensureCaches() {
        // Only imageCache is tested, which is enough because clearCaches(true) nulls both tables
        // together. Call this after such a clear and before loading a map, since the map loaders
        // use the tables without a null check.
        if (instance.imageCache == null) {
            Log.log (" iam in reload " );
            instance.initCaches();
        }
    }

    /**
     * 初始化Loading界面资源
     * 加载Loading界面所需的背景图片和加载信息文本
     */
    public static void loadLoadingRes() {
        loadingImages = null;
        String inf = null;

        try {
            // Index 0 is the only slot; it holds the allothers entry at the position registered
            // under loadingE.
            loadingImages = new Image[1];
            loadingImages[0] = instance.loadImageAt("/resimg/allothers",
                    GlobalData.getUiValue("loadingE"), 0);

            inf = dataFile.readTextFile("/datas/loading.inf");
            if (inf != null) {
                loadingInfo = TextResourceReader.readLines(inf);
            }

        } catch (IOException e) {
            e.printStackTrace();
            Log.log("读取LOADING信息 出现错误! " + e);
            Alert alert = new Alert("读取LOADING信息 出现错误!", e.toString(), null, AlertType.ERROR);
            // -2 is Alert.FOREVER, so the error stays on screen until the user dismisses it; every
            // alert in this class uses the same value.
            alert.setTimeout(-2);
            SpicyRedCliff.getInstance().getDisplay().setCurrent(alert);
        }
        System.gc();
        Log.log("**********    initLoadingRES()执行完毕");
    }

    /**
     * 释放Loading界面资源
     * 在加载完成后调用，释放占用的内存
     */
    public static void releaseLoadingRes() {
        loadingImages = null;
        loadingInfo = null;

        Log.log("**********    releaseLoadingRES()执行完毕");
    }

    /**
     * 初始化系统主菜单资源
     * 加载系统菜单背景、界面部件及关于/帮助文本
     */
    public static void loadSysmenuRes() {
        // The background is looked up separately and loaded after the shared parts, so a later
        // call decodes only the background when the parts are still held.
        long[] map = new long[1];
        map[0] = GlobalData.getUiValue("sysmenuback");
        int[] order = TextResourceReader.sortIndices(map, true, true);
        Image[] loadedImages = null;

        try {
            // The 25 shared parts load only when a frame array is missing, which happens on the
            // first call or after clearCaches(true) has nulled them.
            if (frameInner == null || frameOuter == null) {
                //8个内框+8个外框+货币+黄金+确定+返回+取消+阴影+箭头+按键+菜单图标
                long[] parts = new long[25];
                frameInner=new Image[8];
                frameOuter=new Image[8];
                // Slots 0-7 take kuang_nei_0..7 and slots 8-15 take kuang_wai_0..7, so
                // frameInner[i] and frameOuter[i] come from parts[i] and parts[i + 8].
                for (byte i = 0; i < frameOuter.length; i++) {
                    parts[i] = GlobalData.getUiValue("kuang_nei_" + i);
                    parts[i + 8] = GlobalData.getUiValue("kuang_wai_" + i);
                }
                parts[16] = GlobalData.getUiValue("money");
                parts[17] = GlobalData.getUiValue("gold");
                parts[18] = GlobalData.getUiValue("yes");
                parts[19] = GlobalData.getUiValue("back");
                parts[20] = GlobalData.getUiValue("cancel");
                parts[21] = GlobalData.getUiValue("shadow");
                parts[22] = GlobalData.getUiValue("xzjt");
                parts[23] = GlobalData.getUiValue("anbutton");
                parts[24] = GlobalData.getUiValue("menuicon");

                // Every lookup below reads loadedImages[partOrder[k]] as the picture for the key
                // stored in parts[k]. The pack is read in ascending position order, not in key
                // order, so the keys must go through partOrder.
                int[] partOrder = TextResourceReader.sortIndices(parts,true, true);
                loadedImages = instance.loadImagesFromPack("/resimg/uires",parts);
                for (byte i = 0; i < frameOuter.length; i++) {
                    frameInner[i] = loadedImages[partOrder[i]];
                    frameOuter[i] = loadedImages[partOrder[i + 8]];
                }
                // Eleven cells across one row: on a 110-pixel-wide image each cell is 10 pixels
                // wide, the first at x 0 and the sixth at x 50.
                moneyIcons=instance.splitImage(loadedImages[partOrder[16]], 1, 11,0);
                goldIcon=loadedImages[partOrder[17]];
                yesButton=loadedImages[partOrder[18]];
                backButton=loadedImages[partOrder[19]];
                cancelButton=loadedImages[partOrder[20]];
                menuShadow=loadedImages[partOrder[21]];
                downArrow=loadedImages[partOrder[22]];
                buttons=instance.splitImage(loadedImages[partOrder[23]], 1, 2,0);
                // A 1x1 split yields a one-element array whose only cell covers the whole image.
                menuIcons=instance.splitImage(loadedImages[partOrder[24]], 1, 1,0);

                Log.log("**********  loadUIparts() 执行完毕");
            }
            // Runs on every call, so the menu background is decoded again even when the shared
            // parts were kept.
            loadedImages = instance.loadImagesFromPack("/resimg/uires", map);
            sysMenuBack = loadedImages[order[0]];
        } catch (IOException e) {
            e.printStackTrace();
            Log.logObject(e);
            Alert alert = new Alert("出现错误!", e.toString(), null, AlertType.ERROR);
            alert.setTimeout(-2);
            SpicyRedCliff.getInstance().getDisplay().setCurrent(alert);
        }
        //获取文本中的数据
        String inf = null;
        // If this read fails, inf stays null and the aboutus and help lookups below still run on
        // it; each text array is replaced only when extractBetween returns a section.
        try {
            inf = dataFile.readTextFile("/datas/global.inf");
        } catch (IOException e) {
            e.printStackTrace();
            Log.logObject(e);
            Alert alert = new Alert("出现错误!", e.toString(), null, AlertType.ERROR);
            alert.setTimeout(-2);
            SpicyRedCliff.getInstance().getDisplay().setCurrent(alert);
        }
        // 关于我们
        String s = TextResourceReader.extractBetween(inf, "aboutus");
        if (s != null) {
            aboutTexts = TextResourceReader.readLines(s);
        }
        // 帮助
        s = TextResourceReader.extractBetween(inf, "help");
        if (s != null) {
            helpTexts = TextResourceReader.readLines(s);
        }
        System.gc();
        Log.log("系统菜单资源加载完毕");
        Log.log("**********    initSysmenuRES()执行完毕");
    }

    /**
     * 释放系统菜单资源
     * 清空系统菜单相关资源
     */
    public static void releaseSysmenuRes() {
        // The frame parts, icons and buttons loaded with the background stay in memory; only
        // clearCaches(true) drops them.
        sysMenuBack = null;
        aboutTexts = null;
        helpTexts = null;
    }

    /**
     * 加载游戏主角资源
     */
    public static void loadGameActors() {
        // The pending scene must be a GameController, or this cast throws ClassCastException.
        final GameController gs = (GameController) sceneManager.getPending();

        // 已加载过时只需重新注册
        if (GameState.isActorsLoaded()) {
            // Once actors are marked loaded, their Missile objects already sit in gs.teams, so
            // only their registration is repeated; empty team slots are skipped.
            for (byte i = 0; i < gs.teams.length; i++) {
                if (gs.teams[i]!= null) {
                    gs.registerActor(gs.teams[i]);
                }
            }
            return;
        }

        int i = 0;
        byte id;
        // Each active actor i gets team slot i. Its role sheet from allroles is cut into the grid
        // RolesInfo gives for its type, wrapped in a Missile and registered, and then its own
        // sprite is loaded.
        for (i = 0; i < GameState.activeActorCount; i++) {
            id = GameState.actors[i].type;
            Image temp = null;

            try {
                Log.log(RolesInfo.getName(id) + " " + RolesInfo.getImagePos(id) + " 开始加载~!");
                temp = instance.loadImageAt("/resimg/allroles",
                        RolesInfo.getImagePos(id), 0);
                Log.log(RolesInfo.getName(id) + " 加载完毕~!");
            } catch (IOException ex) {
                ex.printStackTrace();
                Log.logObject(ex);
                Alert alert = new Alert("加载第" + id + "号主角图片出现错误!", ex.toString(), null, AlertType.ERROR);
                alert.setTimeout(-2);
                SpicyRedCliff.getInstance().getDisplay().setCurrent(alert);
                // Returning here skips markActorsLoaded, so the next call loads every actor again,
                // including those already placed in earlier slots.
                return;
            }

            final byte rows = RolesInfo.getImageRows(id);
            final byte cols = RolesInfo.getImageCols(id);
            final Image[][] tiles = instance.splitImageGrid( temp, rows, cols,0);
            final Missile player = new Missile(id);
            player.setAnimFrames(tiles);
            gs.setTeam(player, i);
            gs.registerActor(player);
            GameState.actors[i].loadSprite();
        }
        // The flag is set only after every actor has succeeded, so a failure partway through
        // counts as not loaded.
        GameState.markActorsLoaded();

        System.gc();
        Log.log("主角加载完毕");
        Log.log("**********    initGameActor()执行完毕");
    }

    /**
     * 加载表情资源
     */
    public static void loadEmotionRes() {
        long emoId = GlobalData.getUiValue("emotions");
        Image img = null;

        try {
            img = instance.loadImageAt("/resimg/uires", emoId,0);
            // Six rows of four cells: emotionImages[r][c] is the cell in row r, column c.
            emotionImages = instance.splitImageGrid(img, 6, 4,0);
        } catch (IOException e) {
            e.printStackTrace();
            Log.logObject(e);
            Alert alert = new Alert("出现错误!", e.toString(), null, AlertType.ERROR);
            alert.setTimeout(-2);
            SpicyRedCliff.getInstance().getDisplay().setCurrent(alert);
        }
        System.gc();
    }

    /**
     * 加载左菜单资源
     */
    public static void loadLeftMenuRes2() {
        try {

            // Eight keys are read in one uires pass. After each picture is split or stored, its
            // slot in imgs is set to null, so the local array no longer holds it.
            long[] map = new long[8];
            map[0]=GlobalData.getUiValue("LSnum");
            map[1]=GlobalData.getUiValue("jt");
            map[2]=GlobalData.getUiValue("zhuangbei");
            map[3]=GlobalData.getUiValue("bt_0");
            map[4]=GlobalData.getUiValue("bt_1");
            map[5]=GlobalData.getUiValue("zi");
            map[6] = GlobalData.getUiValue("jn0");
            map[7] = GlobalData.getUiValue("jn1");
            final int[] order = TextResourceReader.sortIndices(map, true, true);
            final Image[] imgs = instance.loadImagesFromPack("/resimg/uires", map);

            // LSnum splits into twelve cells across one row; zi, further down, splits into nine
            // rows of one cell, a vertical strip.
            lsNumImages = instance.splitImage(imgs[order[0]], 1, 12,0);
            imgs[order[0]] = null;

            arrowTiles = instance.splitImage(imgs[order[1]], 1, 3,0);
            imgs[order[1]] = null;

            equipIcons = instance.splitImage(imgs[order[2]], 1, 6,0);
            imgs[order[2]] = null;

            btn0Image = imgs[order[3]];
            imgs[order[3]] = null;

             btn1Image = imgs[order[4]];
            imgs[order[4]] = null;

            ziIcons = instance.splitImage( imgs[order[5]], 9, 1,0);
            imgs[order[5]] = null;

            // Row 0 holds the four jn0 cells and row 1 the four jn1 cells.
            skillIcons = new Image[2][];
            skillIcons[0] = instance.splitImage( imgs[order[6]], 1, 4,0);
            imgs[order[6]] = null;

            skillIcons[1] = instance.splitImage( imgs[order[7]], 1, 4,0);
            imgs[order[7]] = null;

            Log.log("**********  loadLeftMenuRes() 执行完毕");
            System.gc();
        } catch (IOException e) {
            e.printStackTrace();
            Log.logObject(e);
            Alert alert = new Alert("加载左软键资源出现错误!", e.toString(), null, AlertType.ERROR);
            alert.setTimeout(-2);
            SpicyRedCliff.getInstance().getDisplay().setCurrent(alert);
        }
        Log.log("**********  initUIRes() 执行完毕");
    }

    /**
     * skillIcons must be non-null here, so loadLeftMenuRes2 must have reached its skill icons,
     * because both rows are cleared before the outer array.
     */
    public static void releaseLeftMenuRes() {
        lsNumImages = null;
        arrowTiles = null;
        equipIcons = null;
        btn0Image = null;
        btn1Image = null;
        ziIcons = null;
        skillIcons[0] = null;
        skillIcons[1] = null;
        skillIcons = null;
        System.gc();
    }

    /**
     * 加载地图配置、地图图片、地图元素、宝箱及主角位置
     * @param mapID 地图编号
     */
    public static void initGameMapRes(int mapID) {
        // The pending scene must be a GameController; its GameMap receives everything read below.
        final GameController gs = (GameController) sceneManager.getPending();
        String inf = null;

        try {
            // If the read fails, the method only shows an alert and leaves inf null, and execution
            // still goes on to the parsing below.
            inf = dataFile.readTextFile("/datas/maps/details/infos/mapinfo_" + mapID + ".cfg");
        } catch (IOException e) {
            e.printStackTrace();
            Log.logObject(e);
            Alert alert = new Alert("读取地图配置文件出现错误! 地图编号:" + mapID, e.toString(), null, AlertType.ERROR);
            alert.setTimeout(-2);
            SpicyRedCliff.getInstance().getDisplay().setCurrent(alert);
        }

        final GameMap map = gs.getGameMap();
        Log.log("************* map file has been opened");
        // The mapinfo section supplies id, name and type, and the type decides how the picture is
        // loaded.
        String section = TextResourceReader.extractBetween(inf, "mapinfo");
        map.setMapId(Byte.parseByte(TextResourceReader.findValue(section, "id")));
        map.setMapName(TextResourceReader.findValue(section, "name"));
        final byte mapType = Byte.parseByte(TextResourceReader.findValue(section, "type"));
        map.setMapType(mapType);
        // Type -2 loads one whole picture whose size becomes the map size. Type -1 loads nothing
        // and keeps the previous mapImage and mapTiles. Any other value loads a 16x16 tile sheet
        // plus the layered tile grid from map_<id>.mp.
        switch (mapType) {
            case -2:
                Log.log("******** 地图类型:单张图片");
                mapTiles = null;
                // sourceID decides whether the picture can be reused (see loadMapImage);
                // sourceName is a GlobalData key for its position in allmapsources.
                mapImage = instance.loadMapImage(Byte.parseByte(TextResourceReader.findValue(section, "sourceID")),
                        GlobalData.getUiValue(TextResourceReader.findValue(section, "sourceName")));
                map.setWidth(mapImage.getWidth());
                map.setHeight(mapImage.getHeight());
                Log.log("********* map info has been translated");
                break;
            case -1:
                break;
            default:
                Log.log("******** 地图类型:图片数组(地编型)");
                mapImage = null;
                mapTiles = instance.loadMapTiles(Byte.parseByte(TextResourceReader.findValue(section, "sourceID")),
                        GlobalData.getUiValue(TextResourceReader.findValue(section, "sourceName")));
                // readMapData receives the map id, not the sourceID, so maps that share a tile
                // sheet still read their own grids.
                map.setTileLayers(instance.readMapData(mapID));
                Log.log("********* map info has been translated");
                break;
        }

        // 地图音乐
        final String midiId = TextResourceReader.findValue(section, "midiID");
        // midiID "null" leaves the current music untouched and "none" stops and frees it. An id
        // equal to currentMidi with a player present just plays again. Any other id replaces the
        // music from /resmidi/.
        if (!midiId.equals("null")) {
            if (midiId.equals("none")) {
                MidiPlayer.release();
            } else if (midiId.equals(currentMidi) && MidiPlayer.getPlayer() != null) {
                MidiPlayer.play();
                Log.log("地图音乐ID一致不需加载资源,直接跳过");
            } else {
                MidiPlayer.release();
                MidiPlayer.load(instance.getClass().getResourceAsStream("/resmidi/" + midiId));
                MidiPlayer.play();
                System.gc();
                // Recorded after loading, so the next map with the same midiID skips the load.
                currentMidi = midiId;
                Log.log("地图音乐资源加载完毕");
            }
        }

        // 依次加载背景层、中间层、前景层
        Image[] images = null;
        // Layer 0 reads the back section into the under sprites, layer 1 reads middle into the
        // sorted sprites, and layer 2 reads front into the over sprites; a missing section sets
        // that layer to null.
        for (int layer = 0; layer < 3; layer++) {
            switch (layer) {
                case 0:
                    section = TextResourceReader.extractBetween(inf, "back");
                    Log.log("\"back\"has been opened");
                    break;
                case 1:
                    section = TextResourceReader.extractBetween(inf, "middle");
                    Log.log("\"middle\"has been opened");
                    break;
                case 2:
                    section = TextResourceReader.extractBetween(inf, "front");
                    Log.log("\"front\"has been opened");
                    break;
                default:
                    break;
            }
            if (section != null) {
                // Row columns are 0 element id, 1 "A" for animated, 2 image name (also its
                // GlobalData position key), 3 x, 4 y, 5 height and 6 anchor. Animated rows add 7
                // frame count, 8 value8, 9 a comma list and 10 value10.
                final String[][] rows = TextResourceReader.parseTable(section, '=', '|');
                final ImageSprite[] elements = new ImageSprite[rows.length];
                final String[] names = new String[rows.length];
                final long[] pos = new long[rows.length];
                for (int i = 0; i < rows.length; i++) {
                    final byte elementId = Byte.parseByte(rows[i][0]);
                    final boolean animated = rows[i][1].equals("A");
                    names[i] = rows[i][2];
                    // pos[i] is the pack position of names[i]; loadMapElements reads all of these
                    // positions in a single forward pass.
                    pos[i] = GlobalData.getUiValue(names[i]);
                    final int ex = Integer.parseInt(rows[i][3]);
                    final int ey = Integer.parseInt(rows[i][4]);
                    final byte height = Byte.parseByte(rows[i][5]);
                    final int anchor = Integer.parseInt(rows[i][6]);
                    if (animated) {
                        final byte frameCount = Byte.parseByte(rows[i][7]);
                        final byte value8 = Byte.parseByte(rows[i][8]);
                        final String[] list = TextResourceReader.splitCsv(rows[i][9], ',');
                        final byte value10 = Byte.parseByte(rows[i][10]);
                        elements[i] = new AnimatedSprite(elementId, ex, ey, anchor, height, frameCount, value8,
                                list, value10);
                    } else {
                        elements[i] = new ImageSprite(elementId, ex, ey, anchor, height);
                    }
                }
                Log.log("************************************************************");
                // After this call the loop below treats images[i] as the picture of element
                // order[i], and loadMapElements pairs pos[i] with names[order[i]]. Keep these
                // pairings in step if the sort arguments change.
                final int[] order = TextResourceReader.sortIndices(pos, true, false);
                try {
                    images = instance.loadMapElements("/resimg/map/allmapelements", pos, names, order);
                } catch (IOException e) {
                    Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
                    e.printStackTrace();
                    Log.newLine();
                }
                // An animated element with more than one frame gets its frames cut across one row
                // of its picture. Single-frame animated elements and static ones take the picture
                // unchanged.
                for (byte i = 0; i < elements.length; i++) {
                    if (elements[order[i]].isAnimated()) {
                        byte frameCount;
                        if ((frameCount = ((AnimatedSprite) elements[order[i]]).getFrameCount()) > 1) {
                            final String name = names[order[i]];
                            Image[] frames;
                            // 同名动画元素的分帧结果缓存复用
                            if (instance.imageCache.containsKey(name) && instance.imageCache.get(name) instanceof Image[]) {
                                frames = (Image[]) instance.imageCache.get(name);
                            } else {
                                // frameCount equal columns: a 96-pixel-wide picture with 4 frames
                                // gives four 24-pixel frames.
                                frames = instance.splitImage(images[i], 1, frameCount, 0);
                                instance.imageCache.put(name, frames);
                            }
                            ((AnimatedSprite) elements[order[i]]).setFrames(frames);
                        } else {
                            elements[order[i]].setImage(images[i]);
                        }
                    } else {
                        elements[order[i]].setImage(images[i]);
                    }
                    // Clearing the slot leaves the sprite as the only holder of this picture from
                    // the array.
                    images[i] = null;
                }
                System.gc();
                Log.log("3层元素加载完毕");
                switch (layer) {
                    case 0:
                        map.setUnderSprites(elements);
                        break;
                    case 1:
                        map.setSortedSprites(elements);
                        break;
                    case 2:
                        map.setOverSprites(elements);
                        break;
                    default:
                        break;
                }
                System.gc();
            } else {
                switch (layer) {
                    case 0:
                        map.setUnderSprites(null);
                        Log.log("\"back\"is Empty");
                        break;
                    case 1:
                        map.setSortedSprites(null);
                        Log.log("\"middle\"is Empty");
                        break;
                    case 2:
                        map.setOverSprites(null);
                        Log.log("\"front\"is Empty");
                        break;
                    default:
                        break;
                }
            }
        }
        Log.log("**********   所有地图内元素加载完毕");

        // 宝箱,已开启的不再加入
        String boxSection;
        if ((boxSection = TextResourceReader.extractBetween(inf, "treasurebox")) != null) {
            String[][] rows;
            if ((rows = TextResourceReader.parseTable(boxSection, '=', '|')) != null) {
                final Vector boxes = new Vector();
                for (byte i = 0; i < rows.length; i++) {
                    // Column 0 is the box number passed to GameProgress.isBoxOpened, and columns 1
                    // and 2 are further bytes for TextTile. A box reported as opened for this map
                    // is not added.
                    if (!GameProgress.isBoxOpened(mapID, Byte.parseByte(rows[i][0]))) {
                        boxes.addElement(new TextTile(Byte.parseByte(rows[i][0]), Byte.parseByte(rows[i][1]),
                                Byte.parseByte(rows[i][2])));
                    }
                }
                if (boxes.size() > 0) {
                    final TextTile[] boxArray = new TextTile[boxes.size()];
                    boxes.copyInto(boxArray);
                    for (byte i = 0; i < boxArray.length; i++) {
                        // Each kept box gets the table parsed from the section named boxscript
                        // followed by its kind field.
                        boxArray[i].setText(TextResourceReader.parseTable(
                                TextResourceReader.extractBetween(inf, "boxscript" + boxArray[i].kind), '=', '|'));
                    }
                    map.setBoxes(boxArray);
                    Log.log("宝箱数据加载完毕,宝箱原始数量为" + rows.length + " 未开启的数量为" + boxArray.length);
                    // All boxes share one picture, loaded once from the allmapelements position
                    // keyed CJ-110; clearCaches(true) nulls it so it loads again.
                    if (treasureBoxImage == null) {
                        try {
                            treasureBoxImage = instance.loadImageAt("/resimg/map/allmapelements",
                                    GlobalData.getUiValue("CJ-110"), 0);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.logObject(e);
                        }
                    }
                } else {
                    map.setBoxes(null);
                    Log.log("宝箱数据加载完毕,宝箱原始数量为" + rows.length + " 未开启的数量为0个");
                }
                boxes.removeAllElements();
            } else {
                map.setBoxes(null);
                Log.log("宝箱数据加载完毕,宝箱原始数量为0");
            }
        } else {
            map.setBoxes(null);
            Log.log("宝箱数据加载完毕,宝箱原始数量为0");
        }
        System.gc();

        Log.log("准备加载主角位置点信息");
        // actorpos rows are indexed by scene id: with getSceneId() at 2 the third row is used, and
        // its columns 1, 2 and 3 become actorPos[0], [1] and [2]. Column 0 is not read.
        final String[][] actorRows = TextResourceReader.parseTable(
                TextResourceReader.extractBetween(inf, "actorpos"), '=', '|');
        final int[] actorPos = new int[3];
        actorPos[0] = Integer.parseInt(actorRows[GameController.getSceneId()][1]);
        actorPos[1] = Integer.parseInt(actorRows[GameController.getSceneId()][2]);
        actorPos[2] = Integer.parseInt(actorRows[GameController.getSceneId()][3]);
        map.setActorPos(actorPos);
        Log.log("场景内主角位置加载完毕");
        System.gc();
        Log.log("准备加载场景中NPC和事件信息,切换 事件 文件");
        Log.log("**********    initGameMapRES()执行完毕");
    }

    /**
     * 加载地图中的遇敌信息、NPC及脚本事件
     * @param mapID 地图编号
     */
    public static final void initGameMapNpcAndEvents(int mapID) {
        final GameController gs = (GameController) sceneManager.getPending();
        final GameMap map = gs.getGameMap();
        String inf = null;
        String[][] enemies = null;

        try {
            inf = dataFile.readTextFile("/datas/maps/details/scripts/events_" + mapID + ".spt");
        } catch (IOException e) {
            e.printStackTrace();
            Log.log(e + "  读取事件及NPC文件出现错误! 地图编号:" + mapID);
            Alert alert = new Alert("读取事件及NPC文件出现错误! 地图编号:" + mapID, e.toString(), null, AlertType.ERROR);
            alert.setTimeout(-2);
            SpicyRedCliff.getInstance().getDisplay().setCurrent(alert);
        }

        // 遇敌信息
        final String enemySection = TextResourceReader.extractBetween(inf, "enemysinfo");
        if (enemySection != null) {
            enemies = TextResourceReader.parseTable(enemySection, '=', '|');
        }
        if (enemies != null) {
            // Each enemysinfo row runs as a script. After the first row that leaves the map with
            // monster groups, the battle background is handled and the loop breaks, so later rows
            // are not run.
            for (byte i = 0; i < enemies.length; i++) {
                gs.executeScript(-1, 1, enemies[i]);
                if (map.getMonsterGroups() != null) {
                    Log.log("本张地图遇敌~!");
                    try {
                        final long bgPos = map.getBattleBgPos();
                        // A background position equal to lastBgId keeps the current
                        // fightBackground instead of decoding it again.
                        if (lastBgId == bgPos) {
                            Log.log("****** 战斗背景一致不用加载~!");
                            break;
                        }
                        fightBackground = instance.loadImageAt("/resimg/map/allbg", bgPos, 0);
                        break;
                    } catch (IOException e) {
                        Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
                        e.printStackTrace();
                        Log.newLine();
                        break;
                    }
                }
            }
        } else {
            Log.log("---- 本张地图不遇敌!");
            // Encounters are switched off only when no enemy rows are found. A section whose rows
            // never produce monster groups leaves the flag unchanged.
            map.setEncountersOn(false);
        }

        // 常驻NPC
        final String npcSection = TextResourceReader.extractBetween(inf, "npcs");
        String[][] npcRows = null;
        if (npcSection != null) {
            npcRows = TextResourceReader.parseTable(npcSection, '=', '|');
        }
        if (npcRows == null) {
            map.setNpcs(null);
            Log.log("场景内常驻NPC解析完毕,数量为0");
        } else {
            Log.log("场景内常驻NPC解析完毕,****** 共有" + npcRows.length + "个常驻NPC~！");
            try {
                // Columns 1-11 are id, x, y, direction, step limit, delay, step interval,
                // has-script flag "1", status, visible flag "1", and a comma list of sub-script
                // section names or "none". Column 0 is not read.
                for (int i = 0; i < npcRows.length; i++) {
                    final byte id = Byte.parseByte(npcRows[i][1]);
                    final int x = Integer.parseInt(npcRows[i][2]);
                    final int y = Integer.parseInt(npcRows[i][3]);
                    final byte direction = Byte.parseByte(npcRows[i][4]);
                    final int stepLimit = Integer.parseInt(npcRows[i][5]);
                    final byte delay = Byte.parseByte(npcRows[i][6]);
                    final byte stepInterval = Byte.parseByte(npcRows[i][7]);
                    final boolean hasScript = npcRows[i][8].equals("1");
                    final byte status = Byte.parseByte(npcRows[i][9]);
                    final boolean visible = npcRows[i][10].equals("1");
                    String[] subScriptNames = null;
                    if (!npcRows[i][11].equals("none")) {
                        subScriptNames = TextResourceReader.splitCsv(npcRows[i][11], ',');
                    }
                    pendingNpcs.addElement(new ActorController(id, direction, x, y, stepLimit, delay, stepInterval, hasScript,
                            null, status, visible, subScriptNames));
                }
            } catch (BadArgumentException e) {
                // An exception inside the loop stops it, so later rows are dropped while the NPCs
                // already queued stay in pendingNpcs.
                Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
                e.printStackTrace();
                Log.newLine();
            }
        }

        // 动态NPC
        final String dynSection = TextResourceReader.extractBetween(inf, "dynpcscript");
        String[][] dynRows = null;
        if (dynSection != null) {
            dynRows = TextResourceReader.parseTable(dynSection, '=', '|');
        }
        // Dynamic NPC rows run as scripts. Any NPC that addNpc queues into pendingNpcs before the
        // batch below is loaded along with the resident ones.
        if (dynRows != null) {
            for (byte i = 0; i < dynRows.length; i++) {
                gs.executeScript(-1, 1, dynRows[i]);
            }
        } else {
            Log.log("场景内动态NPC解析完毕,数量为0");
        }

        Log.log("*************  开始加载所有NPC 资源!");
        int npcCount = 0;
        if (pendingNpcs.size() > 0) {
            // The queue is copied and emptied before decoding, so a later addNpc call starts a
            // fresh batch.
            final ActorController[] npcs = new ActorController[pendingNpcs.size()];
            Log.log(" **********    共计:" + pendingNpcs.size() + "个NPC将被加载~!");
            npcCount = npcs.length;
            pendingNpcs.copyInto(npcs);
            pendingNpcs.removeAllElements();
            try {
                // All NPC pictures are read in one pass over allroles. An IOException is logged,
                // and the NPCs not yet reached get no pictures from this pass.
                instance.loadNpcImages(npcs);
            } catch (IOException e) {
                Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
                e.printStackTrace();
                Log.newLine();
            }
            for (byte i = 0; i < npcs.length; i++) {
                if (npcs[i].hasScript()) {
                    Log.log("******  " + RolesInfo.getName(npcs[i].getNpcId()) + " 拥有脚本!加载脚本信息~!");
                    // An NPC's script comes from the section named npcscript followed by its id.
                    // Its sub-scripts come from the sections named in column 11, in the same
                    // order.
                    npcs[i].setScript(TextResourceReader.parseTable(
                            TextResourceReader.extractBetween(inf, "npcscript" + npcs[i].getNpcId()), '=', '|'));
                }
                if (npcs[i].getSubScriptNames() != null) {
                    final int length = npcs[i].getSubScriptNames().length;
                    final String[][][] subScripts = new String[length][][];
                    for (byte j = 0; j < length; j++) {
                        subScripts[j] = TextResourceReader.parseTable(
                                TextResourceReader.extractBetween(inf, npcs[i].getSubScriptNames()[j]), '=', '|');
                    }
                    npcs[i].setSubScripts(subScripts);
                }
            }
            map.setNpcs(npcs);
            gs.registerActors(npcs);
        }
        // Called with 0 when there are no NPCs, so the map still sets up its render objects.
        map.allocRenderObjects(npcCount);
        Log.log("**********    场景内所有NPC加载完毕,数量为" + npcCount);
        System.gc();

        // 脚本事件
        final String eventSection = TextResourceReader.extractBetween(inf, "allevents");
        String[][] eventRows = null;
        if (eventSection != null) {
            eventRows = TextResourceReader.parseTable(eventSection, '=', '|');
        }
        // Event rows run as scripts first. Rows that those scripts pass to addEvent while the
        // loader is busy come back through pendingEvents and are turned into ItemInfo objects
        // here.
        if (eventRows != null) {
            for (byte i = 0; i < eventRows.length; i++) {
                gs.executeScript(-1, 1, eventRows[i]);
            }
            final String[][] pending = new String[pendingEvents.size()][];
            pendingEvents.copyInto(pending);
            pendingEvents.removeAllElements();
            final ItemInfo[] events = new ItemInfo[pending.length];
            for (byte i = 0; i < pending.length; i++) {
                final String title = pending[i][0];
                final String type = pending[i][1];
                final int ix = Integer.parseInt(pending[i][2]);
                final int iy = Integer.parseInt(pending[i][3]);
                final int width = Integer.parseInt(pending[i][4]);
                final int height = Integer.parseInt(pending[i][5]);
                final byte ib = Byte.parseByte(pending[i][6]);
                final byte requirement1 = Byte.parseByte(pending[i][7]);
                final byte requirement2 = Byte.parseByte(pending[i][8]);
                final byte requirement3 = Byte.parseByte(pending[i][9]);
                String[][][] scripts = null;
                // Column 10 is "none" or a comma list of section names, each parsed into one
                // script table. The log line reads scripts[j][0][1], so each named section needs
                // at least one row with two fields.
                if (!pending[i][10].equals("none")) {
                    final String[] ids = TextResourceReader.splitCsv(pending[i][10], ',');
                    scripts = new String[ids.length][][];
                    for (byte j = 0; j < scripts.length; j++) {
                        Log.log(" subsid " + ids[j]);
                        scripts[j] = TextResourceReader.parseTable(TextResourceReader.extractBetween(inf, ids[j]), '=', '|');
                        Log.log(" subs =" + scripts[j][0][1]);
                    }
                }
                // Hints come from the section named event followed by the event title.
                final String[][] hints = TextResourceReader.parseTable(
                        TextResourceReader.extractBetween(inf, "event" + title), '=', '|');
                events[i] = new ItemInfo(title, type, ib, ix, iy, width, height, requirement1, requirement2,
                        requirement3, hints, scripts);
            }
            map.setEvents(events);
            Log.log("场景内脚本事件加载完毕,数量为" + events.length);
        } else {
            Log.log("场景内脚本事件加载完毕,数量为0");
        }
        System.gc();
        Log.log("**********    InitGameMapNPCAndEvents()执行完毕");
    }

    /**
     * All thirteen uires pictures are decoded on every call, but each field takes its picture only
     * while it is still null. After an IOException, the fields not yet reached stay null.
     */
    public static void loadUIRes() {
        try {

            long[] map = new long[13];
            map[0]=GlobalData.getUiValue("bg_b");
            map[1]=GlobalData.getUiValue("middleUI_choose");
            map[2] = GlobalData.getUiValue("middleUI_choose_kuang");
            map[3] = GlobalData.getUiValue("middleUI_choose_middle");
            map[4] = GlobalData.getUiValue("middleUI_choose_font");
            map[5] = GlobalData.getUiValue("bottomUI_head");
            map[6] = GlobalData.getUiValue("UI_shou");
            map[7] = GlobalData.getUiValue("hp1");
            map[8] = GlobalData.getUiValue("hp2");
            map[9] = GlobalData.getUiValue("hp");
            map[10] = GlobalData.getUiValue("mp");
            map[11] = GlobalData.getUiValue("nuqi");
            map[12] = GlobalData.getUiValue("hpmpkuang");


            final int[] order = TextResourceReader.sortIndices(map, true, true);
            final Image[] imgs = instance.loadImagesFromPack("/resimg/uires", map);

            if (battleBg == null) {
                battleBg = imgs[order[0]];
            }

            if (chooseTabs == null) {
                // middleUI_choose and middleUI_choose_font each give four cells across one row;
                // bottomUI_head gives two.
                chooseTabs = instance.splitImage(imgs[order[1]], 1, 4,0);
            }

            if (chooseFrame == null) {
                chooseFrame = imgs[order[2]];
            }

            if (chooseMiddle == null) {
                chooseMiddle = imgs[order[3]];
            }
            if (bottomTabs == null) {
                bottomTabs = instance.splitImage(imgs[order[4]], 1, 4,0);
            }

            if (headIcons == null) {
                headIcons = instance.splitImage(imgs[order[5]], 1, 2,0);
            }

            if (handIcon == null) {
                handIcon = imgs[order[6]];
            }

            //血条资源
            if(hpBarFill==null){
                // hp1 and hp2 each split into ten equal cells across one row.
                hpBarFill=instance.splitImage(imgs[order[7]], 1, 10,0);
            }
            if(hpBarBack==null){
                hpBarBack=instance.splitImage(imgs[order[8]], 1, 10,0);
            }

            if(hpIcon==null){
                hpIcon=imgs[order[9]];
            }
            if(mpIcon==null){
                mpIcon=imgs[order[10]];
            }
            if(rageIcon==null){
                rageIcon=imgs[order[11]];
            }
            if(hpMpFrame==null){
                hpMpFrame=imgs[order[12]];
            }

        } catch (IOException e) {
            // 加载失败时忽略
        }
    }

    public static void loadShopRes() {
        try {
            long map[] = new long[3];
            map[0] = GlobalData.getUiValue("shopName");
            map[1] = GlobalData.getUiValue("shopName2");

            final int[] order = TextResourceReader.sortIndices(map, true, true);
            final Image[] imgs = instance.loadImagesFromPack("/resimg/uires", map);

            // Each title strip splits into six cells across one row, and a field that is already
            // set keeps its image.
            if (shopTitles == null) {
                shopTitles = instance.splitImage(imgs[order[0]], 1, 6,0);
            }

            if(shopTitles2==null)
            shopTitles2 = instance.splitImage(imgs[order[1]], 1, 6,0);

        } catch (IOException e) {
            e.printStackTrace();
            Log.logObject(e);
        }
    }

    public static void releaseShopRes()  {
        shopTitles = null;
        shopTitles2=null;
    }

    /**
     * The picture file is /resimg/roles/p followed by the enemy's picture id, loaded whole rather
     * than from a pack. The cache key is that id as decimal text, so a second enemy with the same
     * picture id is not loaded again.
     */
    public static void loadPlayerTile( byte EnemyID ) {
        final String p = "/resimg/roles/p" + EnemyData.getPicId( EnemyID );
        Log.log("path ="+p);

        if (playerImageCache == null)
            playerImageCache = new Hashtable();

        if ( !playerImageCache.containsKey(EnemyData.getPicId( EnemyID )+"") ) {
            try {
                Image r = Image.createImage(p);

                playerImageCache.put( EnemyData.getPicId( EnemyID )+"", r);

            } catch (IOException ex) {
                Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<"+ex);
                ex.printStackTrace();
                Log.newLine();
            }

        }
        Log.log(" iam in player tile "+EnemyID);
    }


    public static SpiritSprite createPlayerSpirit( byte EnemyID ) {
        SpiritSprite s = null;
        try {
            // Returns null when loadPlayerTile has not cached the picture. Any exception,
            // including one from a cache table that was never created, is caught and also gives
            // null.
            if ( playerImageCache.containsKey(EnemyData.getPicId( EnemyID )+"") ) {
                Image r = (Image) playerImageCache.get(EnemyData.getPicId( EnemyID )+"");
                // The sprite data path is /spx/ plus GlobalData.getEnemyFileName, paired with the
                // cached picture.
                s = new SpiritSprite( "/spx/"+GlobalData.getEnemyFileName(EnemyID), r );
            }
        } catch (Exception ex) {
            Log.log("创建角色精灵时出错 --playerID= " + EnemyID);
            ex.printStackTrace();
        }
        return s;
    }

    public static void releasePlayerTile( int RoleID ) {
        Log.log(" iam in spirte release ");
        // playerImageCache must already exist, which means loadPlayerTile must have run at least
        // once; this line has no null check.
        playerImageCache.remove( EnemyData.getPicId(RoleID)+"" );
        System.gc();
    }

    public static void loadSkillRes() {
        // Loaded only once. A failed load leaves skillsImage null, so a later call tries again,
        // and until then createSkillSpirit returns null.
        if (skillsImage == null) {
            try {
                String path = "/resimg/skills/" + "allskills";
                skillsImage = Image.createImage(path);
            } catch (IOException ex) {
                Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<"+ex);
                ex.printStackTrace();
                Log.newLine();
            }

        }
    }

    public static SpiritSprite createSkillSpirit() {
        SpiritSprite s = null;
        if (skillsImage != null) {
            s = new SpiritSprite("/spx/skill", skillsImage);
        }
        return s;
    }


    /**
     * 在当前地图中加入NPC
     *
     * @param mapID     地图编号
     * @param id        NPC编号
     * @param script    是否拥有脚本("1"为有)
     * @param subScriptNames 子脚本段名,"none"为无
     */
    public static final void addNpc(int mapID, String id, String x, String y, String direction, String stepLimit, String delay, String stepInterval, String script, String status, String visible, String subScriptNames ) {
        // Every argument is decimal text from a script row. A malformed number throws
        // NumberFormatException before anything is queued or added.
        final byte ib    = Byte.parseByte(id);
        final int   ix        = Integer.parseInt(x);
        final int   iy        = Integer.parseInt(y);
        final byte idirection = Byte.parseByte(direction);
        final int   istepLimit  = Integer.parseInt(stepLimit);
        final byte idelay = Byte.parseByte(delay);
        final byte istepInterval = Byte.parseByte(stepInterval);
        final boolean iScript   = script.equals("1");
        final byte istatus = Byte.parseByte(status);
        final boolean iVisible  = visible.equals("1");
        String[] isubScriptNames = null;
        if (!subScriptNames.equals("none")) {
            isubScriptNames = TextResourceReader.splitCsv( subScriptNames, ',');
        }

        final ActorController temp = new ActorController( ib, idirection, ix, iy, istepLimit, idelay, istepInterval, iScript, null, istatus, iVisible, isubScriptNames);

        //非空闲时先放入等待队列,由地图加载统一处理
        if ( !GameDataLoader.isIdle() ) {
            // While GameDataLoader is busy the NPC is only queued; initGameMapNpcAndEvents later
            // loads its picture, script and sub-scripts and adds it to the map.
            pendingNpcs.addElement(temp);
            return;
        }

        String[][] hints = null;

        //判定NPC是否拥有脚本
        if (iScript) {
            // The events file of mapID is read again only for this NPC's npcscript section.
            // Without a script, setScript receives null.
            String inf = null;
            Log.log(" 临时加载场景中 NPC 拥有脚本,打开 事件 文件");
            try {
                inf = dataFile.readTextFile( "/datas/maps/details/scripts/events_" + mapID + ".spt");
            } catch (IOException e) {
                e.printStackTrace();
                Log.logObject(e);
                Alert alert = new Alert("读取事件及NPC文件出现错误! 地图编号:" + mapID, e.toString(), null, AlertType.ERROR);
                alert.setTimeout(-2);
                SpicyRedCliff.getInstance().getDisplay().setCurrent(alert);
            }

            hints = TextResourceReader.parseTable(TextResourceReader.extractBetween(inf, "npcscript"+ib), '=', '|');

        } else {
            Log.log(" 临时加载场景中 NPC 没有脚本 !");
        }

        //加载脚本
        temp.setScript(hints);

        Log.log( RolesInfo.getName( temp.getNpcId() ) );

        //获取地图对象
        final GameController gs = sceneManager.getGame();
        // gs comes from getGame, the current game, unlike the bulk loaders, which take the pending
        // scene.
        final GameMap map = gs.getGameMap();

        // 加载NPC图片资源
        instance.loadNPCTile(temp);
        Log.log("**********     NPC "+ib+" 资源加载完毕 ");

        //在地图中创建NPC对象
        map.addRenderObject(temp);
        map.addNpc(temp);
        gs.registerActor(temp);

        System.gc();

        Log.log("**********  addActor() 执行完毕");

    }

    /**
     * Reuses the cached object under the role's image name when present. Otherwise it decodes the
     * picture from allroles at RolesInfo's position and shapes it by animation type: 0, 1 and 5 as
     * a rows-by-columns grid, 2 and 4 as a flat row-major array, 3 as one image.
     */
    private void loadNPCTile( ActorController npc) {
        Image resImg = null;
        Object temp = null;

        //获取当前NPC的动画类型和缓存键
        byte NpcAniType = RolesInfo.getAnimType(npc.getNpcId());
        String ref = RolesInfo.getImageName( npc.getNpcId() );

        //查询当前NPC资源是否加载过
        if (npcImageCache.containsKey(ref)) {
            temp = npcImageCache.get(ref);
            switch (NpcAniType) {
                case 0:
                case 1:
                case 5:
                    npc.setAnimFrames( (Image[][]) temp);
                    break;
                case 2:
                case 4:
                    npc.setDirectionImages( (Image[]) temp);
                    break;
                case 3:
                    npc.setStaticImage((Image) temp);
                    break;
                default:
                    break;
            }
        } else {
            final long loc = RolesInfo.getImagePos(npc.getNpcId());
            final byte rows = RolesInfo.getImageRows(npc.getNpcId());
            final byte cols = RolesInfo.getImageCols(npc.getNpcId());

            try {

                resImg = loadImageAt("/resimg/allroles", loc,0);

            } catch (IOException ex) {
                Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<"+ex);
                ex.printStackTrace();
                Log.newLine();
            }

            switch (NpcAniType) {
                case 0:
                case 1:
                case 5:
                    temp = splitImageGrid(resImg, rows, cols,0);
                    npc.setAnimFrames( (Image[][]) temp);
                    break;
                case 2:
                case 4:
                    temp = splitImage(resImg, rows, cols,0);
                    npc.setDirectionImages( (Image[]) temp);
                    break;
                case 3:
                    temp = resImg;
                    npc.setStaticImage(resImg);
                    break;
                default:
                    break;
            }

            //数据加载完毕时缓存到Hash中
            npcImageCache.put(ref, temp);
        }
    }

    /**
     * Row layout: 0 title, 1 type, 2 x, 3 y, 4 width, 5 height, 6 ib, 7-9 three requirement bytes,
     * and 10 either "none" or a comma list of script section names.
     */
    public static final void addEvent(String[] actionChain ) {
        //非空闲时先放入等待队列
        if ( !GameDataLoader.isIdle() ) {
            // While the loader is busy the raw row is kept unparsed; initGameMapNpcAndEvents later
            // parses queued rows with the same column layout.
            pendingEvents.addElement(actionChain);
            return;
        }
        //获取地图对象
        final GameController gs = sceneManager.getGame();
        final GameMap map = gs.getGameMap();
        String inf = null;

        try {
            // Scripts are looked up in the events file of the map the game currently holds, since
            // no map id is passed in.
            inf = dataFile.readTextFile( "/datas/maps/details/scripts/events_" + map.getMapId() + ".spt" );
        } catch (IOException e) {
            e.printStackTrace();
            Log.log(e + "  读取事件及NPC文件出现错误! 地图编号:" + map.getMapId());
            Alert alert = new Alert("读取事件及NPC文件出现错误! 地图编号:" + map.getMapId(),
                    e.toString(), null, AlertType.ERROR);
            alert.setTimeout(-2);
            SpicyRedCliff.getInstance().getDisplay().setCurrent(alert);
        }

        String   title           = null;
        String   type            = null;
        int      ix               = -1;
        int      iy               = -1;
        int      width         = -1;
        int      height       = -1;
        byte     ib             = -1;
        byte     requirement1   = -1;
        byte     requirement2   = -1;
        byte     requirement3   = -1;
        String[][]   hints          = null;
        String[][][] scripts = null;
        String[] array         = null;
        title        = actionChain[0];
        type         = actionChain[1];
        ix            = Integer.parseInt(actionChain[2]);
        iy            = Integer.parseInt(actionChain[3]);
        width      = Integer.parseInt(actionChain[4]);
        height    = Integer.parseInt(actionChain[5]);
        ib          = Byte.parseByte(actionChain[6]);
        requirement1 = Byte.parseByte(actionChain[7]);
        requirement2 = Byte.parseByte(actionChain[8]);
        requirement3 = Byte.parseByte(actionChain[9]);

        //加载动作链脚本
        if ( !actionChain[10].equals("none") ) {
            array = TextResourceReader.splitCsv( actionChain[10], ',');
            scripts = new String[array.length][][];
            for (byte i = 0; i < array.length; i++) {
                scripts[i] = TextResourceReader.parseTable(TextResourceReader.extractBetween(inf, array[i]), '=', '|');
            }
        }

        //加载事件功能脚本
        hints = TextResourceReader.parseTable(TextResourceReader.extractBetween(inf, "event"+title), '=', '|');
        //创建并加入到地图事件管理器中
        final ItemInfo it = new ItemInfo( title, type, ib, ix, iy, width, height, requirement1, requirement2, requirement3, hints, scripts);
        map.addEvent(it);

        Log.log("场景:" + map.getMapId() + "新事件:" + it.getTitle() + "加载完毕!");
        System.gc();

    }

    /**
     * Reloads only when mapTiles is empty or its source id differs from loadedMapId. On a read
     * error it shows an alert and returns null, leaving loadedMapId unchanged.
     */
    private Image[] loadMapTiles(byte mapID, long pos) {
        // 是否需要加载地图图片
        if ( mapTiles == null || loadedMapId != mapID) {
            mapTiles = null;
            System.gc();

            // 加载图片
            Image tempImage;
            try {
                tempImage = loadImageAt( "/resimg/map/allmapsources", pos ,0);
            } catch ( IOException ex ) {
                ex.printStackTrace();
                System.out.println(ex);
                // 显示一个警告

                final Alert a = new Alert("地图图片读取出现错误!", ex.toString(), null, AlertType.ERROR);
                a.setTimeout(-2);
                SpicyRedCliff.getInstance().getDisplay().setCurrent(a);
                return null;
            }
            System.gc();

            // A 64x48 sheet gives 3 rows and 4 columns, 12 tiles in all. Tile n is cut at x (n %
            // 4) * 16 and y (n / 4) * 16, so tile 6 is at (32, 16). Pixels beyond a multiple of 16
            // are dropped.
            mapRows = tempImage.getHeight() / 16;
            mapCols = tempImage.getWidth() / 16;

            // 分割地图图片的最大索引 = mapTiles.length -1
            mapTiles = new Image[mapRows * mapCols];

            // 每个图块16x16, << 4 即 * 16
            for (int i = mapTiles.length; i > 0; i--) {
                // i counts down from the tile count to 1, so mapTiles.length - i walks the indices
                // upward from 0.
                mapTiles[(mapTiles.length - i)] = cropImage(tempImage, ( (mapTiles.length - i) % mapCols) << 4, ( (mapTiles.length - i) / mapCols) << 4, 16, 16,0);
            }
            System.gc();

            // 记录此次加载到的图片资源
            loadedMapId = mapID;

            Log.log("地图资源加载完毕");

        } else {
            Log.log("地图ID一致不需加载地图资源,直接跳过");
        }
        return mapTiles;
    }

    /**
     * Shares loadedMapId with loadMapTiles. initGameMapRes nulls the other field before each load,
     * so changing between map types reloads the picture even when the source id matches.
     */
    private Image loadMapImage(byte mapID, long pos) {
        // 是否需要加载地图图片
        if ( mapImage == null || loadedMapId != mapID) {
            mapImage = null;
            System.gc();

            // 加载图片
            try {
                mapImage = loadImageAt( "/resimg/map/allmapsources", pos ,0);
            } catch ( IOException ex ) {
                ex.printStackTrace();
                System.out.println(ex);
                // 显示一个警告

                final Alert a = new Alert("地图图片读取出现错误!", ex.toString(), null, AlertType.ERROR);
                a.setTimeout(-2);
                SpicyRedCliff.getInstance().getDisplay().setCurrent(a);
                return null;
            }
            System.gc();


            // 记录此次加载到的图片资源
            loadedMapId = mapID;

            Log.log("地图资源加载完毕");

        } else {
            Log.log("地图ID一致不需加载地图资源,直接跳过");
        }
        return mapImage;
    }

    /**
     * The .mp file starts with two bytes, the row and column counts shared by all three layers,
     * followed by run-length shorts.
     */
    private short[][][] readMapData(int mapID) {
        short[][][] temp = null;
        short value = 0;
        DataInputStream dis = null;
        int count = 0;
        InputStream is = null;

        // 读取地图地编数据
        try {
            is = this.getClass().getResourceAsStream("/datas/maps/map_" + mapID + ".mp");

            dis = new DataInputStream(is);

            // The two readByte calls run left to right, so each layer has first-byte rows and
            // second-byte columns.
            temp = new short[3][dis.readByte()] [dis.readByte()];

            // 每个short高7位为重复次数,低9位为图块编号+1
            for (int i = temp.length; i > 0; i--) {
                for (int j = temp[0].length; j > 0; j--) {
                    for (int k = temp[0][0].length; k > 0; k--) {
                        // A new short is read only when no run is pending. For example, 0x0605 has
                        // repeat 3 and tile field 5, so three cells in a row get 4. A repeat of 0
                        // fills just one cell, and a tile field of 0 stores -1.
                        if (count == 0 && ((value = dis.readShort()) >>> 9 & 0x7f) > 0) count = value >>> 9 & 0x7f;
                        temp[temp.length - i][temp[0].length - j][temp[0][0].length - k] = (short) ((value & 0x1ff)   - 1);
                        if (count > 0) count--;
                    }
                }
            }
            // After a read error the array is returned as it stands: null if the header failed,
            // otherwise partly filled.
            dis.close();

        } catch (IOException ex) {
            ex.printStackTrace();
            Log.logObject(ex);

            // 显示一个警告

            final Alert a = new Alert("读取地编数据出现错误!", ex.toString(), null, AlertType.ERROR);
            a.setTimeout(-2);
            SpicyRedCliff.getInstance().getDisplay().setCurrent(a);

        }
        Log.log("地图地编数据加载完毕");
        return temp;
    }

    /**
     * Reads map element pictures from one pack in a single forward pass and skips names that
     * already hold an Image in imageCache. A skipped name does not move the stream or lastPos, so
     * the next skip distance stays correct.
     */
    private Image[] loadMapElements(String path, long[] pos, String[] names, int[] indices) throws IOException {
        // 调试用
        Log.log(" pos length=" + pos.length);
        Log.log(" name length=" + names.length);
        Image[] tempImages = new Image[pos.length];
        InputStream is = this.getClass().getResourceAsStream(path);
        int size;
        long skip, lastPos = 0L;
        System.gc();

        // 位置已排序,只需顺序读取一遍图片文件
        for (int i = 0; i < pos.length; i++) {
            Log.log(i + " name=" + names[indices[i]] + " pos=" + pos[i]);
            if (imageCache.get(names[indices[i]]) instanceof Image) {
                tempImages[i] = (Image) imageCache.get(names[indices[i]]);
            } else {
                // Example: for positions 100 and 250 where the first entry holds 50 bytes, lastPos
                // becomes 100 + 4 + 50 = 154 after the first read, so the second skip is 96.
                skip = pos[i] - lastPos;

                // 输入流指定位置，大小
                is.skip(skip);

                //读取保存在流中的图片数据

                byte[] clip = new byte[size = (is.read() & 0x000000FF) << 24
                                       | (is.read() & 0x000000FF) << 16
                                       | (is.read() & 0x000000FF) << 8
                                       | (is.read() & 0x000000FF)];

                is.read(clip, 0, clip.length);
                tempImages[i] = createImageFromBytes(clip, 0, clip.length,0);
                // The decoded Image is cached under the element name; for an animated element,
                // initGameMapRes later replaces it with the split frames.
                imageCache.put(names[indices[i]], tempImages[i]);
                // Adds the skipped gap, the 4 length bytes and the data, so lastPos equals the
                // stream offset just after this entry.
                lastPos += skip + 4L + size;
            }
        }

        // 关闭文件输入流
        is.close();
        return tempImages;
    }

    /**
     * Positions come from RolesInfo for each NPC id and are sorted so that allroles is read once;
     * NPCs[indices[i]] takes the entry at pos[i].
     */
    private void loadNpcImages(ActorController[] NPCs) throws IOException {
        // 记录每个NPC图片在文件中的位置
        long[] pos = new long[NPCs.length];

        for (byte kk = 0; kk< NPCs.length; kk++) {
            pos[kk] = RolesInfo.getImagePos( NPCs[kk].getNpcId() );
        }

        int[] indices = TextResourceReader.sortIndices(pos, true,false);

        InputStream is = this.getClass().getResourceAsStream("/resimg/allroles");
        int size;
        long skip, lastPos = 0L;
        System.gc();

        byte[] clip = null;
        Image image = null;
        byte npcId;
        byte NpcAType = -1;
        String reference = null;

        for (int i = 0; i< pos.length; i++) {

            npcId = NPCs[indices[i]].getNpcId();
            reference = RolesInfo.getImageName( npcId );
            NpcAType = RolesInfo.getAnimType( npcId );

            //先判断是否这张图片已经加载过
            if (npcImageCache.containsKey(reference)) {
                // An NPC whose image name is cached, including one decoded earlier in this same
                // pass, takes the stored object without moving the stream.
                switch (NpcAType) {
                    case 0:
                    case 1:
                    case 5:
                        NPCs[indices[i]].setAnimFrames((Image[][]) npcImageCache.get(reference));
                        break;
                    case 2:
                    case 4:
                        NPCs[indices[i]].setDirectionImages((Image[]) npcImageCache.get(reference));
                        break;
                    case 3:
                        NPCs[indices[i]].setStaticImage((Image) npcImageCache.get(reference));
                        break;
                    default:
                        break;
                }

            } else {

                skip = pos[i] - lastPos;

                // 输入流指定位置，大小
                is.skip(skip);

                //读取保存在流中的图片数据

                clip = new byte[size =
                               (is.read() & 0x000000FF) << 24
                               | (is.read() & 0x000000FF) << 16
                               | (is.read() & 0x000000FF) << 8
                               | (is.read() & 0x000000FF)];

                // 将流中的图片数据载入到图片
                is.read(clip, 0, clip.length);
                image = createImageFromBytes(clip, 0, clip.length,0);

                switch (NpcAType) {
                    case 0:
                    case 1:
                    case 5: {
                        Image[][] frames = splitImageGrid(image, RolesInfo.getImageRows(npcId), RolesInfo.getImageCols(npcId),0);
                        NPCs[indices[i]].setAnimFrames(frames);
                        npcImageCache.put(reference, frames);
                        break;
                    }
                    case 2:
                    case 4: {
                        Image[] direction = splitImage(image, RolesInfo.getImageRows(npcId), RolesInfo.getImageCols(npcId),0);
                        NPCs[indices[i]].setDirectionImages(direction);
                        npcImageCache.put(reference, direction);
                        break;
                    }
                    case 3:
                        NPCs[indices[i]].setStaticImage(image);
                        npcImageCache.put(reference, image);
                        break;
                    default:
                        break;

                }

                lastPos += skip + 4L + size;
            }
        }

        // 关闭文件输入流
        is.close();
    }

    /**
     * With false, both caches are emptied and every static image is kept. With true, the tables
     * are also nulled, so ensureCaches must run before the next map load. The map and box
     * pictures, emotions and shared frame parts are dropped too, and loadedMapId is reset, so
     * loadSysmenuRes and the map loaders decode them again.
     */
    public static void clearCaches(boolean clearAll) {

        instance.imageCache.clear();
        instance.npcImageCache.clear();

        if (clearAll) {
            instance.imageCache = null;
            instance.npcImageCache = null;

        }

        if (clearAll) {

            mapTiles = null;
            loadedMapId = -1;
            mapImage=null;
            treasureBoxImage=null;
            emotionImages=null;
            frameInner=null;
            frameOuter=null;
            yesButton=null;
            backButton=null;
            cancelButton=null;
            goldIcon=null;
            moneyIcons=null;
            downArrow=null;
            menuShadow=null;
            buttons=null;
            menuIcons=null;
            System.gc();
        }

    }

    /**
     * 从图片包中按位置依次加载一组图片
     * @param path 图片包文件名
     * @param pos 各图片在包中的位置(已排序),相同位置复用前一张
     * @return 与位置对应的图片
     * @throws IOException 加载图片出错
     */
    private Image[] loadImagesFromPack(String path, long pos[]) throws IOException {

        Image[] tempImages = new Image[pos.length];
        InputStream is = this.getClass().getResourceAsStream(path);
        int size;
        long skip, lastPos = 0L;

        System.gc();

        // 位置已排序,只需顺序读取一遍图片文件
        for (int i = 0; i < pos.length; i++) {

            // Equal neighbouring positions reuse the previous image without reading, so two keys
            // that name one entry share one Image. This works only because ascending order makes
            // equal positions adjacent.
            if ((i > 0) && ((pos[i] == pos[i - 1]))) {
                tempImages[i] = tempImages[i - 1];

            } else {

                // The four bytes after the skip form a big-endian length: 00 00 01 2C gives 300,
                // and that many bytes are read as the image data.
                skip = pos[i] - lastPos;

                // 输入流指定位置，大小
                is.skip(skip);

                //读取保存在流中的图片数据

                byte[] clip = new byte[size =
                                       (is.read() & 0x000000FF) << 24
                                       | (is.read() & 0x000000FF) << 16
                                       | (is.read() & 0x000000FF) << 8
                                       | (is.read() & 0x000000FF)];

                is.read(clip, 0, clip.length);
                tempImages[i] = createImageFromBytes(clip, 0, clip.length,0);
                lastPos += skip + 4L + size;

            }
        }

        // 关闭文件输入流
        is.close();
        return tempImages;
    }


    /**
     * Opens the pack afresh, skips to pos, reads the 4-byte length and that many bytes, closes the
     * stream, and decodes with the given transform.
     */
    public final Image loadImageAt(String path, long pos,int transform) throws IOException {
        InputStream is = this.getClass().getResourceAsStream(path);
        int size = 0;
        System.gc();


        // 输入流指定位置，大小
        is.skip(pos);

        //读取保存在流中的图片数据

        byte[] clip = new byte[size =
                               (is.read() & 0x000000FF) << 24
                               | (is.read() & 0x000000FF) << 16
                               | (is.read() & 0x000000FF) << 8
                               | (is.read() & 0x000000FF)];

        // 将流中的图片数据载入到图片
        is.read(clip, 0, clip.length);
        is.close();
        
        return createImageFromBytes(clip, 0, clip.length,transform);
    }

    /**
     * 截取图片的指定区域
     * @param temp 原图片
     * @param x1 起点x
     * @param y1 起点y
     * @param width 宽度
     * @param height 高度
     * @param transform 变换方式
     * @return img
     */
    private static Image cropImage(Image temp, int x1, int y1, int width, int height,int transform) {
        // transform takes the MIDP Sprite transform constants; 0 copies the region unchanged.
        return Image.createImage(temp, x1, y1, width, height, transform);
    }

    /**
     * 从图片数据块创建图片
     * @param bytes 图片数据
     * @param pos 起点偏移位置
     * @param length 图片数据长度
     * @param transform 变换方式,大于0时对整张图片做变换
     * @return img
     */
    private Image createImageFromBytes(byte[] bytes, int pos, int length,int transform) {


        Image img = null;
        // Every caller in this class passes 0 for pos and the full buffer length. A transform
        // above 0 recreates the whole picture under that transform.
        img = Image.createImage(bytes, 0, length);
        if (transform > 0) {
            img = cropImage(img, 0, 0, img.getWidth(), img.getHeight(),transform);

        }


        return img;
    }

    /**
     * 根据行列分割指定图片
     * @param img 需要分割的图片
     * @param row 分割行数
     * @param col 分割列数
     */
    private Image[] splitImage(Image img, int row, int col,int transform) {
        // Cells are row-major: index i sits at column i % col and row i / col. For example, 2 rows
        // by 3 columns on a 90x40 picture gives 30x20 cells, and cell 4 is at (30, 20). Pixels
        // left over from uneven division are dropped.
        Image[] imgs = new Image[row * col];
        final int w = img.getWidth() / col;
        final int h = img.getHeight() / row;

        for (byte i = 0; i < imgs.length; i++) {
            imgs[i] = cropImage(img, (i % col) * w, (i / col) * h, w, h,0);
        }
        return imgs;
    }

    /**
     * 根据行列分割指定图片
     * @param img 需要分割的图片
     * @param row 分割行数
     * @param col 分割列数
     */
    private Image[][] splitImageGrid(Image img, int row, int col,int transform) {
        // imgs[i][j] is row i, column j. A 96x128 picture with 4 rows and 3 columns gives 32x32
        // cells, and imgs[2][1] starts at (32, 64).
        Image[][] imgs = new Image[row][col];
        final int w = img.getWidth() / col;
        final int h = img.getHeight() / row;

        for (byte i = 0; i < row; i++) {

            for (byte j = 0; j < col; j++) {
                imgs[i][j] = cropImage(img, j * w, i * h, w, h, 0);
            }
        }
        return imgs;
    }

}
