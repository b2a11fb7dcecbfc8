package com.lanvenor.android.react;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.lanvenor.android.KApplication;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * Exposes event tracking to JavaScript. JavaScript finds the module by the name returned from
 * getName.
 */
public class AnalyticsTrackingModule extends ReactContextBaseJavaModule {
	@Override
	public String getName() {
		// Renaming this breaks every JavaScript caller of the module.
		return "AnalyticsTracking";
	}

	public AnalyticsTrackingModule(ReactApplicationContext reactContext) {
		super(reactContext);
	}

	@ReactMethod
	public void trackEvent(String category, String action, String label, Integer value) {
		// Forwards the event as is; a value left out by JavaScript arrives as null and goes on as 0.
		// The trailing false is always passed.
		KApplication.getEventTracker().trackEvent(category, action, label, value != null ? value : 0, false);
	}

	@Override
	public @Nullable
	Map<String, Object> getConstants() {
		return null;
	}
}
