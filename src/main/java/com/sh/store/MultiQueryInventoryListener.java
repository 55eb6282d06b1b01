/*
 * Handles the inventory query started after setup. On failure it logs the message; on success it
 * gathers purchases for every helper SKU through Billing.collectOwnedPurchases and consumes them
 * in one call, with ConsumeMultiListener receiving the outcome.
 */
package com.sh.store;

import android.util.Log;

import com.sh.billing.util.IabResult;
import com.sh.billing.util.Inventory;
import com.sh.billing.util.Purchase;
import com.sh.billing.util.QueryInventoryFinishedListener;

import java.util.List;

class MultiQueryInventoryListener implements QueryInventoryFinishedListener {

	final Billing billing;

	MultiQueryInventoryListener(Billing billing) {
		this.billing = billing;
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		Log.d("com.sh.traptherat.billing", "Mutli Query inventory finished.");
		if (result.isFailure() == true) {
			Log.d("com.sh.traptherat.billing", result.getMessage());
		} else {
			Log.d("com.sh.traptherat.billing", "Mutli Query inventory was successful.");
			List<Purchase> purchases = this.billing
					.collectOwnedPurchases(inventory);
			// The list is null only when the helper has no SKU list, and its entries for unowned
			// SKUs are null.
			if (purchases != null) {
				Log.d("com.sh.traptherat.billing", "Mutli We have gas. Consuming it.");
				this.billing.helper.consumeMultiAsync(purchases,
						this.billing.consumeMultiListener);
			}
		}
	}

}
