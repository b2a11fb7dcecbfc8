package com.lanvenor.android.activities.shop;

/**
 * A page of the smiley shop that wants to know when the user leaves it.
 */
public interface RefreshableFragment {

	/**
	 * The user swipes away from this page or selects another.
	 */
	void onPageLeft();
}
