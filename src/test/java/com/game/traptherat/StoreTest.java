/*
 * Drives the shop and the not-enough-stars and not-enough-lives prompts through the activity,
 * checking the alert titles, the game's star and life counts and the saved preferences.
 * InAppBillingService keeps static state between tests, so a purchase is paid only when
 * payNextPurchase is called just before the tap or click that buys. The item left owned by a
 * refused consume is consumed here by hand.
 */
package com.game.traptherat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.android.vending.billing.InAppBillingService;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The store through the activity: the billing stand-in answers every purchase unpaid unless a
 * test pays it (payNextPurchase), and its static state is used up by each test.
 */
public class StoreTest extends GameTest {

	/**
	 * getPurchases copies the owned values into a new list on each call, so polling this inside
	 * waitFor sees consumes made later.
	 */
	private static List<String> owned() {
		return InAppBillingService.getPurchases().getStringArrayList(InAppBillingService.INAPP_PURCHASE_DATA_LIST);
	}

	private void assertAlert(String title) {
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertEquals(title, shadowOf((AlertDialog) alert).getTitle().toString());
	}

	@Test
	public void startSetsUpTheStoreAndConsumesAnOwnedItem() {
		// The item is owned before the activity is built, so emptying the list below can only come
		// from the game's startup.
		InAppBillingService.payNextPurchase();
		InAppBillingService.buy(GameConstants.productIds[1], "");
		assertEquals(1, owned().size());
		startToMainMenu();
		waitFor(() -> owned().isEmpty());
	}

	@Test
	public void theShopsBuysEndCancelledUnpaidAndAddAndSaveWhenPaid() {
		startToMainMenu();
		// Region 12 of the main menu opens the shop, game state 19; there region 7 buys stars and
		// region 8 buys lives, as the counts below show.
		tapRegion(12);
		assertEquals(19, game.state);
		tapRegion(7);
		assertAlert("Purchase cancelled");
		clickAlert(DialogInterface.BUTTON_POSITIVE);
		tapRegion(8);
		assertAlert("Purchase cancelled");
		clickAlert(DialogInterface.BUTTON_POSITIVE);
		// Unpaid buys leave the starting 0 stars and 9 lives untouched.
		assertEquals(0, game.totalStars);
		assertEquals(9, game.gameLives);

		InAppBillingService.payNextPurchase();
		tapRegion(7);
		assertAlert("Purchase success");
		assertEquals(500, game.totalStars);
		assertEquals(500, prefs().getInt("total_stars", -1));
		clickAlert(DialogInterface.BUTTON_POSITIVE);
		InAppBillingService.payNextPurchase();
		tapRegion(8);
		assertAlert("Purchase success");
		// The 9 starting lives plus 100 bought make 109.
		assertEquals(109, game.gameLives);
		assertEquals(109, prefs().getInt("game_lives", -1));
		assertTrue(owned().isEmpty());
	}

	@Test
	public void aConsumeTheStoreRefusesEndsInTheErrorAlert() throws Exception {
		startToMainMenu();
		tapRegion(12);
		InAppBillingService.payNextPurchase();
		// The buy is paid but its consume is refused, so the game grants no stars and shows the
		// error alert.
		InAppBillingService.refuseNextConsume();
		tapRegion(7);
		assertAlert("Purchase Error");
		assertEquals(0, game.totalStars);
		// the refused item stays owned: use it up
		assertEquals(1, owned().size());
		// refuseNext was already cleared by the refused call, so this consume succeeds and leaves
		// nothing owned.
		InAppBillingService.consumePurchase(new JSONObject(owned().get(0)).getString("purchaseToken"));
	}

	@Test
	public void thePuzzlesNotEnoughStarsYesBuysStarsAndNoDoesNothing() {
		startToMainMenu();
		tapRegion(8);
		assertEquals(0, game.puzzleMode.getState());
		tapRegion(8); // the medium pack, locked, costs 100 stars
		assertEquals(1, game.puzzleMode.getState());
		tap(160, 235); // its box
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.str_stars_req), shadowOf((AlertDialog) ask).getTitle().toString());
		clickAlert(DialogInterface.BUTTON_NEGATIVE);
		// the store always answers with an alert; none came
		assertSame(ask, ShadowDialog.getLatestDialog());

		// Reopens the prompt, and the purchase is set to be paid before Yes is clicked.
		tap(160, 235);
		InAppBillingService.payNextPurchase();
		clickAlert(DialogInterface.BUTTON_POSITIVE);
		assertAlert("Purchase success");
		assertEquals(500, game.totalStars);
		// Lives stay at 9, so Yes here bought stars and not lives.
		assertEquals(9, game.gameLives);
	}

	@Test
	public void theClassicsNotEnoughLivesYesBuysLivesAndNoDoesNothing() throws Exception {
		startToMainMenu();
		game.gameLives = 2;
		game.saveLives();
		game.saveClassicTutorialShown(true);
		tapRegion(7);
		tapRegion(4); // the objective card
		// misses on empty cells cost the three moves
		Field row = ClassicGameScreen.class.getDeclaredField("cursorRow");
		Field col = ClassicGameScreen.class.getDeclaredField("cursorCol");
		row.setAccessible(true);
		col.setAccessible(true);
		waitFor(() -> {
			ClassicGameScreen classic = game.classicMode;
			try {
				// at a person's pace: the loop ends the run on the frame after the third miss
				if (classic.state == 3)
					Thread.sleep(100);
				if (classic.state == 3) {
					// Taps cell (0,0) of the 52-pixel grid at 110,105, centre 136,131, or cell
					// (1,1), centre 188,183, when the cursor stands on (0,0).
					int empty = row.getInt(classic) == 0 && col.getInt(classic) == 0 ? 1 : 0;
					tap(110 + 52 * empty + 26, 105 + 52 * empty + 26);
				}
			} catch (IllegalAccessException | InterruptedException e) {
				throw new AssertionError(e);
			}
			return classic.state == 10;
		});
		tapRegion(7); // continue
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.str_lives_req), shadowOf((AlertDialog) ask).getTitle().toString());
		clickAlert(DialogInterface.BUTTON_NEGATIVE);
		assertSame(ask, ShadowDialog.getLatestDialog());

		tapRegion(7);
		InAppBillingService.payNextPurchase();
		clickAlert(DialogInterface.BUTTON_POSITIVE);
		assertAlert("Purchase success");
		// The 100 bought lives on top of the 2 set above give 102.
		assertEquals(102, game.gameLives);
		assertEquals(0, game.totalStars);
	}
}
