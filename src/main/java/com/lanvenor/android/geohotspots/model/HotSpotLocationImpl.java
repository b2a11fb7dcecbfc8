package com.lanvenor.android.geohotspots.model;

/**
 * A location given by its coordinates (a hot spot's place, or the user's).
 */
public class HotSpotLocationImpl implements GeoLocation {

	private static final long serialVersionUID = 1L;

	private final double latitude;
	private final double longitude;

	public HotSpotLocationImpl(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public double getLatitude() {
		return latitude;
	}

	@Override
	public double getLongitude() {
		return longitude;
	}
}
