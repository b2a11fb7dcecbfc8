package com.lanvenor.android.activities.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanvenor.android.R;
import com.lanvenor.android.activities.buyknuddel.ActivityBuyKnuddel;
import com.lanvenor.android.activities.shop.data.ShopCategory;
import com.lanvenor.android.activities.shop.data.SmileyDetail;
import com.lanvenor.android.activities.shop.data.SmileyInformation;
import com.lanvenor.android.activities.shop.data.SmileyShopInformationManager;
import com.lanvenor.android.activities.shop.data.SmileyShopInformationManager.BuyStatusInformation;
import com.lanvenor.android.activities.shop.data.SmileyShopInformationManager.SmileyShopUpdateCallback;
import com.lanvenor.android.util.PriceFormatter;
import com.lanvenor.android.util.SmileyViewUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Smileys of the shop, three a row; a tap opens the smiley. Arguments: "isWholeCategory" with
 * "CategoryName" shows that whole category; "sales" shows the smileys users offer, cheapest offer
 * first; otherwise every category is shown with its preview rows and a button to the whole one.
 */
public class SmileyCategoryFragment extends Fragment implements SmileyShopUpdateCallback {

	/**
	 * The number of items per row; it also turns a category's preview rows into a smiley count.
	 */
	private static final int COLUMNS = 3;

	private LinearLayout categoryList;
	private TextView ownLanvenor;
	private TextView emptyText;

	private boolean wholeCategory;
	private boolean sales;
	private String categoryName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without arguments every category is shown in its preview form.
		Bundle args = getArguments() != null ? getArguments() : new Bundle();
		wholeCategory = args.getBoolean("isWholeCategory", false);
		sales = args.getBoolean("sales", false);
		categoryName = args.getString("CategoryName");

