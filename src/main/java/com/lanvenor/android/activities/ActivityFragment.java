package com.lanvenor.android.activities;

import androidx.fragment.app.Fragment;

/**
 * A screen's content as a fragment, which a host screen (a pager, ActivitySimpleFragment) adds
 * under its tag. Subclasses need a public no-argument constructor.
 */
public abstract class ActivityFragment extends Fragment {

	public ActivityFragment() {
	}

	/**
	 * The tag the fragment is added under: its class name.
	 */
	public String getFragmentTag() {
		return getClass().getSimpleName();
	}
}
