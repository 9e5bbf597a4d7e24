/*
 * A cacheless RoboSpice service whose network checker always reports a connection and checks no
 * permissions.
 */
package com.braribex.service;

import android.content.Context;

import com.octo.android.robospice.UncachedSpiceService;
import com.octo.android.robospice.networkstate.NetworkStateChecker;

/**
 * Runs local requests (the database loaders) without a cache and without needing a network:
 * RoboSpice would otherwise fail them with NoNetworkException when the device is offline.
 */
public class OfflineRobospiceService extends UncachedSpiceService {

	@Override
	protected NetworkStateChecker getNetworkStateChecker() {
		return new NetworkStateChecker() {

			@Override
			public boolean isNetworkAvailable(Context context) {
				// Always true, whatever the device's state, so RoboSpice never refuses a request
				// here for lack of a network.
				return true;
			}

			@Override
			public void checkPermissions(Context context) {
			}
		};
	}
}
