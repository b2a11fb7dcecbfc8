/*
 * Binds a list of AdTestItem to rows that show the item's title and the source of its ad, and
 * turns a tap into a request to the ad SDK. An item's kind is decided by the first of these that
 * applies: a banner placement id that is not negative, then an interstitial placement id that is
 * not negative, then the banner placement object. getView and show check in the same order, so a
 * row's label matches what its tap does.
 */
package com.lanvenor.android.activities.ads.test;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.intentsoftware.addapptr.AATKit;
import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;

import java.util.List;

/**
 * The rows of the ad test screen: a tap asks the ad SDK for the row's ad. A banner placement
 * reloads its ad, the multi-size banner is requested (ActivityAdTest releases it when it leaves),
 * and an interstitial opens ActivityInterstitialTest, which shows the one cached under its id.
 */
public class AdTestAdapter extends BaseAdapter {

    private final Context context;
    private final List<AdTestItem> items;

    public AdTestAdapter(Context context, List<AdTestItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AdTestItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is rebound fully (title, source text and click listener are all set
        // again), so it never keeps the previous item's action.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.adtest_row, parent, false);
        final AdTestItem item = getItem(position);
        ((TextView) row.findViewById(R.id.adTestTitle)).setText(item.title);
        String source;
        if (item.bannerPlacementId >= 0) {
            source = context.getString(R.string.adtest_banner_placement, item.bannerPlacementId);
        } else if (item.interstitialPlacementId >= 0) {
            source = context.getString(R.string.adtest_interstitial_placement, item.interstitialPlacementId);
        } else {
            // With both ids negative the label is the placement's string form, or "null" when no
            // placement is set.
            source = String.valueOf(item.bannerPlacement);
        }
        ((TextView) row.findViewById(R.id.adTestSource)).setText(source);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(item);
            }
        });
        return row;
    }

    private void show(AdTestItem item) {
        if (item.bannerPlacementId >= 0) {
            AATKit.startPlacementAutoReload(item.bannerPlacementId);
        } else if (item.interstitialPlacementId >= 0) {
            Intent intent = new Intent(context, ActivityInterstitialTest.class);
            // The id goes as the text of the number, e.g. placement 3 as "3".
            intent.putExtra("InterstitialId", String.valueOf(item.interstitialPlacementId));
            context.startActivity(intent);
        } else if (item.bannerPlacement != null) {
            KApplication.getInstance().getAdCache().requestBanner(item.bannerPlacement);
        }
    }
}
