/*
 * Shows one interstitial that was loaded earlier and stored in the ad cache, looked up by the
 * InterstitialId extra, with the action bar hidden.
 */
package com.lanvenor.android.activities.ads.test;

import android.os.Bundle;

import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.activities.ads.AdCache;

public class ActivityInterstitialTest extends BaseActivity {
    public ActivityInterstitialTest() {
        super("ActivityInterstitialTest");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_interstitial_test);
        KApplication.getInstance().setCurrentActivity(this);
        AdCache dialogManager = KApplication.getInstance().getAdCache();
        // getExtras() is dereferenced directly, so the intent must carry extras.
        String id = getIntent().getExtras().getString("InterstitialId");

        // The cached entry is cast to AdManagerInterstitialAd. If no ad is cached under the id,
        // nothing is shown.
        InterstitialAd ad = (AdManagerInterstitialAd) dialogManager.interstitialAds.get(id);
        if (ad != null) {
            // The ad is removed before it is shown, so each cached ad is shown at most once
            // through this screen.
            dialogManager.interstitialAds.remove(id);
            ad.show(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }
}
