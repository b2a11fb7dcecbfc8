package com.lanvenor.android.util.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for in-app billing purchases.
 * 
 * Notifies its listener about possible changes in in-app billing items.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
	
	/**
	 * Register this receiver for this action. onReceive ignores the intent's contents.
	 */
	public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";
	
	private final Listener listener;
	
	/**
	 * Listener that's called when the broadcast is received.
	 */
	public interface Listener {
		/**
		 * Called when the broadcast that purchases were updated is received.
		 */
		public void onPurchasesUpdated();
	}
	
	public IabBroadcastReceiver(Listener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// A null listener is allowed; broadcasts are then ignored.
		if (listener != null) {
			listener.onPurchasesUpdated();
		}
	}
	
}
