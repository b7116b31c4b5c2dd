/*
 * Loads mission text from the resource "/datas/missions.inf" into four parallel static arrays
 * (title, brief, goal, reward) and serves them by mission index. The arrays stay null until load()
 * runs, so load() must be called before any getter or getCount().
 */
package unnamed;

import com.synolix.spicyredcliff.mian.SpicyRedCliff;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

// 这里是加载关卡类
public final class MissionLoader
{

		private MissionLoader()
		{
		}

		// 加载剧本信息
		public static void load()
		{
			TextResourceReader reader = TextResourceReader.getInstance();
			String text = null;
			try
			{
				// A read failure is printed, logged and shown as an error alert that stays until
				// dismissed (Alert.FOREVER).
				text = reader.readTextFile("/datas/missions.inf");
			}
			catch (IOException e)
			{
				e.printStackTrace();
				Log.logObject(e);
				Alert a = new Alert("出现错误!", e.toString(), null, AlertType.ERROR);
				a.setTimeout(Alert.FOREVER);
				SpicyRedCliff.getInstance().getDisplay().setCurrent(a);
			}
			// 将文本读入二维数组
			String str = TextResourceReader.extractBetween(text,"missions");
			//'=' 分隔符号
			// '|' 整行
			String m[][] = TextResourceReader.parseTable(str, '=', '|');
			Log.log(m.length + "个条目   :    " + m[0].length + "  个元素属性");
			// Debug dump of every non-null cell, one table row per log line.
			for (int i = 0; i < m.length; i++)
			{
				for (int j = 0; j < m[i].length; j++)
				{
					if (m[i][j] == null)
					{
						continue;
					}
					Log.print(  m[i][j] + "	|	");
				}
				Log.newLine(); //换行
			}

			titles = new String[m.length];
			briefs = new String[m.length];
			goals = new String[m.length];
			rewards = new String[m.length];

			// Column 0 of each row is not stored; columns 1 to 4 fill the four arrays, so every
			// row needs at least five cells.
			for (byte i = 0; i < m.length; i++)
			{
				Log.log("-------------------------------------------------------------------------------------------------------------------------------------------------------------");
				titles[i] = m[i][1];
				Log.print(titles[i] + "	|	");
				briefs[i] = m[i][2];
				Log.print(briefs[i] + "	|	");
				goals[i] = m[i][3];
				Log.print(goals[i] + "	|	");
				rewards[i] = m[i][4];
				Log.print(rewards[i] + "	|	");
				Log.newLine();

			}

		}
		public static String getTitle(int missionIndex)  //获得标题
		{
			// An index at or past the end returns null instead of throwing; a negative index still
			// throws.
			return ((missionIndex<titles.length)?titles[missionIndex]:null) ;
		}

		public static String getBrief(int missionIndex) //获得简述
		{
		    return ( (missionIndex <briefs.length) ? briefs[missionIndex] : null );
		}

		public static String getGoal(int missionIndex)
		{
		    return ( (missionIndex <goals.length) ? goals[missionIndex] : null );
		}

		public static String getReward(int missionIndex)
		{
		    return ( (missionIndex <rewards.length) ? rewards[missionIndex] : null );
		}
		public static int getCount()
		{
			// The mission count equals the number of parsed rows.
			return titles.length ;
		}
		
		 //关卡标题
private static String titles[];
// 关卡介绍
		private static String briefs[];
		// 获胜目标
		private static String goals[];
		//获胜奖励
		private static String rewards[];
}
