/*
 * Parses a product listing's JSON text into its id, type, price, title and description, keeping
 * the raw text for toString and the caller's itemType alongside.
 */
package com.sh.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app product's listing details.
 * 
 */
public class SkuDetails {
	String productId;
	String type;
	String price;
	String title;
	String description;
	String json;
	String itemType;

	public SkuDetails(String itemType, String jsonSkuDetails)
			throws JSONException {
		this.itemType = itemType;
		json = jsonSkuDetails;
		JSONObject o = new JSONObject(json);
		// optString does not throw on absent keys; only text that is not a JSON object throws.
		productId = o.optString("productId");
		type = o.optString("type");
		price = o.optString("price");
		title = o.optString("title");
		description = o.optString("description");
	}

	public String getProductId() {
		return productId;
	}

	@Override
	public String toString() {
		return "SkuDetails:" + json;
	}
}
