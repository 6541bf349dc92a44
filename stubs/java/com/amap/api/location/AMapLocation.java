// Stand-in for AMap's old location SDK class com.amap.api.location.AMapLocation: a position fix,
// here a plain android.location.Location under AMap's type.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	public AMapLocation(String provider) {
		super(provider);
	}

	public AMapLocation(Location location) {
		super(location);
	}
}
