// Stand-in for the Google Mobile Ads SDK (Ad Manager): no ad ever loads, so no instance exists.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public abstract class AdManagerInterstitialAd extends InterstitialAd {
}
