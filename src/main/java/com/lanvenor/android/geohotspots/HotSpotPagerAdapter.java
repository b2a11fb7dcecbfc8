package com.lanvenor.android.geohotspots;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lanvenor.android.activities.BackStackListener;

/**
 * The two tabs of ActivityGeoHotSpots: the hot spots nearby (page 0) and the pinned ones (page
 * 1), each a NearbyHotSpotsFragment.
 */
public class HotSpotPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Mode while the location permission is not granted: the tabs say so instead of listing.
	 */
	public static final int MODE_NO_LOCATION = 0;
	/**
	 * Mode with the location permission: the tabs list the hot spots.
	 */
	public static final int MODE_LOCATION = 2;

	/**
	 * MODE_NO_LOCATION or MODE_LOCATION; the tabs read it each time they update.
	 */
	public int mode = MODE_NO_LOCATION;

	private final String[] titles;
	private final BackStackListener fragments;

	public HotSpotPagerAdapter(FragmentManager fm, String[] titles, BackStackListener fragments) {
		super(fm);
		this.titles = titles;
		this.fragments = fragments;
	}

	/**
	 * The fragment of the page: the attached one when there is one, else a new one.
	 */
	@Override
	public Fragment getItem(int position) {
		boolean pinned = position == 1;
		NearbyHotSpotsFragment fragment = null;
		for (Fragment f : fragments.getAttachedFragments()) {
			if (f instanceof NearbyHotSpotsFragment && ((NearbyHotSpotsFragment) f).isPinnedList() == pinned) {
				fragment = (NearbyHotSpotsFragment) f;
			}
		}
		if (fragment == null) {
			fragment = NearbyHotSpotsFragment.newInstance(pinned);
		}
		fragment.setPagerAdapter(this);
		return fragment;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
