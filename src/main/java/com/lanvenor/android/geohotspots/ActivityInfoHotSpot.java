/*
 * Shows one HotSpot passed in the "HotSpot" intent extra: its name, online and user counts,
 * distance from the last known location, description, category name and picture. It also fetches a
 * static map image from Google Maps on a background thread. If the extra is missing, no view is
 * filled in. HOTSPOT messages are requested through getReceiveWishes and checked for in
 * processReceived.
 */
package com.lanvenor.android.geohotspots;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.geohotspots.model.GeoLocation;
import com.lanvenor.android.geohotspots.model.HotSpot;
import com.lanvenor.android.util.LocationHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

public class ActivityInfoHotSpot extends BaseActivity {

	private HotSpot hotSpot;

	public ActivityInfoHotSpot() {
		super("GeoHotSpots");
	}

	@Override
	public Collection<String> getReceiveWishes() {
		// Message types this activity asks BaseActivity to deliver; only HotSpotManager.HOTSPOT.
		return Arrays.asList(HotSpotManager.HOTSPOT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.createWithLayout(savedInstanceState, R.layout.activity_hotspot_info, getUserSettings().getScreenConfig());
		ActionBar actionBar = getSupportActionBar();
		if( actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		Intent intent = getIntent();
		// The key is "HotSpot" with a capital H, unlike the "hotSpot" key read by the other two
		// activities, so callers must use this exact spelling.
		if (intent != null && intent.hasExtra("HotSpot")) {
			hotSpot = (HotSpot) intent.getSerializableExtra("HotSpot");
		}

		if (hotSpot != null) {
			GeoLocation location = hotSpot.getLocation();
			// Centres the map on the hotspot at zoom 16 and asks for a 410x270 pixel image;
			// latitude 52.5 and longitude 13.4 give center=52.5,13.4.
			final String mapUrl = "https://maps.google.com/maps/api/staticmap?center=" + location.getLatitude() + "," + location.getLongitude() + "&zoom=16&size=410x270&sensor=false";

			// The download runs off the main thread. Any IOException, or data BitmapFactory cannot
			// decode, produces null, and onPostExecute then leaves the map view untouched.
			new AsyncTask<Void, Void, Bitmap>() {

				@Override
				protected Bitmap doInBackground(Void... params) {

					try {
						URL url = new URL(mapUrl);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setDoInput(true);
						conn.connect();

						try (InputStream in = conn.getInputStream()) {
							return BitmapFactory.decodeStream(in);
						} finally {
							// try-with-resources closes the stream before this finally block runs,
							// so the disconnect comes after the close.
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
						ImageView mapView = (ImageView) findViewById(R.id.img_activity_hotspot_info_map);
						mapView.setImageBitmap(result);
					}
				}

			}.execute();

			TextView nameTxt = (TextView) findViewById(R.id.txt_activity_hotspot_name);
			TextView onlineTxt = (TextView) findViewById(R.id.txt_activity_hotspot_online_count);
			TextView userTxt = (TextView) findViewById(R.id.txt_activity_hotspot_user_count);
			TextView distanceTxt = (TextView) findViewById(R.id.txt_activity_hotspot_distance);
			TextView descTxt = (TextView) findViewById(R.id.txt_activity_hotspot_desc);
			TextView categoryTxt = (TextView) findViewById(R.id.txt_activity_hotspot_category);
			ImageView picView = (ImageView) findViewById(R.id.img_activity_hotspot_pic);

			nameTxt.setText(hotSpot.name);
			onlineTxt.setText(hotSpot.onlineCount + "");
			userTxt.setText(hotSpot.userCount + "");
			GeoLocation lastLocation = LocationHelper.getLastLocation();
			// Distance comes from LocationHelper and is shown as a bare number, while the single
			// hotspot subtitle uses HotSpotManager.lastLocation and appends "km".
			distanceTxt.setText(lastLocation == null ? getString(R.string.hotspot_view_text_distance_unknown) : hotSpot.distanceTo(lastLocation) + "");
			descTxt.setText(hotSpot.picture.getDescription());

			Map<Integer, String> categories = KApplication.getFeedbackData().getHotSpotCategories();
			// Looks up the name by category id; an id missing from the map yields null.
			categoryTxt.setText(categories.get(hotSpot.category));

			KApplication.imageHelper.displayImage(picView, hotSpot.picture, false);

		}
		
		
	}

	@Override
	public void processReceived(ProtocolMessage message) {

		if( message.isType(HotSpotManager.HOTSPOT) ) {

			System.out.println("Test");
		}
	}
}
