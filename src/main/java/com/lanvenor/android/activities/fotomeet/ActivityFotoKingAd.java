package com.lanvenor.android.activities.fotomeet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.activities.login.LoginSession;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.util.PurchaseHelper;
import com.lanvenor.android.util.ToastHelper;
import com.lanvenor.android.util.payment.PurchaseListener;

import java.util.Collection;
import java.util.Collections;

/**
 * The FotoMeet upsell: what the plus membership ("FotoKing") gives, worded for the place it was
 * opened from (extra "adType": "default", "limit" for the vote limit, "fotos" for the albums),
 * and buying it through billing. The server answers a reported purchase with PLUS_BOUGHT.
 */
public class ActivityFotoKingAd extends BaseActivity implements PurchaseListener {

	/** The product id of the plus membership. */
	public static final String SKU = "fotoking_plus";
	/** The server made the user with nick "S9+PpB" a plus user. */
	public static final String PLUS_BOUGHT = "kP4lsA";

	/**
	 * True while a purchase runs; static so a screen recreated meanwhile still shows it.
	 */
	public static boolean isPurchasing;

	public ActivityFotoKingAd() {
		super("FotoKingAd");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.createWithLayout(savedInstanceState, R.layout.activity_fotokingad, null);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		String adType = getIntent().getStringExtra("adType");
		int text = "limit".equals(adType) ? R.string.fotoking_ad_limit
				: "fotos".equals(adType) ? R.string.fotoking_ad_fotos : R.string.fotoking_ad_default;
		((TextView) findViewById(R.id.fotoking_text)).setText(text);
		findViewById(R.id.button_fotoking_purchase).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getUserSettings().canPurchase() && getKApp().getBillingHelper().isBillingSupported()) {
					PurchaseHelper.startPurchase(getKApp(), SKU, ActivityFotoKingAd.this);
				} else {
					ToastHelper.show(ActivityFotoKingAd.this, R.string.exception_gui_error_not_allowed, Toast.LENGTH_LONG);
				}
				KApplication.getEventTracker().trackEvent("User-Function", "FotoKingBuyClick", getIntent().getStringExtra("adType"), 1L, true);
			}
		});
		showPurchasing(isPurchasing);
	}

	private void showPurchasing(boolean purchasing) {
		findViewById(R.id.text_fotoking_loading).setVisibility(purchasing ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.button_fotoking_purchase).setEnabled(!purchasing);
	}

	@Override
	public void onPurchaseStarted() {
		isPurchasing = true;
		showPurchasing(true);
	}

	@Override
	public void onPurchaseFinished() {
		isPurchasing = false;
		showPurchasing(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!KApplication.getInstance().getBillingHelper().handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public Collection<String> getReceiveWishes() {
		return Collections.singletonList(PLUS_BOUGHT);
	}

	/**
	 * The purchase went through: the next FotoMeet entry shows the user as a plus user.
	 */
	@Override
	public void processReceived(ProtocolMessage message) {
		if (message.isType(PLUS_BOUGHT) && LoginSession.getInstance().getNick().equals(message.getString("S9+PpB"))) {
			ToastHelper.show(this, R.string.fotoking_bought, Toast.LENGTH_LONG);
			KApplication.getEventTracker().trackEvent("User-Function", "FotoKingPaySuccess", "", 1L, true);
			finish();
		}
	}
}
