package com.sh.billing.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents an inventory of available SKUs.
 * 
 */
public class Inventory {
	/**
	 * Keyed by product id, so adding details for an existing id replaces the earlier entry.
	 */
	Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();
	/**
	 * Keyed by SKU, so at most one purchase is kept per SKU; a later addPurchase replaces the
	 * earlier one.
	 */
	Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	/**
	 * Constructs an object.
	 */
	Inventory() {
	}

	/**
	 * Retrieves the purchase information of the given SKU.
	 * 
	 * @param sku
	 *            The SKU.
	 * @return Purchase object for the given SKU, or null if there is no
	 *         purchase.
	 */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	/**
	 * Adds purchased product to the inventory.
	 */
	void addPurchase(Purchase p) {
		purchases.put(p.getSku(), p);
	}

	/**
	 * Updates (or adds) details for an SKU.
	 */
	void addSkuDetails(SkuDetails d) {
		skuDetails.put(d.getProductId(), d);
	}

	/**
	 * Returns the SKUs of all purchases of the given item type.
	 */
	List<String> getAllOwnedSkus(String itemType) {
		// Always returns a list, which is empty when nothing of the given type is owned.
		List<String> result = new ArrayList<String>();
		for (Purchase p : purchases.values()) {
			if (p.getItemType().equals(itemType)) {
				result.add(p.getSku());
			}
		}
		return result;
	}
}
