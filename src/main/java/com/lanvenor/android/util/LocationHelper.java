package com.lanvenor.android.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.geohotspots.model.GeoLocation;
import com.lanvenor.android.geohotspots.model.HotSpotLocationImpl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's location through the system's LocationManager: the location permission, the last
 * known location, and updates to registered listeners (the system is asked for updates while at
 * least one is registered).
 */
public final class LocationHelper {

	/**
	 * The request code of the permission request.
	 */
	public static final int REQUEST_LOCATION_PERMISSION = 0x4c6f;

	private static final long MIN_TIME_MS = 10000L;
	private static final float MIN_DISTANCE_M = 10f;

	private static final List<LocationListener> listeners = new CopyOnWriteArrayList<LocationListener>();
	/**
	 * The location manager the updates were asked from (null while none are asked for).
	 */
	private static LocationManager updatesFrom;

	private static final android.location.LocationListener systemListener = new android.location.LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			for (LocationListener listener : listeners) {
				listener.onLocationChanged(location);
			}
		}
	};

	private LocationHelper() {
	}

	private static boolean granted(Context context) {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean hasLocationPermission(Activity activity) {
		return granted(activity);
	}

	/**
	 * Asks the user for the location permission; the answer goes to the activity's
	 * onRequestPermissionsResult.
	 */
	public static void requestPermission(Activity activity) {
		ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
	}

	private static LocationManager locationManager() {
		return (LocationManager) KApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * The newest location any provider knows, or null (no permission, or none known yet).
	 */
	public static GeoLocation getLastLocation() {
		Context context = KApplication.getInstance();
		if (!granted(context)) {
			return null;
		}
		LocationManager manager = locationManager();
		Location best = null;
		try {
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			return null;
		}
		return best == null ? null : new HotSpotLocationImpl(best.getLatitude(), best.getLongitude());
	}

	/**
	 * Registers listener for location updates; the first one starts the updates of every enabled
	 * provider (with the permission).
	 */
	public static synchronized void addListener(LocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		LocationManager manager = locationManager();
		if (updatesFrom != manager && granted(KApplication.getInstance())) {
			try {
				for (String provider : manager.getProviders(true)) {
					manager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, systemListener, Looper.getMainLooper());
				}
				updatesFrom = manager;
			} catch (SecurityException e) {
				// permission withdrawn meanwhile: no updates
			}
		}
	}

	/**
	 * Unregisters listener; after the last one the updates stop.
	 */
	public static synchronized void removeListener(LocationListener listener) {
		listeners.remove(listener);
		if (listeners.isEmpty() && updatesFrom != null) {
			updatesFrom.removeUpdates(systemListener);
			updatesFrom = null;
		}
	}
}
