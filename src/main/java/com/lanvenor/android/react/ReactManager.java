package com.lanvenor.android.react;

import com.facebook.react.PackageList;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.common.LifecycleState;
import com.lanvenor.android.KApplication;
import com.swmansion.reanimated.ReanimatedJSIModulePackage;

import java.util.ArrayList;

/**
 * The ReactManager caches the ReactInstanceManager and creates it lazily; the constructor
 * schedules its creation on the main handler in advance.
 */
public class ReactManager {

	/**
	 * Built at most once, lazily, under the lock on this manager; volatile, so the check outside
	 * the lock sees it only once it is fully built.
	 */
	private volatile ReactInstanceManager reactInstanceManager;

	public ReactManager() {
		// Posting defers the build to the main thread until after the constructor has returned.
		KApplication.getInstance().getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				getReactInstanceManager(); //pre-generate reactInstanceManager
			}
		});
	}

	/**
	 * The outer null check skips locking once the manager exists. The inner check stops a second
	 * build when two threads race.
	 */
	public ReactInstanceManager getReactInstanceManager() {
		if (reactInstanceManager == null) {
			synchronized (this) {
				if (reactInstanceManager == null) {
					ArrayList<ReactPackage> packages = new PackageList(KApplication.getInstance()).getPackages();


					// Captures whichever activity is current at build time. The two app packages
					// are added after the autolinked ones. The bundle is loaded from assets with
					// developer support off.
					reactInstanceManager = ReactInstanceManager.builder()
							.setApplication(KApplication.getInstance())
							.setCurrentActivity(KApplication.getInstance().getCurrentActivity())
							.setBundleAssetName("index.android.bundle")
							.setJSMainModulePath("index")
							.setJSIModulesPackage(new ReanimatedJSIModulePackage())
							.addPackages(packages)
							.addPackage(new LoginAndRegisterPackage())
							.addPackage(new AnalyticsTrackingPackage())
							.setInitialLifecycleState(LifecycleState.BEFORE_CREATE)
							.setUseDeveloperSupport(false)
							.build();
				}
			}
		}

		return reactInstanceManager;
	}
}
