/*
 * First step of creating a hot spot: it shows a static map preview of the current position, asks
 * for a name, and hands the name and coordinates to ActivityCreateHotSpot_Step2. The position
 * starts as LocationHelper's last known location. It is replaced on each update from a listener
 * that is registered only between onResume and onPause, and each update reloads the preview. With
 * no known position, the activity shows a toast and finishes.
 */
package com.lanvenor.android.geohotspots;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.geohotspots.model.GeoLocation;
import com.lanvenor.android.geohotspots.model.HotSpotLocationImpl;
import com.lanvenor.android.util.LocationHelper;
import com.lanvenor.android.util.LocationListener;
import com.lanvenor.android.util.ToastHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ActivityCreateHotSpot extends BaseActivity {
	
	private Activity activity;
	/**
	 * Read when the instance is constructed; null means no position is known, which onCreate
	 * treats as a reason to finish.
	 */
	private GeoLocation hotSpotLocation = LocationHelper.getLastLocation();
	private LocationListener locationListener;
	
	public ActivityCreateHotSpot() {
		super("GeoHotSpots");
	}

	static {
		// Runs once, when the class loads, so that vector drawables from resources can be used in
		// compat widgets.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}
	
	/**
	 * hotSpotLocation must be non-null here. The image is downloaded and decoded off the main
	 * thread and set on it afterwards. A null bitmap, from an I/O error or an undecodable
	 * response, leaves the preview as it was. A latitude of 48.1 and longitude of 11.5 give
	 * center=48.1,11.5.
	 */
	public void loadMapPreview () {
		final String url = "https://maps.google.com/maps/api/staticmap?center="+ hotSpotLocation.getLatitude()  +  "," +hotSpotLocation.getLongitude() + "&zoom=16&size=410x270&sensor=false";
		
		AsyncTask<Void, Void, Bitmap> mapLoader = new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				
				try {
					// Load Mappreview, returns Bitmap
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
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
				if (result != null){
					ImageView mapContainer = (ImageView) findViewById(R.id.geohotspots_map_preview);
					if (mapContainer != null)
						mapContainer.setImageBitmap(result);
				}
			}
			
			
		};
		
		mapLoader.execute();		
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		activity = this;
		
		createWithLayout(savedInstanceState, R.layout.geohotspots_create_hotspot_step1, getUserSettings().getScreenConfig());
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
			actionBar.setDisplayHomeAsUpEnabled(true);

		
		// Only created here; onResume, which always follows onCreate, does the registering.
		this.locationListener = new LocationListener() {
			
			@Override
			public void onLocationChanged(Location location) {
				hotSpotLocation = new HotSpotLocationImpl( location.getLatitude(),  location.getLongitude());
				loadMapPreview();
				
			}
		};


		if (hotSpotLocation != null)
			loadMapPreview();
		else {
			ToastHelper.show(this, R.string.toasthelper_pos_not_found, Toast.LENGTH_LONG);
			// finish() does not end onCreate, so the button setup below still runs.
			finish();
		}

		FloatingActionButton inFab = (FloatingActionButton) findViewById(R.id.myFAB);

		inFab.setVisibility(View.VISIBLE);



		inFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EditText hotSpotNameEdit = (EditText) findViewById(R.id.geohotspots_create_hotspot_name);

				String hotSpotName = hotSpotNameEdit.getText().toString().trim();

				// Names shorter than three characters after trimming are rejected: " ab " shows
				// the error, while " abc " passes as "abc".
				if (hotSpotName == null || hotSpotName.isEmpty() || hotSpotName.length() < 3){
					ToastHelper.showToast(activity, activity.getResources().getString(R.string.geohotspot_create_error_needname), Toast.LENGTH_LONG);
					return;
				}

				Intent createIntent = new Intent(activity, ActivityCreateHotSpot_Step2.class);
				createIntent.putExtra("hotSpotName", hotSpotName);
				// Step 2 reads these doubles under the same keys, falling back to its own defaults
				// when they are missing.
				createIntent.putExtra("hotSpotLat", hotSpotLocation.getLatitude());
				createIntent.putExtra("hotSpotLon", hotSpotLocation.getLongitude());
				startActivity(createIntent);
				// Finishing means a back press from step 2 does not return to this screen.
				ActivityCreateHotSpot.this.finish();

			}
		});
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onResume, so location updates stop while the screen is not in the foreground.
		if (locationListener != null)
			LocationHelper.removeListener(locationListener);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (locationListener != null)
			LocationHelper.addListener(locationListener);
	}
	
	
}
