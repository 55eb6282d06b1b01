package com.sh.billing.util;

/**
 * Callback interface that gets notified when a
 * consumption has finished.
 * 
 */
public interface ConsumeFinishedListener {

	/**
	 * Event that gets called when the consumption of a purchase has finished.
	 * 
	 * @param p
	 *            The purchase consumed.
	 * @param result
	 *            The result of the consumption.
	 */
	public void onConsumeFinished(Purchase p, IabResult result);
}
