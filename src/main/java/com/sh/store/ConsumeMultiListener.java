/*
 * Handles the end of consuming several purchases by logging one message; the purchases and their
 * results are not read.
 */
package com.sh.store;

import android.util.Log;

import com.sh.billing.util.ConsumeMultiFinishedListener;
import com.sh.billing.util.IabResult;
import com.sh.billing.util.Purchase;

import java.util.List;

class ConsumeMultiListener implements ConsumeMultiFinishedListener {
	
	final Billing billing;

	ConsumeMultiListener(Billing billing) {
		this.billing = billing;
	}
	@Override
	public void onConsumeMultiFinished(List<Purchase> purchases,
			List<IabResult> result) {
		Log.e("com.sh.traptherat.billing", "Conusme successfull.");
	}

}
