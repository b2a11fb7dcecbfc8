/*
 * Supplies the four channel-list tabs to a view pager. getItem creates a fresh fragment for a
 * position and getPageTitle gives its label; both switch on the same positions, so the two
 * switches and getCount must change together.
 */
package com.lanvenor.android.activities.chat;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lanvenor.android.R;

/**
 * The tabs of the channel list screen, in the order ActivityChannelListImproved relies on:
 * 0 favourites, 1 recommended, 2 games, 3 all.
 */
public class ChannelPagerAdapter extends FragmentPagerAdapter {

	private final Context context;

	public ChannelPagerAdapter(FragmentManager fm, Context context) {
		// Only the visible tab reaches resumed, so only that ChannelListFragment registers its
		// listener and requests its list in onResume.
		super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		this.context = context;
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
			case 0:
				return new FavoriteChannelsFragment();
			case 1:
				return new RecommendedChannelsFragment();
			case 2:
				return new GamesChannelsFragment();
			// Any position above 2 gives the all-channels tab; with getCount at 4, only position 3
			// reaches it.
			default:
				return new AllChannelsFragment();
		}
	}

	@Override
	public int getCount() {
		return 4;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		switch (position) {
			case 0:
				return context.getString(R.string.channellist_tab_favorites);
			case 1:
				return context.getString(R.string.channellist_tab_recommended);
			case 2:
				return context.getString(R.string.channellist_tab_games);
			default:
				return context.getString(R.string.channellist_tab_all);
		}
	}
}
