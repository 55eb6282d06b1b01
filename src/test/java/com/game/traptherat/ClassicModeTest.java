/*
 * Plays classic mode through GameTest's real activity and loop, and checks ClassicGameScreen's
 * private state by reflection: its state number, board, cursor, counters and the preferences it
 * saves. Helpers open the classic screen at a chosen objective, start a run, tap cells by
 * position, and play tiles until a wanted kind sits under the cursor. The tests cover the
 * tutorial, scoring, misses, dogs and continues, a met objective, the pause and objectives menus,
 * and endless mode from objective 100. They also check every objective text against LevelTables.
 */
package com.game.traptherat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.IntPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Classic mode played through the activity and the real ClassicGameScreen: the grid is 4 x 5 cells
 * of 52 px from (110, 105); rats are tapped where the screen shows them (board, cursorRow,
 * cursorCol); tile 0 is the star, the multiples of 3 the dogs.
 */
public class ClassicModeTest extends GameTest {

	private ClassicGameScreen cs() {
		return game.classicMode;
	}

	/**
	 * Reads a private field of the live screen; a missing field fails the test through the wrapped
	 * exception.
	 */
	private Object get(String name) {
		try {
			Field f = ClassicGameScreen.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(cs());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Unboxes as Integer, so this fits only int fields.
	 */
	private int num(String name) {
		return (Integer) get(name);
	}

	private int[][] board() {
		return (int[][]) get("board");
	}

	/** From the main menu to the classic screen, at this objective, the tutorial seen or not. */
	private void openClassic(int objective, int stars, boolean tutorialSeen) {
		startToMainMenu();
		game.classicObjective = objective;
		game.starCount = stars;
		// Both values are saved before region 7 opens the classic screen (game state 20).
		game.saveClassicProgress();
		game.saveClassicTutorialShown(tutorialSeen);
		tapRegion(7);
		assertEquals(20, game.state);
	}

	/** The objective card's tap, then the flash, to the first tile. */
	private void startRun() {
		// Valid only from the objective card (state 1); state 3 is the one in which a tile waits
		// under the cursor.
		assertEquals(1, cs().state);
		tapRegion(4);
		waitFor(() -> cs().state == 3);
	}

	private void tapCell(int row, int col) {
		// Taps the cell's centre: row 1, column 2 is (110 + 104 + 26, 105 + 52 + 26) = (240, 183).
		tap(110 + 52 * col + 26, 105 + 52 * row + 26);
	}

	/** Plays on (catching the rats and stars it does not want, sparing dogs) to a fresh wanted tile. */
	private int[] playUntil(IntPredicate want) {
		// At most 80 tiles, after which the test fails instead of waiting forever.
		for (int i = 0; i < 80; i++) {
			// Waits for a tile shown less than 300 ms ago, so a tap that follows lands before the
			// tile moves on.
			waitFor(() -> cs().state == 3 && System.currentTimeMillis() - (Long) get("moveStartTime") < 300);
			int r = num("cursorRow"), c = num("cursorCol"), t = board()[r][c];
			if (want.test(t))
				return new int[] { r, c };
			// Rats and stars are caught. A star is 0, itself a multiple of 3, so it needs its own
			// check: 4 is tapped, 6 (a dog) is not, and negative cells are not.
			if (t >= 0 && (t == 0 || t % 3 != 0)) {
				tapCell(r, c);
				// A catch slides the tile away (state 5); the next tile comes after that.
				waitFor(() -> cs().state != 5);
			} else
				waitFor(() -> cs().state != 3 || board()[r][c] != t);
		}
		throw new AssertionError("wanted tile never came");
	}

	private String alertTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	/** Back during play opens the pause menu (taken while a tile waits). */
	private void pauseByBack() {
		// Back is pressed only while a tile waits, on each poll, until the pause menu (state 9) is
		// open.
		waitFor(() -> {
			if (cs().state == 3)
				pressBack();
			return cs().state == 9;
		});
	}

	@Test
	public void firstPlayShowsSixTutorialStepsThenTheCardWhoseTapStartsTheRunAfterTheFlash() {
		openClassic(0, 0, false);
		assertEquals(0, cs().state);
		// Five taps walk tutorialStep from 1 to 5; step 2 puts a kind-1 rat in the top-left cell.
		for (int step = 1; step <= 5; step++) {
			tap(160, 240);
			assertEquals(step, num("tutorialStep"));
			if (step == 2)
				assertEquals(1, board()[0][0]);
		}
		assertEquals(0, cs().state);
		tap(160, 240);
		assertEquals(1, cs().state);
		assertTrue(prefs().getBoolean("isClassicTutorialShown", false));
		assertEquals(activity.getString(R.string.str_classic_obj_0), game.message);

		tapRegion(4);
		long start = System.currentTimeMillis();
		Set<Integer> frames = new TreeSet<>();
		// Gathers each flashFrame seen while polling: frames 0 to 3 must all show, over at least
		// 1900 ms, before play.
		waitFor(() -> {
			frames.add(num("flashFrame"));
			return cs().state == 3;
		});
		assertTrue(System.currentTimeMillis() - start >= 1900);
		assertEquals(Set.of(0, 1, 2, 3), frames);
		assertTrue(board()[num("cursorRow")][num("cursorCol")] >= 0);
	}

	@Test
	public void aTappedRatScoresCountsItsKindAndSlidesToTheMascotAndACaughtStarIsSaved() {
		openClassic(0, 0, true);
		startRun();
		int[] rat = playUntil(t -> t == 1);
		// The first kind's total and current run before the catch, and the second kind's total,
		// which must not change.
		int score = num("score"), count = ((int[]) get("countA"))[0], run = ((int[]) get("runA"))[0];
		int blue = ((int[]) get("countB"))[0];
		tapCell(rat[0], rat[1]);
		assertEquals(5, cs().state);
		assertEquals(score + 100, num("score"));
		assertEquals(count + 1, ((int[]) get("countA"))[0]);
		assertEquals(run + 1, ((int[]) get("runA"))[0]);
		assertEquals(blue, ((int[]) get("countB"))[0]);
		// the slide ends with the tile on the mascot (bitmap 10 at mascotX, mascotY)
		int endX = num("slideEndX"), endY = num("slideEndY"), mx = num("mascotX"), my = num("mascotY");
		assertTrue(endX >= mx && endX + 52 <= mx + game.renderer.getBitmapWidth(10));
		assertTrue(endY >= my && endY + 52 <= my + game.renderer.getBitmapHeight(10));
		// Waits until the slide has moved 40 px left of the rat's cell, or has ended.
		waitFor(() -> cs().state != 5 || num("slideX") < 110 + 52 * rat[1] - 40);
		waitFor(() -> cs().state == 3);

		int[] star = playUntil(t -> t == 0);
		int total = game.totalStars, stars = game.starCount;
		tapCell(star[0], star[1]);
		// A caught star is counted and saved at once, in both the lifetime total and the
		// objective's count.
		assertEquals(total + 1, game.totalStars);
		assertEquals(stars + 1, game.starCount);
		assertEquals(total + 1, prefs().getInt("total_stars", -1));
		assertEquals(stars + 1, prefs().getInt("starCount", -1));
	}

	@Test
	public void anEmptyCellOrARatLeftCostsAMoveAndThreeLostEndTheRunWhoseQuitShowsTheResult() {
		openClassic(0, 0, true);
		startRun();
		int[] rat = playUntil(t -> t == 1 || t == 2);
		// on the grid's left edge, the first whole pixel that counts as on the board
		tap(110, 105 + 52 * ((rat[0] + 1) % 5) + 26);
		// State 6 is a miss, which costs one of the three moves.
		assertEquals(6, cs().state);
		waitFor(() -> num("movesLeft") == 2);
		// no more taps: the next rats run out
		waitFor(() -> num("movesLeft") == 1);
		// With no moves left the run stops at state 10, where region 8 quits to the result (state
		// 11).
		waitFor(() -> cs().state == 10);
		assertEquals(0, num("movesLeft"));
		tapRegion(8);
		assertEquals(11, cs().state);
		assertFalse((Boolean) get("caughtByDog"));
		assertEquals(activity.getString(R.string.str_game_fail).toUpperCase(), game.title);
		// The run counts once as played; an ad follows, seen here as the toast "Ad", and region 4
		// returns to the card.
		assertEquals(1, prefs().getInt("classic_totalplayed", -1));
		waitFor(() -> "Ad".equals(ShadowToast.getTextOfLatestToast()));
		tapRegion(4);
		assertEquals(1, cs().state);
	}

	@Test
	public void aDogEndsTheRunAndContinueCostsThreeLivesOrOffersToBuyThem() {
		openClassic(0, 0, true);
		startRun();
		int[] dog = playUntil(t -> t == 3);
		tapCell(dog[0], dog[1]);
		assertEquals(7, cs().state);
		waitFor(() -> cs().state == 10);
		// After the dog, lives are 9 here; continue (region 7) takes 3, saves 6 and restores all
		// three moves.
		assertEquals(9, game.gameLives);
		tapRegion(7);
		assertEquals(2, cs().state);
		assertEquals(6, game.gameLives);
		assertEquals(6, prefs().getInt("game_lives", -1));
		assertEquals(3, num("movesLeft"));

		// With 2 lives, fewer than the 3 a continue takes, region 7 offers to buy lives instead.
		game.gameLives = 2;
		game.saveLives();
		waitFor(() -> cs().state == 3);
		dog = playUntil(t -> t == 3);
		tapCell(dog[0], dog[1]);
		waitFor(() -> cs().state == 10);
		tapRegion(7);
		assertEquals(activity.getString(R.string.str_lives_req), alertTitle());
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		clickAlert(DialogInterface.BUTTON_NEGATIVE);
		// No opens nothing else: the same dialog stays the latest, and the run and the lives are
		// unchanged.
		assertEquals(offer, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(10, cs().state);
		assertEquals(2, game.gameLives);
		tapRegion(7);
		// Yes starts a purchase whose "Purchase cancelled" alert leaves the lives at 2.
		clickAlert(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "Purchase cancelled".equals(alertTitle()));
		assertEquals(2, game.gameLives);

		tapRegion(8);
		assertEquals(11, cs().state);
		// caughtByDog records how the run ended: true here, false when the moves run out.
		assertTrue((Boolean) get("caughtByDog"));
		waitFor(() -> "Ad".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void anObjectiveMetShowsTheBannerThenTheResultAndNextObjectiveAndTheStatisticsShowIt() {
		// objective 9: ten stars, nine of them caught before
		openClassic(9, 9, true);
		assertEquals(activity.getString(R.string.str_classic_obj_9), game.message);
		startRun();
		int[] star = playUntil(t -> t == 0);
		tapCell(star[0], star[1]);
		// The tenth star meets objective 9: the banner (state 8) shows for at least 1900 ms before
		// the result.
		waitFor(() -> cs().state == 8);
		long banner = System.currentTimeMillis();
		assertTrue(prefs().getBoolean("classicObjectives9", false));
		waitFor(() -> cs().state == 11);
		assertTrue(System.currentTimeMillis() - banner >= 1900);
		waitFor(() -> "Ad".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(activity.getString(R.string.str_game_success).toUpperCase(), game.title);
		// The objective moves to 10 and the star count starts again from 0, and both are saved.
		assertEquals(10, game.classicObjective);
		assertEquals(10, prefs().getInt("currentClassicObjective", -1));
		assertEquals(0, prefs().getInt("starCount", -1));
		int score = num("score");
		assertTrue(score >= 100);
		String[] lines = (String[]) get("summaryLines");
		assertEquals("Score: " + score, lines[0]);
		assertEquals(score, prefs().getInt("classic_highScore", -1));
		// The fifth summary line announces the next objective.
		assertEquals(activity.getString(R.string.str_next_obj), lines[4]);
		tapRegion(4);
		assertEquals(1, cs().state);
		assertEquals(activity.getString(R.string.str_classic_obj_10), game.message);

		// Back from the card leads to the main menu; regions 10, 8 and 7 then open the statistics
		// screen (state 14).
		pressBack();
		assertEquals(6, game.state);
		tapRegion(10);
		tapRegion(8);
		tapRegion(7);
		assertEquals(14, game.state);
		try {
			Field f = MenuScreen.class.getDeclaredField("statLines");
			f.setAccessible(true);
			String[] stats = (String[]) f.get(game.board);
			assertEquals("Objectives met: 10/100", stats[0]);
			// One star, the one really caught, not the nine set into starCount.
			assertEquals("Stars: 1", stats[1]);
			assertTrue(stats[2].endsWith(" " + score));
			assertTrue(stats[4].endsWith(" 1"));
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void thePauseMenuResumesListsTheObjectivesScrollsAndLeavesAfterItsConfirm() {
		openClassic(12, 0, true);
		startRun();
		pauseByBack();
		// Region 7 resumes through the flash (state 2) back into play.
		tapRegion(7);
		assertEquals(2, cs().state);
		waitFor(() -> cs().state == 3);
		pauseByBack();
		tapRegion(8);
		assertEquals(4, cs().state);
		assertEquals(activity.getString(R.string.str_objectives_header).toUpperCase(), game.title);
		// rows from the current objective (12, not done) down to 0 (done, marked)
		Bitmap screen = drawFrame();
		Bitmap mark = game.renderer.getBitmap(25);
		// Samples where the mark's pixel (w/2, h/6) lands if the mark sits w/10 right of rowIconX
		// and is centred on the row: with a 60 px mark, x is rowIconX + 36 and y is 20 px above
		// the row's middle.
		int x = num("rowIconX") + mark.getWidth() / 10 + mark.getWidth() / 2;
		int step = num("rowHeight") + num("rowGap"), y = game.board.scrollY + num("rowHeight") / 2;
		int markColour = mark.getPixel(mark.getWidth() / 2, mark.getHeight() / 6);
		y -= mark.getHeight() / 2 - mark.getHeight() / 6;
		// The first row has no mark; the next two, each one row step lower, have it.
		assertNotEquals(markColour, screen.getPixel(x, y));
		assertEquals(markColour, screen.getPixel(x, y + step));
		assertEquals(markColour, screen.getPixel(x, y + step * 2));

		int top = game.board.scrollY;
		// Dragging up 160 px scrolls the list up and lowers scrollY.
		swipe(160, 380, 160, 220);
		assertTrue(game.board.scrollY < top);
		pressBack();
		assertEquals(9, cs().state);
		// Region 9 quits to the main menu after Yes in the confirm dialog.
		tapRegion(9);
		clickAlert(DialogInterface.BUTTON_POSITIVE);
		assertEquals(6, game.state);
	}

	@Test
	public void fromObjective100TheEndlessModeRunsWithARandomGroup() {
		openClassic(100, 0, true);
		// From objective 100 the card is skipped, and the screen opens straight on the flash
		// (state 2).
		assertEquals(2, cs().state);
		int group = num("endlessGroup");
		assertEquals(Palettes.backgroundColor[group], num("endlessColor"));
		// The random group's colour fills the background, sampled near the bottom-left corner.
		assertEquals(Palettes.backgroundColor[group], drawFrame().getPixel(2, 460));
		waitFor(() -> cs().state == 3);
		// every kind can come, not only the first group's: a dog past column 3
		int[] dog = playUntil(t -> t > 3 && t % 3 == 0);
		tapCell(dog[0], dog[1]);
		waitFor(() -> cs().state == 10);
		tapRegion(8);
		assertEquals(11, cs().state);
		// An endless run ends in game over, not fail; the objective stays 100, and region 4 starts
		// another endless run.
		assertEquals(activity.getString(R.string.str_gameover).toUpperCase(), game.title);
		assertEquals(100, game.classicObjective);
		tapRegion(4);
		assertEquals(2, cs().state);

		// the tutorial seen again (Settings > Tutorials > Classic) also leads into an endless run
		waitFor(() -> cs().state == 3);
		pauseByBack();
		tapRegion(9);
		clickAlert(DialogInterface.BUTTON_POSITIVE);
		tapRegion(10);
		tapRegion(7);
		tapRegion(7);
		// After its six taps, the replayed tutorial goes to the flash, not to the card.
		assertEquals(0, cs().state);
		for (int i = 0; i < 6; i++)
			tap(160, 240);
		assertEquals(2, cs().state);
	}

	/** Each objective text names exactly its table row's numbers and the colours of its rat kinds. */
	@Test
	public void everyObjectiveTextNamesItsTableNumbersAndRatColours() {
		openClassic(0, 0, true);
		String[] texts = (String[]) get("objectiveTexts");
		int[][][] tables = { LevelTables.levelFirstTable, LevelTables.levelSecondTable, LevelTables.levelThirdTable,
				LevelTables.levelFourthTable, LevelTables.levelFifthTable, LevelTables.levelSixTable,
				LevelTables.levelSevenTable, LevelTables.levelEightTable, LevelTables.levelNineTable,
				LevelTables.levelTenTable };
		int[] typeA = (int[]) get("typeAValues"), typeB = (int[]) get("typeBValues");
		String[] colours = { "star", "red", "blue", "", "orange", "green", "", "purple", "yellow", "", "pink", "cyan",
				"", "brown", "white" };
		for (int n = 0; n < 100; n++) {
			// Objective n is row n % 10 of table n / 10; objective 37 is row 7 of the fourth
			// table.
			int[] row = tables[n / 10][n % 10];
			String text = texts[n].toLowerCase();
			Set<Integer> named = new TreeSet<>(), wanted = new TreeSet<>();
			Matcher m = Pattern.compile("\\d+").matcher(text);
			while (m.find())
				named.add(Integer.parseInt(m.group()));
			for (int v : row)
				if (v != 0) {
					wanted.add(v);
					assertEquals("target of " + n, LevelTables.objectiveTargets[n], v);
				}
			assertEquals("numbers of objective " + n + ": " + text, wanted, named);
			Set<Integer> kinds = new TreeSet<>(), shown = new TreeSet<>();
			// Cells 1 and 3 are tied to the group's type A rat, 2 and 4 to type B, and 5 to the
			// star; cell 0 adds only its number.
			if (row[1] + row[3] > 0)
				kinds.add(typeA[n / 10]);
			if (row[2] + row[4] > 0)
				kinds.add(typeB[n / 10]);
			if (row[5] > 0)
				kinds.add(0);
			// Colours are indexed by tile kind; dogs have empty names and are skipped, and a name
			// counts wherever it appears in the text.
			for (int k = 0; k < colours.length; k++)
				if (!colours[k].isEmpty() && text.contains(colours[k]))
					shown.add(k);
			assertEquals("colours of objective " + n + ": " + text, kinds, shown);
			// The text says "in a row" exactly when cell 3 or 4 is set.
			assertEquals("run of objective " + n, row[3] + row[4] > 0, text.contains("in a row"));
		}
	}
}
