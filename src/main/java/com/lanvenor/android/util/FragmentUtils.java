package com.lanvenor.android.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

/**
 * Fragment look-ups.
 */
public final class FragmentUtils {

	private FragmentUtils() {
	}

	/**
	 * The fragment that viewPager's FragmentPagerAdapter (with the default item ids) made for
	 * position, or null while it has not made it yet.
	 */
	public static Fragment findPagerFragment(FragmentManager fragmentManager, ViewPager viewPager, int position) {
		if (viewPager == null) {
			return null;
		}
		// FragmentPagerAdapter's tag for the item with the default id (its position)
		return fragmentManager.findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + position);
	}
}
