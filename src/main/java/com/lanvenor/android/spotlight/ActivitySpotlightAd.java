/*
 * Screen where the user either buys a spotlight or claims a free one after reaching a progress
 * goal. Server messages of the types in getReceiveWishes arrive in processReceived: a score
 * message fills progress and goal and enables the free button once the goal is reached, and result
 * messages show a toast or a dialog whose OK button finishes the activity. The buy button starts a
 * billing purchase with this activity as the PurchaseListener, while the free button sends a
 * protocol message. The two static flags outlive the activity instance, so onCreate can restore
 * the loading state of a purchase or free claim that is still pending.
 */
package com.lanvenor.android.spotlight;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.activities.login.LoginSession;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.data.AppInitializer;
import com.lanvenor.android.data.Gender;
import com.lanvenor.android.data.UserEntry;
import com.lanvenor.android.util.payment.PurchaseListener;
import com.lanvenor.android.util.PurchaseHelper;
import com.lanvenor.android.util.ToastHelper;
import com.lanvenor.android.util.dialog.DialogButton;
import com.lanvenor.android.util.dialog.DialogClickListener;
import com.lanvenor.android.util.dialog.AppDialog.DialogBuilder;

import java.util.Arrays;
import java.util.Collection;

public class ActivitySpotlightAd extends BaseActivity implements PurchaseListener {
	/**
	 * Static so it survives recreation of the activity. It is set in onPurchaseStarted and cleared
	 * in onPurchaseFinished and in both dialogs, and onCreate reads it to keep the buy button
	 * disabled and the loading text shown.
	 */
	public static boolean overlayRequested = false;
	/**
	 * Set when the free claim is sent and cleared by the dialogs; onCreate shows the loading text
	 * again while it is set.
	 */
	public static boolean freeClicked = false;
	/**
	 * Filled from the score message. goalReached becomes true once progress >= goal, so 7 of 10
	 * leaves it false and shows 3 remaining.
	 */
	private int progress, goal;
	private boolean goalReached;

	public ActivitySpotlightAd() {
		super("SpotlightAd");
	}

	/**
	 * Posted to the main handler because it is called from billing callbacks and message handling,
	 * not only from the UI thread. The free button stays enabled only while not loading and the
	 * goal is reached.
	 */
	public void setLoadingState(final boolean loading) {
		getMainHandler().post(new Runnable() {

			@Override
			public void run() {
				findViewById(R.id.text_spotlight_loading).setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
				findViewById(R.id.button_spotlight_purchase).setEnabled(!loading);
				findViewById(R.id.button_spotlight_purchase_free).setEnabled(!loading && goalReached);
			}
		});
	}

	/**
	 * The dialog is not cancelable, so OK, which finishes the activity, is the only way out. Both
	 * static flags are reset first so a later instance does not start in the loading state.
	 */
	public void showErrorDialog(String msg) {
		final DialogBuilder dialog = new DialogBuilder(this);
		dialog.setCancelable(false);
		dialog.setTitle(R.string.spotlight_dialog_title);
		dialog.setMessage(msg);
		dialog.addButton(new DialogButton(R.string.dialog_simple_button_ok, new DialogClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		}));

