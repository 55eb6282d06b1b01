/*
 * Reports a finished consumption to the game engine as success or error, passing
 * billing.requestCode, which is the index given to purchaseSku, or -1 before any purchase has
 * started.
 */
package com.sh.store;

import android.util.Log;

import com.sh.billing.util.ConsumeFinishedListener;
import com.sh.billing.util.IabResult;
import com.sh.billing.util.Purchase;

class ConsumeListener implements ConsumeFinishedListener {

	final Billing billing;

	ConsumeListener(Billing billing) {
		this.billing = billing;
	}

	@Override
	public void onConsumeFinished(Purchase p, IabResult result) {
		if (result.isSuccess() == true) {
			Log.e("com.sh.traptherat.billing", "Purchase successfull.");
			this.billing.activity.gameEngine.onPurchaseSuccess(this.billing.requestCode);
		} else {
			Log.e("com.sh.traptherat.billing", "error in Purchase .");
			this.billing.activity.gameEngine.onPurchaseError(this.billing.requestCode);
		}
	}
}
