/*
 * Parses /datas/global.inf once in load() into static lookup tables: text colours by character,
 * face values by index, resource values by name, and enemy sprite file names by enemy id. The
 * getters read these tables, so load() must run first or they hit null fields. Several named
 * sections all feed the single uiValues table.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

public final class GlobalData
{
	private static java.util.Hashtable uiValues = null;
	private static java.util.Hashtable colorTable;
	private static long[] faceValues;

	private static String enemyFileNames[] = null;// 依照ID顺序排列

	private GlobalData()
	{}

	public static void load()
	{
		// 加载全局文本颜色数据
		int i;
		colorTable = new java.util.Hashtable();
		String[][] result = null;

		TextResourceReader trr = TextResourceReader.getInstance();
		String globalinfo = null;
		try
		{
			globalinfo = trr.readTextFile("/datas/global.inf");
		}
		catch (IOException e)
		{
			e.printStackTrace();
			Log.logObject(e);
			javax.microedition.lcdui.Alert a = new javax.microedition.lcdui.Alert(
			        "打开全局信息文件GLOBLEINFO出现错误!", e.toString(), null,
			        javax.microedition.lcdui.AlertType.ERROR);
			a.setTimeout(javax.microedition.lcdui.Alert.FOREVER);
			com.synolix.spicyredcliff.mian.SpicyRedCliff.getInstance().getDisplay().setCurrent(a);
		}

		final String tmp = TextResourceReader.extractBetween(globalinfo, "alltxtcolors");
		result = TextResourceReader.parseTable(tmp, '=', '|');
		// Counting i down while indexing with result.length - i visits the rows in file order. For
		// 3 rows: rows 0, 1, then 2.
		for (i = result.length; i > 0; i--)
		{
			String color = result[result.length - i][0];
			// The colour key comes from column 0 and the value is parsed as hex, so "ff0000"
			// becomes 0xff0000.
			Integer c = Integer.valueOf(result[result.length - i][1], 16);
			colorTable.put(color, c);
		}
		Log.log("全局文本色标加载解析完毕");
		// 加载全局头像图块数据:basePosition,
		final String tmp1 = TextResourceReader.extractBetween(globalinfo, "allfaces");
		result = TextResourceReader.parseTable(tmp1, '=', '|');

		long ii = 0;
		faceValues = new long[result.length];
		for (i = result.length; i > 0; i--)
		{
			// Face values are stored by row position, and getFaceValue indexes them the same way.
			ii = Long.parseLong(result[result.length - i][1]);
			faceValues[result.length - i] = ii;
		}
		System.gc();
		Log.log("全局头像POS值数组加载解析完毕");
		// 界面贴图块值
		uiValues = new Hashtable();
		String tmp3 = TextResourceReader.extractBetween(globalinfo, "allui");
		result = TextResourceReader.parseTable(tmp3, '=', '|');
		for (int a = 0; a < result.length; a++)
		{
			Log.log(result[a][1] + "|" + result[a][2]);
			// For this and the following sections, column 1 is the key and column 2 the value. A
			// key repeated in a later section replaces the earlier value.
			uiValues.put(result[a][1], result[a][2]);
		}
		Log.log(" UI 图块资源POS值 表单加载解析完毕");
		System.gc();
		// 地图相关资源
		String tmp2 = TextResourceReader.extractBetween(globalinfo, "allmapsource");
		result = TextResourceReader.parseTable(tmp2, '=', '|');
		for (int a = 0; a < result.length; a++)
		{
			uiValues.put(result[a][1], result[a][2]);
		}
		Log.log(" 地图资源POS值表单加载解析完毕");
		System.gc();
		tmp2 = TextResourceReader.extractBetween(globalinfo, "allmapelements");
		result = TextResourceReader.parseTable(tmp2, '=', '|');
		for (int a = 0; a < result.length; a++)
		{
			uiValues.put(result[a][1], result[a][2]);
		}
		Log.log(" 地图独立元素 POS值表单加载解析完毕");
		System.gc();
		tmp2 = TextResourceReader.extractBetween(globalinfo, "allbattlegrounds");
		result = TextResourceReader.parseTable(tmp2, '=', '|');
		for (int a = 0; a < result.length; a++)
		{
			uiValues.put(result[a][1], result[a][2]);
		}
		Log.log(" 战斗背景 POS值表单加载解析完毕");
		System.gc();
		tmp2 = TextResourceReader.extractBetween(globalinfo, "allothers");
		result = TextResourceReader.parseTable(tmp2, '=', '|');
		for (int a = 0; a < result.length; a++)
		{
			uiValues.put(result[a][1], result[a][2]);
		}
		Log.log("其他界面资源POS值数组加载解析完毕");
		System.gc();
		tmp2 = TextResourceReader.extractBetween(globalinfo, "cgimgs");
		// cgimgs is the only section checked for null, so the file may omit it.
		if (tmp2 != null)
		{
			result = TextResourceReader.parseTable(tmp2, '=', '|');
			if (result != null)
			{
				for (int a = 0; a < result.length; a++)
				{
					uiValues.put(result[a][1], result[a][2]);
				}
			}
		}
		Log.log("CG界面资源POS值数组加载解析完毕");
		System.gc();
		// 精灵动编
		tmp2 = TextResourceReader.extractBetween(globalinfo, "enemyspx");
		result = TextResourceReader.parseTable(tmp2, '=', '|');
		enemyFileNames = new String[result.length];
		for (i = 0; i < enemyFileNames.length; i++)
		{
			// Row i gives the file name for enemy id i.
			enemyFileNames[i] = result[i][1];
		}
		Log.log("精灵动编文件名与ID匹配表读取完毕");
		System.gc();
	}

	/** 根据字符获取已经映射好的色值，未找到时返回白色 */
	public static int getTextColor(char colorValue)
	{
		// The char is turned into a one-character string, since the table keys are strings.
		if (colorTable.containsKey(colorValue + ""))
		{
			return ((Integer) colorTable.get(colorValue + "")).intValue();
		}
		return 0x00ffffff;
	}

	public static long getFaceValue(int i)
	{
		// Any index at or past the end returns -1.
		if (i < faceValues.length)
		{
			return faceValues[i];
		}
		return -1;
	}

	/** 如果没有找到则返回-1 */
	public static long getUiValue(String type)
	{
		Object obj = null;
		// A missing or empty value returns -1. Any other value must be a decimal long, or
		// Long.parseLong throws NumberFormatException.
		if ((obj = uiValues.get(type)) == null || obj.equals(""))
		{
			return -1;
		}
		return Long.parseLong(obj.toString());
	}

	public static String getEnemyFileName(int id)
	{
		return enemyFileNames[id];
	}
}
