/*
 * Checks a queried inventory for a purchase of billing.sku, which is the first SKU after setup
 * until purchaseSku changes it, and consumes it through ConsumeListener so the game engine hears
 * success or error; a failed query is only logged.
 */
package com.sh.store;

import android.util.Log;

import com.sh.billing.util.IabResult;
import com.sh.billing.util.Inventory;
import com.sh.billing.util.Purchase;
import com.sh.billing.util.QueryInventoryFinishedListener;

class QueryInventoryListener implements QueryInventoryFinishedListener {

	final Billing billing;

	QueryInventoryListener(Billing billing) {
		this.billing = billing;
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		Log.d("com.sh.traptherat.billing", "Query inventory finished.");
		if (result.isFailure() == true) {
			Log.d("com.sh.traptherat.billing", result.getMessage());
		} else {
			Log.d("com.sh.traptherat.billing", "Query inventory was successful.");
			Purchase purchaseCheck = inventory.getPurchase(this.billing.sku);
			if (purchaseCheck != null) {
				Log.d("com.sh.traptherat.billing", "We have gas. Consuming it.");
				this.billing.helper.consumeAsync(purchaseCheck,
						this.billing.consumeListener);
			}
		}
	}

}
