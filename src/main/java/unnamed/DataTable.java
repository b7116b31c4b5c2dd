/*
 * Loads a text table into parallel static arrays and answers per-row lookups by numeric id. load
 * parses the file with '=' and '|' separators and maps each row's first cell to its row index.
 * Columns 1 to 9 become the name, category, count, priority, width, height, group, tag and text of
 * that row, and each value is logged. Every getter turns the id into its decimal string, finds the
 * row through the map and returns one column. A missing id gives "" for strings and -1 for
 * numbers. load must run first, since the map is null until then.
 */
package unnamed;

import java.util.Hashtable;

public final class DataTable extends Item {

    private static Hashtable indexByKey;
    private static String[] names;
    private static byte[] categories;
    private static int[] counts;
    private static byte[] priorities;
    private static short[] widths;
    private static short[] heights;
    private static byte[] groups;
    private static byte[] tags;
    private static String[] texts;

    /**
     * Passes a fixed 5 as the first Item argument, together with the given priority and id.
     */
    public DataTable(byte priority, int id) {
        super((byte)5, priority, id);
    }

    public static void load(String path) {
        TextResourceReader.getInstance();
        String[][] table = TextResourceReader.parseTable(path, '=', '|');
        // Logs the row count and the width of the first row; an empty table makes table[0] throw
        // ArrayIndexOutOfBoundsException before any state is replaced.
        Log.log(new StringBuffer(String.valueOf(table.length)).append("   :   ").append(table[0].length).toString());
        // Each load creates a fresh map, so ids from an earlier file stop resolving; the arrays
        // below are replaced as well.
        DataTable.indexByKey = new Hashtable();
        // Console dump of every non-null cell, one line per row.
        if (GameConfig.consoleMode) {
            for (int i = 0; i < table.length; ++i) {
                for (int j = 0; j < table[i].length; ++j) {
                    if (table[i][j] != null) {
                        Log.print(new StringBuffer(String.valueOf(table[i][j])).append(" | ").toString());
                    }
                }
                Log.newLine();
            }
            Log.newLine();
        }
        DataTable.names = new String[table.length];
        DataTable.categories = new byte[table.length];
        DataTable.counts = new int[table.length];
        DataTable.priorities = new byte[table.length];
        DataTable.widths = new short[table.length];
        DataTable.heights = new short[table.length];
        DataTable.groups = new byte[table.length];
        DataTable.tags = new byte[table.length];
        DataTable.texts = new String[table.length];
        for (int k = 0; k < table.length; ++k) {
            // Hashtable.put overwrites a repeated key, so with two rows keyed "7" the getters
            // return the later row. A null first cell throws NullPointerException.
            DataTable.indexByKey.put(table[k][0], new Integer(k));
            DataTable.names[k] = table[k][1];
            Log.print(new StringBuffer(String.valueOf(DataTable.names[k])).append(" | ").toString());
            // Every row needs at least ten cells. A non-numeric or out-of-range cell, such as 200
            // for a byte column, throws NumberFormatException and stops the load with the map and
            // arrays only partly filled.
            DataTable.categories[k] = Byte.parseByte(table[k][2]);
            Log.print(new StringBuffer(String.valueOf(DataTable.categories[k])).append(" | ").toString());
            DataTable.counts[k] = Integer.parseInt(table[k][3]);
            Log.print(new StringBuffer(String.valueOf(DataTable.counts[k])).append(" | ").toString());
            DataTable.priorities[k] = Byte.parseByte(table[k][4]);
            Log.print(new StringBuffer(String.valueOf(DataTable.priorities[k])).append(" | ").toString());
            DataTable.widths[k] = Short.parseShort(table[k][5]);
            Log.print(new StringBuffer(String.valueOf(DataTable.widths[k])).append(" | ").toString());
            DataTable.heights[k] = Short.parseShort(table[k][6]);
            Log.print(new StringBuffer(String.valueOf(DataTable.heights[k])).append(" | ").toString());
            DataTable.groups[k] = Byte.parseByte(table[k][7]);
            Log.print(new StringBuffer(String.valueOf(DataTable.groups[k])).append(" | ").toString());
            DataTable.tags[k] = Byte.parseByte(table[k][8]);
            Log.print(new StringBuffer(String.valueOf(DataTable.tags[k])).append(" | ").toString());
            DataTable.texts[k] = table[k][9];
            Log.print(new StringBuffer(String.valueOf(DataTable.texts[k])).append(" | ").toString());
            Log.newLine();
        }
        Log.newLine();
    }

    /**
     * Keys match as decimal strings, so getName(42) finds the row keyed "42" but not one keyed
     * "042". An unknown id returns an empty string.
     */
    public static final String getName(final int id) {
        if (DataTable.indexByKey.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            final int idx = (Integer)DataTable.indexByKey.get(new StringBuffer(String.valueOf(id)).toString());
            return DataTable.names[idx];
        }
        return "";
    }

    public static final byte getCategory(final int id) {
        if (DataTable.indexByKey.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            final int idx = (Integer)DataTable.indexByKey.get(new StringBuffer(String.valueOf(id)).toString());
            return DataTable.categories[idx];
        }
        // -1 means no row was found; a row that stores -1 in this column reads the same.
        return -1;
    }

    public static final int getCount(final int id) {
        if (DataTable.indexByKey.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            final int idx = (Integer)DataTable.indexByKey.get(new StringBuffer(String.valueOf(id)).toString());
            return DataTable.counts[idx];
        }
        return -1;
    }

    public static final byte getPriority(final int id) {
        if (DataTable.indexByKey.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            final int idx = (Integer)DataTable.indexByKey.get(new StringBuffer(String.valueOf(id)).toString());
            return DataTable.priorities[idx];
        }
        return -1;
    }

    public static final short getWidth(final int id) {
        if (DataTable.indexByKey.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            final int idx = (Integer)DataTable.indexByKey.get(new StringBuffer(String.valueOf(id)).toString());
            return DataTable.widths[idx];
        }
        return -1;
    }

    public static final short getHeight(final int id) {
        if (DataTable.indexByKey.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            final int idx = (Integer)DataTable.indexByKey.get(new StringBuffer(String.valueOf(id)).toString());
            return DataTable.heights[idx];
        }
        return -1;
    }

    public static final byte getGroup(final int id) {
        if (DataTable.indexByKey.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            final int idx = (Integer)DataTable.indexByKey.get(new StringBuffer(String.valueOf(id)).toString());
            return DataTable.groups[idx];
        }
        return -1;
    }

    public static final byte getTag(final int id) {
        if (DataTable.indexByKey.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            final int idx = (Integer)DataTable.indexByKey.get(new StringBuffer(String.valueOf(id)).toString());
            return DataTable.tags[idx];
        }
        return -1;
    }

    public static final String getText(final int id) {
        if (DataTable.indexByKey.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            final int idx = (Integer)DataTable.indexByKey.get(new StringBuffer(String.valueOf(id)).toString());
            return DataTable.texts[idx];
        }
        return "";
    }

}
