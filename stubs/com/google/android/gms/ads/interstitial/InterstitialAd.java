// Stand-in for the Google Mobile Ads SDK: no ad server is reached and no ad ever loads, so no
// instance of an interstitial exists; the type is here for the code that would show one.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;

public abstract class InterstitialAd {

    public abstract void show(Activity activity);
}
