package com.game.traptherat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Runs the real activity with its own game loop, and acts on it as a user does: taps, drags,
 * swipes and the back key through the game's view. Text is measured and drawn for real.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameTest {

	protected ActivityController<SHGameActivity> controller;
	protected SHGameActivity activity;
	protected GameStateManager game;

	@Before
	public void describeMedia() {
		// The device's part: Robolectric is told what the music is, so MediaPlayer.create works.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	@After
	public void stopLoop() {
		if (controller != null)
			controller.pause();
	}

	protected void start() {
		controller = Robolectric.buildActivity(SHGameActivity.class).setup();
		activity = controller.get();
		game = activity.gameEngine;
	}

	/** Starts the activity and lets its loop run to the main menu, cutting the timed screens short. */
	protected void startToMainMenu() {
		start();
		waitFor(() -> {
			if (game.state == 2 || game.state == 4)
				game.stateStartTime -= 3000;
			return game.state == 6;
		});
	}

	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out in game state " + game.state);
	}

	/** Lets the loop run a few frames, then runs what it posted to the UI thread. */
	protected void settle() {
		try {
			Thread.sleep(80);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected View view() {
		return activity.gameLayout.getChildAt(0);
	}

	/** Draws one frame, so that the touch regions of the screen are registered as on a device. */
	protected Bitmap drawFrame() {
		Bitmap bitmap = Bitmap.createBitmap((int) game.screenWidth, (int) game.screenHeight, Bitmap.Config.ARGB_8888);
		game.draw(new Canvas(bitmap));
		return bitmap;
	}

	protected void touch(int action, float x, float y, long downTime) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		view().dispatchTouchEvent(event);
		event.recycle();
	}

	/** A tap at (x, y) on the current screen, drawn first as the user sees it. */
	protected void tap(float x, float y) {
		drawFrame();
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x, y, down);
		touch(MotionEvent.ACTION_UP, x, y, down);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap in the middle of the touch region that the current screen registers under this id. */
	protected void tapRegion(int id) {
		drawFrame();
		TouchRegion region = game.touchRegions.regions[id];
		if (!game.touchRegions.isRegionSet(id))
			fail("no region " + id + " in game state " + game.state);
		tap(region.x + region.width / 2f, region.y + region.height / 2f);
	}

	/** A quick drag from one point to another, which the gesture detector takes as scroll and fling. */
	protected void swipe(float x1, float y1, float x2, float y2) {
		drawFrame();
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x1, y1, down);
		for (int i = 1; i <= 5; i++) {
			SystemClock.sleep(10);
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, down);
		}
		touch(MotionEvent.ACTION_UP, x2, y2, down);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the cell of a level (1 to 30) on the level grid of the pack shown. */
	protected void tapLevelCell(int level) {
		drawFrame();
		int row = (level - 1) / 5, col = (level - 1) % 5;
		tap(game.board.gridX + game.board.gridCellWidth * col + game.board.gridCellWidth / 2f,
				game.board.gridY + game.board.gridCellHeight * row + game.board.gridCellHeight / 2f);
	}

	/** Clicks a button of the dialog shown last. */
	protected void clickAlert(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the game saved. */
	protected SharedPreferences prefs() {
		return activity.getSharedPreferences("SEVENH_CTR", Context.MODE_PRIVATE);
	}

	protected void pressBack() {
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
