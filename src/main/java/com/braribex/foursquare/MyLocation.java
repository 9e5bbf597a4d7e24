/*
 * Gets one device location for a caller. getLocation puts one listener on each enabled provider
 * and arms a timeout on the main looper. Whichever comes first, a fix or the timeout, goes through
 * finish, which delivers the result and tears both down. The listener and the timeout both run on
 * the main looper, so they never run at the same time.
 */
package com.braribex.foursquare;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the enabled providers (GPS, network) for a location update. If none comes within
 * TIMEOUT, the newest last known location of those providers is used. The result gets exactly one
 * call, with null when no location can be had.
 */
public class MyLocation {

	/**
	 * Milliseconds, as postDelayed takes them: 20 s of waiting for a fresh fix before falling back
	 * to the last known one.
	 */
	private static final long TIMEOUT = 20000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<String> providers = new ArrayList<String>();
	private LocationManager locationManager;
	private LocationResult locationResult;

	private final LocationListener listener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			finish(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private final Runnable timeout = new Runnable() {

		@Override
		public void run() {
			finish(getLastKnownLocation());
		}
	};

	public void getLocation(Context context, LocationResult result) {
		locationResult = result;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (locationManager.isProviderEnabled(provider)) {
				providers.add(provider);
			}
		}
		// With no provider enabled there is nothing to wait for. The result gets null at once, and
		// no listener or timeout is ever registered.
		if (providers.isEmpty()) {
			finish(null);
			return;
		}
		for (String provider : providers) {
			// A minimum time and distance of zero means the first fix from either provider,
			// whichever is sooner, ends the wait.
			locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
		}
		handler.postDelayed(timeout, TIMEOUT);
	}

	private Location getLastKnownLocation() {
		Location newest = null;
		for (String provider : providers) {
			Location location = locationManager.getLastKnownLocation(provider);
			// Keeps the fix with the largest timestamp and skips providers that have none. Null
			// comes back only when no enabled provider has a fix.
			if (location != null && (newest == null || location.getTime() > newest.getTime())) {
				newest = location;
			}
		}
		return newest;
	}

	private void finish(Location location) {
		// locationResult also serves as the "done" flag. It is cleared before the callback runs,
		// so a late fix or timeout arriving after the first finish returns here and does nothing.
		if (locationResult == null) {
			return;
		}
		LocationResult result = locationResult;
		locationResult = null;
		handler.removeCallbacks(timeout);
		locationManager.removeUpdates(listener);
		result.gotLocation(location);
	}

	public abstract static class LocationResult {

		public abstract void gotLocation(Location location);
	}
}
