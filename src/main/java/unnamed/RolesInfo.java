/*
 * Loads a table of per-role properties from a text resource into parallel static arrays and serves
 * them by row index. load must run before any getter: it reads the file, takes the section marked
 * allrolespicinfo, splits it into rows and cells, fills one array per column, and logs each parsed
 * value. Every getter checks the index against roleCount, then returns that row's entry from a
 * single column. All state is static and shared by every caller.
 */
package unnamed;

import com.synolix.spicyredcliff.mian.SpicyRedCliff;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public final class RolesInfo
{
    private RolesInfo()
    {
        
    }
    
    /**
     * Number of rows from the last load that reached the parsing step; it stays 0 until then, so
     * before a successful load every getter rejects every index.
     */
    private static int roleCount = 0;
    
    /**
     * Parallel arrays: entry i of each one belongs to row i of the table, in file order.
     */
    private static byte[] roleIds;
    private static String[] names;
    private static String[] imageNames;
    
    
    /**
     * Parsed with Long.parseLong from column 3, so it takes any long value rather than a byte.
     */
    private static long[] imagePositions;
    
    /**
     * Columns 4 to 12 fill attr1 to attr9 in order, and each cell must fit a signed byte (-128 to
     * 127). They are read back by getAnimType, getImageRows, getImageCols, getFigureWidth,
     * getFigureHeight, getCheckWidth, getCheckHeight, getFrameDelay and getStepLength,
     * respectively.
     */
    private static byte[] attr1;
    private static byte[] attr2;
    private static byte[] attr3;
    private static byte[] attr4;
    private static byte[] attr5;
    private static byte[] attr6;
    private static byte[] attr7;
    private static byte[] attr8;
    private static byte[] attr9;
    
    public static void load()
    {
        TextResourceReader reader = TextResourceReader.getInstance();
        String context = null;
        try
        {
            context = reader.readTextFile("/datas/roles.inf");
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Log.logObject(e);
            Alert alert = new Alert("打开角色文件IO错误!", e.toString(), null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            SpicyRedCliff.getInstance().getDisplay().setCurrent(alert);
            return;
        }
        
        
        String infos = TextResourceReader.extractBetween(context, "allrolespicinfo");

        
        // Each row of the resulting table describes one role; the '=' and '|' separators are
        // passed to parseTable, which does the splitting.
        String[][] data = TextResourceReader.parseTable(infos, '=', '|');

        // roleCount and the new arrays are set before any cell is parsed. A bad cell later in the
        // loop therefore throws out of load with the new size already in place and the remaining
        // entries still at 0 or null.
        roleCount = data.length;
        
        roleIds = new byte[roleCount];
        names = new String[roleCount];
        imageNames = new String[roleCount];
        

        imagePositions = new long[roleCount];
        
        attr1 = new byte[roleCount];
        attr2 = new byte[roleCount];
        attr3 = new byte[roleCount];
        attr4 = new byte[roleCount];
        attr5 = new byte[roleCount];
        attr6 = new byte[roleCount];
        attr7 = new byte[roleCount];
        attr8 = new byte[roleCount];
        attr9 = new byte[roleCount];
        
        for (int loop = 0; loop < roleCount; loop++)
        {
            Log.log("-------------------------------------------------------------------------------------------------------");
            
            // Each row needs at least 13 cells (indexes 0 to 12), or indexing throws. A numeric
            // cell outside the byte range, such as "200", makes Byte.parseByte throw
            // NumberFormatException, and load does not catch it.
            roleIds[loop] = Byte.parseByte(data[loop][0]);
            Log.print(roleIds[loop] + " | ");
            names[loop] = data[loop][1];
            Log.print(names[loop] + " | ");
            
            imageNames[loop] = data[loop][2];
            Log.print(imageNames[loop] + " | ");
            
            imagePositions[loop] = Long.parseLong(data[loop][3]);
            Log.print(imagePositions[loop] + " | ");
            
            attr1[loop] = Byte.parseByte(data[loop][4]);
            Log.print(attr1[loop] + " | ");
            attr2[loop] = Byte.parseByte(data[loop][5]);
            Log.print(attr2[loop] + " | ");
            attr3[loop] = Byte.parseByte(data[loop][6]);
            Log.print(attr3[loop] + " | ");
            attr4[loop] = Byte.parseByte(data[loop][7]);
            Log.print(attr4[loop] + " | ");
            attr5[loop] = Byte.parseByte(data[loop][8]);
            Log.print(attr5[loop] + " | ");
            attr6[loop] = Byte.parseByte(data[loop][9]);
            Log.print(attr6[loop] + " | ");
            attr7[loop] = Byte.parseByte(data[loop][10]);
            Log.print(attr7[loop] + " | ");
            attr8[loop] = Byte.parseByte(data[loop][11]);
            Log.print(attr8[loop] + " | ");
            attr9[loop] = Byte.parseByte(data[loop][12]);
            Log.print(attr9[loop] + " | ");
            
            Log.newLine();
        }
        
        Log.log("角色属性信息加载完毕!");
    }
    
    /**
     * The role argument is a row position counted from 0, not a value looked up in roleIds. With 5
     * rows loaded, roles 0 to 4 are accepted and role 5 throws BadArgumentException. Each getter
     * below uses the same check.
     */
    public static final byte getCheckHeight(int role)
    {
        if (role < 0 || role >= roleCount) throw new BadArgumentException("Try to visit a RolesInfo Does not exist Pls Check ID=" + role);

        return attr7[role];
    }
    
    public static final byte getImageCols(int role)
    {
        if (role < 0 || role >= roleCount) throw new BadArgumentException("Try to visit a RolesInfo Does not exist Pls Check ID=" + role);

        return attr3[role];
    }
    
    public static final byte getFigureHeight(int role)
    {
        if (role < 0 || role >= roleCount) throw new BadArgumentException("Try to visit a RolesInfo Does not exist Pls Check ID=" + role);

        return attr5[role];
    }
    
    public static final byte getFigureWidth(int role)
    {
        if (role < 0 || role >= roleCount) throw new BadArgumentException("Try to visit a RolesInfo Does not exist Pls Check ID=" + role);

        return attr4[role];
    }
    
    public static final String getName(int role)
    {
        if (role < 0 || role >= roleCount) throw new BadArgumentException("Try to visit a RolesInfo Does not exist Pls Check ID=" + role);

        return names[role];
    }
    
    public static final long getImagePos(int role)
    {
        if (role < 0 || role >= roleCount) throw new BadArgumentException("Try to visit a RolesInfo Does not exist Pls Check ID=" + role);

        return imagePositions[role];
    }
    
    public static final byte getAnimType(int role)
    {
        if (role < 0 || role >= roleCount) throw new BadArgumentException("Try to visit a RolesInfo Does not exist Pls Check ID=" + role);

        return attr1[role];
    }
    
    public static final byte getImageRows(int role)
    {
        if (role < 0 || role >= roleCount) throw new BadArgumentException("Try to visit a RolesInfo Does not exist Pls Check ID=" + role);

        return attr2[role];
    }
    
    public static final String getImageName(int role)
    {
        if (role < 0 || role >= roleCount) throw new BadArgumentException("Try to visit a RolesInfo Does not exist Pls Check ID=" + role);

        return imageNames[role];
    }

    public static final byte getCheckWidth(int role)
    {
        if (role < 0 || role >= roleCount) throw new BadArgumentException("Try to visit a RolesInfo Does not exist Pls Check ID=" + role);

        return attr6[role];
    }
    
    public static final byte getFrameDelay(int role)
    {
        if (role < 0 || role >= roleCount) throw new BadArgumentException("Try to visit a RolesInfo Does not exist Pls Check ID=" + role);

        return attr8[role];
    }
    
    public static final byte getStepLength(int role)
    {
        if (role < 0 || role >= roleCount) throw new BadArgumentException("Try to visit a RolesInfo Does not exist Pls Check ID=" + role);

        return attr9[role];
    }
}
