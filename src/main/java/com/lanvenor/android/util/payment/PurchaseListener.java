package com.lanvenor.android.util.payment;

/**
 * A screen that starts a purchase (PurchaseHelper.startPurchase) and shows while it runs.
 */
public interface PurchaseListener {

	/**
	 * The purchase flow starts.
	 */
	void onPurchaseStarted();

	/**
	 * The purchase flow ended, bought (then reported to the server) or not.
	 */
	void onPurchaseFinished();
}
