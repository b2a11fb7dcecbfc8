/*
 * Single-screen variant of hot spot creation: it has a name field, a radio group of categories
 * taken from KApplication's feedback data, and a static map preview of the position. The "weiter"
 * menu item sends the create request directly through HotSpotManager, using the checked radio
 * button's id as the category id. The location listener is registered in onCreate and removed in
 * onDestroy, so updates keep reloading the preview for the activity's whole lifetime, also while
 * it is in the background.
 */
package com.lanvenor.android.geohotspots;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.geohotspots.model.GeoLocation;
import com.lanvenor.android.geohotspots.model.HotSpot;
import com.lanvenor.android.geohotspots.model.HotSpotLocationImpl;
import com.lanvenor.android.util.LocationHelper;
import com.lanvenor.android.util.LocationListener;
import com.lanvenor.android.util.ToastHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

public class ActivityCreateHotSpot_backup extends BaseActivity {
	
	Activity activity;
	/**
	 * Read when the instance is constructed; null makes onCreate show a toast and finish.
	 */
	private GeoLocation hotSpotLocation = LocationHelper.getLastLocation();
	private LocationListener locationListener;
	
	public ActivityCreateHotSpot_backup() {
		super("GeoHotSpots");
	}
	
	/**
	 * hotSpotLocation must be non-null. The image is decoded on a background thread and set on the
	 * main thread, and a null bitmap leaves the preview unchanged.
	 */
	public void loadMapPreview() {
		final String url = "https://maps.google.com/maps/api/staticmap?center="
				+ hotSpotLocation.getLatitude() + "," + hotSpotLocation.getLongitude()
				+ "&zoom=16&size=410x270&sensor=false";
		
		AsyncTask<Void, Void, Bitmap> mapLoader = new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				
				try {
					// Load Mappreview, returns Bitmap
					HttpURLConnection conn = (HttpURLConnection) new URL(url)
							.openConnection();
					conn.setDoInput(true);
					conn.connect();
					
					try (InputStream in = conn.getInputStream()) {
						return BitmapFactory.decodeStream(in);
					} finally {
						conn.disconnect();
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Bitmap result) {
				if (result != null) {
					ImageView mapContainer = (ImageView) findViewById(R.id.geohotspots_map_preview);
					if (mapContainer != null)
						mapContainer.setImageBitmap(result);
				}
			}
			
			
		};
		
		mapLoader.execute();
		
	}
	
	@Override
	public Collection<String> getReceiveWishes() {
		return Arrays.asList(HotSpotManager.HOTSPOT);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		
		createWithLayout(savedInstanceState, R.layout.geohotspots_create_hotspot, getUserSettings().getScreenConfig());
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
			actionBar.setDisplayHomeAsUpEnabled(true);
		
		
		RadioGroup rg = (RadioGroup) findViewById(R.id.geoCategories);
		Map<Integer, String> categoryMap = KApplication.getFeedbackData().getHotSpotCategories();
		
		RadioButton[] rbs = new RadioButton[categoryMap.size()];
		
		// Each category becomes a radio button inserted at index 0, so buttons appear in reverse
		// iteration order. Its view id is the category key, which the menu handler later sends as
		// the category id.
		for (Map.Entry<Integer, String> category : categoryMap.entrySet()) {
			rbs[0] = new RadioButton(this);
			rg.addView(rbs[0], 0);
			
			rbs[0].setText(category.getValue());
			rbs[0].setId(category.getKey());
			rbs[0].setChecked(false);
		}
		
		// After the loop, rbs[0] holds the button for the last category iterated, which now sits
		// at the top of the group.
		if (rbs.length > 0)
			rbs[0].setChecked(true);
		
		// Registered at once and kept until onDestroy, so every location update reloads the
		// preview.
		LocationHelper.addListener(locationListener = new LocationListener() {
			
			@Override
			public void onLocationChanged(Location location) {
				hotSpotLocation = new HotSpotLocationImpl(location.getLatitude(),
						                                          location.getLongitude());
				loadMapPreview();
			}
		});
		if (hotSpotLocation != null)
			loadMapPreview();
		else {
			ToastHelper.show(this, R.string.toasthelper_pos_not_found, Toast.LENGTH_LONG);
			// finish() does not end onCreate; it only schedules closing.
			finish();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the listener no longer holds on to this
		// activity afterwards.
		LocationHelper.removeListener(locationListener);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_hotspots_create_step1, menu);
		
		MenuItem itemWeiter = menu.findItem(R.id.action_weiter);
		// The item is made visible in code, whatever the menu resource sets.
		itemWeiter.setVisible(true);
		
		itemWeiter.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				
				EditText hotSpotNameEdit = (EditText) findViewById(R.id.geohotspots_create_hotspot_name);
				String hotSpotName = hotSpotNameEdit.getText().toString().trim();
				
				// Only an empty name blocks the request here; unlike the first step, there is no
				// minimum length.
				if (hotSpotName.length() == 0)
					return false;
				
				RadioGroup geoCategories = (RadioGroup) findViewById(R.id.geoCategories);
				// getCheckedRadioButtonId returns -1 when nothing is checked; with at least one
				// category, onCreate has already checked one.
				HotSpotManager.createHotSpot(hotSpotName, hotSpotLocation.getLatitude(), hotSpotLocation.getLongitude(), -1L, geoCategories.getCheckedRadioButtonId(), new HotSpotManager.HotSpotCreateCallback() {
					
					@Override
					public void onSuccess(HotSpot hotSpot) {
						Intent jumpToNewHotSpotIntent = new Intent(activity, ActivitySingleHotSpot.class);
						jumpToNewHotSpotIntent.putExtra("hotSpot", hotSpot);
						startActivity(jumpToNewHotSpotIntent);
						finish();
					}
					
					@Override
					public void onError(String message) {
						// Shows a fixed German text instead of the message passed to onError.
						ToastHelper.showToast(activity, "Beim Erstellen ein Fehler aufgetreten!", Toast.LENGTH_LONG);
					}
				});
				// Returning false lets the menu item's normal handling continue after this
				// listener.
				return false;
			}
		});
		
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public void processReceived(ProtocolMessage data) {
		if (data.isType(HotSpotManager.HOTSPOT)) {
			
			System.out.println("Test");
			
		}
	}
}
