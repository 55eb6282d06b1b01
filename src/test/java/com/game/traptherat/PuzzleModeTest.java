/*
 * Plays puzzle mode end to end through the activity: helpers open the pack list, enter a pack's
 * grid, put the rat and the dog on chosen cells by writing PuzzleGame's private fields through
 * reflection, swipe, and wait for the animation to settle. Cells are numbered row * 8 + col on the
 * 8 by 8 board, and placeForRight plans a right swipe's outcome, which miss and win build on.
 * Drawn frames are compared pixel by pixel with the art bitmaps to tell which badge or cell look
 * was painted.
 */
package com.game.traptherat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BiPredicate;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Puzzle mode through the real activity and PuzzleGame, as a user plays it: the pack list (rows
 * are regions 7..11), the unlock box, the level grid, the board (swipes), results, tips, the
 * pause menu, and Settings' puzzle tutorial and statistics. Start cells are random, so a test
 * reads or puts the rat and the dog where it needs them (a user sees them), then swipes.
 */
public class PuzzleModeTest extends GameTest {

	/**
	 * Numbering of swipeBoard's directions, also the index into the left, right, up, down step
	 * names used below.
	 */
	private static final int LEFT = 0, RIGHT = 1, UP = 2, DOWN = 3;

	private PuzzleGame pz() {
		return game.puzzleMode;
	}

