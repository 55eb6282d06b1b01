package com.sh.billing.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Talks to the device's billing service for the given SKUs. Each call asks the service at once,
 * on the calling thread, and reports to its listener on the main (UI) thread, since listeners
 * show dialogs.
 */
public class BillingHelper {
	static final String ITEM_TYPE_INAPP = "inapp";
	/** Response code of an answer that could not be read. */
	static final int BAD_RESPONSE = -1002;

	Context context;
	String[] skus;
	Handler handler = new Handler(Looper.getMainLooper());

	public BillingHelper(Context context, String[] skus) {
		this.context = context;
		this.skus = skus;
	}

	public List<String> getSkus() {
		return Arrays.asList(skus);
	}

	/**
	 * Asks the service whether billing is there.
	 */
	public void startSetup(final SetupFinishedListener listener) {
		int response = InAppBillingService.isBillingSupported();
		final IabResult result = (response == InAppBillingService.RESULT_OK)
				? new IabResult(response, "Setup successful.")
				: new IabResult(response, "Billing is not available.");
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSetupFinished(result);
			}
		});
	}

	/**
	 * Builds the inventory from the purchases the service says are owned. On failure the
	 * inventory passed is null.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		Bundle answer = InAppBillingService.getPurchases();
		int response = answer.getInt(InAppBillingService.RESPONSE_CODE);
		IabResult result;
		Inventory inventory = null;
		if (response != InAppBillingService.RESULT_OK) {
			result = new IabResult(response, "Error refreshing inventory.");
		} else {
			try {
				inventory = new Inventory();
				for (String json : answer
						.getStringArrayList(InAppBillingService.INAPP_PURCHASE_DATA_LIST)) {
					inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, json));
				}
				result = new IabResult(response, "Inventory refresh successful.");
			} catch (JSONException e) {
				inventory = null;
				result = new IabResult(BAD_RESPONSE, "Bad purchase data in the inventory.");
			}
		}
		final IabResult finalResult = result;
		final Inventory finalInventory = inventory;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(finalResult, finalInventory);
			}
		});
	}

	/**
	 * Buys sku from the service. The service answers the purchase itself (there is no payment
	 * screen to start for a result), so activity and requestCode are not used. The purchase is
	 * null unless the result is a success.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			final PurchaseFinishedListener listener, String payload) {
		Bundle answer = InAppBillingService.buy(sku, payload);
		int response = answer.getInt(InAppBillingService.RESPONSE_CODE);
		IabResult result;
		Purchase purchase = null;
		if (response == InAppBillingService.RESULT_OK) {
			try {
				purchase = new Purchase(ITEM_TYPE_INAPP,
						answer.getString(InAppBillingService.INAPP_PURCHASE_DATA));
				result = new IabResult(response, "Purchase successful.");
			} catch (JSONException e) {
				result = new IabResult(BAD_RESPONSE, "Bad purchase data.");
			}
		} else if (response == InAppBillingService.RESULT_USER_CANCELED) {
			result = new IabResult(response, "Purchase cancelled.");
		} else {
			result = new IabResult(response, "Purchase failed.");
		}
		final IabResult finalResult = result;
		final Purchase finalPurchase = purchase;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onPurchaseFinished(finalResult, finalPurchase);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener) {
		final IabResult result = consume(purchase);
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	/**
	 * Consumes each purchase in turn. Null entries (SKUs not owned, as
	 * Billing.collectOwnedPurchases leaves them) are skipped; the listener gets the purchases
	 * consumed and their results, index by index.
	 */
	public void consumeMultiAsync(List<Purchase> purchases,
			final ConsumeMultiFinishedListener listener) {
		final List<Purchase> consumed = new ArrayList<Purchase>();
		final List<IabResult> results = new ArrayList<IabResult>();
		for (Purchase p : purchases) {
			if (p != null) {
				consumed.add(p);
				results.add(consume(p));
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeMultiFinished(consumed, results);
			}
		});
	}

	IabResult consume(Purchase purchase) {
		int response = InAppBillingService.consumePurchase(purchase.token);
		if (response == InAppBillingService.RESULT_OK)
			return new IabResult(response, "Consumed " + purchase.getSku() + ".");
		return new IabResult(response, "Error consuming " + purchase.getSku() + ".");
	}
}
