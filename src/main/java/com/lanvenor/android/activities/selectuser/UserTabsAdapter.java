package com.lanvenor.android.activities.selectuser;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lanvenor.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs of the contact manager, one UserListFragment each: all users, friends, watch list and
 * requests, then FotoMeet and Tutant once such users turned up. New tabs go at the end, so a tab
 * keeps its position (the pager's item id) once shown.
 */
public class UserTabsAdapter extends FragmentPagerAdapter {

	/**
	 * A tab; its id is what intents name ("SelectUser#<id>"), not its position.
	 */
	public enum UserTab {
		ALL(1, R.string.user_tab_all),
		FRIENDS(2, R.string.user_tab_friends),
		WATCHLIST(3, R.string.user_tab_watchlist),
		FOTOMEET(4, R.string.user_tab_fotomeet),
		TUTANT(5, R.string.user_tab_tutant),
		REQUESTS(6, R.string.user_tab_requests);

		private final int id;
		private final int title;

		UserTab(int id, int title) {
			this.id = id;
			this.title = title;
		}

		public int getId() {
			return id;
		}

		/**
		 * The tab with this id; ALL for an unknown one.
		 */
		public static UserTab fromId(int id) {
			for (UserTab tab : values()) {
				if (tab.id == id) {
					return tab;
				}
			}
			return ALL;
		}
	}

	private final Context context;
	private final List<UserTab> tabs = new ArrayList<UserTab>();

	public UserTabsAdapter(FragmentManager fragmentManager, Context context) {
		super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		this.context = context;
		tabs.add(UserTab.ALL);
		tabs.add(UserTab.FRIENDS);
		tabs.add(UserTab.WATCHLIST);
		tabs.add(UserTab.REQUESTS);
		if (ActivityManageUser.fotoMeetShown) {
			tabs.add(UserTab.FOTOMEET);
		}
		if (ActivityManageUser.tutantShown) {
			tabs.add(UserTab.TUTANT);
		}
	}

	private boolean enable(UserTab tab) {
		if (tabs.contains(tab)) {
			return false;
		}
		tabs.add(tab);
		notifyDataSetChanged();
		return true;
	}

	/**
	 * Adds the FotoMeet tab; false if it is there already.
	 */
	public boolean enableFotoMeetTab() {
		return enable(UserTab.FOTOMEET);
	}

	/**
	 * Adds the Tutant tab; false if it is there already.
	 */
	public boolean enableTutantTab() {
		return enable(UserTab.TUTANT);
	}

	/**
	 * The position of tab, or 0 (the first tab) while it isn't shown.
	 */
	public int getPosition(UserTab tab) {
		return Math.max(0, tabs.indexOf(tab));
	}

	/**
	 * The tab at position, or null.
	 */
	public UserTab getTab(int position) {
		return position >= 0 && position < tabs.size() ? tabs.get(position) : null;
	}

	@Override
	public Fragment getItem(int position) {
		UserListFragment fragment = new UserListFragment();
		Bundle args = new Bundle();
		args.putInt(UserListFragment.ARG_TAB, tabs.get(position).getId());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return tabs.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return context.getString(tabs.get(position).title);
	}
}
