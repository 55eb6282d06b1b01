package com.sh.billing.util;

/**
 * Callback interface that gets notified when a purchase
 * transaction has finished.
 * 
 */
public interface PurchaseFinishedListener {
	/**
	 * Event that gets called when a purchased transaction has finished.
	 * 
	 * @param result
	 *            The result of the purchase transaction.
	 * @param info
	 *            The purchase information in case it was successful.
	 */
	public void onPurchaseFinished(IabResult result, Purchase info);
}
