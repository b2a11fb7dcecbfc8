/*
 * Lists the user's own smileys and codes in one LinearLayout that fill clears and rebuilds from
 * the shop manager each time it runs: on resume, after the filter dialog returns OK, when the page
 * is left, and on every manager update while the fragment is resumed. onCreateView reads the
 * arguments and binds the views first, and fill does nothing until then. In selection mode the
 * slot and filter buttons are hidden, codes are skipped, and a default result is set at once so
 * that a back press reports no pick. A tap on a row then replaces that result and finishes the
 * activity. The update callback is registered in onResume and removed in onPause, so only a
 * visible page is redrawn.
 */
package com.lanvenor.android.activities.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanvenor.android.R;
import com.lanvenor.android.activities.shop.BuySmileyDialogActivity.SlotBuyOnClickListener;
import com.lanvenor.android.activities.shop.BuySmileyDialogActivity.SlotCount;
import com.lanvenor.android.activities.shop.data.MySmileysInformation;
import com.lanvenor.android.activities.shop.data.OwnCodeInformation;
import com.lanvenor.android.activities.shop.data.OwnSmileyInformation;
import com.lanvenor.android.activities.shop.data.SmileyDetail;
import com.lanvenor.android.activities.shop.data.SmileyInformation;
import com.lanvenor.android.activities.shop.data.SmileyShopInformationManager;
import com.lanvenor.android.activities.shop.data.SmileyShopInformationManager.BuyStatusInformation;
import com.lanvenor.android.activities.shop.data.SmileyShopInformationManager.SmileyShopUpdateCallback;
import com.lanvenor.android.activities.shop.data.SmileyShopTransaction;
import com.lanvenor.android.activities.shop.regcodes.ActivityRegCodeActivate;
import com.lanvenor.android.util.SmileyViewUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * The user's own smileys and registration codes, as the filters of MySmileySmileyFilterDialog
 * (prefs "SmileyFilters") let them through, with the free slots and the slot packs to buy.
 * Smileys bought since the page was last left are marked new. With argument "selection" it lets
 * the user pick the tradable smiley to give up for the buy of transaction "TransactionID": the
 * activity's result is 1 with "smileyId" and "TransactionID", or 2 with "TransactionID" when the
 * user goes back without a pick.
 */
public class MySmileysFragment extends Fragment implements SmileyShopUpdateCallback, RefreshableFragment {

	/**
	 * onActivityResult redraws only for this request code with RESULT_OK, so a cancelled filter
	 * dialog leaves the list as it was.
	 */
	private static final int REQUEST_FILTER = 1;

	private LinearLayout smileyList;
	private TextView freeSlots;
	private TextView emptyText;

	/**
	 * Set once from the arguments in onCreateView; fill and the row taps read it to choose between
	 * picking and browsing.
	 */
	private boolean selection;
	/**
	 * Without the argument it is 0; the value goes back unchanged in both results, 1 and 2.
	 */
	private long transactionId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Missing arguments read as an empty bundle, so the defaults apply: browse mode and
		// transaction 0.
		Bundle args = getArguments() != null ? getArguments() : new Bundle();
		selection = args.getBoolean("selection", false);
		transactionId = args.getLong("TransactionID", 0);

		View view = inflater.inflate(R.layout.fragment_my_smileys, container, false);
		smileyList = (LinearLayout) view.findViewById(R.id.smileyList);
		freeSlots = (TextView) view.findViewById(R.id.freeSlots);
		emptyText = (TextView) view.findViewById(R.id.emptyText);

