package com.game.traptherat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The game started in its host: the activity's own loop runs from the splash to the main menu,
 * and what the view then draws is written to target/main-menu.png.
 */
public class StartGameTest extends GameTest {

	@Test
	public void startsThroughSplashLoadingLogoAndTitleToTheMainMenu() throws Exception {
		controller = Robolectric.buildActivity(SHGameActivity.class).create();
		activity = controller.get();
		game = activity.gameEngine;
		Set<Integer> seen = new TreeSet<>();
		seen.add(game.state);
		controller.start().resume().visible();
		waitFor(() -> {
			seen.add(game.state);
			return game.state == 6;
		});
		settle();
		Bitmap screen = drawFrame();
		try (FileOutputStream out = new FileOutputStream(new File("target", "main-menu.png"))) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// splash, then (after loading, state 1) the logo, the title and its slide, the main menu
		assertTrue("went through " + seen, seen.containsAll(Set.of(0, 2, 4, 5, 6)));
		assertEquals(30, game.renderer.bitmaps.size());
		assertTrue(activity.gameLayout.indexOfChild(activity.adManager.getAdView()) >= 0);
	}
}
