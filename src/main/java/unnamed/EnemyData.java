/*
 * Loads enemy rows from the "enemys" section of /datas/enemys.inf into parallel static arrays
 * indexed by enemy id, then derives level-scaled stats from the stored base values. Row k of the
 * parsed table fills index k of every array, so all arrays share one id space starting at 0.
 * load() must run before any getter, because every array is created there and is null until then.
 * The level getters all use the static tempValue as scratch: each overwrites it and returns it.
 */
package unnamed;

import java.io.IOException;

public final class EnemyData
{
	/**
	 * Number of rows parsed by load(). getPicId uses it as its exclusive upper bound.
	 */
	private static int count = 0;

	private static String[] names;// ALL
	private static byte[] picIds;// ALL
	private static byte[] hp, baseExp;// ALL
	private static short[] baseHp, baseMp;// ALL
	private static byte[] baseAttack, baseDefense, baseCrit, baseEvasion;// ALL
	private static short[] baseExpMin, baseExpMax, baseGoldMin, baseGoldMax;
	private static short itemDropRates[];// ALL
	private static byte[][] dropItems;// ALL
	private static short[] equipDropRates;// ALL
	private static byte[][] dropEquips;// ALL
	private static byte[][] skillIds;// ALL
	private static byte[][] skillLevels;// ALL
	/**
	 * Per-enemy byte lists from the last table column, read one entry at a time through
	 * getReleaseFrame(id, index).
	 */
	private static byte releaseFrames[][] = null;

	/**
	 * Shared scratch for the level getters. It only holds the result of the most recent call.
	 */
	private static int tempValue = 0;

	private EnemyData()
	{}