		// The result is set here, before any tap, so finishing by back already carries code 2; a
		// pick in smileyRow overwrites it with 1.
		if (selection) {
			view.findViewById(R.id.slotButtons).setVisibility(View.GONE);
			view.findViewById(R.id.filterButton).setVisibility(View.GONE);
			// going back without a pick
			getActivity().setResult(2, new Intent().putExtra("TransactionID", transactionId));
		} else {
			// Each button starts a slot purchase for its pack size; the listener is given the
			// activity, not the fragment.
			view.findViewById(R.id.buySlots1).setOnClickListener(new SlotBuyOnClickListener(getActivity(), SlotCount.One));
			view.findViewById(R.id.buySlots4).setOnClickListener(new SlotBuyOnClickListener(getActivity(), SlotCount.Four));
			view.findViewById(R.id.buySlots10).setOnClickListener(new SlotBuyOnClickListener(getActivity(), SlotCount.Ten));
			view.findViewById(R.id.filterButton).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(getActivity(), MySmileySmileyFilterDialog.class), REQUEST_FILTER);
				}
			});
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The callback is registered before the first fill, so any update from now on also redraws
		// the page.
		SmileyShopInformationManager.getInstance().registerSmileyShopUpdateCallback(this);
		fill();
	}

	@Override
	public void onPause() {
		SmileyShopInformationManager.getInstance().removeSmileyShipUpdateCallback(this);
		super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_FILTER && resultCode == Activity.RESULT_OK) {
			fill();
		}
	}

	/**
	 * Leaving the page ends the new marks of the smileys bought meanwhile.
	 */
	@Override
	public void onPageLeft() {
		// Emptying the manager's currently-bought set before the redraw makes the new marks that
		// smileyRow draws disappear at once.
		SmileyShopInformationManager.getInstance().removeAllFromCurrentlyBought();
		fill();
	}

	private void fill() {
		// handleUpdate or onActivityResult can call this before onCreateView has bound the views,
		// or once the fragment is detached; without this check the view fields or getActivity()
		// would be null.
		if (smileyList == null || getActivity() == null) {
			return;
		}
		SmileyShopInformationManager manager = SmileyShopInformationManager.getInstance();
		freeSlots.setText(selection ? getString(R.string.mysmileys_pick_trade_smiley)
				: getString(R.string.mysmileys_free_slots, manager.getFreeSlotsCount()));

		// Each filter defaults to true, so when nothing has been saved every kind of smiley and
		// the codes are shown.
		SharedPreferences filters = getActivity().getSharedPreferences("SmileyFilters", Context.MODE_PRIVATE);
		boolean tradable = filters.getBoolean("Tradable", true);
		boolean untradable = filters.getBoolean("Untradable", true);
		boolean onSale = filters.getBoolean("OnSale", true);
		boolean regCodes = filters.getBoolean("RegCodes", true);

		// Only selection needs the transaction, to leave out the smiley that is being bought.
		SmileyShopTransaction transaction = selection ? manager.getTransaction(transactionId) : null;
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		smileyList.removeAllViews();

		// in selection only the tradable ones (untradable ones can't be given up)
		for (SmileyInformation info : manager.getOwnSmileys(!selection)) {
			if (info.id == SmileyShopInformationManager.TAUSCHSMILEY_ID) {
				// the free slots, counted above
				continue;
			}
			// Counts are taken before filtering because the on-sale filter depends on countOnSale.
			MySmileysInformation mine = countsOf(info, manager.getOwnSmileyInformationForSmiley(info.id));
			if (selection) {
				// With no transaction found, no smiley is left out.
				if (transaction != null && info.id == transaction.smileyID) {
					continue;
				}
			} else if (!((info.isUntradableSmiley() ? untradable : tradable) || (onSale && mine.countOnSale > 0))) {
				continue;
			}
			smileyList.addView(smileyRow(inflater, mine, manager.getCurrentlyBought().contains(info.id)));
		}

		// Codes come after all smileys, and only when browsing with the RegCodes filter on.
		if (!selection && regCodes) {
			List<OwnCodeInformation> codes;
			// The list is copied while the lock is held and iterated after it, so the rows are
			// built outside the lock.
			synchronized (manager) { // the shop's thread replaces them under this lock
				codes = new ArrayList<>(manager.getOwnRegCodes());
			}
			for (OwnCodeInformation code : codes) {
				smileyList.addView(codeRow(inflater, code));
			}
		}
		// The empty text is decided after both smileys and codes have been added.
		emptyText.setVisibility(smileyList.getChildCount() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * info with the counts of its own entries: all, on sale (those with a price) and inactive.
	 */
	private static MySmileysInformation countsOf(SmileyInformation info, List<OwnSmileyInformation> entries) {
		// Example: entries (count 3, kPrice -1, active) and (count 2, kPrice 500, inactive) give
		// onSale 2 and inactive 2; countAll comes from getOwnSmileyCount.
		int onSale = 0;
		int inactive = 0;
		// With no entries, onSale and inactive stay 0.
		if (entries != null) {
			for (OwnSmileyInformation entry : entries) {
				if (entry.kPrice >= 0) {
					onSale += entry.count;
				}
				if (!entry.active) {
					inactive += entry.count;
				}
			}
		}
		return new MySmileysInformation(SmileyShopInformationManager.getOwnSmileyCount(entries), onSale, inactive, info);
	}

	private View smileyRow(LayoutInflater inflater, final MySmileysInformation mine, boolean isNew) {
		View row = inflater.inflate(R.layout.smiley_my_item, smileyList, false);
		SmileyViewUtils.setSmiley((TextView) row.findViewById(R.id.smileyImage), mine.getImage());
		((TextView) row.findViewById(R.id.smileyName)).setText(mine.getName());
		// The count line grows with an on-sale part only when some are on sale, and with an
		// untradable note for untradable smileys.
		String counts = getString(R.string.mysmileys_count, mine.countAll);
		if (mine.countOnSale > 0) {
			counts += " " + getString(R.string.mysmileys_on_sale, mine.countOnSale);
		}
		if (mine.isUntradableSmiley()) {
			counts += " " + getString(R.string.mysmileys_untradable);
		}
		((TextView) row.findViewById(R.id.smileyCount)).setText(counts);
		row.findViewById(R.id.smileyNew).setVisibility(isNew ? View.VISIBLE : View.GONE);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In selection a tap becomes result 1 with the smiley and the transaction, then
				// closes the activity; when browsing it opens the smiley with
				// "SmileyshopMySmileys" as the tracking category.
				if (selection) {
					Intent data = new Intent();
					data.putExtra("smileyId", mine.getId());
					data.putExtra("TransactionID", transactionId);
					getActivity().setResult(1, data);
					getActivity().finish();
				} else {
					startActivity(ActivitySingleSmiley.createSingleSmileyIntent(mine.getId(), "SmileyshopMySmileys"));
				}
			}
		});
		return row;
	}

	private View codeRow(LayoutInflater inflater, final OwnCodeInformation code) {
		// Code rows reuse the smiley row layout, but set no image and never show the new mark.
		View row = inflater.inflate(R.layout.smiley_my_item, smileyList, false);
		((TextView) row.findViewById(R.id.smileyName)).setText(getString(R.string.mysmileys_reg_code, code.seriesName));
		((TextView) row.findViewById(R.id.smileyCount)).setText(getString(R.string.mysmileys_count, code.countAll));
		row.findViewById(R.id.smileyNew).setVisibility(View.GONE);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(ActivityRegCodeActivate.createIntent(getActivity(), code));
			}
		});
		return row;
	}

	@Override
	public void handleUpdate(Set<UpdateType> changes) {
		// Every update redraws the whole list, whichever kinds of change are reported.
		fill();
	}

	@Override
	public void smileyDetailCallback(List<SmileyDetail> smileys) {
	}

	@Override
	public void smileyBuyCallback(Collection<BuyStatusInformation> buyStatuses) {
	}
}
