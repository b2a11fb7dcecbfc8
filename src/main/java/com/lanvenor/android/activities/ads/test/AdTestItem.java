package com.lanvenor.android.activities.ads.test;

import com.intentsoftware.addapptr.BannerPlacement;

/**
 * One ad on the ad test screen. Exactly one source is set: a banner placement id, an interstitial
 * placement id, or a banner placement object; the others are -1 or null.
 */
public class AdTestItem {

    public final String title;
    public final int bannerPlacementId;
    public final int interstitialPlacementId;
    public final BannerPlacement bannerPlacement;

    public AdTestItem(String title, int bannerPlacementId, int interstitialPlacementId, BannerPlacement bannerPlacement) {
        this.title = title;
        this.bannerPlacementId = bannerPlacementId;
        this.interstitialPlacementId = interstitialPlacementId;
        this.bannerPlacement = bannerPlacement;
    }
}
