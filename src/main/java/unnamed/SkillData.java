/*
 * Parses skills.inf once into static arrays indexed by skill id and then answers lookups from
 * them. The allskillsinfo section gives one row per skill. Each section skill_i gives one row of
 * shorts per level of skill i, and the skillkeyframes section gives a comma list of bytes per row.
 * load must finish, which happens on the loader thread, before any getter is used. Only
 * getKeyFrames checks its index; the other getters throw on an id or level out of range.
 */
package unnamed;

import com.synolix.spicyredcliff.mian.SpicyRedCliff;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

public final class SkillData {
    private static String[] names;
    private static byte[] kinds;
    private static byte[] moveToTargetFlags;
    private static byte[] opposingSideFlags;
    private static byte[] requiredItems;
    private static byte[] requiredLevels;
    private static String[] descriptions;
    /**
     * Indexed as [skill][level][column], with the columns shifted one left of the file's cells.
     */
    private static short[][][] levelData;
    /**
     * Row i of the keyframes section, matched to skill i by position only.
     */
    private static byte[][] keyFrames;

    public static void load() {
        TextResourceReader textResourceReader = TextResourceReader.getInstance();
        String allText = null;
        try {
            allText = textResourceReader.readTextFile("/datas/skills.inf");
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.logObject(ex);
            Alert alert = new Alert("\u51FA\u73B0\u9519\u8BEF!", ex.toString(), null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            Display display = SpicyRedCliff.getInstance().getDisplay();
            display.setCurrent(alert);
        }

        String data = TextResourceReader.extractBetween(allText, "allskillsinfo");

        String[][] skillTable = TextResourceReader.parseTable(data, '=', '|');

        // Reading skillTable[0] means the overview section must have at least one row.
        Log.log(skillTable.length + "   :   " + skillTable[0].length);

        // This dump prints only in console mode, and null cells are skipped.
        for (int i = 0; i < skillTable.length; i++) {

            for (int j = 0; j < skillTable[i].length; j++) {
                if (skillTable[i][j] != null) {
                    Log.print(skillTable[i][j] + "\t|\t");
                }
            }

            Log.newLine();
        }

        Log.newLine();

        names = new String[skillTable.length];
        kinds = new byte[skillTable.length];
        moveToTargetFlags = new byte[skillTable.length];
        opposingSideFlags = new byte[skillTable.length];
        requiredItems = new byte[skillTable.length];
        requiredLevels = new byte[skillTable.length];
        descriptions = new String[skillTable.length];

        // Cells 1 to 7 fill name, kind, move flag, opposing flag, required item, required level
        // and description; cell 0 is never read. A numeric cell that is not an integer from -128
        // to 127 makes parseByte throw.
        for (byte i = 0; i < skillTable.length; i++) {
            names[i] = skillTable[i][1];
            Log.print(names[i] + " | ");
            kinds[i] = Byte.parseByte(skillTable[i][2]);
            Log.print(kinds[i] + " | ");
            moveToTargetFlags[i] = Byte.parseByte(skillTable[i][3]);
            Log.print(moveToTargetFlags[i] + " | ");
            opposingSideFlags[i] = Byte.parseByte(skillTable[i][4]);
            Log.print(opposingSideFlags[i] + " | ");
            requiredItems[i] = Byte.parseByte(skillTable[i][5]);
            Log.print(requiredItems[i] + " | ");
            requiredLevels[i] = Byte.parseByte(skillTable[i][6]);
            Log.print(requiredLevels[i] + " | ");
            descriptions[i] = skillTable[i][7];
            Log.print(descriptions[i] + " | ");
            Log.newLine();
        }

        Log.log(" 技能总览初始完毕! 开始加载每技能升级数据! ");

        // One entry per overview row, so every skill id i needs a section tagged skill_i; for
        // example, skill 3 reads skill_3.
        levelData = new short[skillTable.length][][];
        for (byte i = 0; i < levelData.length; i++) {
            data = TextResourceReader.extractBetween(allText, "skill_"
                    + i);
            skillTable = TextResourceReader.parseTable(data, '=', '|');
            System.gc();
            // the first column of each row is skipped
            levelData[i] = new short[skillTable.length][skillTable[0].length - 1];
            for (byte j = 0; j < levelData[i].length; j++) {
                int k = 0;
                // The pre-increment puts cell k+1 at index k; a row of 9 cells gives a width of 8
                // and fills indices 0 to 7 from cells 1 to 8. The do-while stores at least one
                // value, so each row needs at least two cells.
                do {
                    levelData[i][j][k] = Short.parseShort(skillTable[j][++k]);
                } while (k < levelData[i][j].length);
            }
        }

        Log.log("      每技能升级数据初始完毕! 开始加载技能关键帧! ");

        // allText is narrowed to the keyframes section, so the full file text is no longer held.
        allText = TextResourceReader.extractBetween(allText,
                "skillkeyframes");

        // Only cell 1 of each row is used, split on commas into bytes.
        skillTable = TextResourceReader.parseTable(allText, '=', '|');
        System.gc();
        keyFrames = new byte[skillTable.length][];
        String[] s = null;
        for (byte i = 0; i < skillTable.length; i++) {
            s = TextResourceReader.splitCsv(skillTable[i][1], ',');

            System.gc();
            keyFrames[i] = new byte[s.length];

            for (byte j = 0; j < s.length; j++) {
                keyFrames[i][j] = Byte.parseByte(s[j]);
                Log.log("SK_KEYFrames[" + i + "][" + j + "]="
                        + keyFrames[i][j]);
            }
            Log.newLine();
        }
        s = null;
        System.gc();

        Log.log("**********      所有技能数据初始完毕!");
    }

    public static String getName(int id) {
        return names[id];
    }

    public static byte getKind(int id) {
        return kinds[id];
    }

    /**
     * Only a stored 1 counts as true, and any other value gives false.
     */
    public static boolean movesToTarget(int id) {

        if (moveToTargetFlags[id] == 1) {
            return true;
        }
        return false;
    }

    public static boolean isOpposingSide(int id) {
        if (opposingSideFlags[id] == 1) {
            return true;
        }
        return false;
    }

    public static byte getRequiredItem(int id) {
        return requiredItems[id];
    }

    public static byte getRequiredLevel(int id) {
        return requiredLevels[id];
    }

    public static String getDescription(int id) {
        return descriptions[id];
    }

    /**
     * Level columns as read here: 0 is the target mode (1 means single target in describe), 1 the
     * animation id, 4 the hit rate, 5 the HP recovery, 7 the MP cost, and column 6 is read only by
     * describe.
     */
    public static short getLevelTargetMode(int id, int l) {
        return levelData[id][l][0];
    }

    public static short getLevelAnimId(int id, int l) {
        return levelData[id][l][1];
    }

    public static short getLevelHitRate(int id, int l) {
        return levelData[id][l][4];
    }

    public static short getLevelHpRecover(int id, int l) {
        return levelData[id][l][5];
    }

    public static short getLevelMpCost(int id, int l) {
        return levelData[id][l][7];
    }

    /**
     * An id past the end gives null instead of throwing, but a negative id still throws.
     */
    public static byte[] getKeyFrames(int id) {
        if (id >= keyFrames.length) {
            return null;
        }
        return keyFrames[id];
    }

    /**
     * Builds the display text from one level row. Column 0 picks single or group, columns 4, 5 and
     * 6 add percentage parts only when non-zero, and column 7 adds the MP cost. For example, kind
     * 0 with column 0 = 1, column 4 = 120 and column 7 = 15 gives " 单体,攻击伤害  120% ,消耗内力 15".
     */
    public static String describe(byte skillid, byte skilllevel) {
        String oneOrMore = null;
        String hit = null;
        String addHp = null;
        String addMp = null;
        String useMp = null;
        String addStatus = "";
        String txt = null;
        Log.log(" skillid=" + skillid + "  skilllevel=" + skilllevel);

        oneOrMore = levelData[skillid][skilllevel][0] == 1 ? " 单体,"
                : " 群体,";
        Log.log(" oneOrMore =" + oneOrMore);

        hit = levelData[skillid][skilllevel][4] == 0 ? ""
                : "攻击伤害  " + levelData[skillid][skilllevel][4] + "% ,";
        Log.log(" hit = " + hit);
        addHp = levelData[skillid][skilllevel][5] == 0 ? ""
                : "恢复生命 " + levelData[skillid][skilllevel][5] + "% ,";
        Log.log(" addHp = " + addHp);

        addMp = levelData[skillid][skilllevel][6] == 0 ? ""
                : "恢复内力 " + levelData[skillid][skilllevel][6] + "% ,";
        Log.log(" addMp = " + addMp);

        // With zero cost, kind 4 shows a fixed text in place of the cost, and every other kind
        // shows nothing.
        if (levelData[skillid][skilllevel][7] == 0) {
            useMp = "";
            if (kinds[skillid] == 4) {
                useMp = "怒气清空";
            }
        } else {

            useMp = "消耗内力 " + levelData[skillid][skilllevel][7];
        }

        Log.log(" useMp = " + useMp);

        // Kinds 0 and 4 show damage, kind 1 shows recovery, and kinds 2 and 3 add addStatus, which
        // stays empty here. Any other kind leaves txt null, and null is returned.
        switch (kinds[skillid]) {
            case 0:
            case 4:
                txt = oneOrMore + hit + useMp;
                break;

            case 1:
                txt = oneOrMore + addHp + addMp + useMp;
                break;
            case 2:
                txt = oneOrMore + addStatus + useMp;
                break;
            case 3:
                txt = oneOrMore + addStatus + hit + useMp;
                break;
            default:
                break;
        }
        Log.log("  TXT =" + txt);
        return txt;
    }
}