	public static void load()
	{
		TextResourceReader trr = TextResourceReader.getInstance();
		String globalinfo = null;
		try
		{
			globalinfo = trr.readTextFile("/datas/enemys.inf");
		}
		catch (IOException e)
		{
			e.printStackTrace();
			Log.logObject(e);

			javax.microedition.lcdui.Alert a = new javax.microedition.lcdui.Alert("出现错误!", e
			        .toString(), null, javax.microedition.lcdui.AlertType.ERROR);
			// Alert.FOREVER keeps the error alert on screen until the user dismisses it.
			a.setTimeout(javax.microedition.lcdui.Alert.FOREVER);
			com.synolix.spicyredcliff.mian.SpicyRedCliff.getInstance().getDisplay().setCurrent(a);
		}
		String tmp = TextResourceReader.extractBetween(globalinfo, "enemys");
		String[][] result = TextResourceReader.parseTable(tmp, '=', '|');
		Log.log(result.length + "个条目   :    " + result[0].length + "  个元素属性");
		// The raw table dump only runs in console mode, and it skips null cells.
		if (GameConfig.consoleMode)
		{
			for (int r1 = 0; r1 < result.length; r1++)
			{
				for (int r2 = 0; r2 < result[r1].length; r2++)
				{
					if (result[r1][r2] != null)
					{
						Log.print(result[r1][r2] + "\t|\t");
					}
				}
				Log.newLine();
			}
		}
		// The array sizes below all come from this row count.
		count = result.length;

		names = new String[count];// ALL
		picIds = new byte[count];// ALL

		hp = new byte[count];// ALL
		baseExp = new byte[count];// ALL
		baseHp = new short[count];// ALL
		baseMp = new short[count];// ALL

		baseAttack = new byte[count];// ALL
		baseDefense = new byte[count];// ALL
		baseCrit = new byte[count];// ALL
		baseEvasion = new byte[count];// ALL

		baseExpMin = new short[count];
		baseExpMax = new short[count];
		baseGoldMin = new short[count];
		baseGoldMax = new short[count];

		itemDropRates = new short[count];// ALL
		dropItems = new byte[count][];// ALL
		equipDropRates = new short[count];// ALL
		dropEquips = new byte[count][];// ALL
		skillIds = new byte[count][];// ALL
		skillLevels = new byte[count][];// ALL

		releaseFrames = new byte[count][];
		// Reused for each comma-separated column in the loop below.
		String ds[] = null;
		// 名字|等级|HP|基本经验|进攻|魔法|伤害值|防御|命中|回避|HP成长率|MP成长率|速度|幸运|出现概率|能取得的物品|金钱|技能|装备|偷窃取得的物品|偷窃概率

		for (byte k = 0; k < count; k++)
		{
			Log.log("-------------------------------------------------------------------------------------------------------------------------------------------------------------");
			// Column 0 is never read. The name is in column 1, and columns 2 through 21 map in
			// order onto the fields filled below.
			names[k] = result[k][1];// ALL
			Log.print(names[k] + "\t|\t");
			picIds[k] = Byte.parseByte(result[k][2]);// ALL
			Log.print(picIds[k] + "\t|\t");
			hp[k] = Byte.parseByte(result[k][3]);// ALL
			Log.print(hp[k] + "\t|\t");
			baseExp[k] = Byte.parseByte(result[k][4]);// ALL
			Log.print(baseExp[k] + "\t|\t");
			baseHp[k] = Short.parseShort(result[k][5]);// ALL
			Log.print(baseHp[k] + "\t|\t");
			baseMp[k] = Short.parseShort(result[k][6]);// ALL
			Log.print(baseMp[k] + "\t|\t");

			baseAttack[k] = Byte.parseByte(result[k][7]);// ALL
			Log.print(baseAttack[k] + "\t|\t");
			baseDefense[k] = Byte.parseByte(result[k][8]);// ALL
			Log.print(baseDefense[k] + "\t|\t");
			baseCrit[k] = Byte.parseByte(result[k][9]);// ALL
			Log.print(baseCrit[k] + "\t|\t");
			baseEvasion[k] = Byte.parseByte(result[k][10]);// ALL
			Log.print(baseEvasion[k] + "\t|\t");

			baseExpMin[k] = Short.parseShort(result[k][11]);// ALL
			Log.print(baseExpMin[k] + "\t|\t");
			baseExpMax[k] = Short.parseShort(result[k][12]);// ALL
			Log.print(baseExpMax[k] + "\t|\t");
			baseGoldMin[k] = Byte.parseByte(result[k][13]);// ALL
			Log.print(baseGoldMin[k] + "\t|\t");
			baseGoldMax[k] = Byte.parseByte(result[k][14]);// ALL
			Log.print(baseGoldMax[k] + "\t|\t");

			itemDropRates[k] = Short.parseShort(result[k][15]);// ALL
			Log.print(itemDropRates[k] + "\t|\t");
			// If splitCsv returns null, dropItems[k] is never assigned and stays null, so
			// getDropItems can return null for that enemy. dropEquips behaves the same way further
			// down.
			ds = TextResourceReader.splitCsv(result[k][16], ',');
			if (ds != null)
			{

				dropItems[k] = new byte[ds.length];// ALL

				for (byte d = 0; d < ds.length; d++)
				{
					dropItems[k][d] = Byte.parseByte(ds[d]);

					Log.print(dropItems[k][d] + " , ");
				}
				Log.print("\t|\t");
			}

			equipDropRates[k] = Short.parseShort(result[k][17]);// ALL
			Log.print(equipDropRates[k] + "\t|\t");

			ds = TextResourceReader.splitCsv(result[k][18], ',');
			if (ds != null)
			{
				dropEquips[k] = new byte[ds.length];// ALL
				for (byte d = 0; d < ds.length; d++)
				{
					dropEquips[k][d] = Byte.parseByte(ds[d]);
					Log.print(dropEquips[k][d] + " , ");
				}
				Log.print("\t|\t");
			}

			// Columns 19, 20 and 21 are split into skillIds, skillLevels and releaseFrames in the
			// same way, one byte per comma-separated entry.
			ds = TextResourceReader.splitCsv(result[k][19], ',');
			skillIds[k] = new byte[ds.length];// ALL
			for (byte d = 0; d < ds.length; d++)
			{
				skillIds[k][d] = Byte.parseByte(ds[d]);
				Log.print(skillIds[k][d] + " , ");
			}
			Log.print("\t|\t");

			ds = TextResourceReader.splitCsv(result[k][20], ',');
			skillLevels[k] = new byte[ds.length];// ALL
			for (byte d = 0; d < ds.length; d++)
			{
				skillLevels[k][d] = Byte.parseByte(ds[d]);
				Log.print(skillLevels[k][d] + " , ");
			}
			Log.print("\t|\t");

			ds = TextResourceReader.splitCsv(result[k][21], ',');
			releaseFrames[k] = new byte[ds.length];// ALL
			for (byte d = 0; d < ds.length; d++)
			{
				releaseFrames[k][d] = Byte.parseByte(ds[d]);
				Log.print(releaseFrames[k][d] + " , ");
			}
			Log.print("\t|\t");
			Log.newLine();
		}

		System.gc();
	}

	/** ID 从0开始 */
	public static String getName(int id)
	{
		// Any negative id gives null. Other ids index names directly, so an id at or past count
		// throws.
		if (id > -1)
		{
			return names[id];
		}
		else
		{
			return null;
		}

	}

	public static final byte getPicId(int id)
	{
		// Returns 0 for any id outside 0 to count-1 instead of throwing.
		if (id > -1 && id < count)
		{
			return picIds[id];
		}else return 0;
	}

	public static final int getExp(int id, byte lv)
	{
		// Applies one growth step per level above 1, with integer division after each step. For
		// base 10 at lv 3: 10*115/100 = 11, then 11*115/100 = 12. Level 1 or lower returns the
		// base unchanged.
		tempValue = baseExp[id];
		for (int i = 1; i < lv; i++)
		{
			if (i <= 10)
				tempValue = tempValue * 115 / 100;
			else if (i <= 25)
				tempValue = tempValue * 120 / 100;
			else tempValue = tempValue * 130 / 100;
		}
		Log.log("name:"+getName(id)+"lv:"+lv+" Exp:"+tempValue);
		return tempValue;
	}

