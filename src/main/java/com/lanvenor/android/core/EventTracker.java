package com.lanvenor.android.core;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanvenor.android.KApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Event tracker in the style of a web analytics tracker: events (category, action, label, value)
 * are queued as hits, each carrying the custom dimensions set so far, and handed to Firebase
 * Analytics by dispatch(), which also runs on its own a while after the first queued hit. The
 * user's opt-in (prefs "GA", "Active", default true) switches it on and off.
 */
public class EventTracker {

	/**
	 * Firebase event name of a tracked hit; category, action, label and value travel as params.
	 */
	public static final String EVENT_NAME = "tracked_event";

	/**
	 * Time from the first queued hit to the automatic dispatch.
	 */
	static final long DISPATCH_DELAY_MS = 30000;

	private final Context context;
	private final List<Bundle> hits = new ArrayList<>();
	private final Map<Integer, String> dimensions = new TreeMap<>();
	private boolean enabled;
	private boolean dispatchScheduled;

	public EventTracker(Context context) {
		this.context = context;
		enabled = context.getSharedPreferences("GA", Context.MODE_PRIVATE).getBoolean("Active", true);
	}

	/**
	 * Queues one event hit. nonInteraction marks events the user did not trigger by an action of
	 * their own. Nothing is queued while tracking is disabled.
	 */
	public synchronized void trackEvent(String category, String action, String label, long value, boolean nonInteraction) {
		if (!enabled) {
			return;
		}
		Bundle hit = new Bundle();
		hit.putString("category", category);
		hit.putString("action", action);
		hit.putString("label", label);
		hit.putLong("value", value);
		hit.putBoolean("non_interaction", nonInteraction);
		for (Map.Entry<Integer, String> dimension : dimensions.entrySet()) {
			hit.putString("dimension" + dimension.getKey(), dimension.getValue());
		}
		hits.add(hit);
		if (!dispatchScheduled) {
			dispatchScheduled = true;
			KApplication.scheduleDelayed(new Runnable() {
				@Override
				public void run() {
					dispatch();
				}
			}, DISPATCH_DELAY_MS);
		}
	}

	/**
	 * A bought pack of smiley slots (count slots) arrived.
	 */
	public void trackSlotPurchase(int count) {
		trackEvent("User-Function", "SmileymarketSlotPurchase", Integer.toString(count), count, false);
	}

	/**
	 * Sets custom dimension index to value for every hit queued from now on.
	 */
	public synchronized void setCustomDimension(int index, String value) {
		dimensions.put(index, value);
	}

	/**
	 * Sends all queued hits now.
	 */
	public void dispatch() {
		List<Bundle> sending;
		synchronized (this) {
			dispatchScheduled = false;
			if (hits.isEmpty()) {
				return;
			}
			sending = new ArrayList<>(hits);
			hits.clear();
		}
		FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
		for (Bundle hit : sending) {
			analytics.logEvent(EVENT_NAME, hit);
		}
	}

	/**
	 * Switches tracking on or off; switching off drops the hits not sent yet.
	 */
	public synchronized void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!enabled) {
			hits.clear();
		}
	}
}
