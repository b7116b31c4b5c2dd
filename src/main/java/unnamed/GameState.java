/*
 * Holds party and money state in static fields. setActorData parses ids and levels, setActorTable
 * fills each actor's byte table, and initActors then builds a LevelStats for each non-negative id,
 * so those calls must come in that order. Slots 0 and 1 are the ones that spawnActor, removeActor,
 * loadState and saveState touch. The save format packs both slots into shared ints and shorts,
 * with slot 0 in the high half. Money keeps a cached digit count that drawScore uses.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class GameState
{
	/*主角信息*/
	/**
	 * 分数
	 */
	private static int money = 0;

	/**
	 * 分数digitCount
	 */
	private static int digitCount = 0;

	/**
	 * 角色id
	 */
	private static byte[] actorIds = null;

	/**
	 * 角色等级
	 */
	private static byte[] actorParams = null;

	/**
	 * 角色数据
	 */
	private static byte[][] actorTables = null;

	/**
	 * 出场角色人数
	 */
	public static byte activeActorCount = 0;

	/**
	 * 暂停状态
	 */
	private static boolean actorsLoaded = false;

	/**
	 * 属性
	 */
	public static LevelStats[] actors = null;

	private GameState() {}

	public static void initActors()
	{
		// One slot per parsed id; a negative id leaves the slot null and is not counted in
		// activeActorCount.
		GameState.actors = new LevelStats[actorIds.length];
		for (byte i = 0; i < GameState.actors.length; i++)
		{
			if (actorIds[i] >= 0)
			{
				GameState.actors[i] = new LevelStats(actorIds[i], actorParams[i], actorTables[i]);
				activeActorCount++;
			}
		}
	}

	public static void setActorData(String[] ids, String[] param)
	{
		// Table rows stay null until setActorTable fills them.
		GameState.actorIds = new byte[ids.length];
		GameState.actorParams = new byte[param.length];
		GameState.actorTables = new byte[ids.length][];

		for (byte i = 0; i < GameState.actorIds.length; i++)
		{
			GameState.actorIds[i] = Byte.parseByte(ids[i]);
			GameState.actorParams[i] = Byte.parseByte(param[i]);
		}
	}

	public static void setActorTable(int index, String[] info)
	{
		// index must be below the id count given to setActorData, or the row array has no slot for
		// it.
		GameState.actorTables[index] = new byte[info.length];
		for (byte j = 0; j < GameState.actorTables[index].length; j++)
		{
			GameState.actorTables[index][j] = Byte.parseByte(info[j]);
		}
	}

	/**
	 * 初始化角色
	 */
	public static void activateActors()
	{
		for (byte i = 0; i < GameState.actors.length; i++)
		{
			if (GameState.actors[i] != null)
			{
				GameState.actors[i].visible = true;
				// Each existing actor comes back with at least 1 hp.
				if (GameState.actors[i].hp <= 0)
				{
					GameState.actors[i].hp = 1;
				}
			}
		}
	}


	/**
	 * 判断角色升级
	 */
	public static void adjustActorLevel(int index, int addLevels)
	{
		int newLevel = 0;
		if (GameState.actors[index] != null)
		{
			// The level is clamped to a minimum of 1: level 3 with addLevels -5 gives 1.
			newLevel = ((GameState.actors[index].level + addLevels) > 1) ? (GameState.actors[index].level + addLevels) : 1;
			GameState.actors[index].upgrade(newLevel);
		}
	}

	/**
	 * 初始化
	 */
	public static void updateActors()
	{
		// Walks only the first activeActorCount slots, so it expects the active actors to sit in
		// the leading slots.
		for (byte i = 0; i < GameState.activeActorCount; i++)
		{
			GameState.actors[i].applyPending();
		}
	}

	/**
	 * 作弊: 全队恢复并加金币
	 */
	public static void applyCheat()
	{
		// Every active actor gets applyPending, then 10000 is added to money.
		updateActors();
		addScore(10000);
	}

	/**
	 * 添加角色
	 */
	public static void spawnActor(byte id)
	{
		// Always fills slot 1, using the level and table kept for that slot in the parallel
		// arrays.
		GameState.actorIds[1] = id;
		GameState.actors[1] = new LevelStats(GameState.actorIds[1],
				GameState.actorParams[1],
				GameState.actorTables[1]);
		GameState.actors[1].loadSprite();
		GameState.activeActorCount++;
	}

	/**
	 * 移除角色
	 * @param id 角色序号
	 */
	public static void removeActor(byte id)
	{
		// The level and table are kept in the parallel arrays so that spawnActor, and saveState
		// while the slot is empty, can still use them.
		GameState.actorIds[id] = -1;
		GameState.actorParams[id] = GameState.actors[id].level; //角色等级
		GameState.actorTables[id] = GameState.actors[id].source; //角色数据
		GameState.actors[id] = null;
		GameState.activeActorCount--;
	}

	/**
	 * 设置金币
	 * @param point 金币数额
	 */
	public static void setScore(String point)
	{
		// Integer.parseInt throws NumberFormatException on a non-numeric string.
		GameState.money = Integer.parseInt(point);
		GameState.digitCount = countDigits(GameState.money);

	}

	/**
	 * 加金币
	 * @param point 添加的金币数额
	 */
	public static void addScore(int point)
	{
		// The sum is kept only when it is at least 0 and below Integer.MAX_VALUE; otherwise money
		// becomes 0. For example, 50 plus -80 gives -30, which becomes 0, and a sum that wraps
		// past the int limit turns negative and also resets.
		GameState.money = ((GameState.money + point) > - 1) && ((GameState.money + point) < Integer.MAX_VALUE) ? (GameState.money + point) : 0;
		GameState.digitCount = countDigits(GameState.money);
	}

	/**
	 * 金币的数量
	 * @return int 当前金币的数量
	 */
	public static int getScore()
	{
		return money;
	}


	/**
	 * Divides by growing powers of ten until the quotient is 0: 7 gives 1, 12345 gives 5. The
	 * result is capped at 9.
	 */
	private static byte countDigits(int point)
	{
		byte n = 1;
		int p = 10;

		while (point / p > 0)
		{
			n++;
			p *= 10;
		}

		return (n < 9) ? n : 9;
	}

	/**
	 * 以x,y为坐标绘制当前游戏主角的金币数量
	 */
	public static void drawScore(Graphics g, int x, int y)
	{
		// The coin icon is anchored bottom-right at x,y. Digits are drawn right to left from the
		// least significant one, each placed left of the icon with a 4-pixel gap.
		g.drawImage(GameResources.goldIcon, x, y, Graphics.RIGHT | Graphics.BOTTOM);
		if (GameState.money < 999999999)
		{
			for (int i = 0; i < GameState.digitCount; i++)
			{
				// divisor becomes 10 to the power i, which picks digit i: for 305 and i=1,
				// 305/10%10 = 0.
				int divisor = 1;
				for (int j = 0; j < i; j++)
				{
					divisor *= 10;
				}
				g.drawImage(GameResources.moneyIcons[
                        (GameState.money / divisor) % 10],
                        x - i * GameResources.moneyIcons[i].getWidth() - GameResources.goldIcon.getWidth() - 4, y,
                        Graphics.RIGHT | Graphics.BOTTOM);
			}
		}
		else
		{
			// At 999999999 or more, every digit position shows the 9 glyph.
			for (int i = 0; i < GameState.digitCount; i++)
			{
				g.drawImage(GameResources.moneyIcons[9],
                        x - i * GameResources.moneyIcons[i].getWidth() - GameResources.goldIcon.getWidth() - 4, y,
                        Graphics.RIGHT | Graphics.BOTTOM);
			}
		}
	}

	/**
	 * 读取游戏主角信息
	 * @param is 输入流
	 */
	public static void loadState(DataInputStream is) throws IOException
	{
		// Reads the layout that saveState writes, in the same order: money, a packed id byte,
		// packed levels, five interleaved table byte pairs, packed hp, packed mp, packed points,
		// two exp ints, six frameYs pairs, and packed tier. actors[0] and both table rows, each
		// with at least 5 entries, must already exist.
		GameState.digitCount = countDigits(GameState.money = is.readInt());
		byte p = is.readByte();
		// The high nibble holds the slot 0 id, and the low nibble the slot 1 id.
		GameState.actorIds[0] = (byte) (p >>> 4);
		// A low nibble of 0 means there is no second actor, stored as -1.
		GameState.actorIds[1] = (byte) ((p & 15) > 0 ? (p & 15) : (-1));

		Log.log(GameState.actorIds[0] + " : " + GameState.actorIds[1]);

		short level = is.readShort();
		// The byte cast keeps the low 8 bits for slot 1; the shift takes the high 8 bits for slot
		// 0.
		GameState.actorParams[1] = (byte) level;
		GameState.actorParams[0] = (byte) (level >>> 8);

		Log.log(GameState.actorParams[0] + "级 : " + GameState.actorParams[1] + "级");

		for (byte j = 0; j < 5; j++)
		{
			//读取基础数据
			GameState.actorTables[0][j] = is.readByte();
			GameState.actorTables[1][j] = is.readByte();
		}

		GameState.actors[0].source = GameState.actorTables[0];
		// A fresh copy array the length of the table is made before upgrade recalculates from the
		// new source.
		GameState.actors[0].copy = new byte[GameState.actors[0].source.length];
		GameState.actors[0].upgrade(GameState.actorParams[0]);
		// Slot 1 is cleared and rebuilt only when the stored id is above -1; the count starts from
		// 1 for slot 0.
		GameState.actors[1] = null;
		GameState.activeActorCount = 1;
		if (GameState.actorIds[1] > - 1)
		{
			GameState.actors[1] = new LevelStats(GameState.actorIds[1],
					GameState.actorParams[1],
					GameState.actorTables[1]);
			GameState.activeActorCount++;
		}

		// The short cast takes the low 16 bits for slot 1, and >> 16 the high 16 for slot 0:
		// 0x00640032 gives slot 0 100 and slot 1 50.
		int N = is.readInt();
		if (GameState.actors[1] != null)
			GameState.actors[1].hp = (short) N;
		GameState.actors[0].hp = N >> 16;

		N = is.readInt();
		if (GameState.actors[1] != null)
			GameState.actors[1].mp = (short) N;
		GameState.actors[0].mp = N >> 16;

		short InterP = is.readShort();
		if (GameState.actors[1] != null)
			GameState.actors[1].points = (byte) InterP;
		GameState.actors[0].points = (byte) (InterP >>> 8);

		GameState.actors[0].exp = is.readInt();
		N = is.readInt();
		if (GameState.actors[1] != null)
			GameState.actors[1].exp = N;

		for (byte i = 0; i < 6; i++)
		{
			N = is.readByte();
			GameState.actors[0].frameYs[i] = (byte) N;
			N = is.readByte();
			if (GameState.actors[1] != null)
				GameState.actors[1].frameYs[i] = (byte) N;

		}

		InterP = is.readShort();
		if (GameState.actors[1] != null)
			GameState.actors[1].tier = (byte) InterP;
		GameState.actors[0].tier = (byte) (InterP >>> 8);

		Log.log(" ActorInfo has been loaded !");

	}

	/**
	 * Writes both slots in the order loadState reads them. When slot 1 is empty, it writes the
	 * stored level and table from the parallel arrays, -1 for exp and frameYs, and 0 in the low
	 * halves. Returns slot 0's level followed by a level suffix and a newline.
	 */
	public static String saveState(DataOutputStream ds) throws IOException
	{
		ds.writeInt(GameState.money);
		byte id = (byte) ((actorIds[0]) << 4);
		// The slot 1 id is merged only when positive, so 0 or -1 leaves a zero low nibble, which
		// loadState reads as no second actor.
		if (actorIds[1] > 0) id |= (actorIds[1]);
        Log.log(actorIds[0] + " : " + actorIds[1]);
		ds.writeByte(id);

		short leavel = (short) (actors[0].level << 8);
		if (actors[1] != null) leavel |= actors[1].level;
		else leavel |= actorParams[1];

		Log.log(actorParams[0] + "级 : " + actorParams[1] + "级");
		ds.writeShort(leavel);

		for (byte i = 0; i < 5; i++)
		{
			ds.writeByte(actors[0].source[i]);

			if (actors[1] != null)
			{
				ds.writeByte(actors[1].source[i]);
			}
			else
			{
				ds.writeByte(actorTables[1][i]);
			}
		}

		// Slot 0 hp goes into the high 16 bits and slot 1 hp into the low 16, matching the split
		// in loadState.
		int n = actors[0].hp << 16;
		if (actors[1] != null) n |= actors[1].hp;
		ds.writeInt(n);

		n = actors[0].mp << 16;
		if (actors[1] != null) n |= actors[1].mp;
		ds.writeInt(n);

		short r = (short) (actors[0].points << 8);
		if (actors[1] != null) r |= actors[1].points;
		ds.writeShort(r);

		ds.writeInt(actors[0].exp);
		n = -1;
		if (actors[1] != null) n = actors[1].exp;
		ds.writeInt(n);

		for (byte i = 0; i < 6; i++)
		{
			ds.writeByte(actors[0].frameYs[i]);
			if (actors[1] != null)
				ds.writeByte(actors[1].frameYs[i]);
			else
				ds.writeByte(-1);
		}

		r = (short) (actors[0].tier << 8);
		if (actors[1] != null) r |= actors[1].tier;
		ds.writeShort(r);

		Log.log(" ActorInfo has been saved!");

		return  actors[0].level + "级\n";
	}

	public static boolean isActorsLoaded()
	{
		return actorsLoaded;
	}

	public static void markActorsLoaded()
	{
		actorsLoaded = true;
	}

	public static void clearActorsLoaded()
	{
		actorsLoaded = false;
	}

}
