package com.lanvenor.android.chat.helper;

import android.app.Activity;

import com.lanvenor.android.chat.ActivityChannelFragments;

/**
 * The chat state of one login session, shared by the chat screens. Before a new login, reset()
 * drops it, so nothing of the previous account's chat carries over.
 */
public class ChatHelper {

	private static ChatHelper instance;

	/**
	 * The chat screen that asked last.
	 */
	private java.lang.ref.WeakReference<Activity> activity = new java.lang.ref.WeakReference<>(null);

	private ChatHelper() {
	}

	/**
	 * The session's chat state for the chat screen activity, made on first use.
	 */
	public static synchronized ChatHelper getInstance(Activity activity) {
		if (instance == null) {
			instance = new ChatHelper();
		}
		instance.activity = new java.lang.ref.WeakReference<>(activity);
		return instance;
	}

	/**
	 * Drops the chat state of the session that ends.
	 */
	public static synchronized void reset() {
		instance = null;
	}

	/**
	 * Back in a chat room that is the only screen left (opened straight into the channel), with
	 * nothing of its own to go back to: the channel list opens instead of leaving the app.
	 *
	 * @return true when the press was used
	 */
	public boolean handleBackPressed() {
		Activity activity = this.activity.get();
		if (activity instanceof ActivityChannelFragments && activity.isTaskRoot()
				&& ((ActivityChannelFragments) activity).getSupportFragmentManager().getBackStackEntryCount() == 0) {
			((ActivityChannelFragments) activity).openChannelList();
			return true;
		}
		return false;
	}
}
