/*
 * Drives the main menu and the Settings, Help and About screens through the activity that GameTest
 * starts, by tapping the regions the screens register, pressing back and clicking dialog buttons.
 * Each test then checks game.state, the drawn title, the latest dialog or the saved progress, so
 * each state number asserted is the screen the tap led to.
 */
package com.game.traptherat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main menu's jobs, through the real activity: the regions are those the menus register as
 * they draw (main menu: 7 classic, 8 puzzle, 9 sound, 10 settings, 11 about, 12 shop; lists: 7 on).
 */
public class MenuJobsTest extends GameTest {

	@Test
	public void soundToggleIsKeptAfterARestart() {
		startToMainMenu();
		assertTrue(game.renderer.isSoundEnabled());
		tapRegion(9);
		assertFalse(game.renderer.isSoundEnabled());
		assertEquals(1, game.soundToggleState);
		// Ends the activity's lifecycle; the second startToMainMenu must then bring back the muted
		// sound and soundToggleState 1 from what the tap stored.
		controller.pause().stop().destroy();

		startToMainMenu();
		assertFalse(game.renderer.isSoundEnabled());
		assertEquals(1, game.soundToggleState);
	}

	@Test
	public void settingsOpenTutorialsAndStatisticsAndBackKeyReturns() {
		startToMainMenu();
		tapRegion(10);
		// Region 10 on the main menu opens Settings as state 7; there, region 7 leads to state 11
		// and region 8 to the statistics screen, state 12.
		assertEquals(7, game.state);
		tapRegion(7);
		assertEquals(11, game.state);
		pressBack();
		assertEquals(7, game.state);
		tapRegion(8);
		assertEquals(12, game.state);
		tapRegion(7);
		assertEquals(14, game.state);
		assertEquals(activity.getString(R.string.str_classic_statistics).toUpperCase(), game.title);
		pressBack();
		assertEquals(12, game.state);

		tapRegion(8);
		assertEquals(15, game.state);
		tapRegion(7);
		assertEquals(16, game.state);
		// This test saves no progress, so level 2 stays shut and the tap leaves the grid (state
		// 16) in place.
		tapLevelCell(2);
		assertEquals(16, game.state);
		// on the grid's left edge: level 1
		tap(game.board.gridX, game.board.gridY + game.board.gridCellHeight / 2f);
		assertEquals(17, game.state);
		// levelOffset 0 shows that the left-edge tap picked the first level.
		assertEquals(0, game.board.levelOffset);
		// Each back steps one screen up the way it came: 17, 16, 15, 12, 7, then the main menu's
		// 6.
		pressBack();
		assertEquals(16, game.state);
		pressBack();
		assertEquals(15, game.state);
		pressBack();
		assertEquals(12, game.state);
		pressBack();
		assertEquals(7, game.state);
		pressBack();
		assertEquals(6, game.state);
	}

	@Test
	public void aLockedLevelOrPackShowsTheNoticeThatItsButtonCloses() {
		startToMainMenu();
		tapRegion(10);
		tapRegion(8);
		tapRegion(8);
		// In the pack list (state 15) region 8 is the second pack; it is not open, so an
		// InfoDialog shows and the state holds.
		tapRegion(8);
		assertEquals(15, game.state);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice instanceof InfoDialog);
		notice.findViewById(R.id.alert_ok).performClick();
		assertFalse(notice.isShowing());

		tapRegion(7);
		tapLevelCell(2);
		assertEquals(16, game.state);
		Dialog levelNotice = ShadowDialog.getLatestDialog();
		assertNotEquals(notice, levelNotice);
		assertTrue(levelNotice instanceof InfoDialog && levelNotice.isShowing());
	}

	@Test
	public void resetAsksFirstAndThenClearsTheProgress() {
		startToMainMenu();
		game.totalStars = 40;
		game.saveStats();
		game.saveLevelUnlocked(0, 1);
		tapRegion(10);
		tapRegion(9);
		// Region 9 in Settings asks before resetting: the negative button leaves Settings and the
		// 40 stars as they were.
		clickAlert(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(7, game.state);
		assertEquals(40, game.totalStars);

		tapRegion(9);
		clickAlert(DialogInterface.BUTTON_POSITIVE);
		assertEquals(6, game.state);
		assertEquals(0, game.totalStars);
		assertFalse(game.isLevelUnlocked(0, 1));
	}

	@Test
	public void helpAndAboutSwitchByArrowsAndSwipeAndScrollByDrag() {
		startToMainMenu();
		tapRegion(11);
		assertEquals(9, game.state);
		assertEquals(activity.getString(R.string.str_about).toUpperCase(), game.title);
		// the scrollbar spans the text window, so the text's end can be dragged into view
		assertEquals(textWindow().height(), (int) game.board.scrollTrackLength);
		tapRegion(8);
		assertEquals(8, game.state);
		assertEquals(activity.getString(R.string.str_help).toUpperCase(), game.title);
		tapRegion(9);
		assertEquals(9, game.state);
		// A leftward swipe across the About page switches to Help, as region 8 does.
		swipe(250, 300, 60, 300);
		assertEquals(8, game.state);

		int top = game.board.scrollY;
		swipe(160, 400, 160, 250);
		assertTrue(game.board.scrollY < top);
		assertEquals(8, game.state);
		pressBack();
		assertEquals(6, game.state);
	}

	/** The window that the text of the Help or About page is clipped to, as drawn. */
	private Rect textWindow() {
		// Draws one frame on an offscreen canvas whose clipRect(Rect) override records each clip,
		// so the rect returned is the last one passed that way.
		Rect window = new Rect();
		game.draw(new Canvas(Bitmap.createBitmap((int) game.screenWidth, (int) game.screenHeight, Bitmap.Config.ARGB_8888)) {
			@Override
			public boolean clipRect(Rect clip) {
				window.set(clip);
				return super.clipRect(clip);
			}
		});
		return window;
	}

	@Test
	public void aWordWiderThanTheBoxTakesALineOfItsOwn() {
		startToMainMenu();
		Paint paint = game.renderer.preparePaintByIndex(-1, 16, 2);
		int width = game.renderer.measureText("Unbreakable", paint);
		// One pixel under the word's own width: the word must still get the first line alone, and
		// the lines joined with spaces must give the whole text back, so nothing is lost or split.
		game.renderer.wrapText("Unbreakable and more words", paint, width - 1);
		assertEquals("Unbreakable", game.renderer.lines.get(0));
		assertEquals("Unbreakable and more words", String.join(" ", game.renderer.lines));
	}

	@Test
	public void backOnTheMainMenuAsksToExitAndYesFinishes() {
		startToMainMenu();
		// Back on the main menu opens an exit alert; only its positive button finishes the
		// activity.
		pressBack();
		clickAlert(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		pressBack();
		clickAlert(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}
}