		ActivitySpotlightAd.overlayRequested = false;
		ActivitySpotlightAd.freeClicked = false;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.create().show();
			}
		});
		setLoadingState(false);
	}

	/**
	 * Same flow as the error dialog, and it also reports a quest action once the dialog has been
	 * queued.
	 */
	public void showSuccessDialog() {
		final DialogBuilder dialog = new DialogBuilder(this);
		dialog.setCancelable(false);
		dialog.setTitle(R.string.spotlight_dialog_title);
		dialog.setMessage(R.string.activity_spotlightad_success);
		dialog.addButton(new DialogButton(R.string.dialog_simple_button_ok, new DialogClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		}));

		ActivitySpotlightAd.overlayRequested = false;
		ActivitySpotlightAd.freeClicked = false;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.create().show();
			}
		});
		setLoadingState(false);
		KApplication.getInstance().getQuestManager().trackAction("androidSpotlightUsed");
	}

	@Override
	public void onPurchaseStarted() {
		this.setLoadingState(true);
		// Marks the purchase as pending in the static flag that onCreate uses to restore the
		// disabled state after recreation.
		this.overlayRequested = true;
	}

	@Override
	public void connectionLoggedIn() {
		super.connectionLoggedIn();

		// Sent each time the connection logs in, so the request is repeated after a reconnect.
		ProtocolMessage pm = this.getConnection().createMessage("VLh0jA");

		getConnection().send(pm);
	}

	@Override
	public Collection<String> getReceiveWishes() {
		// Only these message types are routed to processReceived, and each one has a branch there.
		return Arrays.asList("bXeQy",
				"Iu2TTB",
				"XWQGq",
				"7V4E4A",
				"6cfan");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// The billing helper gets the result first, and only results it does not consume go on to
		// the default handling.
		if (!KApplication.getInstance().getBillingHelper().handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.createWithLayout(savedInstanceState, R.layout.activity_spotlightad, null);

		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Restores the pending state from the static flags because a new instance starts with
		// fresh views.
		if (overlayRequested) {
			findViewById(R.id.button_spotlight_purchase).setEnabled(false);
			findViewById(R.id.text_spotlight_loading).setVisibility(View.VISIBLE);
		}
		if (freeClicked) {
			findViewById(R.id.text_spotlight_loading).setVisibility(View.VISIBLE);
		}
		// The free button always starts disabled and is enabled only after a score message shows
		// that the goal is reached.
		findViewById(R.id.button_spotlight_purchase_free).setEnabled(false);

		// set prices
		String replaced = getResources().getString(R.string.activity_spotlightad_buy_button)
				.replace("$PRICE", getUserSettings().getSpotlightPrice());

		((TextView) findViewById(R.id.spotlight_button_text)).setText(replaced);

		// Called after the price has been read, so the button text uses the settings as they were
		// before the refresh.
		getUserSettings().refresh();

		findViewById(R.id.button_spotlight_purchase).setOnClickListener(new SpotlightBuyClickListener());
		findViewById(R.id.button_spotlight_purchase_free).setOnClickListener(new SpotlightFreeClickListener());

		ImageView smileyIcon = (ImageView) findViewById(R.id.smileyIcon);
		if (smileyIcon != null) {
			String userNick = LoginSession.getInstance().getNick();
			UserEntry ue = AppInitializer.getInstance(null).getUser(userNick);
			// Fallback entry built from the nick with default values, so the user image can still
			// be loaded when the user is unknown.
			if (ue == null)
				ue = new UserEntry(userNick, 0, Gender.unknown, (short) 10000);
			KApplication.imageHelper.loadUserImage(smileyIcon, ue, false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.skin_overflow, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void processReceived(ProtocolMessage message) {
		// The views are updated on the main handler, and goalReached is computed there. For
		// progress 10 and goal 10 it is true, the remaining-count text is hidden and the free
		// button is enabled.
		if (message.isType("bXeQy")) {
			// update the score
			this.progress = message.getInt("p13LXB");
			this.goal = message.getInt("w=Vs=A");

			getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					TextView tv = ((TextView) findViewById(R.id.current_score));
					tv.setVisibility(View.VISIBLE);
					tv.setText(getResources().getString(R.string.activity_spotlightad_score).replace("$TOTAL",
							(progress + "/" + goal)));

					goalReached = (progress >= goal);

					tv = ((TextView) findViewById(R.id.progress));
					tv.setVisibility(goalReached ? View.GONE : View.VISIBLE);
					if (!goalReached)
						tv.setText(getResources().getString(R.string.activity_spotlightad_progress).replace("$TOTAL",
								"" + (goal - progress)));
					findViewById(R.id.button_spotlight_purchase_free).setEnabled(goalReached);
				}
			});
		} else if (message.isType("Iu2TTB")) {
			// error occurred
			setLoadingState(false);
			ToastHelper.show(this, R.string.exception_gui_error_not_allowed, Toast.LENGTH_LONG);
		} else if (message.isType("XWQGq")) {
			// free spotlight success
			setLoadingState(false);
			// showSuccessDialog resets the loading state again and clears both static flags.
			this.showSuccessDialog();
			KApplication.getEventTracker().trackEvent("User-Function", "SpotlightFreeSuccess", "", 1l, true);
		} else if (message.isType("7V4E4A")) {
			// error occurred
			setLoadingState(false);
			String unread = message.getString("S9+PpB");
			// The dialog appears only when the message names the logged-in user; otherwise only
			// the loading state is reset. An empty text falls back to the generic not-allowed
			// message.
			if (LoginSession.getInstance().getNick().equals(unread)) {
				String text = message.getString("UXSINA");
				if (!"".equals(text)) {
					showErrorDialog(message.getString("UXSINA"));
				} else {
					showErrorDialog(getResources().getString(R.string.exception_gui_error_not_allowed));
				}
			}
		} else if (message.isType("6cfan")) {
			// purchase successful!
			setLoadingState(false);
			String perNick = message.getString("S9+PpB");
			if (LoginSession.getInstance().getNick().equals(perNick)) {
				// With this feature the success message is delegated through the connection
				// manager instead of the local dialog, so the static flags are not cleared in that
				// branch.
				if (getUserSettings().hasFeature("paymentV3")) {
					ProtocolMessage pm = KApplication.getInstance().getConnectionManager().createMessage("STnWO");
					pm.putString("RM2vnA", "/payment showSuccess:Spotlight");
					KApplication.getInstance().getConnectionManager().send(pm);
				} else {
					showSuccessDialog();
				}
				KApplication.getEventTracker().trackEvent("User-Function", "SpotlightPaySuccess", "", 1l, true);
			}
		}
	}

	@Override
	public void onPurchaseFinished() {
		this.setLoadingState(false);
		this.overlayRequested = false;
	}

	private class SpotlightBuyClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Permission is checked before billing support, and the click is tracked in every
			// case, including the refused ones.
			if (getUserSettings().canPurchase()) {
				if (getKApp().getBillingHelper().isBillingSupported()) {
					PurchaseHelper.startPurchase(getKApp(), "spotlight_single", ActivitySpotlightAd.this);
				} else {
					KApplication.getEventTracker().trackEvent("User-Function", "SpotlightPaymentNotPossible", "",
							1l, true);
				}
			} else
				ToastHelper.show(ActivitySpotlightAd.this, R.string.exception_gui_error_not_allowed,
						Toast.LENGTH_LONG);
			KApplication.getEventTracker().trackEvent("User-Function", "SpotlightBuyClick", "", 1l, true);
		}
	}

	private class SpotlightFreeClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Checked again here, in addition to the button's enabled state, before the claim is
			// sent.
			if (goalReached) {
				ProtocolMessage pm = getConnection().createMessage("=cw9");
				getConnection().send(pm);
				freeClicked = true;
				setLoadingState(true);
				KApplication.getEventTracker().trackEvent("User-Function", "SpotlightFreeClick", "", 1l, true);
			}
		}
	}
}
