// Stand-in for the AATKit ad SDK: no ad network is reached. Placements are created (after init)
// with ids; a reload never finds an ad, and the delegate is told so on the main thread.
package com.intentsoftware.addapptr;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class AATKit {

    /** Hears about the placements' ad loading; here every load ends with no ad. */
    public interface Delegate {
        void aatkitHaveAd(int placementId);

        void aatkitNoAd(int placementId);

        void aatkitPauseForAd(int placementId);

        void aatkitResumeAfterAd(int placementId);
    }

    private static final String TAG = "AATKit";

    private static AATKitConfiguration configuration;
    /** A placement's id is its index; a banner placement has a name only. */
    private static final List<String> placementNames = new ArrayList<>();

    private AATKit() {
    }

    /** A new init starts over: placements made before it are gone. */
    public static synchronized void init(AATKitConfiguration config) {
        configuration = config;
        placementNames.clear();
    }

    public static synchronized int createPlacement(String name, PlacementSize size) {
        checkInitialized();
        placementNames.add(name);
        return placementNames.size() - 1;
    }

    public static synchronized BannerPlacement createBannerPlacement(String name, BannerConfiguration config) {
        checkInitialized();
        return new BannerPlacement(name);
    }

    public static synchronized void startPlacementAutoReload(final int placementId) {
        if (!isPlacement(placementId)) {
            Log.w(TAG, "startPlacementAutoReload: no placement " + placementId);
            return;
        }
        final Delegate delegate = configuration.delegate;
        if (delegate != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    delegate.aatkitNoAd(placementId);
                }
            });
        }
    }

    public static synchronized void stopPlacementAutoReload(int placementId) {
        if (!isPlacement(placementId)) {
            Log.w(TAG, "stopPlacementAutoReload: no placement " + placementId);
        }
    }

    private static boolean isPlacement(int placementId) {
        return configuration != null && placementId >= 0 && placementId < placementNames.size();
    }

    private static void checkInitialized() {
        if (configuration == null) {
            throw new IllegalStateException("AATKit.init must be called before creating placements");
        }
    }
}
