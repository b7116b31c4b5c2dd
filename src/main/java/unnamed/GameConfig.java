/*
 * Loads startup settings from one text resource into static fields that the rest of the game
 * reads. loadConfig pulls three sections, system, keys and game, in that order, and parses each
 * named value with the matching Java number parser. It also hands the party names, levels and
 * equipment to GameState, the money string to GameState.setScore, and the starting bag list to
 * ItemInventory.setPackageArgs, which takes effect only if ItemInventory.init runs afterwards. The
 * field initializers are defaults that hold until loadConfig runs.
 */
package unnamed;

import java.io.IOException;

/**
 * 封装游戏的配置参数
 */
public final class GameConfig {
	//===================Game Public Settings =============================//
	public static int keySoftLeft;
	public static int keySoftRight;
	public static int keyFire;
	public static int keyUp;
	public static int keyDown;
	public static int keyLeft;
	public static int keyRight;
	public static boolean leftHandMode = false;
	public static boolean consoleMode = false;
	public static boolean fullScreen = false;
	public static short screenWidth = 176;
	public static short screenHeight = 208;
	
	/**
	 * Kept equal to half the screen size; loadConfig recomputes both after reading WIDTH and
	 * HEIGHT.
	 */
	public static short halfWidth = 88;
	public static short halfHeight = 104;
	
	public static byte teamBlock = 0;
	public static short viewWidth = 176;
	public static short frameRate = 60;
	public static byte autoTalk = 1;
	public static byte mapId = 0;
	public static byte posId = 0;
	/**
	 * loadConfig leaves these saved-position fields untouched, so they keep their initial values
	 * there.
	 */
	public static boolean loadedFromSave = false;
	public static byte savedDirection = 0;
	public static int savedX = 0;
	
	public static int savedY=1;
	
	private GameConfig(){
	}
	
	public static void loadConfig(){
		TextResourceReader inst = TextResourceReader.getInstance();
		String file = null;
		try{
			file = inst.readTextFile("/_configs/configs.inf");
		}
		catch(IOException ioe){
			// A read failure is printed and logged but not rethrown, so loadConfig declares no
			// checked exception.
			ioe.printStackTrace();
			Log.logObject(ioe);
		}
		String systemSection = null;
		//*****************首先读取系统设置：宽，高，控制台，全屏，左手模式
		systemSection = TextResourceReader.extractBetween(file, "system");
		screenWidth = Short.parseShort(TextResourceReader.findValue(systemSection, "WIDTH"));
		screenHeight = Short.parseShort(TextResourceReader.findValue(systemSection, "HEIGHT"));
		// Right shift halves the size and rounds down for odd values: 208 gives 104, 177 gives 88.
		halfHeight = (short)(screenHeight>>1);
		halfWidth =(short) (screenWidth >> 1);
		viewWidth = screenWidth;
		// The frame rate is fixed at 60 here; no value is read for it from the file.
		frameRate = 60;
		// Each flag is true only when its value is exactly the string 1; 0, true or yes all give
		// false.
		consoleMode = TextResourceReader.findValue(systemSection, "CONSOLE").equals("1");
		fullScreen = TextResourceReader.findValue(systemSection, "SCREEN").equals("1");
		leftHandMode = TextResourceReader.findValue(systemSection, "LEFTHAND").equals("1");
		Log.log("\u7cfb\u7edf\u914d\u7f6e\u521d\u59cb\u5b8c\u6bd5");
		System.gc();
		
		//*****************读取按键的配置
		String sectionKey = TextResourceReader.extractBetween(file, "keys");
		// parseInt throws NumberFormatException for a missing or non-numeric value, which ends
		// loading before the later sections are read.
		keySoftLeft = Integer.parseInt(TextResourceReader.findValue(sectionKey, "SOFT_L"));
		keySoftRight = Integer.parseInt(TextResourceReader.findValue(sectionKey, "SOFT_R"));
		keyFire = Integer.parseInt(TextResourceReader.findValue(sectionKey, "FIRE"));
		keyUp = Integer.parseInt(TextResourceReader.findValue(sectionKey, "UP"));
		keyDown = Integer.parseInt(TextResourceReader.findValue(sectionKey, "DOWN"));
		keyLeft = Integer.parseInt(TextResourceReader.findValue(sectionKey, "LEFT"));
		keyRight = Integer.parseInt(TextResourceReader.findValue(sectionKey, "RIGHT"));
		Log.log("\u6309\u952e\u503c\u521d\u59cb\u5b8c\u6bd5");
		System.gc();
		//*****************读取游戏参数
		String parameter = TextResourceReader.extractBetween(file, "game");
		// These use Byte.parseByte, so each value must fit -128..127; a mapid of 200 throws
		// NumberFormatException.
		autoTalk = Byte.parseByte(TextResourceReader.findValue(parameter, "autotalk"));
		teamBlock = Byte.parseByte(TextResourceReader.findValue(parameter, "teamblock"));
		
		mapId = Byte.parseByte(TextResourceReader.findValue(parameter, "mapid"));
		posId = Byte.parseByte(TextResourceReader.findValue(parameter, "posid"));
		// Party data arrive as parallel comma lists, with names in teams and levels in teamlvs.
		String[] team = TextResourceReader.splitCsv(TextResourceReader.findValue(parameter, "teams"),',');
		String[] teamLv = TextResourceReader.splitCsv(TextResourceReader.findValue(parameter, "teamlvs"),',');
		int teamLength = team.length;
		GameState.setActorData(team,teamLv);//把团队成员的名字，等级传入
		// One equipment entry per member, numbered from zero: three names read teamEquipment0,
		// teamEquipment1 and teamEquipment2.
		for(byte i=0;i<teamLength;i++){
			GameState.setActorTable(i, TextResourceReader.splitCsv(TextResourceReader.findValue(parameter, "teamEquipment"+i),','));
		}
		
		// Only stored here; ItemInventory.init later turns each group of three values into bag
		// contents.
		ItemInventory.setPackageArgs(TextResourceReader.splitCsv(TextResourceReader.findValue(parameter, "package"),','));
		//********************************获取金钱数************************
		GameState.setScore(TextResourceReader.findValue(parameter, "money"));
		Byte.parseByte(TextResourceReader.findValue(parameter, "expmultiple"));
		Byte.parseByte(TextResourceReader.findValue(parameter, "moneymultiple"));
		Byte.parseByte(TextResourceReader.findValue(parameter, "dropmultiple"));
		Byte.parseByte(TextResourceReader.findValue(parameter, "levellimited"));
		System.gc();
		Log.log("\u6e38\u620f\u53c2\u6570\u914d\u7f6e\u5b8c\u6bd5");
	}
	
}
