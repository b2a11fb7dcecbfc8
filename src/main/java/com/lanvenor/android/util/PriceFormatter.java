package com.lanvenor.android.util;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Prices for display: amounts of the app's currency and of real money, both given in cents.
 */
public final class PriceFormatter {

	private PriceFormatter() {
	}

	/**
	 * An amount of the app's currency: whole amounts without decimals, e.g. 1250 gives
	 * "12.50 Lanvenor" and 300 gives "3 Lanvenor".
	 */
	public static CharSequence formatLanvenor(int cents) {
		String amount;
		if (cents % 100 == 0) {
			amount = Integer.toString(cents / 100);
		} else {
			NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
			format.setMinimumFractionDigits(2);
			format.setMaximumFractionDigits(2);
			amount = format.format(cents / 100.0);
		}
		return KApplication.getInstance().getString(R.string.price_lanvenor, amount);
	}

	/**
	 * A price in euros, e.g. 199 gives "1,99 €".
	 */
	public static CharSequence formatCurrency(int cents) {
		return NumberFormat.getCurrencyInstance(Locale.GERMANY).format(cents / 100.0);
	}
}