	public static final int getHp(int id, byte lv)
	{
		// Levels 2 to 11 each add the base once, and later levels compound. For base 50 at lv 12:
		// 50 + 10*50 = 550, then 550*110/100 = 605.
		tempValue = baseHp[id];
		for (int i = 1; i < lv; i++)
		{
			if (i <= 10)
				tempValue += baseHp[id];
			else if (i <= 30)
				tempValue = tempValue * 110 / 100;
			else tempValue = tempValue * 105 / 100;
		}
		return tempValue;

	}

	public static final int getMp(int id, byte lv)
	{
		tempValue = baseMp[id];
		for (int i = 1; i < lv; i++)
		{
			if (i <= 10)
				tempValue += baseMp[id];
			else if (i <= 30)
				tempValue = tempValue * 110 / 100;
			else tempValue = tempValue * 105 / 100;
		}
		return tempValue;
	}

	public static final int getAttack(int id, byte lv)
	{
		// Grows by 20% per step up to step 10, 15% up to step 30, then 5%. Truncation can stall
		// small bases: 1*120/100 stays 1.
		tempValue = baseAttack[id];
		for (int i = 1; i < lv; i++)
		{
			if (i <= 10)
				tempValue = tempValue * 120 / 100;
			else if (i <= 30)
				tempValue = tempValue * 115 / 100;
			else if (i > 30)
				tempValue = tempValue * 105 / 100;
		}
		Log.log("name:"+getName(id)+"lv:"+lv+" damage:"+tempValue);
		return tempValue;
	}

	public static final int getDefense(int id, byte lv)
	{
		// Uses the same curve as getAttack.
		tempValue = baseDefense[id];
		for (int i = 1; i < lv; i++)
		{
			
			if (i <= 10)
				tempValue = tempValue * 120 / 100;
			else if (i <= 30)
				tempValue = tempValue * 115 / 100;
			else if (i > 30)
				tempValue = tempValue * 105 / 100;
		}
		Log.log("name:"+getName(id)+"lv:"+lv+" Defense:"+tempValue);
		return tempValue;
	}

	public static final int getCrit(int id, byte lv)
	{
		// Compounds 20% for the first ten steps, then adds 2 per step. For base 5 at lv 3: 6, then
		// 7.
		tempValue = baseCrit[id];
		for (int i = 1; i < lv; i++)
		{
			if (i <= 10)
				tempValue = tempValue * 120 / 100;
			else tempValue += 2;
		}
		return tempValue;
	}

	public static final int getEvasion(int id, byte lv)
	{
		// Compounds 50% for the first ten steps, then adds 1 per step. For base 2 at lv 3: 3, then
		// 4.
		tempValue = baseEvasion[id];
		for (int i = 1; i < lv; i++)
		{
			if (i <= 10)
				tempValue = tempValue * 150 / 100;
			else tempValue++;
		}
		return tempValue;
	}

	public static final int getExpMin(int id, byte lv)
	{
		// This and the exp-max and gold getters share one curve: 10%, then 15% after step 10, then
		// 5% after step 25. For base 100 at lv 3: 110, then 121.
		tempValue = baseExpMin[id];
		for (int i = 1; i < lv; i++)
		{
			if (i <= 10)
				tempValue = tempValue * 110 / 100;
			else if (i <= 25)
				tempValue = tempValue * 115 / 100;
			else tempValue = tempValue * 105 / 100;
		}
		return tempValue;
	}

	public static final int getExpMax(int id, byte lv)
	{
		tempValue = baseExpMax[id];
		for (int i = 1; i < lv; i++)
		{
			if (i <= 10)
				tempValue = tempValue * 110 / 100;
			else if (i <= 25)
				tempValue = tempValue * 115 / 100;
			else tempValue = tempValue * 105 / 100;
		}
		return tempValue;
	}

	public static final int getGoldMin(int id, byte lv)
	{
		tempValue = baseGoldMin[id];
		for (int i = 1; i < lv; i++)
		{
			if (i <= 10)
				tempValue = tempValue * 110 / 100;
			else if (i <= 25)
				tempValue = tempValue * 115 / 100;
			else tempValue = tempValue * 105 / 100;
		}
		return tempValue;
	}

	public static final int getGoldMax(int id, byte lv)
	{
		tempValue = baseGoldMax[id];
		for (int i = 1; i < lv; i++)
		{
			if (i <= 10)
				tempValue = tempValue * 110 / 100;
			else if (i <= 25)
				tempValue = tempValue * 115 / 100;
			else tempValue = tempValue * 105 / 100;
		}
		return tempValue;
	}

	public static final short getItemDropRate(int id)
	{
		return itemDropRates[id];
	}

	public static final byte[] getDropItems(int id)
	{
		return dropItems[id];
	}

	public static final short getEquipDropRate(int id)
	{
		return equipDropRates[id];
	}

	public static final byte[] getDropEquips(int id)
	{
		return dropEquips[id];
	}

	public static final byte[] getSkillIds(int id)
	{
		return skillIds[id];
	}

	public static final byte[] getSkillLevels(int id)
	{
		return skillLevels[id];
	}

	public static final byte getReleaseFrame(int id, int index)
	{
		// Both indexes go straight into the arrays with no range check.
		return releaseFrames[id][index];
	}

}
