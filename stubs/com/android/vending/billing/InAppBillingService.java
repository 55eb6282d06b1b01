package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the device's in-app billing service, the store's service that an app asks whether
 * billing is there, what it owns, to buy an item and to consume an owned one. The real service
 * lives outside the app; this one lives in the process (static state) and serves this one app and
 * one kind of item (in-app products), so no package name, API version or item type is passed.
 * It has no payment screen: the answer to a purchase is returned by the call itself.
 *
 * Every purchase is answered unpaid (RESULT_USER_CANCELED, nothing becomes owned), unless a test
 * called payNextPurchase() before it. Consuming removes an owned item; an item not owned cannot be
 * consumed (RESULT_ITEM_NOT_OWNED). The state outlives an activity, as the real store's does.
 */
public final class InAppBillingService {

	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_ERROR = 6;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	/** Key of the int response code in every Bundle answer. */
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	/** Key of the purchase's JSON in the answer of buy. */
	public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	/** Key of the owned purchases' JSON (ArrayList of String) in the answer of getPurchases. */
	public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";

	/* The owned purchases' JSON, by purchase token */
	private static final Map<String, String> owned = new LinkedHashMap<String, String>();
	private static boolean payNext = false;
	private static boolean refuseNext = false;
	private static int orders = 0;

	private InAppBillingService() {
	}

	public static synchronized int isBillingSupported() {
		return RESULT_OK;
	}

	/** Lists the owned purchases as JSON. */
	public static synchronized Bundle getPurchases() {
		Bundle answer = new Bundle();
		answer.putInt(RESPONSE_CODE, RESULT_OK);
		answer.putStringArrayList(INAPP_PURCHASE_DATA_LIST, new ArrayList<String>(owned.values()));
		return answer;
	}

	/** Buys sku: unpaid unless payNextPurchase() was called; paid, the item is owned. */
	public static synchronized Bundle buy(String sku, String developerPayload) {
		Bundle answer = new Bundle();
		if (!payNext) {
			answer.putInt(RESPONSE_CODE, RESULT_USER_CANCELED);
			return answer;
		}
		payNext = false;
		orders++;
		Map<String, Object> purchase = new LinkedHashMap<String, Object>();
		purchase.put("orderId", "order." + orders);
		purchase.put("productId", sku);
		purchase.put("purchaseState", 0);
		purchase.put("developerPayload", developerPayload);
		purchase.put("purchaseToken", "token." + orders);
		String json = new JSONObject(purchase).toString();
		owned.put("token." + orders, json);
		answer.putInt(RESPONSE_CODE, RESULT_OK);
		answer.putString(INAPP_PURCHASE_DATA, json);
		return answer;
	}

	/** Consumes the owned purchase with this token; refused when it is not owned. */
	public static synchronized int consumePurchase(String purchaseToken) {
		if (refuseNext) {
			refuseNext = false;
			return RESULT_ERROR;
		}
		if (owned.remove(purchaseToken) == null)
			return RESULT_ITEM_NOT_OWNED;
		return RESULT_OK;
	}

	/**
	 * Test hook, for a test's own call only: the next purchase is paid (once).
	 * Nothing in the app calls it.
	 */
	public static synchronized void payNextPurchase() {
		payNext = true;
	}

	/**
	 * Test hook, for a test's own call only: the next consume is refused with RESULT_ERROR (once),
	 * and the item stays owned. Nothing in the app calls it.
	 */
	public static synchronized void refuseNextConsume() {
		refuseNext = true;
	}
}
