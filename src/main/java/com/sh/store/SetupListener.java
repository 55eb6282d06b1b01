/*
 * After successful setup, starts an inventory query answered by MultiQueryInventoryListener; a
 * failed setup ends the chain here.
 */
package com.sh.store;

import com.sh.billing.util.IabResult;
import com.sh.billing.util.SetupFinishedListener;

class SetupListener implements SetupFinishedListener {

	final Billing billing;

	SetupListener(Billing billing) {
		this.billing = billing;
	}

	@Override
	public void onSetupFinished(IabResult result) {
		if (result.isFailure() == false) {
			this.billing.helper.queryInventoryAsync(this.billing.multiQueryListener);
		}
	}

}
