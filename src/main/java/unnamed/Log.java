/*
 * Static console printers that write to standard output only while GameConfig.consoleMode is set;
 * otherwise every call does nothing. print adds no newline, so a row can be built in pieces and
 * ended with newLine.
 */
package unnamed;

public final class Log {
	private Log() {

	}

	public static void newLine() {
		if (GameConfig.consoleMode) {

			System.out.println();
		}
	}

	public static void log(String str) {
		if (GameConfig.consoleMode) {
			System.out.println(str);
		}
	}

	public static void logInt(int value) {
		if (GameConfig.consoleMode) {
			System.out.println(value);
		}
	}

	public static void logBool(boolean b) {
		if (GameConfig.consoleMode) {
			System.out.println(b);
		}
	}

	public static void logObject(Object obj) {
		if (GameConfig.consoleMode) {
			System.out.println(obj);
		}
	}

	public static void print(String txt) {
		if (GameConfig.consoleMode) {
			System.out.print(txt);
		}
	}
}
