package com.sh.billing.util;

import java.util.List;

/**
 * Listener that gets notified when several in-app product purchases have been
 * consumed.
 * 
 */
public interface ConsumeMultiFinishedListener {

	/**
	 * Event that gets called when the consumption of purchases has finished.
	 * 
	 * @param p
	 *            The purchases consumed.
	 * @param resultList
	 *            The results of the consumption.
	 */
	public void onConsumeMultiFinished(List<Purchase> p,
			List<IabResult> resultList);
}
