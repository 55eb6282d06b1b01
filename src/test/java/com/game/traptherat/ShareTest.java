package com.game.traptherat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sharing a result through the activity: the share button (region 15) of the classic and puzzle
 * result screens signs in and opens the feed dialog (stand-in), whose Share grants the reward once.
 */
public class ShareTest extends GameTest {

	/** Taps the share button and returns the feed dialog it opened, checking its text. */
	private Dialog share(String text) {
		tapRegion(15);
		Dialog feed = ShadowDialog.getLatestDialog();
		assertTrue(feed instanceof WebDialog && feed.isShowing());
		assertEquals(text, shadowOf((AlertDialog) feed).getMessage().toString());
		return feed;
	}

	/** After a granted share: the alert shows, and the button is no longer drawn nor acts. */
	private void assertRewardedOnce(int shareColour) {
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertEquals("Posted on Facebook wall", shadowOf((AlertDialog) alert).getTitle().toString());
		assertTrue(activity.sharePosted);
		TouchRegion button = game.touchRegions.regions[15];
		int x = button.x + button.width / 8, y = button.y + button.height / 2;
		assertNotEquals(shareColour, drawFrame().getPixel(x, y));
		tap(x, y);
		assertSame(alert, ShadowDialog.getLatestDialog());
	}

	private int shareButtonColour() {
		TouchRegion button = game.touchRegions.regions[15];
		return drawFrame().getPixel(button.x + button.width / 8, button.y + button.height / 2);
	}

	@Test
	public void sharingAMetClassicObjectiveGivesThreeLivesOnceAndNextClearsIt() {
		startToMainMenu();
		game.saveClassicTutorialShown(true);
		// the tenth objective asks for 10 stars: met at once
		game.classicObjective = 9;
		game.starCount = 10;
		game.saveClassicProgress();
		tapRegion(7);
		tapRegion(4);
		waitFor(() -> game.classicMode.isResultShowing());
		int colour = shareButtonColour();
		share("I met objective 10 in Rat Trap Game!");
		clickAlert(DialogInterface.BUTTON_POSITIVE);
		assertEquals(12, game.gameLives);
		assertEquals(12, prefs().getInt("game_lives", -1));
		assertRewardedOnce(colour);

		clickAlert(DialogInterface.BUTTON_POSITIVE);
		tapRegion(4); // next objective
		assertFalse(activity.sharePosted);
		assertEquals(1, game.classicMode.state);
	}

	@Test
	public void sharingAWonPuzzleGivesFiveStarsAfterACancelThatGaveNothing() throws Exception {
		startToMainMenu();
		game.savePuzzleTutorialShown(true);
		tapRegion(8);
		tapRegion(7); // easy pack
		drawFrame();
		tap(game.board.gridX + game.board.gridCellWidth / 2f, game.board.gridY + game.board.gridCellHeight / 2f);
		assertEquals(6, game.puzzleMode.getState());
		for (int dir : solveLevelOne()) {
			float[][] swipes = { { 250, 266, 70, 266 }, { 70, 266, 250, 266 }, { 160, 380, 160, 150 }, { 160, 150, 160, 380 } };
			swipe(swipes[dir][0], swipes[dir][1], swipes[dir][2], swipes[dir][3]);
			waitFor(() -> game.puzzleMode.getState() == 6 || game.puzzleMode.getState() == 8);
		}
		assertEquals(8, game.puzzleMode.getState());
		int colour = shareButtonColour();
		String text = "I solved puzzle level 1 in Rat Trap Game!";
		Dialog feed = share(text);
		clickAlert(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(feed.isShowing());
		assertEquals(0, game.totalStars);
		assertFalse(activity.sharePosted);

		share(text);
		clickAlert(DialogInterface.BUTTON_POSITIVE);
		assertEquals(5, game.totalStars);
		assertEquals(5, prefs().getInt("total_stars", -1));
		assertRewardedOnce(colour);

		clickAlert(DialogInterface.BUTTON_POSITIVE);
		tapRegion(4); // next level
		assertFalse(activity.sharePosted);
		assertEquals(6, game.puzzleMode.getState());
	}

	@Test
	public void aFailedSignInLeavesSharePostedFalseAndClearsTheRequest() {
		start();
		activity.sharePosted = true;
		activity.shareRequested = true;
		activity.onSessionStateChanged(new Session(activity), SessionState.CLOSED_LOGIN_FAILED, null);
		assertFalse(activity.sharePosted);
		assertFalse(activity.shareRequested);
		assertNull(ShadowDialog.getLatestDialog());
	}

	/**
	 * Swipes (0 left, 1 right, 2 up, 3 down) that catch the rat on level 1, from where the rat
	 * and the dog stand: the rat moves one cell, the dog by the level's step (its hints 1L1U,
	 * 2U, 2R1D, 2R2U), on an 8x8 board that wraps.
	 */
	private int[] solveLevelOne() throws Exception {
		int[][] dog = { { -1, -1 }, { -2, 0 }, { 1, 2 }, { -2, 2 } }, rat = { { 0, -1 }, { 0, 1 }, { -1, 0 }, { 1, 0 } };
		int start = (read("dogRow") - read("ratRow") + 8) % 8 * 8 + (read("dogCol") - read("ratCol") + 8) % 8;
		Map<Integer, int[]> path = new HashMap<>();
		path.put(start, new int[0]);
		ArrayDeque<Integer> queue = new ArrayDeque<>();
		queue.add(start);
		while (true) {
			int offset = queue.remove();
			for (int dir = 0; dir < 4; dir++) {
				int next = (offset / 8 + dog[dir][0] - rat[dir][0] + 16) % 8 * 8 + (offset % 8 + dog[dir][1] - rat[dir][1] + 16) % 8;
				if (path.containsKey(next))
					continue;
				int[] moves = Arrays.copyOf(path.get(offset), path.get(offset).length + 1);
				moves[moves.length - 1] = dir;
				if (next == 0)
					return moves;
				path.put(next, moves);
				queue.add(next);
			}
		}
	}

	private int read(String name) throws Exception {
		Field field = PuzzleGame.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.getInt(game.puzzleMode);
	}
}