	/**
	 * getDeclaredField sees only fields declared on owner's own class, not inherited ones; a
	 * missing field or denied access becomes an AssertionError, failing the test there.
	 */
	private static Object read(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private int num(String name) {
		return (Integer) read(pz(), name);
	}

	private void write(String name, int value) {
		try {
			Field f = PuzzleGame.class.getDeclaredField(name);
			f.setAccessible(true);
			f.setInt(pz(), value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private String text(int id, String value) {
		return activity.getString(id).replace("%", value);
	}

	private AlertDialog latestAlert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling the main looper runs whatever the click posted, so the next assertion sees its
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens puzzle mode from the main menu; the first-play tutorial counts as seen unless asked. */
	private void openPuzzle(boolean tutorialSeen) {
		// Saved before the tap that enters puzzle mode, so the first-play tutorial follows it;
		// game.state 21 is puzzle mode, its own state 0 the pack list.
		game.savePuzzleTutorialShown(tutorialSeen);
		tapRegion(8);
		assertEquals(21, game.state);
		assertEquals(0, pz().getState());
	}

	/** From the pack list: opens a pack's grid and plays one of its levels (1 to 30). */
	private void play(int pack, int level) {
		// Pack rows are regions 7 onward and a pack holds 30 levels, so pack 2's level 16 gives
		// levelIndex 2 * 30 + 16 - 1 = 75.
		tapRegion(7 + pack);
		tapLevelCell(level);
		assertEquals(6, pz().getState());
		assertEquals(pack * 30 + level - 1, num("levelIndex"));
	}

	/** Taps the middle of the unlock box (state 1), which is centred on the screen. */
	private void tapBox() {
		tap(game.screenWidth / 2, game.screenHeight / 2);
	}

	/** A swipe across the middle of the board, two cells long. */
	private void swipeBoard(int dir) {
		// The stroke is centred four cells in from boardX and boardY, using cellWidth on both
		// axes; the signed dx and dy are taken off for the start and added for the end.
		int cell = num("cellWidth"), x = num("boardX") + cell * 4, y = num("boardY") + cell * 4;
		int dx = dir == LEFT ? -2 * cell : dir == RIGHT ? 2 * cell : 0, dy = dir == UP ? -2 * cell : dir == DOWN ? 2 * cell : 0;
		swipe(x - dx, y - dy, x + dx, y + dy);
	}

	private void place(int ratRow, int ratCol, int dogRow, int dogCol) {
		// read returns the grid array itself, so these writes reach PuzzleGame; every cell is
		// cleared to -1, then the dog is 1 and the rat 2, written last, so callers keep the two
		// cells apart.
		for (int[] row : (int[][]) read(pz(), "pieceGrid"))
			Arrays.fill(row, -1);
		((int[][]) read(pz(), "pieceGrid"))[dogRow][dogCol] = 1;
		((int[][]) read(pz(), "pieceGrid"))[ratRow][ratCol] = 2;
		// slidePiece reads the rat's column from prevRatCol, set at every move's end
		for (String p : new String[] { "r", "prevR" }) {
			write(p + "atRow", ratRow);
			write(p + "atCol", ratCol);
		}
		for (String p : new String[] { "d", "prevD" }) {
			write(p + "ogRow", dogRow);
			write(p + "ogCol", dogCol);
		}
	}

	private boolean hole(int cell) {
		// A cell number splits into row cell / 8 and column cell % 8; holeGrid marks a hole with
		// 1.
		return ((int[][]) read(pz(), "holeGrid"))[cell / 8][cell % 8] == 1;
	}

	/**
	 * Puts the rat and the dog (off the still dog) so that a right swipe gives what wanted accepts
	 * of (the rat's new cell, the dog's landing cell), cells as row * 8 + col.
	 */
	private void placeForRight(BiPredicate<Integer, Integer> wanted) {
		// The dual route counts only from levelIndex 120 (level 121) and while altRoute is set;
		// then the dog's right step comes from the alt fields.
		boolean alt = num("levelIndex") >= 120 && (Boolean) read(pz(), "altRoute");
		int dr = num(alt ? "altRightRowStep" : "rightRowStep"), dc = num(alt ? "altRightColStep" : "rightColStep");
		int still = num("extraDogRow") * 8 + num("extraDogCol");
		// Rats then dogs in ascending cell order, first passing pair wins: to is the rat one
		// column right, column 7 wrapping to 0; land uses floorMod, so column 0 with a step of -3
		// lands on column 5. Neither piece may share a cell with the other or the still dog.
		for (int rat = 0; rat < 64; rat++)
			for (int dog = 0; dog < 64; dog++) {
				int to = rat / 8 * 8 + (rat % 8 + 1) % 8;
				int land = Math.floorMod(dog / 8 + dr, 8) * 8 + Math.floorMod(dog % 8 + dc, 8);
				if (rat != dog && rat != still && dog != still && wanted.test(to, land)) {
					place(rat / 8, rat % 8, dog / 8, dog % 8);
					return;
				}
			}
		throw new AssertionError("no such start");
	}

	private void miss() {
		// A move that neither catches, drops the dog on a hole nor takes the rat onto the still
		// dog; then waits out the animation, state 7.
		placeForRight((to, land) -> !to.equals(land) && !hole(land) && to != num("extraDogRow") * 8 + num("extraDogCol"));
		swipeBoard(RIGHT);
		waitFor(() -> pz().getState() != 7);
	}

	private void win() {
		// The rat's new cell is the dog's landing cell, so the swipe catches; state 8 is the
		// results.
		placeForRight((to, land) -> to.equals(land) && !hole(land) && to != num("extraDogRow") * 8 + num("extraDogCol"));
		swipeBoard(RIGHT);
		waitFor(() -> pz().getState() == 8);
	}

	private String[] results() {
		// A frame is drawn before endMessages is read, so the lines are those of a drawn results
		// screen.
		drawFrame();
		return (String[]) read(pz(), "endMessages");
	}

	/** Leaves a level through the pause menu and its confirm, back to the level grid. */
	private void leave() {
		// Back opens the pause menu, region 8 asks to leave, and the positive button returns to
		// the level grid, state 3.
		pressBack();
		tapRegion(8);
		click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(3, pz().getState());
	}

	/** Fraction of the opaque pixels of art's (sx, sy, w, h) that the screen shows at (x, y). */
	private static double shown(Bitmap screen, Bitmap art, int sx, int sy, int w, int h, int x, int y) {
		// Only fully opaque art pixels (alpha byte 255, taken with >>> 24) count, each matching
		// the screen's ARGB exactly: 95 of 100 gives 0.95. With no opaque pixel the result is 0.0
		// / 0, NaN, which passes no threshold.
		int opaque = 0, same = 0;
		for (int i = 0; i < w; i++)
			for (int j = 0; j < h; j++) {
				int pixel = art.getPixel(sx + i, sy + j);
				if (pixel >>> 24 == 255) {
					opaque++;
					if (screen.getPixel(x + i, y + j) == pixel)
						same++;
				}
			}
		return (double) same / opaque;
	}

	/** Whether badge id (19 lock, 20 done) is drawn on pack i's row where drawMenuItems puts it. */
	private boolean badge(Bitmap screen, int pack, int id) {
		// The badge is looked for one art width right of the row's x, centred on its height, and
		// counts as drawn above 90%.
		TouchRegion row = game.touchRegions.regions[pack + 7];
		Bitmap art = game.renderer.getBitmap(id);
		return shown(screen, art, 0, 0, art.getWidth(), art.getHeight(), row.x + art.getWidth(),
				row.y + row.height / 2 - art.getHeight() / 2) > 0.9;
	}

	/** The column of sheet 21 (0 open, 1 locked, 2 scored) drawn for a level cell of the grid. */
	private int cellLook(Bitmap screen, int level) {
		Bitmap art = game.renderer.getBitmap(21);
		// Sheet 21 holds the three looks side by side, each frameWidth wide; five columns put
		// level 7 at column 1, row 1, checked 2 pixels in from the cell's corner. First look above
		// 70% wins, -1 if none.
		int w = game.renderer.frameWidth(0, 21), h = game.renderer.frameHeight(0, 21);
		int x = game.board.gridX + game.board.gridCellWidth * ((level - 1) % 5) + 2;
		int y = game.board.gridY + game.board.gridCellHeight * ((level - 1) / 5) + 2;
		for (int col = 0; col < 3; col++)
			if (shown(screen, art, col * w, 0, w, h, x, y) > 0.7)
				return col;
		return -1;
	}

	@Test
	public void packListShowsBadgesAndALockedPackOpensFreeOnlyOnceThePackBeforeIsFinished() {
		startToMainMenu();
		// A score on Easy's level 30 (index 29) marks that pack finished, so its row shows the
		// done badge and Medium's the lock.
		game.saveHighScore(0, 29, 1000);
		openPuzzle(true);
		Bitmap screen = drawFrame();
		assertTrue(badge(screen, 0, 20));
		assertFalse(badge(screen, 0, 19));
		assertTrue(badge(screen, 1, 19));
		assertFalse(badge(screen, 1, 20));

		tapRegion(8);
		assertEquals(1, pz().getState());
		assertEquals(text(R.string.str_buy_desc, "Medium"), game.message);
		pressBack();
		// the pack before (Medium) is locked: the box says so and a tap does not open the pack
		tapRegion(9);
		assertEquals(text(R.string.str_unlock_5, "Medium"), game.message);
		tapBox();
		assertEquals(1, pz().getState());
		assertFalse(game.isPackUnlocked(2));
		pressBack();
		// With Easy finished, a tap on Medium's box opens it without spending stars, straight to
		// its grid.
		tapRegion(8);
		tapBox();
		assertEquals(3, pz().getState());
		assertTrue(game.isPackUnlocked(1));
		assertEquals(0, game.totalStars);
		drawFrame();
		assertEquals("Medium", game.title);
	}

	@Test
	public void aLockedPackOpensForItsStarPriceOrOffersToBuyStars() {
		startToMainMenu();
		// 99 stars, one short of the 100 the box names.
		game.totalStars = 99;
		game.saveStats();
		openPuzzle(true);
		tapRegion(8);
		assertEquals(text(R.string.str_unlock_2, "Easy") + text(R.string.str_unlock_4, "100"), game.message);
		tapBox();
		AlertDialog offer = latestAlert();
		assertEquals(activity.getString(R.string.str_stars_req), shadowOf(offer).getTitle());
		click(offer, DialogInterface.BUTTON_NEGATIVE);
		// The negative button opens no further alert and keeps the box and the stars.
		assertSame(offer, latestAlert());
		assertEquals(1, pz().getState());
		assertEquals(99, game.totalStars);

		tapBox();
		assertNotEquals(offer, latestAlert());
		// The positive button ends in an alert titled Purchase cancelled, and the pack stays shut.
		click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Purchase cancelled", shadowOf(latestAlert()).getTitle());
		assertFalse(game.isPackUnlocked(1));

		game.totalStars = 100;
		tapBox();
		assertEquals(3, pz().getState());
		// changeState(3) reloads the saved values
		assertEquals(0, game.totalStars);
		assertTrue(game.isPackUnlocked(1));
	}

	@Test
	public void aPackShowsItsGridALockedLevelTheNoticeAndTheFirstPlayTheFourTutorialPages() {
		startToMainMenu();
		// Level 1 scored and level 2 (index 1) opened give the three looks: scored, open, and
		// locked for level 3.
		game.saveHighScore(0, 0, 500);
		game.saveLevelUnlocked(0, 1);
		openPuzzle(false);
		tapRegion(7);
		assertEquals(3, pz().getState());
		Bitmap screen = drawFrame();
		assertEquals("Easy", game.title);
		assertEquals(2, cellLook(screen, 1));
		assertEquals(0, cellLook(screen, 2));
		assertEquals(1, cellLook(screen, 3));

		tapLevelCell(3);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice instanceof InfoDialog && notice.isShowing());
		notice.findViewById(R.id.alert_ok).performClick();
		assertEquals(3, pz().getState());

		// on the grid's left edge: level 1
		tap(game.board.gridX, game.board.gridY + game.board.gridCellHeight / 2f);
		int[] pages = { R.string.str_puzzle_tutorial1, R.string.str_puzzle_tutorial2, R.string.str_puzzle_tutorial3 };
		// Four tutorial pages, the first three texts checked; each tap at (160, 60) turns a page
		// until the fourth starts level 1.
		for (int page = 0; page < 4; page++) {
			assertEquals(5, pz().getState());
			assertEquals(page, num("tutorialStep"));
			drawFrame();
			if (page < 3)
				assertEquals(activity.getString(pages[page]), read(pz(), "tutorialText"));
			tap(160, 60);
		}
		assertEquals(6, pz().getState());
		assertEquals(0, num("levelIndex"));
		game.loadPreferences();
		assertTrue(game.puzzleTutorialShown);
	}

	@Test
	public void swipesMoveTheRatOneCellWrappingAndTheDogByItsStepAnimated() {
		startToMainMenu();
		openPuzzle(true);
		play(0, 1);
		String[] names = { "left", "right", "up", "down" };
		int rat = 0, dog = 1; // cells row * 8 + col: (0,0) and (0,1)
		// Each expected cell is worked out before the swipe: the rat one cell with floorMod
		// wrapping, the dog by level 1's step for that direction.
		place(0, 0, 0, 1);
		for (int dir : new int[] { LEFT, UP, RIGHT, DOWN }) {
			int ratRow = rat / 8 + (dir == UP ? -1 : dir == DOWN ? 1 : 0), ratCol = rat % 8 + (dir == LEFT ? -1 : dir == RIGHT ? 1 : 0);
			rat = Math.floorMod(ratRow, 8) * 8 + Math.floorMod(ratCol, 8);
			dog = Math.floorMod(dog / 8 + num(names[dir] + "RowStep"), 8) * 8 + Math.floorMod(dog % 8 + num(names[dir] + "ColStep"), 8);
			swipeBoard(dir);
			assertEquals(7, pz().getState());
			Set<Integer> ratDrawn = new HashSet<>(), dogDrawn = new HashSet<>();
			// Positions drawn while state 7 runs are gathered; more than three distinct ones per
			// piece show the move is drawn in steps, not jumped.
			waitFor(() -> {
				if (pz().getState() == 7) {
					ratDrawn.add(num("ratDrawX") * 1000 + num("ratDrawY"));
					dogDrawn.add(num("dogDrawX") * 1000 + num("dogDrawY"));
				}
				return pz().getState() == 6;
			});
			assertTrue(names[dir] + " " + ratDrawn, ratDrawn.size() > 3);
			assertTrue(names[dir] + " " + dogDrawn, dogDrawn.size() > 3);
			assertEquals(names[dir], rat, num("ratRow") * 8 + num("ratCol"));
			assertEquals(names[dir], dog, num("dogRow") * 8 + num("dogCol"));
		}
		// the rat went (0,0) > (0,7) > (7,7) > (7,0) > (0,0), wrapping each time
		assertEquals(0, rat);
		assertEquals(num("movesStart") - 4, num("movesLeft"));
	}

	@Test
	public void trappingTheRatWinsMarksAndSavesBestsOpensTheNextLevelAndStatisticsShowIt() {
		startToMainMenu();
		openPuzzle(true);
		play(0, 1);
		win();
		String[] lines = results();
		assertEquals(activity.getString(R.string.str_game_success).toUpperCase(), game.title);
		int score = num("movesStart") * 250; // one move used: (movesLeft + 1) * level number * 250
		assertEquals("New best score: " + score, lines[3]);
		assertEquals("New best moves: 1", lines[4]);
		game.loadPreferences();
		assertEquals(score, game.getHighScore(0));
		assertEquals(1, game.getBestMoves(0));
		assertTrue(game.isLevelUnlocked(0, 1));
		assertEquals(1, game.highestUnlockedLevel);

		// A best score of 999999 and best moves of 1 on level 2 cannot be beaten, so its results
		// show plain lines and the saved bests stay.
		game.saveHighScore(0, 1, 999999);
		game.saveBestMoves(0, 1, 1);
		tapRegion(4);
		assertEquals(6, pz().getState());
		assertEquals(1, num("levelIndex"));
		miss();
		win();
		lines = results();
		// Two moves used on level 2: (movesStart - 2 + 1) * 2 * 250 = (movesStart - 1) * 500.
		assertEquals(activity.getString(R.string.str_puzzle_score) + ": " + (num("movesStart") - 1) * 500, lines[3]);
		assertEquals("Moves: 2", lines[4]);
		assertEquals(999999, game.getHighScore(1));
		assertEquals(1, game.getBestMoves(1));
		assertTrue(game.isLevelUnlocked(0, 2));

		// Three backs from the results reach the main menu; Settings, Statistics, puzzle
		// statistics and Easy then lead to level 1's statistics.
		pressBack();
		pressBack();
		pressBack();
		assertEquals(6, game.state);
		tapRegion(10);
		tapRegion(8);
		tapRegion(8);
		tapRegion(7);
		tapLevelCell(1);
		assertEquals(17, game.state);
		assertArrayEquals(new String[] { "Pack: Easy", "Level: 1", "Best score: " + score, "Best moves: 1" },
				(String[]) read(game.board, "statLines"));
	}

	@Test
	public void aDogOnAHoleJumpsToAnotherHole() {
		startToMainMenu();
		// Level 6 (index 5) opened and the holes tip marked seen, so play starts without it.
		game.saveLevelUnlocked(0, 5);
		game.holesTutorialShown = true;
		game.savePuzzleTutorials();
		openPuzzle(true);
		play(0, 6);
		// The dog must land on a hole away from the rat's new cell, which is itself no hole.
		placeForRight((to, land) -> hole(land) && !hole(to) && !to.equals(land));
		int dr = num("rightRowStep"), dc = num("rightColStep");
		int landRow = Math.floorMod(num("dogRow") + dr, 8), landCol = Math.floorMod(num("dogCol") + dc, 8);
		swipeBoard(RIGHT);
		waitFor(() -> pz().getState() != 7);
		int row = num("dogRow"), col = num("dogCol");
		assertTrue(hole(row * 8 + col));
		// The dog ends on another hole in a different row and column, and pieceGrid follows it,
		// leaving the landing cell empty.
		assertTrue(row != landRow && col != landCol);
		assertEquals(1, ((int[][]) read(pz(), "pieceGrid"))[row][col]);
		assertEquals(-1, ((int[][]) read(pz(), "pieceGrid"))[landRow][landCol]);
	}

	@Test
	public void theRatOntoTheStillDogLosesAndTryAgainReplays() {
		startToMainMenu();
		// Pack 2's level 16 is levelIndex 75, a level with a still extra dog; its tip is marked
		// seen first.
		game.savePackUnlocked(2);
		game.saveLevelUnlocked(2, 15);
		game.dogTutorialShown = true;
		game.savePuzzleTutorials();
		openPuzzle(true);
		play(2, 16);
		int still = num("extraDogRow") * 8 + num("extraDogCol");
		placeForRight((to, land) -> to == still && !hole(land));
		swipeBoard(RIGHT);
		waitFor(() -> pz().getState() == 8);
		String[] lines = results();
		assertEquals(activity.getString(R.string.str_game_fail).toUpperCase(), game.title);
		assertEquals(activity.getString(R.string.str_puzzle_lost_dog_catched), lines[0]);
		assertEquals(0, game.getHighScore(75));
		// Region 4 on these results replays the same level with full moves.
		tapRegion(4);
		assertEquals(6, pz().getState());
		assertEquals(75, num("levelIndex"));
		assertEquals(num("movesStart"), num("movesLeft"));
	}

	@Test
	public void outOfMovesOffersFiveMovesForFiveStarsAReplayOrTheExit() {
		startToMainMenu();
		game.totalStars = 4;
		game.saveStats();
		openPuzzle(true);
		play(0, 1);
		// One move left, so a miss shows the out-of-moves screen, state 11.
		write("movesLeft", 1);
		miss();
		assertEquals(11, pz().getState());
		drawFrame();
		assertEquals(activity.getString(R.string.str_moves_over).toUpperCase(), game.title);
		// Region 7 buys five moves for five stars; with four the stars-required alert comes up and
		// the screen stays.
		tapRegion(7);
		assertEquals(activity.getString(R.string.str_stars_req), shadowOf(latestAlert()).getTitle());
		click(latestAlert(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(11, pz().getState());

		game.totalStars = 5;
		tapRegion(7);
		assertEquals(6, pz().getState());
		assertEquals(5, num("movesLeft"));
		game.loadPreferences();
		assertEquals(0, game.totalStars);

		write("movesLeft", 1);
		miss();
		// Region 8 replays from movesStart; region 9 below leaves to the main menu.
		tapRegion(8);
		assertEquals(6, pz().getState());
		assertEquals(0, num("levelIndex"));
		assertEquals(num("movesStart"), num("movesLeft"));

		write("movesLeft", 1);
		miss();
		tapRegion(9);
		assertEquals(6, game.state);
	}

	@Test
	public void tipsShowOnceAndBackPausesWithAMenuThatResumesOrLeavesAfterItsConfirm() {
		startToMainMenu();
		// Opens the first level of each tip: Easy's 6 and 21, pack 2's 16, and pack 4, whose level
		// 1 is played.
		game.saveLevelUnlocked(0, 5);
		game.saveLevelUnlocked(0, 20);
		game.savePackUnlocked(2);
		game.saveLevelUnlocked(2, 15);
		game.savePackUnlocked(4);
		openPuzzle(true);
		tapRegion(7);
		tapLevelCell(6);
		assertTip(R.string.str_puzzle_tutorial_holes);

		// Back in play pauses (state 10); region 7 resumes, and a second back while paused resumes
		// too.
		pressBack();
		assertEquals(10, pz().getState());
		drawFrame();
		assertEquals(activity.getString(R.string.str_paused).toUpperCase(), game.title);
		tapRegion(7);
		assertEquals(6, pz().getState());
		pressBack();
		pressBack();
		assertEquals(6, pz().getState());
		pressBack();
		tapRegion(8);
		AlertDialog confirm = latestAlert();
		assertEquals(activity.getString(R.string.str_exit), shadowOf(confirm).getTitle());
		click(confirm, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(10, pz().getState());
		tapRegion(8);
		click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(3, pz().getState());

		// Level 6 again starts play at once: the holes tip shows only once.
		tapLevelCell(6);
		assertEquals(6, pz().getState());
		leave();
		tapLevelCell(21);
		assertTip(R.string.str_puzzle_tutorial_no_hint);
		leave();
		// Back from a grid returns to the pack list, where regions 9 and 11 are packs 2 and 4.
		pressBack();
		tapRegion(9);
		tapLevelCell(16);
		assertTip(R.string.str_puzzle_tutorial_dog);
		leave();
		pressBack();
		tapRegion(11);
		tapLevelCell(1);
		assertTip(R.string.str_puzzle_tutorial_altpath);
		game.loadPreferences();
		assertTrue(game.holesTutorialShown && game.noHintTutorialShown && game.dogTutorialShown && game.ratDualPathTutorialShown);
	}

	private void assertTip(int id) {
		// State 12 is a tip over the level; a tap at (160, 60) closes it back to play.
		assertEquals(12, pz().getState());
		drawFrame();
		assertEquals(activity.getString(id), read(pz(), "tutorialText"));
		tap(160, 60);
		assertEquals(6, pz().getState());
	}

	@Test
	public void winningAPacksLastLevelLeadsToTheNextPack() {
		startToMainMenu();
		game.saveLevelUnlocked(0, 29);
		openPuzzle(true);
		play(0, 30);
		win();
		tapRegion(4);
		// With Medium still shut, next after Easy's last level shows the opening screen (state 2),
		// which moves on to Medium's grid by itself.
		assertEquals(2, pz().getState());
		drawFrame();
		assertEquals("Medium is open!", game.title);
		waitFor(() -> pz().getState() == 3);
		drawFrame();
		assertEquals("Medium", game.title);
		assertTrue(game.isPackUnlocked(1));

		// the next pack already open: the next level is its first, and winning that opens its second
		pressBack();
		play(0, 30);
		win();
		tapRegion(4);
		assertEquals(6, pz().getState());
		assertEquals(30, num("levelIndex"));
		win();
		assertTrue(game.isLevelUnlocked(1, 1));
		pressBack();
		drawFrame();
		assertEquals("Medium", game.title);
	}

	@Test
	public void level150EndsInTheGeniusScreen() {
		startToMainMenu();
		game.savePackUnlocked(4);
		game.saveLevelUnlocked(4, 29);
		openPuzzle(true);
		play(4, 30);
		win();
		tapRegion(4);
		// Next after level 150 has no level to go to, so state 9 shows the genius screen;
		// highestUnlockedLevel holds index 149.
		assertEquals(9, pz().getState());
		drawFrame();
		assertEquals(149, game.highestUnlockedLevel);
		pressBack();
		assertEquals(6, game.state);
	}

	@Test
	public void thePuzzleTutorialFromSettingsStartsAtTheHighestOpenLevel() {
		startToMainMenu();
		game.savePackUnlocked(1);
		game.saveLevelUnlocked(1, 4);
		game.savePuzzleTutorialShown(true);
		tapRegion(10);
		tapRegion(7);
		// Settings, tutorials, then region 8 start the puzzle tutorial on the highest open level:
		// Medium's level 5, index 1 * 30 + 4 = 34.
		tapRegion(8);
		assertEquals(21, game.state);
		assertEquals(5, pz().getState());
		assertEquals(34, num("levelIndex"));
		for (int page = 0; page < 4; page++)
			tap(160, 60);
		assertEquals(6, pz().getState());
		assertEquals(34, num("levelIndex"));
		leave();
		drawFrame();
		assertEquals("Medium", game.title);
	}
}
