package com.lanvenor.android.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import com.lanvenor.android.KApplication;

/**
 * The base of the app's fragments: a screen name it is tracked under while shown, the tag a host
 * adds it with, and the application's context and main handler (usable after a detach, e.g. from
 * background tasks).
 */
public class BaseFragment extends Fragment {

	private String screenName;

	/**
	 * The name of the screen this fragment shows, tracked each time it is resumed.
	 */
	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	/**
	 * The name the screen is tracked under; the screen name unless a fragment names its own.
	 */
	public String getTrackingName() {
		return screenName;
	}

	/**
	 * The tag a host adds this fragment with and finds it by; the class name unless a fragment
	 * names its own.
	 */
	public String getFragmentTag() {
		return getClass().getSimpleName();
	}

	public Context getAppContext() {
		return KApplication.getInstance();
	}

	public Handler getHandler() {
		return KApplication.getInstance().getMainHandler();
	}

	/**
	 * The activity this fragment is attached to, or null.
	 */
	public Activity getLifecycleActivity() {
		return getActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getTrackingName() != null) {
			KApplication.getEventTracker().trackEvent("Screen", getTrackingName(), screenName, 0L, true);
		}
	}
}
