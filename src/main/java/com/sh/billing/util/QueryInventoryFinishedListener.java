package com.sh.billing.util;

/**
 * Callback interface that gets notified when an inventory query has finished.
 */
public interface QueryInventoryFinishedListener {
	/**
	 * Event that gets called when an inventory query has finished.
	 * 
	 * @param result
	 *            The result of the query.
	 * @param inventory
	 *            The inventory for the requested query.
	 */
	public void onQueryInventoryFinished(IabResult result, Inventory inventory);
}
