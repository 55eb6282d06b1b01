/*
 * Callback given the result when the billing helper's setup finishes.
 */
package com.sh.billing.util;

public interface SetupFinishedListener {
	public void onSetupFinished(IabResult result);
}
