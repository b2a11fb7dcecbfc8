package com.lanvenor.android.activities.buyknuddel;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.util.MessageReceiver;
import com.lanvenor.android.util.PriceFormatter;
import com.lanvenor.android.util.ToastHelper;

import android.widget.Toast;

import java.util.Collection;
import java.util.Collections;

/**
 * Connection handler for buying the currency (ActivityBuyKnuddel): the server credits a paid pack
 * some time after the purchase, wherever the user is then, and this tells the user. The new
 * balance itself comes with the shop's balance message.
 */
public class BuyKnuddelHandler implements MessageReceiver {

	/**
	 * Asks the server for the currency packs it sells; it answers with PACKAGES.
	 */
	public static final String REQUEST_PACKAGES = "Kz3mPA";
	/**
	 * The packs: list KEY_PACKAGES, each with the store's product id (KEY_PRODUCT), the amount in
	 * cents of the currency (KEY_AMOUNT) and the price in cents of euros (KEY_PRICE).
	 */
	public static final String PACKAGES = "uF7x!A";
	public static final String KEY_PACKAGES = "dN2wQB";
	public static final String KEY_PRODUCT = "x9Lk+A";
	public static final String KEY_AMOUNT = "!fDkNA";
	public static final String KEY_PRICE = "oeZJp";
	/**
	 * A paid pack was credited: KEY_AMOUNT cents of the currency.
	 */
	public static final String CREDITED = "Lr5vHC";

	@Override
	public Collection<String> getReceiveWishes() {
		return Collections.singletonList(CREDITED);
	}

	@Override
	public void processReceived(ProtocolMessage message) {
		KApplication app = KApplication.getInstance();
		ToastHelper.showToast(app, app.getString(R.string.buy_lanvenor_credited,
				PriceFormatter.formatLanvenor(message.getInt(KEY_AMOUNT))), Toast.LENGTH_LONG);
	}
}
