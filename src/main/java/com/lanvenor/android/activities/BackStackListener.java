package com.lanvenor.android.activities;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered with a FragmentManager (recursively), it keeps the fragments that are attached now,
 * so that a pager adapter finds the live fragment of a page instead of making a new one (e.g.
 * after the activity was recreated).
 */
public class BackStackListener extends FragmentManager.FragmentLifecycleCallbacks {

	private final List<Fragment> attached = new ArrayList<Fragment>();

	@Override
	public void onFragmentAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) {
		if (!attached.contains(f)) {
			attached.add(f);
		}
	}

	@Override
	public void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment f) {
		attached.remove(f);
	}

	/**
	 * The attached fragments, in the order they were attached.
	 */
	public List<Fragment> getAttachedFragments() {
		return new ArrayList<Fragment>(attached);
	}
}
