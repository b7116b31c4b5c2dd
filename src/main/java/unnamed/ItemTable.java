package unnamed;

import java.util.Hashtable;

/**
 * 包含有关物品的全部设定数据，所有的方法都是静态的，也就是类方法 ItemTable 继承自 Item
 * 
 * 
 */
public final class ItemTable extends Item {


	/**
	 * Maps the key text in column 0 to its row index. Getters look up the decimal string of the
	 * int id, so id 7 finds "7" but never a row keyed "07". Any getter called before load fails on
	 * this null table.
	 */
	private static Hashtable indexByKey;

	private static short count = 0;
	
	private static String[] names;
	private static byte[] groupIds;		// 物品大类
	private static byte[] exclusiveMembers;
	private static byte[] categories;
	private static byte[] tiers;		// 等级
	private static int[] prices;		
	private static short[] attacks;
	private static short[] defenses;
	private static short[] speeds;
	private static short[] ranges;
	private static byte[] cooldowns;
	private static byte[] costs;
	private static short[] damages;
	private static short[] hitRates;
	private static short[] durations;
	private static short[] radii;
	private static byte[] typeCodes;
	private static byte[] subTypes;
	private static String[] descriptions;
	/**
	 * Indexed directly by id in getTag, not through the loaded table.
	 */
	private static String[] tags = { "背传奇专用", "恐名专用" };

	
	/**
	 * 执行初始化
	 * 
	 * @param id物品的ID
	 * @param amt物品的数量
	 */
	public ItemTable(byte id, int amt) {
		// getGroupId runs before the item exists, so load must already have been called. An
		// unknown id gives group -1.
		super(getGroupId(id), id, amt);
	}

	/**
	 * 读取数据的入口
	 * 
	 * @param path
	 */
	public static void load(String path) {
	
		TextResourceReader.getInstance();
		// Every row needs at least 20 columns (0..19). A shorter row throws
		// ArrayIndexOutOfBoundsException. An empty table already fails at the log line, since row
		// 0 is read there.
		String string2[][] = TextResourceReader.parseTable(path, '=', '|');
		Log.log(string2.length + "   :   " + string2[0].length);
		// Each load rebuilds the index and all arrays, so a second load replaces every earlier
		// entry.
		indexByKey = new Hashtable();
		if (GameConfig.consoleMode) {
			for (int i = 0; i < string2.length; i++) {
				for (int j = 0; j < string2[i].length; j++) {
					if (string2[i][j] != null) {
						Log.print(string2[i][j] + "\t|\t");
					}
				}
				Log.newLine();
			}
			Log.newLine();
		}
		// count is a short, so more than 32767 rows would wrap.
		count = (short) string2.length;
		names = new String[count];
		groupIds = new byte[count];
		exclusiveMembers = new byte[count];
		categories = new byte[count]; 
		tiers = new byte[count]; 	
		prices = new int[count]; 	
		attacks = new short[count]; 
		defenses = new short[count];
		speeds = new short[count]; 
		ranges = new short[count]; 
		cooldowns = new byte[count]; 
		costs = new byte[count]; 
		damages = new short[count]; 
		hitRates = new short[count]; 
		durations = new short[count]; 
		radii = new short[count]; 
		typeCodes = new byte[count]; 
		subTypes = new byte[count]; 
		descriptions = new String[count]; 
		
		for (short i = 0; i < count; i++) {
			// If a key appears twice, the later row takes the index and the earlier row can no
			// longer be reached. Byte columns outside -128..127, or text that is not a number,
			// throw NumberFormatException and stop the load partway.
			indexByKey.put(string2[i][0], new Integer(i));
			names[i] = string2[i][1]; 																														
			Log.print(names[i] + " | ");																												
			groupIds[i] = Byte.parseByte(string2[i][2]);
			Log.print(groupIds[i] + " | ");
			exclusiveMembers[i] = Byte.parseByte(string2[i][3]);
			Log.print(exclusiveMembers[i] + " | ");
			categories[i] = Byte.parseByte(string2[i][4]);
			Log.print(categories[i] + " | ");
			tiers[i] = Byte.parseByte(string2[i][5]);
			Log.print(tiers[i] + " | ");
			prices[i] = Integer.parseInt(string2[i][6]);
			Log.print(prices[i] + " | ");
			attacks[i] = Short.parseShort(string2[i][7]);
			Log.print(attacks[i] + " | ");
			defenses[i] = Short.parseShort(string2[i][8]);
			Log.print(defenses[i] + " | ");
			speeds[i] = Short.parseShort(string2[i][9]);
			Log.print(speeds[i] + " | ");
			ranges[i] = Short.parseShort(string2[i][10]);
			Log.print(ranges[i] + " | ");
			cooldowns[i] = Byte.parseByte(string2[i][11]);
			Log.print(cooldowns[i] + " | ");
			costs[i] = Byte.parseByte(string2[i][12]);
			Log.print(costs[i] + " | ");
			damages[i] = Short.parseShort(string2[i][13]);
			Log.print(damages[i] + " | ");
			hitRates[i] = Short.parseShort(string2[i][14]);
			Log.print(hitRates[i] + " | ");
			durations[i] = Short.parseShort(string2[i][15]);
			Log.print(durations[i] + " | ");
			radii[i] = Short.parseShort(string2[i][16]);
			Log.print(radii[i] + " | ");
			typeCodes[i] = Byte.parseByte(string2[i][17]);
			Log.print(typeCodes[i] + " | ");
			subTypes[i] = Byte.parseByte(string2[i][18]);
			Log.print(subTypes[i] + " | ");
			descriptions[i] = string2[i][19]; 
			Log.print(descriptions[i] + " | ");
			
			Log.newLine();
		}
		Log.newLine();
	}

