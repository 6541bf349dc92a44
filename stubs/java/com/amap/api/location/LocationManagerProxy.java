// Stand-in for AMap's old location SDK class com.amap.api.location.LocationManagerProxy. It hands
// requests on to Android's LocationManager, so the position comes from the platform: each
// android.location.Location is wrapped into an AMapLocation and passed to
// AMapLocationListener.onLocationChanged(AMapLocation). As in the old SDK, provider "lbs" means
// the network provider and a minTime of -1 asks for a single fix.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
	private static LocationManagerProxy instance;

	private final LocationManager locationManager;

	private final Map<AMapLocationListener, LocationListener> relays = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (instance == null) {
			instance = new LocationManagerProxy(context.getApplicationContext());
		}
		return instance;
	}

	public void requestLocationData(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		final boolean once = minTime < 0;
		String platformProvider = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		LocationListener relay = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (once) {
					locationManager.removeUpdates(this);
					relays.remove(listener);
				}
				listener.onLocationChanged(new AMapLocation(location));
			}

			@Override
			public void onStatusChanged(String p, int status, Bundle extras) {
				listener.onStatusChanged(p, status, extras);
			}

			@Override
			public void onProviderEnabled(String p) {
				listener.onProviderEnabled(p);
			}

			@Override
			public void onProviderDisabled(String p) {
				listener.onProviderDisabled(p);
			}
		};
		relays.put(listener, relay);
		Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		try {
			locationManager.requestLocationUpdates(platformProvider, Math.max(minTime, 0), minDistance, relay, looper);
		} catch (SecurityException | IllegalArgumentException e) {
			// No location permission, or the device lacks this provider: no fix is delivered.
			Log.w("LocationManagerProxy", "location request failed: " + e.getMessage());
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener relay = relays.remove(listener);
		if (relay != null) {
			locationManager.removeUpdates(relay);
		}
	}

	/** Drops every request still open and the shared instance. */
	public void destroy() {
		for (LocationListener relay : relays.values()) {
			locationManager.removeUpdates(relay);
		}
		relays.clear();
		synchronized (LocationManagerProxy.class) {
			instance = null;
		}
	}
}
