/*
 * Reads the resource /sample.inf through TextResourceReader and checks section extraction, key
 * lookup, line lists, table parsing and CSV splitting against its contents. Each test reads the
 * file again.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class TextResourceReaderTest {

	private static String read() throws Exception {
		return TextResourceReader.getInstance().readTextFile("/sample.inf");
	}

	@Test
	public void sectionsAndValues() throws Exception {
		String game = TextResourceReader.extractBetween(read(), "game");
		assertEquals("100", TextResourceReader.findValue(game, "money"));
		assertEquals("2", TextResourceReader.findValue(game, "moneymultiple"));
		// falls back to the upper-case spelling; the value runs to the CRLF
		assertEquals("0, 1", TextResourceReader.findValue(game, "teams"));
		// An absent key gives null, and so does an absent section.
		assertNull(TextResourceReader.findValue(game, "mapid"));
		assertNull(TextResourceReader.extractBetween(read(), "shop"));
	}

	@Test
	public void linesSkipCommentsAndKeys() throws Exception {
		String[] lines = TextResourceReader.readLines(TextResourceReader.extractBetween(read(), "help"));
		assertArrayEquals(new String[] {"方向键移动", "no key here", "确定"}, lines);
	}

	@Test
	public void tableRowsDropEmptyCells() throws Exception {
		// '=' separates a row's key from its cells and '|' separates the cells. Empty cells are
		// dropped, so rows can differ in length: four cells and three here.
		String[][] rows = TextResourceReader.parseTable(TextResourceReader.extractBetween(read(), "rows"), '=', '|');
		assertEquals(2, rows.length);
		assertArrayEquals(new String[] {"0", "刘备", "1", "2"}, rows[0]);
		assertArrayEquals(new String[] {"1", "关羽", "3"}, rows[1]);
	}

	@Test
	public void csvCells() {
		assertArrayEquals(new String[] {"0", "-1", "3"}, TextResourceReader.splitCsv("0, -1,,3", ','));
		assertArrayEquals(new String[] {"7"}, TextResourceReader.splitCsv("7", ','));
		// An empty string gives null rather than an empty array.
		assertNull(TextResourceReader.splitCsv("", ','));
	}
}