	/**
	 * 取得物品的名称
	 * 
	 * @param id物品的ID
	 * @return
	 */
	public static final String getName(int id) {// 取得物品名称
		// Every getter returns -1 ("" for text) for an unknown id, which cannot be told apart from
		// a stored -1.
		if (indexByKey.containsKey(id + "")) {
			int index = ((Integer) indexByKey.get(id + "")).intValue();
			return names[index];
		} else {
			return "";
		}
	}

	/**
	 * 获取物品的类型
	 * 
	 * @param id物品的ID
	 */
	public static final byte getGroupId(int id) {// 物品的类型
		if (indexByKey.containsKey(id + "")) {
			int index = ((Integer) indexByKey.get(id + "")).intValue();
			return groupIds[index];
		}
		return -1;
	}

	/**
	 * 取得物品的专用人物
	 * 
	 * @param id物品的ID
	 * @return
	 */
	public static final byte getExclusiveMember(int id) {// 取得物品专用人物
		if (indexByKey.containsKey(id + "")) {
			int index = ((Integer) indexByKey.get(id + "")).intValue();
			return exclusiveMembers[index];
		}
		return -1;
	}
	
	/**
	 * 取得物品的类别
	 * 
	 * @param id物品的ID
	 * @return
	 */
	public static final byte getCategory(int id) {// 取得物品类别
		if (indexByKey.containsKey(id + "")) {
			int index = ((Integer) indexByKey.get(id + "")).intValue();
			return categories[index];
		}
		return -1;
	}
	

	/**
	 * 取得物品的等级
	 * 
	 * @param id物品的ID
	 * @return
	 */
	public static final byte getTier(int id) {// 取得物品等级
		if (indexByKey.containsKey(id + "")) {
			int index = ((Integer) indexByKey.get(id + "")).intValue();
			return tiers[index];
		}
		return -1;
	}
	
	/**
	 * 取得物品的价钱
	 * 
	 * @param id物品的ID
	 * @return
	 */
	public static final int getPrice(int id) {// 取得物品价钱
		if (indexByKey.containsKey(id + "")) {
			int index = ((Integer) indexByKey.get(id + "")).intValue();
			return prices[index];
		}
		return -1;
	}
	
	/**
	 * 取得物品的攻击力
	 * 
	 * @param id物品的ID
	 * @return
	 */
	public static final short getAttack(int id) {// 取得物品攻击力
		if (indexByKey.containsKey(id + "")) {
			int index = ((Integer) indexByKey.get(id + "")).intValue();
			return attacks[index];
		}
		return -1;
	}
	
	/**
	 * 取得物品的防御力
	 * 
	 * @param id物品的ID
	 * @return
	 */
	public static final short getDefense(int id) {// 取得物品防御力
		if (indexByKey.containsKey(id + "")) {
			int index = ((Integer) indexByKey.get(id + "")).intValue();
			return defenses[index];
		}
		return -1;
	}
	
