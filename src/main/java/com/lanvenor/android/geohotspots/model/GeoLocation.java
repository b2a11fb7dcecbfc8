package com.lanvenor.android.geohotspots.model;

import java.io.Serializable;

/**
 * A point on earth in degrees.
 */
public interface GeoLocation extends Serializable {

	double getLatitude();

	double getLongitude();
}
