/*
 * Shows one smiley from the manager's cached SmileyInformation and a SmileyDetail fetched for its
 * id. onResume reads the arguments, registers for updates, asks the manager for whatever is
 * missing, then bind fills the view. While the info is absent bind only shows a loading name; once
 * it is there, bindBuying sets up the buttons by modeOf, bindDetail the description and features,
 * and bindSeries the related smileys. Manager updates rerun bind, while a detail callback
 * refreshes only the description part. view is null before onCreateView and after onDestroyView,
 * and every bind path checks it.
 */
package com.lanvenor.android.activities.shop;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.lanvenor.android.activities.shop.ActivitySingleSmiley.SmileyScreenMode;
import com.lanvenor.android.activities.shop.data.DiamondRatingView;
import com.lanvenor.android.activities.shop.data.SmileyDetail;
import com.lanvenor.android.activities.shop.data.SmileyFeature;
import com.lanvenor.android.activities.shop.data.SmileyInformation;
import com.lanvenor.android.activities.shop.data.SmileyShopInformationManager;
import com.lanvenor.android.activities.shop.data.SmileyShopInformationManager.BuyStatusInformation;
import com.lanvenor.android.activities.shop.data.SmileyShopInformationManager.SmileyShopUpdateCallback;
import com.lanvenor.android.util.PriceFormatter;
import com.lanvenor.android.util.SmileyViewUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * One smiley in full: image, name, series, rareness, price and stock, how many the user owns, its
 * description and features (asked from the server once), the ways to buy it, and the other
 * smileys of its series. Arguments: "SmileyID", "callingSmiley" (the smiley it was opened from,
 * -1 for none), "CallingCategory" (for tracking) and "popupDialog" (shown in
 * SmileySinglePopupDialogActivity, which closes when a buy starts).
 */
public class SmileyDetailFragment extends Fragment implements SmileyShopUpdateCallback {

	public static final String TAG = "SmileyDetailFragment";

	/**
	 * Null unless set; bindSeries then opens series smileys in a new activity.
	 */
	private ActivitySingleSmiley hostActivity;
	/**
	 * Kept across resumes and fetched again only when the smiley id changes or after reset.
	 */
	private SmileyDetail detail;
	private View view;

	/**
	 * Read with getShort, so the argument has to be stored as a short; it defaults to 0.
	 */
	private short smileyId;
	private String callingCategory = "";
	private boolean popupDialog;

