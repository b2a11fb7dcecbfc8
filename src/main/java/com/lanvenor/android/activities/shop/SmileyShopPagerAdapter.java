/*
 * Supplies the smiley shop's view pager with three tabs. The pager calls getCount, then getItem
 * for each page it needs and getPageTitle for each tab label. Pages 0 and 2 use the same category
 * fragment and differ only in the flag put into its arguments.
 */
package com.lanvenor.android.activities.shop;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lanvenor.android.R;

/**
 * The three pages of the smiley shop: 0 the shop's categories, 1 the user's own smileys, 2 the
 * smileys users offer for sale.
 */
public class SmileyShopPagerAdapter extends FragmentPagerAdapter {

	private final Context context;

	public SmileyShopPagerAdapter(FragmentManager fm, Context context) {
		// With this behaviour only the page on screen is resumed; the other pages created by the
		// adapter stay at most started.
		super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		this.context = context;
	}

	@Override
	public int getCount() {
		// This must match the cases below: positions 1 and 2 have their own case, and every other
		// position falls to the default.
		return 3;
	}

	@Override
	public Fragment getItem(int position) {
		Bundle args = new Bundle();
		Fragment fragment;
		// Any position other than 1 or 2, page 0 included, gets the default category fragment.
		// getPageTitle uses the same fallback, so a page and its tab label always agree.
		switch (position) {
		case 1:
			fragment = new MySmileysFragment();
			args.putBoolean("selection", false);
			break;
		case 2:
			fragment = new SmileyCategoryFragment();
			args.putBoolean("sales", true);
			break;
		default:
			fragment = new SmileyCategoryFragment();
			args.putBoolean("isWholeCategory", false);
			break;
		}
		// The bundle is attached before the fragment is handed to the pager.
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		switch (position) {
		case 1:
			return context.getString(R.string.smileyshop_tab_my_smileys);
		case 2:
			return context.getString(R.string.smileyshop_tab_sales);
		default:
			return context.getString(R.string.smileyshop_tab_shop);
		}
	}
}
