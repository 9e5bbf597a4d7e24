/*
 * Started service that gets a location fix, fetches Foursquare venues near it on a new thread,
 * caches them, sorts them by distance and broadcasts them. With a "search" extra it runs a venue
 * search; without one it asks for nearby venues. search, code and venues are fields shared by the
 * location callback, the worker thread, prepareVenues and sendBroadcast, so prepareVenues must run
 * before sendBroadcast. The static helpers let callers start the service only when it is not
 * already running.
 */
package com.braribex.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

import com.braribex.db.DatabaseHelper;
import com.braribex.db.DatabaseManager;
import com.braribex.foursquare.FoursquareHelper;
import com.braribex.foursquare.MyLocation;
import com.braribex.model.Venue;
import com.braribex.model.support.Venues;
import com.braribex.util.comparator.VenueDistanceComparator;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FoursquareService extends Service {

	public static String ACTION = "com.braribex.foursquare.VENUES";

	private String search = null;
	/**
	 * Starts at 1 and stays so until prepareVenues copies the result code.
	 */
	private int code = 1;
	private List<Venue> venues;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// A missing extra gives null, which selects the nearby path below.
			search = intent.getStringExtra("search");
			MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
				@Override
				public void gotLocation(final Location location) {
					if (location != null) {
						if (search == null) {
							// Launch foursquare
							new Thread(new Runnable() {
								@Override
								public void run() {
									// Locale.US keeps a dot as decimal separator, giving
									// "ll=55.750000,37.620000"; a comma-decimal locale would yield
									// "55,750000" and corrupt the pair.
									Venues result = FoursquareHelper.getFsqVenues(String.format(Locale.US,
											"ll=%f,%f", location.getLatitude(), location.getLongitude()));
									prepareVenues(result);
									sendBroadcast();
								}
							}).start();

						} else {
							new Thread(new Runnable() {
								@Override
								public void run() {
									Venues result = FoursquareHelper.getSearchVenues(String.format(Locale.US, "ll=%f,%f",
											location.getLatitude(), location.getLongitude()), search);
									prepareVenues(result);
									sendBroadcast();
								}
							}).start();
						}
					} else {
						// No location fix, so there is nothing to query and the service ends.
						stopSelf();
					}
				}
			};
			MyLocation myLocation = new MyLocation();
			myLocation.getLocation(this, locationResult);
		} else {
			// A null intent, as on a system restart, stops the service at once.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Saves the venues in server order, then sorts that same list in place by distance, so the
	 * broadcast carries the sorted list.
	 */
	private void prepareVenues(Venues result) {
		venues = result.getVenues();
		code = result.getCode();
		DatabaseManager databaseManager = new DatabaseManager(
				OpenHelperManager.getHelper(getApplicationContext(), DatabaseHelper.class));
		databaseManager.createFoursquareVenues(venues);
		OpenHelperManager.releaseHelper();
		Collections.sort(venues, new VenueDistanceComparator());
	}

	private void sendBroadcast() {
		Intent i = new Intent(ACTION);
		i.putExtra("code", code);
		// The cast needs getVenues to return an ArrayList; any other List type throws
		// ClassCastException.
		i.putParcelableArrayListExtra("venues", (ArrayList<Venue>) venues);
		i.putExtra("search", search != null);
		sendBroadcast(i);
		// Stopping after the broadcast ends the service once the result is out.
		stopSelf();
	}

	/**
	 * Checks by class name against every running service the ActivityManager reports.
	 */
	public static boolean isServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (FoursquareService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts the nearby-venues fetch only if the service is not running, the network location
	 * provider is on, and the caller has no result yet; no "search" extra is sent.
	 */
	public static void startServiceIfNeeded(Context context, boolean isResultReady) {
		if (!FoursquareService.isServiceRunning(context)) {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (isNetworkEnabled && !isResultReady) {
				Intent i = new Intent(context, FoursquareService.class);
				context.startService(i);
			}
		}
	}

}
