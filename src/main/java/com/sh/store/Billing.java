/*
 * Drives in-app purchases through a BillingHelper and listener objects that all share this
 * instance. The constructor starts setup, after which SetupListener queries inventory; purchaseSku
 * launches a purchase that PurchaseListener consumes and ConsumeListener reports to the game
 * engine. The listeners read sku, requestCode, helper and activity from here.
 */
package com.sh.store;

import com.sh.billing.util.BillingHelper;
import com.sh.billing.util.ConsumeFinishedListener;
import com.sh.billing.util.ConsumeMultiFinishedListener;
import com.sh.billing.util.Inventory;
import com.sh.billing.util.PurchaseFinishedListener;
import com.sh.billing.util.Purchase;
import com.sh.billing.util.QueryInventoryFinishedListener;
import com.game.traptherat.SHGameActivity;

import java.util.ArrayList;
import java.util.List;

public class Billing {
	BillingHelper helper;
	SHGameActivity activity;
	int requestCode = -1;
	boolean busy = false;
	String sku;
	String[] skus;
	QueryInventoryFinishedListener inventoryListener = new QueryInventoryListener(
			this);
	QueryInventoryFinishedListener multiQueryListener = new MultiQueryInventoryListener(
			this);
	PurchaseFinishedListener purchaseListener = new PurchaseListener(this);
	ConsumeFinishedListener consumeListener = new ConsumeListener(this);
	ConsumeMultiFinishedListener consumeMultiListener = new ConsumeMultiListener(this);

	public Billing(SHGameActivity activity, BillingHelper helper, String[] skus) {
		this.activity = activity;
		this.helper = helper;
		this.skus = skus;
		// Field initializers have already run, so every listener exists when setup starts.
		startSetup();
	}

	/**
	 * Returns null when the helper has no SKU list; otherwise one entry per helper SKU, null where
	 * the inventory lacks it.
	 */
	public List<Purchase> collectOwnedPurchases(Inventory inventory) {
		List<Purchase> result = new ArrayList<Purchase>();
		List<String> skus = helper.getSkus();
		if (skus != null) {
			for (String sku : skus) {
				result.add(inventory.getPurchase(sku));
			}
		} else {
			return null;
		}
		return result;

	}

	public void startSetup() {
		busy = true;
		sku = skus[0];
		helper.startSetup(new SetupListener(this));
		busy = false;
	}

	public void purchaseSku(int index) {

		// This index, which must be within skus, is what the listeners report back to the game
		// engine.
		requestCode = index;
		sku = skus[index];

		helper.launchPurchaseFlow(this.activity, sku, 10001,
				purchaseListener, "");
	}
}
