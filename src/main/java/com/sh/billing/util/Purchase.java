package com.sh.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app purchase, as the store describes it in JSON.
 * 
 */
public class Purchase {
	String itemType;
	String sku;
	String token;

	/**
	 * Missing fields become empty strings because optString is used. Input that is not valid JSON
	 * throws JSONException.
	 */
	Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
		this.itemType = itemType;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		sku = o.optString("productId");
		token = o.optString("purchaseToken");
	}

	public String getItemType() {
		return itemType;
	}

	public String getSku() {
		return sku;
	}
}
