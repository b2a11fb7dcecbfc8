package com.lanvenor.android.activities.shop;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.activities.shop.data.SmileyShopTransaction;

/**
 * The buy funnel: how far the current smiley purchase got (phase) and which way it goes (type).
 * Each step is kept in prefs "BuyState" and tracked, so a purchase that stops halfway shows where.
 */
public final class BuyState {

	public enum BuyPhase {
		Nothing, StartBuying, ConfirmBuying, SelectReplacement, SuccessBuying
	}

	public enum BuyType {
		Nothing, EuroBuy, LanvenorBuy, NotEnoughLanvenor, NeedSlot, NeedSlotReplaceWithDefault,
		NeedSlotReplaceWithCustom, NeedSlotBuySmileyAndSlot
	}

	/**
	 * The store order of a smiley bought with money that waits for its payment; null for none.
	 */
	public static String pendingOrderId;

	private BuyState() {
	}

	private static SharedPreferences prefs() {
		return KApplication.getInstance().getSharedPreferences("BuyState", Context.MODE_PRIVATE);
	}

	/**
	 * Keeps transaction's step as the current one and tracks it.
	 */
	public static void saveTransaction(SmileyShopTransaction transaction) {
		prefs().edit()
				.putLong("TransactionID", transaction.id)
				.putInt("SmileyID", transaction.smileyID)
				.putString("Phase", transaction.getBuyPhase().name())
				.putString("Type", transaction.getBuyType().name())
				.putInt("TradeSmiley", transaction.getTradeSmiley())
				.apply();
		KApplication.getEventTracker().trackEvent("User-Function", "SmileymarketBuy" + transaction.getBuyPhase().name(),
				transaction.getBuyType().name(), 1L, false);
	}

	/**
	 * The purchase of transaction succeeded (opened from callingCategory): tracked with its price,
	 * and the funnel starts over.
	 */
	public static void notifySuccess(SmileyShopTransaction transaction, String callingCategory) {
		KApplication.getEventTracker().trackEvent("User-Function", "SmileymarketBought",
				callingCategory + ":" + transaction.getBuyType().name(), transaction.getKPrice(), false);
		prefs().edit().clear().apply();
	}
}