	/**
	 * 取得物品的速度
	 * 
	 * @param id物品的ID
	 * @return
	 */
	public static final int getSpeed(int id) {// 取得物品速度
		// Stored as short but returned widened to int, as getRange also does.
		if (indexByKey.containsKey(id + "")) {
			int index = ((Integer) indexByKey.get(id + "")).intValue();
			return speeds[index];
		}
		return -1;
	}
	
	/**
	 * 取得物品的射程
	 * 
	 * @param id物品的ID
	 * @return
	 */
	public static final int getRange(int id) {// 取得物品射程
		if (indexByKey.containsKey(id + "")) {
			int index = ((Integer) indexByKey.get(id + "")).intValue();
			return ranges[index];
		}
		return -1;
	}
	
	/**
	 * 取得物品的冷却时间
	 * 
	 * @param id物品的ID
	 * @return
	 */
	public static final byte getCooldown(int id) {// 取得物品冷却时间
		if (indexByKey.containsKey(id + "")) {
			int index = ((Integer) indexByKey.get(id + "")).intValue();
			return cooldowns[index];
		}
		return -1;
	}
	
	/**
	 * 取得物品的使用花费
	 * 
	 * @param id物品的ID
	 * @return
	 */
	public static final byte getCost(int id) {// 取得物品使用花费
		if (indexByKey.containsKey(id + "")) {
			int index = ((Integer) indexByKey.get(id + "")).intValue();
			return costs[index];
		}
		return -1;
	}
	
	/**
	 * 取得物品破坏力
	 * 
	 * @param id物品的ID
	 * @return
	 */
	public static final short getDamage(int id) {// 取得物品破坏力
		if (indexByKey.containsKey(id + "")) {
			int index = ((Integer) indexByKey.get(id + "")).intValue();
			return damages[index];
		}
		return -1;
	}
	
	/**
	 * 取得物品命中率
	 * 
	 * @param id物品的ID
	 * @return
	 */
	public static final short getHitRate(int id) {// 取得物品命中率
		if (indexByKey.containsKey(id + "")) {
			int index = ((Integer) indexByKey.get(id + "")).intValue();
			return hitRates[index];
		}
		return -1;
	}
	

	/**
	 * 取得物品持续回合
	 * 
	 * @param id物品的ID
	 * @return
	 */
	public static final short getDuration(int id) {// 取得物品持续回合
		if (indexByKey.containsKey(id + "")) {
			int index = ((Integer) indexByKey.get(id + "")).intValue();
			return durations[index];
		}
		return -1;
	}
	
	/**
	 * 取得物品范围半径
	 * 
	 * @param id物品的ID
	 * @return
	 */
	public static final short getRadius(int id) {// 取得物品范围半径
		if (indexByKey.containsKey(id + "")) {
			int index = ((Integer) indexByKey.get(id + "")).intValue();
			return radii[index];
		}
		return -1;
	}
	
	
	/**
	 * 取得物品类型
	 * 
	 * @param id物品的ID
	 * @return
	 */
	public static final byte getTypeCode(int id) {// 取得物品类型
		if (indexByKey.containsKey(id + "")) {
			int index = ((Integer) indexByKey.get(id + "")).intValue();
			return typeCodes[index];
		}
		return -1;
	}
	
	/**
	 * 取得物品子类型
	 * 
	 * @param id物品的ID
	 * @return
	 */
	public static final byte getSubType(int id) {// 取得物品子类型
		if (indexByKey.containsKey(id + "")) {
			int index = ((Integer) indexByKey.get(id + "")).intValue();
			return subTypes[index];
		}
		return -1;
	}

	
	/**
	 * 取得物品的描述
	 * 
	 * @param id物品的ID
	 * @return
	 */
	public static final String getDescription(int id) {// 取得物品的描述
		if (indexByKey.containsKey(id + "")) {
			int index = ((Integer) indexByKey.get(id + "")).intValue();
			return descriptions[index];
		}
		return "";
	}

	/**
	 * 取得物品的标签
	 * 
	 * @param id物品的ID
	 * @return
	 */
	public static final String getTag(int id) {// 取得物品的标签
		// Only ids 0 and 1 have a tag. Anything else yields "".
		if (id > -1 && id < tags.length) {// id: the party member the item is for
			return tags[id];
		}
		return "";
	}


}