	/**
	 * Tells the user that a purchase above the payment limit can't be made.
	 */
	public static void showLimitReached(Activity activity) {
		// Static and needing only an activity, so the currency button calls it without the
		// fragment's state.
		new AlertDialog.Builder(activity)
				.setTitle(R.string.payment_limit_title)
				.setMessage(R.string.payment_limit_message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	/**
	 * The full-screen activity that shows this fragment: a smiley of the series opens there on
	 * the back stack. Without one it opens in a new ActivitySingleSmiley.
	 */
	public void setHostActivity(ActivitySingleSmiley hostActivity) {
		this.hostActivity = hostActivity;
	}

	/**
	 * Forgets the shown smiley's details, before the fragment shows another smiley.
	 */
	public void reset() {
		// With detail null, the next onResume asks the manager again even for the same id.
		detail = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_smiley_detail, container, false);
		return view;
	}

	@Override
	public void onDestroyView() {
		// Cleared so that bind and smileyDetailCallback skip their work once the view is gone.
		view = null;
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The arguments are read on every resume, before registering and binding.
		Bundle args = getArguments() != null ? getArguments() : new Bundle();
		smileyId = args.getShort("SmileyID", (short) 0);
		callingCategory = args.getString("CallingCategory", "");
		popupDialog = args.getBoolean("popupDialog", false);

		SmileyShopInformationManager manager = SmileyShopInformationManager.getInstance();
		manager.registerSmileyShopUpdateCallback(this);
		// Info is requested only when it is missing; bind shows loading until an update brings it.
		if (manager.getSmileyInformation(smileyId) == null) {
			manager.requestSmileyInformationForIDS(Collections.singleton(smileyId));
		}
		// When the result is null, bindDetail shows loading until smileyDetailCallback delivers
		// the detail.
		if (detail == null || detail.id != smileyId) {
			detail = manager.getAndRequestSmileyDetails(smileyId);
		}
		bind();
	}

	@Override
	public void onPause() {
		SmileyShopInformationManager.getInstance().removeSmileyShipUpdateCallback(this);
		super.onPause();
	}

	private SmileyScreenMode modeOf(SmileyInformation info) {
		// The checks run in this order, so the slot wins over every other state and untradable
		// wins over price. Example: kPrice -1 with offer 0 gives SHOW_SMILEY; kPrice -1 with offer
		// 200 gives BUY_SMILEY.
		if (info.id == SmileyShopInformationManager.TAUSCHSMILEY_ID) {
			return SmileyScreenMode.SHOW_SMILEY_SLOT;
		} else if (info.isUnreleasedSmiley()) {
			return SmileyScreenMode.UNRELEASED_SMILEY;
		} else if (info.isUntradableSmiley()) {
			return SmileyScreenMode.SHOW_UNTRADABLE_SMILEY;
		} else if (info.getkPrice() < 0 && info.getOfferPrice() <= 0) {
			return SmileyScreenMode.SHOW_SMILEY;
		}
		return SmileyScreenMode.BUY_SMILEY;
	}

	private void bind() {
		if (view == null) {
			return;
		}
		SmileyShopInformationManager manager = SmileyShopInformationManager.getInstance();
		SmileyInformation info = manager.getSmileyInformation(smileyId);
		TextView name = (TextView) view.findViewById(R.id.detailName);
		// Without info nothing else is bound; handleUpdate calls bind again when it arrives.
		if (info == null) {
			name.setText(R.string.smileyshop_loading);
			return;
		}
		// The detail image is drawn at twice the list size.
		SmileyViewUtils.setSmileyScaled((TextView) view.findViewById(R.id.detailImage), info.getImage(), 2f);
		name.setText(info.getName());
		((TextView) view.findViewById(R.id.detailSeries)).setText(info.getSeries());
		DiamondRatingView rareness = (DiamondRatingView) view.findViewById(R.id.detailRareness);
		rareness.setActiveDiamonds(info.getRareness());
		// Redraws the rating after the count of active diamonds changes.
		rareness.invalidate();
		((TextView) view.findViewById(R.id.detailOwned)).setText(getString(R.string.smileydetail_owned,
				SmileyShopInformationManager.getOwnSmileyCount(manager.getOwnSmileyInformationForSmiley(smileyId))));

		bindBuying(info);
		bindDetail();
		bindSeries(info);
	}

	private void bindBuying(final SmileyInformation info) {
		TextView state = (TextView) view.findViewById(R.id.detailState);
		Button buyLanvenor = (Button) view.findViewById(R.id.buyLanvenorButton);
		Button buyCurrency = (Button) view.findViewById(R.id.buyCurrencyButton);
		TextView stock = (TextView) view.findViewById(R.id.detailStock);
		// Everything is reset first because bind reruns on each update, and a changed mode must
		// not leave old buttons visible.
		buyLanvenor.setVisibility(View.GONE);
		buyCurrency.setVisibility(View.GONE);
		state.setVisibility(View.VISIBLE);
		// A negative stock count shows as 0.
		stock.setText(getString(R.string.smileydetail_stock, Math.max(info.getCount(), 0)));

		switch (modeOf(info)) {
		case SHOW_SMILEY_SLOT:
			state.setText(R.string.smileydetail_slot);
			buyCurrency.setVisibility(View.VISIBLE);
			buyCurrency.setText(R.string.smileydetail_buy_slot);
			// For the slot the currency button starts the buy of a single slot.
			buyCurrency.setOnClickListener(new BuySmileyDialogActivity.SlotBuyOnClickListener(getActivity(),
					BuySmileyDialogActivity.SlotCount.One));
			break;
		case UNRELEASED_SMILEY:
			state.setText(R.string.smileyshop_unreleased);
			break;
		case SHOW_UNTRADABLE_SMILEY:
			state.setText(R.string.mysmileys_untradable);
			break;
		case SHOW_SMILEY:
			state.setText(R.string.smileyshop_not_for_sale);
			break;
		default:
			// Buying from the shop needs a shop price and stock. Example: kPrice 500, count 0,
			// offer 300 shows a button for 300 and no currency button; kPrice 500, count 0, no
			// offer shows sold out.
			boolean fromShop = info.getkPrice() >= 0 && info.getCount() > 0;
			if (!fromShop && info.getOfferPrice() <= 0) {
				state.setText(R.string.sold_out_message);
				break;
			}
			state.setVisibility(View.GONE);
			buyLanvenor.setVisibility(View.VISIBLE);
			buyLanvenor.setText(PriceFormatter.formatLanvenor(fromShop ? info.getkPrice() : info.getOfferPrice()));
			buyLanvenor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startBuy(BuySmileyDialogActivity.createKnuddelBuyIntent(info.id, callingCategory));
				}
			});
			// with money only from the shop's stock
			if (fromShop && info.getcPrice() > 0) {
				buyCurrency.setVisibility(View.VISIBLE);
				buyCurrency.setText(PriceFormatter.formatCurrency(info.getcPrice()));
				buyCurrency.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The limit is checked at tap time against the current feedback data, not
						// when the button is bound.
						if (info.getcPrice() > KApplication.getFeedbackData().getPaymentLimit()) {
							showLimitReached(getActivity());
						} else {
							startBuy(BuySmileyDialogActivity.createCurrencyBuyIntent(info.id, callingCategory));
						}
					}
				});
			}
			break;
		}
	}

	/**
	 * In the popup dialog the host closes right after the buy activity starts.
	 */
	private void startBuy(android.content.Intent buyIntent) {
		startActivity(buyIntent);
		if (popupDialog) {
			getActivity().finish();
		}
	}

	private void bindDetail() {
		TextView description = (TextView) view.findViewById(R.id.detailDescription);
		LinearLayout features = (LinearLayout) view.findViewById(R.id.detailFeatures);
		features.removeAllViews();
		// Until the detail arrives the features stay empty and the description shows loading.
		if (detail == null) {
			description.setText(R.string.smileyshop_loading);
			return;
		}
		description.setText(detail.description);
		for (SmileyFeature feature : detail.features) {
			TextView line = new TextView(getActivity());
			// Example: a feature with a cooldown that cannot be used on mobile reads name,
			// description, the cooldown in parentheses, then the not-mobile note.
			String text = feature.name + ": " + feature.description;
			if (feature.cooldownHumanReadable != null && !feature.cooldownHumanReadable.isEmpty()) {
				text += " (" + feature.cooldownHumanReadable + ")";
			}
			if (!feature.isMobileAvailable) {
				text += " " + getString(R.string.smileydetail_not_mobile);
			}
			line.setText(text);
			features.addView(line);
		}
	}

	/**
	 * The other smileys of the series; a tap shows one.
	 */
	private void bindSeries(SmileyInformation info) {
		LinearLayout series = (LinearLayout) view.findViewById(R.id.seriesList);
		series.removeAllViews();
		// Without a series there is nothing to compare against, so the list stays empty.
		if (info.getSeries() == null || info.getSeries().isEmpty()) {
			return;
		}
		// Scans every known smiley and keeps those of the same series, leaving out the shown one.
		for (final SmileyInformation other : SmileyShopInformationManager.getInstance().getAllSmileys()) {
			if (other.id == info.id || !info.getSeries().equals(other.getSeries())) {
				continue;
			}
			TextView item = new TextView(getActivity());
			item.setText(other.getName());
			SmileyViewUtils.setSmiley(item, other.getImage());
			item.setPadding(8, 8, 8, 8);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The current smiley goes along as the caller, either on the host's back stack
					// or in a new activity.
					if (hostActivity != null) {
						hostActivity.showSmileyInStack(other.id, smileyId, callingCategory);
					} else {
						startActivity(ActivitySingleSmiley.createSingleSmileyIntentWithCaller(other.id, smileyId, callingCategory));
					}
				}
			});
			series.addView(item);
		}
	}

	@Override
	public void handleUpdate(Set<UpdateType> changes) {
		bind();
	}

	@Override
	public void smileyDetailCallback(List<SmileyDetail> smileys) {
		// The list may hold other smileys' details; only the shown id is kept, and it is drawn
		// only while the view exists.
		for (SmileyDetail smileyDetail : smileys) {
			if (smileyDetail.id == smileyId) {
				detail = smileyDetail;
				if (view != null) {
					bindDetail();
				}
			}
		}
	}

	@Override
	public void smileyBuyCallback(Collection<BuyStatusInformation> buyStatuses) {
	}
}
