package com.lanvenor.android.analytics;

import android.os.Bundle;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.util.MessageReceiver;

import java.util.Collection;
import java.util.Collections;

/**
 * Reports which variant of a test the user is in, e.g. track("K3", "android.reactlogintest", 1),
 * to Firebase Analytics. Also registered as a connection handler; no message type in the app is
 * addressed to it yet.
 */
public class Analytics implements MessageReceiver {

	private static Analytics instance;

	public static synchronized Analytics getInstance() {
		if (instance == null) {
			instance = new Analytics();
		}
		return instance;
	}

	private Analytics() {
	}

	/**
	 * Logs one event named after the test, with the group and the value.
	 */
	public void track(String test, String group, int value) {
		Bundle params = new Bundle();
		params.putString("group", group);
		params.putInt("value", value);
		KApplication.getAnalytics().logEvent(test, params);
	}

	@Override
	public Collection<String> getReceiveWishes() {
		return Collections.emptyList();
	}

	/**
	 * Lists no message type yet, so nothing is delivered here.
	 */
	@Override
	public void processReceived(ProtocolMessage message) {
	}
}
