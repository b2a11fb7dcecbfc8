package com.lanvenor.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.connection.ConnectionClient;
import com.lanvenor.android.util.payment.IabException;
import com.lanvenor.android.util.payment.IabHelper;
import com.lanvenor.android.util.payment.IabResult;
import com.lanvenor.android.util.payment.Purchase;
import com.lanvenor.android.util.payment.PurchaseListener;

/**
 * Buying an item through the application's IabHelper: the store's purchase flow, then the bought
 * item is reported to the server (which credits it and answers the buying screen) and consumed.
 */
public final class PurchaseHelper {

	/**
	 * Report of a bought item to the server: its product id, the store's purchase token and order.
	 */
	public static final String REPORT_PURCHASE = "bY6rpA";
	public static final String KEY_SKU = "sK2pdB";
	public static final String KEY_TOKEN = "pT8knA";
	public static final String KEY_ORDER = "oR3dnC";
	/**
	 * Request code of the purchase flow's activity result.
	 */
	public static final int REQUEST_CODE = 10001;

	private static final String TAG = "PurchaseHelper";

	private PurchaseHelper() {
	}

	/**
	 * Buys sku with the purchase screen over activity, which passes its activity results to the
	 * billing helper. An activity that is a PurchaseListener hears when the flow starts and ends.
	 */
	public static void startPurchase(Context context, String sku, Activity activity) {
		startPurchase(context, sku, activity, null);
	}

	/**
	 * What a purchase came to: bought (and reported to the server), or not.
	 */
	public interface PurchaseResult {
		void onSuccess();

		void onFailure();
	}

	/**
	 * As {@link #startPurchase(Context, String, Activity)}; purchaseResult (may be null) hears whether the
	 * item was bought.
	 */
	public static void startPurchase(Context context, String sku, Activity activity, final PurchaseResult purchaseResult) {
		final PurchaseListener listener = activity instanceof PurchaseListener ? (PurchaseListener) activity : null;
		final IabHelper helper = KApplication.getInstance().getBillingHelper();
		if (listener != null) {
			listener.onPurchaseStarted();
		}
		helper.launchPurchaseFlow(activity, sku, REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
				if (purchase != null) {
					ConnectionClient connection = KApplication.getInstance().getConnectionManager();
					connection.send(connection.createMessage(REPORT_PURCHASE).putString(KEY_SKU, purchase.getSku())
							.putString(KEY_TOKEN, purchase.getToken()).putString(KEY_ORDER, purchase.getOrderId()));
					KApplication.runOnWorker(new Runnable() {
						@Override
						public void run() {
							try {
								helper.consume(purchase);
							} catch (IabException e) {
								// what stays owned is consumed on the next start
								Log.w(TAG, "consuming " + purchase.getSku() + " failed", e);
							}
						}
					});
				}
				if (listener != null) {
					listener.onPurchaseFinished();
				}
				if (purchase == null && activity instanceof MessageReceiver) {
					// the screen waiting for it may close: no billing here, or not paid
					if (helper.isBillingSupported()) {
						((MessageReceiver) activity).onCancelRequested();
					} else {
						((MessageReceiver) activity).onDismissRequested();
					}
				}
				if (purchaseResult != null) {
					if (purchase != null) {
						purchaseResult.onSuccess();
					} else {
						purchaseResult.onFailure();
					}
				}
			}
		});
	}

	/**
	 * Keeps orderId as the server's order that waits for its payment (prefs "Purchases").
	 */
	public static void storeOrder(String orderId, Activity activity) {
		activity.getSharedPreferences("Purchases", Context.MODE_PRIVATE).edit().putString("PendingOrder", orderId).apply();
	}

	/**
	 * Pays the server's order orderId with the store item productId: the server gives the paid
	 * item to the user's order for it. With clearOrder the kept order (storeOrder) is dropped once
	 * the purchase is over, paid or not.
	 */
	public static void startPayment(final Activity activity, final String orderId, String productId, final boolean clearOrder) {
		startPurchase(activity, productId, activity, new PurchaseResult() {
			@Override
			public void onSuccess() {
				clear();
			}

			@Override
			public void onFailure() {
				clear();
			}

			private void clear() {
				SharedPreferences prefs = activity.getSharedPreferences("Purchases", Context.MODE_PRIVATE);
				if (clearOrder && orderId.equals(prefs.getString("PendingOrder", null))) {
					prefs.edit().remove("PendingOrder").apply();
				}
			}
		});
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
