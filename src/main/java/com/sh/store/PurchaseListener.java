/*
 * Handles the end of a purchase flow. A failed result is reported to the game engine as cancelled
 * with billing.requestCode; a successful one is consumed through ConsumeListener only when its SKU
 * equals billing.sku, and a different SKU is ignored.
 */
package com.sh.store;

import android.util.Log;

import com.sh.billing.util.IabResult;
import com.sh.billing.util.Purchase;
import com.sh.billing.util.PurchaseFinishedListener;

class PurchaseListener implements PurchaseFinishedListener {

	final Billing billing;

	PurchaseListener(Billing billing) {
		this.billing = billing;
	}

	@Override
	public void onPurchaseFinished(IabResult result, Purchase purchase) {
		if (result.isFailure() == true) {
			Log.e("com.sh.traptherat.billing", "mPurchaseFinishedListener error.");
			this.billing.activity.gameEngine.onPurchaseCancelled(this.billing.requestCode);
		} else {
			String tempSku = purchase.getSku();
			if (tempSku.equals(this.billing.sku)) {
				Log.e("com.sh.traptherat.billing",
						"mPurchaseFinishedListener success.");
				this.billing.helper.consumeAsync(purchase,
						this.billing.consumeListener);
			}
		}

	}
}
