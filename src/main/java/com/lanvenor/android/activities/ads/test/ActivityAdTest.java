/*
 * Lists three ad test rows: a default banner, a multi-size banner and an interstitial, each built
 * from the placements held by KApplication. Interstitial auto-reload and ownership of the shared
 * banner follow the activity's resume and pause.
 */
package com.lanvenor.android.activities.ads.test;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.intentsoftware.addapptr.AATKit;
import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityAdTest extends BaseActivity {

    public ActivityAdTest() {
        super("AdTest");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setContentView(R.layout.adtest);

        List<AdTestItem> list = new ArrayList<>();
        KApplication kApplication = KApplication.getInstance();
        // Each row carries one ad source; the unused id slots get -1 and the unused placement slot
        // gets null.
        list.add(new AdTestItem("Default Banner", kApplication.getBannerPlacementId(), -1, null));
        list.add(new AdTestItem("MultiSize Banner", -1, -1, kApplication.getBannerPlacement()));
        list.add(new AdTestItem("Interstitial", -1, kApplication.getInterstitialPlacementId(), null));

        AdTestAdapter adapter = new AdTestAdapter(this, list);
        ListView listView = (ListView) findViewById(R.id.listTest);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This pairs with onResume: auto-reload runs only while the screen is in front, and the
        // shared multi-size banner goes back to the ad cache on pause.
        AATKit.stopPlacementAutoReload(KApplication.getInstance().getInterstitialPlacementId());
        KApplication.getInstance().getAdCache().releaseBanner(KApplication.getInstance().getBannerPlacement());
    }

    @Override
    protected void onResume() {
        super.onResume();
        AATKit.startPlacementAutoReload(KApplication.getInstance().getInterstitialPlacementId());
    }
}
