/*
 * Shows nearby and pinned hotspots on two swipeable tabs and asks HotSpotManager to load hotspots
 * near the device's last known location. Nearby loading runs when the connection logs in, when a
 * tab is selected, and on a worker thread once location permission is granted. On first creation,
 * a HotSpot in the launching intent opens ActivitySingleHotSpot on top of this screen, and the
 * ShowPinned flag preselects the pinned tab instead. Fragment lifecycle callbacks registered in
 * onCreate are removed again in onDestroy.
 */
package com.lanvenor.android.geohotspots;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.android.common.view.SlidingTabLayout;
import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.BackStackListener;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.geohotspots.model.GeoLocation;
import com.lanvenor.android.geohotspots.model.HotSpot;
import com.lanvenor.android.util.LocationHelper;
import com.lanvenor.android.util.ToastHelper;

import java.io.Serializable;

public class ActivityGeoHotSpots extends BaseActivity implements ViewPager.OnPageChangeListener {

	private HotSpotPagerAdapter pagerAdapter;
	/**
	 * Titles handed to the pager adapter; the ShowPinned extra selects index 1, the second entry.
	 */
	private String[] tabTitles = new String[] { KApplication.getStringById(R.string.mode_geo_hotspots_nearby), KApplication.getStringById(R.string.title_activity_geo_hot_spots_hotspots_pinned) };
	private ViewPager viewPager;
	public BackStackListener backStackListener = new BackStackListener();
	
	public ActivityGeoHotSpots() {
		super("GeoHotSpots");
	}

	/**
	 * Does nothing without location permission, so the request made in onCreate has to be answered
	 * first.
	 */
	private void loadHotSpotsNearby() {
		if (LocationHelper.hasLocationPermission(this)) {
			GeoLocation loc = LocationHelper.getLastLocation();
			// With no last location, the out-of-range pair (-1000, -1000) is sent instead;
			// updateActionBarTitle in ActivitySingleHotSpot treats coordinates that are both below
			// -500 as unknown.
			if (loc != null) {
				HotSpotManager.loadNearby(loc.getLatitude(), loc.getLongitude(), 100);
			} else {
				// Set unknown location / lat / lng:
				HotSpotManager.loadNearby(-1000.0, -1000.0, 100);
				
				ToastHelper.show(this, R.string.toast_could_not_retrieve_location, Toast.LENGTH_LONG);
			}
		}
	}
	
	// Override this to know when this activity is connected and ready to receive / send messages
	@Override
	public void connectionLoggedIn() {
		super.connectionLoggedIn();
		
		loadHotSpotsNearby();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.createWithLayout(savedInstanceState, R.layout.activity_hotspots, getUserSettings().getScreenConfig());
		ActionBar actionBar = getSupportActionBar();
		if( actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		int selectedTab = 0;
		Serializable serial;
		// Checked only when savedInstanceState is null, so recreating the activity (for example
		// after rotation) neither opens the single hotspot again nor resets the chosen tab; the
		// instanceof test also rejects a null extra.
		if( savedInstanceState == null && ( serial = getIntent().getSerializableExtra("hotSpot")) != null && serial instanceof HotSpot ) {
			Intent intent = new Intent(ActivityGeoHotSpots.this, ActivitySingleHotSpot.class);
			intent.putExtra("hotSpot", (HotSpot) serial);
			
			ActivityGeoHotSpots.this.startActivity(intent);
		} else if( savedInstanceState == null && getIntent().getBooleanExtra("ShowPinned", false) ) {
			selectedTab = 1;
		}
		
		setTitle(getString(R.string.menu_geo_hotspots));
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		
		FragmentManager fm = getSupportFragmentManager();
		fm.registerFragmentLifecycleCallbacks(backStackListener, true);

		// A layout without a viewpager ends setup here, after the callbacks are registered, and
		// onDestroy still unregisters them.
		if (viewPager == null)
			return;
		
		pagerAdapter = new HotSpotPagerAdapter(getSupportFragmentManager(), tabTitles, backStackListener);

		viewPager.setAdapter(pagerAdapter);

		SlidingTabLayout tabStrip = (SlidingTabLayout) findViewById(R.id.tabStrip);
		tabStrip.setOnPageChangeListener(this);
		tabStrip.setViewPager(viewPager);

		// Without permission, neither the mode nor selectedTab is applied;
		// onRequestPermissionsResult later sets the mode and starts loading.
		if (LocationHelper.hasLocationPermission(this)) {

			// Default tab
			pagerAdapter.mode = HotSpotPagerAdapter.MODE_LOCATION;
			viewPager.setCurrentItem(selectedTab);
		} else {

			LocationHelper.requestPermission(this);
		}
		
	}
	
	@Override
    protected void onDestroy() {
        
        super.onDestroy();
        FragmentManager fm = getSupportFragmentManager();
		fm.unregisterFragmentLifecycleCallbacks(backStackListener);
    }
	

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Both tabs are cast to NearbyHotSpotsFragment, and the nearby list is reloaded even when
		// the pinned tab is selected.
		NearbyHotSpotsFragment tab = (NearbyHotSpotsFragment) pagerAdapter.getItem(position);
		tab.update();
		
		// Update nearby hotspots when swiping to this tab
		loadHotSpotsNearby();

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// One granted entry is enough: grantResults {DENIED, GRANTED} switches to location mode
		// and loads. An empty array falls through to the toast, and requestCode is not checked.
		for (int result : grantResults) {
			if (result == PackageManager.PERMISSION_GRANTED) {

				if (pagerAdapter != null) {

					pagerAdapter.mode = HotSpotPagerAdapter.MODE_LOCATION;
				}

				KApplication.runOnWorker(new Runnable() {

					@Override
					public void run() {

						loadHotSpotsNearby();
					}
				});

				return;
			}
		}

		ToastHelper.show(this, R.string.toast_permission_required_location, Toast.LENGTH_LONG);
	}

}
