// Stand-in for AMap's old location SDK interface com.amap.api.location.AMapLocationListener:
// Android's LocationListener plus the callback that receives AMapLocation fixes.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
