/*
 * Second step of creating a hot spot: it takes the name and coordinates from the first step and
 * lists the hot spot categories in a two-column grid through CategoryAdapter. saveHotSpot sends
 * the create request through HotSpotManager. On success it opens ActivitySingleHotSpot with the
 * new hot spot and closes itself; on error it shows the returned message as a toast.
 */
package com.lanvenor.android.geohotspots;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.geohotspots.adapters.CategoryAdapter;
import com.lanvenor.android.geohotspots.model.HotSpot;
import com.lanvenor.android.geohotspots.model.HotSpotCategory;
import com.lanvenor.android.util.LocationHelper;
import com.lanvenor.android.util.ToastHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class ActivityCreateHotSpot_Step2 extends BaseActivity {

    Activity activity;
    private RecyclerView recyclerView;
    private CategoryAdapter adapter;
    private String hotSpotName = "";
    private Double latitude;
    private Double longitude;

    public ActivityCreateHotSpot_Step2() {
        super("GeoHotSpots");
        LocationHelper.getLastLocation();
    }

    /**
     * An empty name returns at once without a request. Both paths return false, and the result of
     * the request arrives only through the callback.
     */
    public boolean saveHotSpot(HotSpotCategory category) {

        if (hotSpotName.length() == 0)
            return false;

        HotSpotManager.createHotSpot(hotSpotName, latitude, longitude, -1L, category.getId(), new HotSpotManager.HotSpotCreateCallback() {

            @Override
            public void onSuccess(HotSpot hotSpot) {
                Intent jumpToNewHotSpotIntent = new Intent(activity, ActivitySingleHotSpot.class);
                jumpToNewHotSpotIntent.putExtra("hotSpot", hotSpot);
                startActivity(jumpToNewHotSpotIntent);
                // Closing after starting the detail screen takes the creation flow off the back
                // stack.
                finish();
            }

            @Override
            public void onError(String message) {
                // Shows the message passed to onError unchanged.
                ToastHelper.showToast(activity, message, Toast.LENGTH_LONG);
            }
        });
        return false;
    }


    @Override
    public Collection<String> getReceiveWishes() {
        // HOTSPOT is the only message type listed, and it is the one processReceived checks.
        return Arrays.asList(HotSpotManager.HOTSPOT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        createWithLayout(savedInstanceState, R.layout.geohotspots_create_hotspot_step2, getUserSettings().getScreenConfig());
        this.activity = this;

        // getExtras() must be non-null. Missing values fall back to "NO NAME", 46.1 and 10.0, so
        // saveHotSpot always sees a non-empty name.
        hotSpotName = getIntent().getExtras().getString("hotSpotName", "NO NAME");
        latitude = getIntent().getExtras().getDouble("hotSpotLat", 46.1);
        longitude = getIntent().getExtras().getDouble("hotSpotLon", 10.0);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        recyclerView = (RecyclerView) this.findViewById(R.id.recycler_list_categories);
        GridLayoutManager grid = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(grid);

        // The adapter starts with an empty list and then gets the categories from
        // HotSpotManager.loadCategories.
        adapter = new CategoryAdapter(new ArrayList<>(), this);
        adapter.setItems(HotSpotManager.loadCategories());
        recyclerView.setAdapter(adapter);
        // Starts the grid at the first category.
        recyclerView.scrollToPosition(0);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void processReceived(ProtocolMessage data) {
        if (data.isType(HotSpotManager.HOTSPOT)) {

            System.out.println("Test");

        }
    }
}
