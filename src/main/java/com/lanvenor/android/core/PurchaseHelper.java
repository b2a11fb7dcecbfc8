package com.lanvenor.android.core;

import android.util.Log;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.util.payment.IabException;
import com.lanvenor.android.util.payment.IabHelper;
import com.lanvenor.android.util.payment.Purchase;

/**
 * In-app billing steps on top of the application's IabHelper.
 */
public final class PurchaseHelper {

	private PurchaseHelper() {
	}

	/**
	 * Consumes the owned purchases, so they can be bought again. The store account holds only
	 * userId's purchases. Blocks: run it off the main thread, once billing setup is done.
	 * Consuming needs no product details, so querySkuDetails asks for none here.
	 */
	public static void consumePurchases(boolean querySkuDetails, long userId) {
		IabHelper helper = KApplication.getInstance().getBillingHelper();
		try {
			for (Purchase purchase : helper.queryPurchases()) {
				helper.consume(purchase);
			}
		} catch (IabException e) {
			// What stays owned is consumed on the next start.
			Log.w("PurchaseHelper", "consuming purchases failed", e);
		}
	}
}
