/*
 * Shows the balance and, on the special servers, one button for each pack the server offers.
 * onResume registers for shop updates and draws the balance; on those servers it then adds the
 * packs receiver and sends the request. onPause removes both again. Each PACKAGES reply rebuilds
 * the buttons. A tap starts the store purchase, and its outcome shows as a note in buyInfo, while
 * the credit itself arrives later through BuyKnuddelHandler.
 */
package com.lanvenor.android.activities.buyknuddel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.shop.data.SmileyShopInformationManager;
import com.lanvenor.android.activities.shop.data.SmileyDetail;
import com.lanvenor.android.activities.shop.data.SmileyShopInformationManager.BuyStatusInformation;
import com.lanvenor.android.activities.shop.data.SmileyShopInformationManager.SmileyShopUpdateCallback;
import com.lanvenor.android.connection.ConnectionClient;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.util.MessageReceiver;
import com.lanvenor.android.util.PriceFormatter;
import com.lanvenor.android.util.PurchaseHelper;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Buying the currency: the balance and the packs the server sells, each bought through the app
 * store. Only the special servers (ActivityBuyKnuddel.isSpecialServer) sell them in the app.
 */
public class BuyLanvenorFragment extends Fragment implements SmileyShopUpdateCallback {

	/**
	 * Set in onCreateView; the code below checks them for null because a reply or an update can
	 * come when no view is there.
	 */
	private TextView ownLanvenor;
	private TextView buyInfo;
	private LinearLayout packageList;

	/**
	 * Hears the server's packs.
	 */
	private final MessageReceiver receiver = new MessageReceiver() {
		@Override
		public Collection<String> getReceiveWishes() {
			return Collections.singletonList(BuyKnuddelHandler.PACKAGES);
		}

		@Override
		public void processReceived(ProtocolMessage message) {
			showPackages(message);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_buy_lanvenor, container, false);
		ownLanvenor = (TextView) view.findViewById(R.id.ownLanvenor);
		buyInfo = (TextView) view.findViewById(R.id.buyInfo);
		packageList = (LinearLayout) view.findViewById(R.id.packageList);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered before the early return, so the balance keeps following shop updates on the
		// other servers too.
		SmileyShopInformationManager.getInstance().registerSmileyShopUpdateCallback(this);
		showBalance();
		if (!ActivityBuyKnuddel.isSpecialServer()) {
			showInfo(R.string.buy_lanvenor_not_here);
			return;
		}
		ConnectionClient connection = KApplication.getInstance().getConnectionManager();
		// The receiver is added before the request goes out, so the PACKAGES answer cannot arrive
		// while nothing listens.
		connection.addHandler(receiver);
		connection.send(connection.createMessage(BuyKnuddelHandler.REQUEST_PACKAGES));
	}

	@Override
	public void onPause() {
		KApplication.getInstance().getConnectionManager().removeHandler(receiver);
		SmileyShopInformationManager.getInstance().removeSmileyShipUpdateCallback(this);
		super.onPause();
	}

	private void showBalance() {
		int balance = SmileyShopInformationManager.getInstance().getOwnLanvenor();
		// A balance below zero, such as -1, leaves the line empty instead of showing a number.
		ownLanvenor.setText(balance < 0 ? "" : getString(R.string.smileyshop_own_lanvenor, PriceFormatter.formatLanvenor(balance)));
	}

	private void showInfo(int text) {
		if (buyInfo != null) {
			buyInfo.setText(text);
			buyInfo.setVisibility(View.VISIBLE);
		}
	}

	private void showPackages(ProtocolMessage message) {
		if (packageList == null || getActivity() == null) {
			return;
		}
		// Every resume asks for the packs again, so the old buttons are cleared first; otherwise
		// each reply would add another set.
		packageList.removeAllViews();
		List<ProtocolMessage> packages = message.getList(BuyKnuddelHandler.KEY_PACKAGES);
		for (ProtocolMessage pack : packages) {
			// Final so the click listener can pass this pack's product id to the purchase.
			final String product = pack.getString(BuyKnuddelHandler.KEY_PRODUCT);
			Button button = new Button(getActivity());
			// Amount and price both arrive in cents; the first is formatted as the app currency
			// and the second as euros.
			button.setText(getString(R.string.buy_lanvenor_pack,
					PriceFormatter.formatLanvenor(pack.getInt(BuyKnuddelHandler.KEY_AMOUNT)),
					PriceFormatter.formatCurrency(pack.getInt(BuyKnuddelHandler.KEY_PRICE))));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hides the note from an earlier purchase; showInfo makes it visible again
					// with the new outcome.
					buyInfo.setVisibility(View.GONE);
					// a paid pack is credited by the server later (BuyKnuddelHandler tells)
					PurchaseHelper.startPurchase(getActivity(), product, getActivity(), new PurchaseHelper.PurchaseResult() {
						@Override
						public void onSuccess() {
							// Success means only that the store payment went through; the balance
							// changes once the server credits the pack and the shop reports the
							// new balance.
							showInfo(R.string.buy_lanvenor_paid);
						}

						@Override
						public void onFailure() {
							showInfo(R.string.buy_lanvenor_not_paid);
						}
					});
				}
			});
			packageList.addView(button);
		}
	}

	/**
	 * Any kind of change redraws the balance; the set of changes is not looked at.
	 */
	@Override
	public void handleUpdate(Set<UpdateType> changes) {
		if (ownLanvenor != null) {
			showBalance();
		}
	}

	@Override
	public void smileyDetailCallback(List<SmileyDetail> smileys) {
	}

	@Override
	public void smileyBuyCallback(Collection<BuyStatusInformation> buyStatuses) {
	}
}
