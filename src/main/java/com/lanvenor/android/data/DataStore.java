package com.lanvenor.android.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvenor.android.KApplication;

/**
 * Application-wide store of the user's local data, created once by KApplication. Holds the
 * notification switches of the options (prefs "Options", on by default) while the app runs.
 */
public class DataStore {

	private volatile boolean questNotificationsEnabled;
	private volatile boolean messageNotificationsEnabled;

	public DataStore() {
		SharedPreferences options = KApplication.getInstance().getSharedPreferences("Options", Context.MODE_PRIVATE);
		questNotificationsEnabled = options.getBoolean("allowQuestNotifications", true);
		messageNotificationsEnabled = options.getBoolean("allowMessageNotifications", true);
	}

	public void setQuestNotificationsEnabled(boolean enabled) {
		questNotificationsEnabled = enabled;
	}

	public void setMessageNotificationsEnabled(boolean enabled) {
		messageNotificationsEnabled = enabled;
	}

	/**
	 * Whether a private message that arrives by push is notified.
	 */
	public boolean isMessageNotificationsEnabled() {
		return messageNotificationsEnabled;
	}
}
