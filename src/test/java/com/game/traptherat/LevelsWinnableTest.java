package com.game.traptherat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Reads the shipped data/levels.xml through LevelParser as PuzzleGame.loadLevels does, checks
 * the rules the code sets on the data, and plays every level from every start setupLevel allows.
 */
public class LevelsWinnableTest {
	private static final int SIZE = 8; // PuzzleGame.gridRows and gridCols
	private static final int WON = -1, LOST = -2;
	private static List<LevelData> levels;

	@BeforeClass
	public static void parse() throws Exception {
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		LevelParser parser = new LevelParser();
		reader.setContentHandler(parser);
		reader.parse(new InputSource(new FileInputStream("src/main/assets/data/levels.xml")));
		levels = parser.getLevels();
	}

	@Test
	public void levelsFollowTheRulesOfTheCode() {
		assertEquals(150, levels.size());
		for (int number = 1; number <= 150; number++) {
			LevelData level = levels.get(number - 1);
			String at = "level " + number;
			assertEquals(at, number + 1, level.nextLevel);
			assertTrue(at, level.moves > 0);
			// update's hole jump needs two holes besides the dog's; the tip shows holes at 6.
			assertTrue(at, level.holeCount == 0 || (number >= 6 && level.holeCount >= 3 && level.holeCount <= 8));
			for (int alt = 0; alt < (number >= 121 ? 2 : 1); alt++) {
				int[][] steps = steps(level, alt == 1);
				String[] labels = alt == 1
						? new String[] { level.altLeftLabel, level.altRightLabel, level.altUpLabel, level.altDownLabel }
						: new String[] { level.leftLabel, level.rightLabel, level.upLabel, level.downLabel };
				for (int dir = 0; dir < 4; dir++) {
					// moveDogStep divides by the length of the dog's path.
					assertTrue(at, steps[dir][0] != 0 || steps[dir][1] != 0);
					// From level 21 the hints are hidden, but drawBoard still draws the text.
					assertEquals(at, number >= 21 ? "?" : hint(steps[dir]), labels[dir]);
				}
			}
		}
	}

	@Test
	public void everyLevelIsWinnableFromEveryStart() {
		for (int number = 1; number <= 150; number++) {
			LevelData level = levels.get(number - 1);
			boolean extraDog = number >= 76;
			boolean[] won = winsWithin(level, number >= 121, extraDog);
			// setupLevel puts the rat off the dog's row and column, and the extra dog off both.
			for (int dogRow = 1; dogRow < SIZE; dogRow++)
				for (int dogCol = 1; dogCol < SIZE; dogCol++)
					for (int extraRow = extraDog ? 1 : 0; extraRow < (extraDog ? SIZE : 1); extraRow++)
						for (int extraCol = extraDog ? 1 : 0; extraCol < (extraDog ? SIZE : 1); extraCol++)
							if (!extraDog || (extraRow != dogRow && extraCol != dogCol))
								assertTrue("level " + number + " dog " + dogRow + "," + dogCol + (extraDog ? " extra dog " + extraRow + "," + extraCol : ""),
										won[state(dogRow, dogCol, extraRow, extraCol, 0)]);
		}
	}

	/**
	 * The board wraps at every edge, so only the dog's and the extra dog's offsets from the rat
	 * matter. Returns, for each state, whether the rat is caught within the level's moves.
	 */
	private static boolean[] winsWithin(LevelData level, boolean alt, boolean extraDog) {
		boolean[] won = new boolean[state(SIZE, 0, 0, 0, 0)];
		for (int move = 0; move < level.moves; move++) {
			boolean[] next = new boolean[won.length];
			for (int s = 0; s < won.length; s++)
				for (int dir = 0; dir < 4 && !next[s]; dir++) {
					int t = swipe(level, s, dir, alt, extraDog);
					next[s] = t == WON || (t >= 0 && won[t]);
				}
			won = next;
		}
		return won;
	}

	/**
	 * One swipe from state s, with the rat at 0,0: slidePiece moves the rat one cell and the dog
	 * by the step of altRoute's set, moveDogStep wraps the dog, and update checks the extra dog
	 * before the catch. Holes are left aside.
	 */
	private static int swipe(LevelData level, int s, int dir, boolean alt, boolean extraDog) {
		int altRoute = s % 2, extraCol = s / 2 % SIZE, extraRow = s / 16 % SIZE, dogCol = s / 128 % SIZE, dogRow = s / 1024;
		int[] step = steps(level, alt && altRoute == 1)[dir];
		int ratRow = wrap(dir == 2 ? -1 : dir == 3 ? 1 : 0);
		int ratCol = wrap(dir == 0 ? -1 : dir == 1 ? 1 : 0);
		dogRow = wrap(dogRow + step[0]);
		dogCol = wrap(dogCol + step[1]);
		if (extraDog && extraRow == ratRow && extraCol == ratCol)
			return LOST;
		if (dogRow == ratRow && dogCol == ratCol)
			return WON;
		return state(wrap(dogRow - ratRow), wrap(dogCol - ratCol), wrap(extraRow - ratRow), wrap(extraCol - ratCol), 1 - altRoute);
	}

	private static int state(int dogRow, int dogCol, int extraRow, int extraCol, int altRoute) {
		return (((dogRow * SIZE + dogCol) * SIZE + extraRow) * SIZE + extraCol) * 2 + altRoute;
	}

	// As moveDogStep wraps the dog; the rat's edge tests in slidePiece give the same cell.
	private static int wrap(int cell) {
		return cell < 0 ? SIZE + cell : cell % SIZE;
	}

	// Row and column step for each direction, 0 left, 1 right, 2 up, 3 down, as in slidePiece.
	private static int[][] steps(LevelData l, boolean alt) {
		if (alt)
			return new int[][] { { l.altLeftRowStep, l.altLeftColStep }, { l.altRightRowStep, l.altRightColStep },
					{ l.altUpRowStep, l.altUpColStep }, { l.altDownRowStep, l.altDownColStep } };
		return new int[][] { { l.leftRowStep, l.leftColStep }, { l.rightRowStep, l.rightColStep },
				{ l.upRowStep, l.upColStep }, { l.downRowStep, l.downColStep } };
	}

	// The step as the hint table shows it under the rat's 1L 1R 1U 1D: columns, then rows.
	private static String hint(int[] step) {
		return (step[1] < 0 ? -step[1] + "L" : step[1] > 0 ? step[1] + "R" : "")
				+ (step[0] < 0 ? -step[0] + "U" : step[0] > 0 ? step[0] + "D" : "");
	}
}
