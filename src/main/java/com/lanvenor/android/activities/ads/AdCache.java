package com.lanvenor.android.activities.ads;

import android.app.Activity;

import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.intentsoftware.addapptr.AATKit;
import com.intentsoftware.addapptr.BannerPlacement;
import com.lanvenor.android.KApplication;
import com.lanvenor.android.activities.BaseActivity;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's side of the ad SDK: its delegate follows fullscreen ads, and the activity in front
 * (set by KApplication.setCurrentActivity) hears through AdListener when an ad it waited for has
 * closed.
 */
public class AdCache {

    /**
     * An activity that waits for a fullscreen ad to close.
     */
    public interface AdListener {
        void onAdClosed();
    }

    /**
     * Loaded Ad Manager interstitials by their id, each shown once (ActivityInterstitialTest).
     */
    public final Map<String, ? super AdManagerInterstitialAd> interstitialAds = new ConcurrentHashMap<>();

    /**
     * Banner placements a screen has requested an ad for and not released yet.
     */
    private final Set<BannerPlacement> requestedBanners = ConcurrentHashMap.newKeySet();

    private final AATKit.Delegate delegate = new Delegate();
    private KApplication app;
    private volatile Activity activity;
    private volatile AdListener dialogListener;

    /**
     * Called before the SDK starts, which takes getDelegate() with its configuration.
     */
    public void init(KApplication app) {
        this.app = app;
    }

    public AATKit.Delegate getDelegate() {
        return delegate;
    }

    /**
     * The activity now in front, or null when none is.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the fullscreen ad of the placement when the SDK has one (it loads one for it now),
     * unless ads are off; listener (may be null) hears when it has closed.
     */
    public void showDialog(int placementId, AdListener listener) {
        if (BaseActivity.adsDisabled || BaseActivity.adsSuspended) {
            return;
        }
        dialogListener = listener;
        AATKit.startPlacementAutoReload(placementId);
    }

    /**
     * A screen wants an ad in placement; it releases it when it leaves.
     */
    public void requestBanner(BannerPlacement placement) {
        requestedBanners.add(placement);
    }

    /**
     * The screen no longer shows placement: its ad request ends.
     */
    public void releaseBanner(BannerPlacement placement) {
        requestedBanners.remove(placement);
    }

    /**
     * Tells the activity in front, on the main thread, that the ad has closed.
     */
    private void adClosed() {
        app.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                Activity current = activity;
                if (current instanceof AdListener) {
                    ((AdListener) current).onAdClosed();
                }
                AdListener listener = dialogListener;
                dialogListener = null;
                if (listener != null && listener != current) {
                    listener.onAdClosed();
                }
            }
        });
    }

    private class Delegate implements AATKit.Delegate {

        public void aatkitHaveAd(int placementId) {
            // Placements reload on their own; a loaded ad changes nothing here.
        }

        public void aatkitNoAd(int placementId) {
            // Nothing to show then; the placement retries on its own.
        }

        public void aatkitPauseForAd(int placementId) {
            // The ad covers the activity in front, which Android pauses meanwhile.
        }

        public void aatkitResumeAfterAd(int placementId) {
            adClosed();
        }
    }
}
