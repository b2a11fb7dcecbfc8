package com.lanvenor.android.util;

import android.location.Location;

/**
 * Told of each new location of the device while registered with LocationHelper.
 */
public interface LocationListener {

	void onLocationChanged(Location location);
}
