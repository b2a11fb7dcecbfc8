/*
 * Registers the analytics bridge with React Native. For each context it supplies exactly one
 * native module and no view managers.
 */
package com.lanvenor.android.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AnalyticsTrackingPackage implements ReactPackage {
	@Override
	public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
		// A new module is built for every context passed in, so no module instance is shared
		// between React contexts.
		return Arrays.<NativeModule>asList(
				new AnalyticsTrackingModule(reactContext)
		);
	}

	@Override
	public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
		return Collections.emptyList();
	}

}