		View view = inflater.inflate(R.layout.fragment_smiley_category, container, false);
		categoryList = (LinearLayout) view.findViewById(R.id.categoryList);
		ownLanvenor = (TextView) view.findViewById(R.id.ownLanvenor);
		emptyText = (TextView) view.findViewById(R.id.emptyText);
		view.findViewById(R.id.buyLanvenor).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ActivityBuyKnuddel.class));
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		SmileyShopInformationManager.getInstance().registerSmileyShopUpdateCallback(this);
		fill();
	}

	@Override
	public void onPause() {
		SmileyShopInformationManager.getInstance().removeSmileyShipUpdateCallback(this);
		super.onPause();
	}

	/**
	 * Shows the balance and the smileys as the manager knows them now.
	 */
	private void fill() {
		// fill can be reached through handleUpdate before onCreateView has bound the views.
		if (categoryList == null) {
			return;
		}
		SmileyShopInformationManager manager = SmileyShopInformationManager.getInstance();
		int balance = manager.getOwnLanvenor();
		// A negative balance leaves the text empty instead of showing a number.
		ownLanvenor.setText(balance < 0 ? "" : getString(R.string.smileyshop_own_lanvenor, PriceFormatter.formatLanvenor(balance)));

		categoryList.removeAllViews();
		if (sales) {
			List<SmileyInformation> offered = new ArrayList<>();
			for (SmileyInformation info : manager.getAllSmileys()) {
				// Only smileys with a positive offer price go on the sales page.
				if (info.getOfferPrice() > 0) {
					offered.add(info);
				}
			}
			// Sorted ascending by offer price; Integer.compare gives the order without the
			// overflow a subtraction could have.
			Collections.sort(offered, new Comparator<SmileyInformation>() {
				@Override
				public int compare(SmileyInformation lhs, SmileyInformation rhs) {
					return Integer.compare(lhs.getOfferPrice(), rhs.getOfferPrice());
				}
			});
			// All offered smileys are shown, since max is the list's own size.
			addSection(getString(R.string.smileyshop_tab_sales), offered, offered.size(), "SmileyshopSales");
		} else if (wholeCategory) {
			// A missing name or an unknown category adds no section, so the empty text shows.
			ShopCategory category = categoryName == null ? null : manager.getCategory(categoryName);
			if (category != null) {
				addSection(category.categoryName, category.smileys, category.smileys.size(), category.categoryName);
			}
		} else {
			// Each category shows its preview rows times COLUMNS smileys. Example: 2 preview rows
			// show at most 6.
			List<ShopCategory> categories = manager.getCategories(true);
			if (categories != null) {
				for (ShopCategory category : categories) {
					addSection(category.categoryName, category.smileys,
							category.getDisplyRowsInPreviewCount() * COLUMNS, category.categoryName);
				}
			}
		}
		emptyText.setVisibility(categoryList.getChildCount() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * A header and the first max smileys of smileys; with more, a button opens the whole category.
	 */
	private void addSection(final String title, List<SmileyInformation> smileys, int max, final String trackingCategory) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		TextView header = (TextView) inflater.inflate(R.layout.smiley_shop_header, categoryList, false);
		header.setText(title);
		categoryList.addView(header);

		LinearLayout row = null;
		// Shown is clamped to the list size, so a max larger than the list shows the whole list.
		int shown = Math.min(max, smileys.size());
		for (int i = 0; i < shown; i++) {
			// A new row starts at every third item, and at item 0 before the first addView.
			// Example: 7 shown gives rows of 3, 3 and 1.
			if (i % COLUMNS == 0) {
				row = new LinearLayout(getActivity());
				row.setOrientation(LinearLayout.HORIZONTAL);
				categoryList.addView(row);
			}
			row.addView(itemView(inflater, row, smileys.get(i), trackingCategory));
		}

		// The more button appears only in the all-categories view when smileys were cut off; it
		// passes title, which there is the category's name.
		if (!sales && !wholeCategory && smileys.size() > shown) {
			Button more = (Button) inflater.inflate(R.layout.smiley_shop_more, categoryList, false);
			more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ActivitySmileyShopCategory.class);
					intent.putExtra("CategoryName", title);
					startActivity(intent);
				}
			});
			categoryList.addView(more);
		}
	}

	private View itemView(LayoutInflater inflater, ViewGroup parent, final SmileyInformation info, final String trackingCategory) {
		View item = inflater.inflate(R.layout.smiley_shop_item, parent, false);
		SmileyViewUtils.setSmiley((TextView) item.findViewById(R.id.smileyImage), info.getImage());
		((TextView) item.findViewById(R.id.smileyName)).setText(info.getName());
		((TextView) item.findViewById(R.id.smileyPrice)).setText(priceText(info));
		// The new mark depends on the manager's own newness per smiley.
		item.findViewById(R.id.smileyNew).setVisibility(
				SmileyShopInformationManager.getInstance().isNewSmiley(info.id) ? View.VISIBLE : View.GONE);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The section's tracking category goes with the tap: the category name, or
				// "SmileyshopSales" on the sales page.
				startActivity(ActivitySingleSmiley.createSingleSmileyIntent(info.id, trackingCategory));
			}
		});
		return item;
	}

	/**
	 * What the smiley costs here: the cheapest offer on the sales page; else the shop's price
	 * while it has some, the cheapest offer, or why it can't be bought.
	 */
	private CharSequence priceText(SmileyInformation info) {
		// On the sales page only offered smileys appear, so the offer price always fits.
		if (sales) {
			return PriceFormatter.formatLanvenor(info.getOfferPrice());
		}
		if (info.isUnreleasedSmiley()) {
			return getString(R.string.smileyshop_unreleased);
		}
		if (info.isUntradableSmiley()) {
			return getString(R.string.smileyshop_not_for_sale);
		}
		// The shop's own price counts only while it has stock. Example: kPrice 300 with count 0
		// and an offer of 250 shows 250.
		if (info.getkPrice() >= 0 && info.getCount() > 0) {
			return PriceFormatter.formatLanvenor(info.getkPrice());
		}
		if (info.getOfferPrice() > 0) {
			return PriceFormatter.formatLanvenor(info.getOfferPrice());
		}
		// With no stock and no offer: sold out if the shop has a price, else not for sale.
		// Example: kPrice 300, count 0, no offer shows sold out; kPrice -1, no offer shows not for
		// sale.
		return getString(info.getkPrice() >= 0 ? R.string.sold_out_title : R.string.smileyshop_not_for_sale);
	}

	@Override
	public void handleUpdate(Set<UpdateType> changes) {
		fill();
	}

	@Override
	public void smileyDetailCallback(List<SmileyDetail> smileys) {
	}

	@Override
	public void smileyBuyCallback(Collection<BuyStatusInformation> buyStatuses) {
	}
}
