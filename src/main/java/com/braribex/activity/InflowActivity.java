/*
 * Base for the app's activities, giving each an ORMLite-backed DatabaseManager and the InflowUser
 * read from the "app" preferences. The onStart/onStop pair starts and stops the RoboSpice manager,
 * Apptentive, the EasyTracker activity and the Flurry session. onResume reports app activation to
 * Facebook events.
 */
package com.braribex.activity;

import android.content.Context;
import android.os.Bundle;

import com.apptentive.android.sdk.Apptentive;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.braribex.R;
import com.braribex.db.DatabaseHelper;
import com.braribex.db.DatabaseManager;
import com.braribex.model.InflowUser;
import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.UncachedSpiceService;

public abstract class InflowActivity extends OrmLiteBaseActivity<DatabaseHelper> {

	/**
	 * Each activity has its own manager. It is started in onStart and asked to stop in onStop.
	 */
	protected SpiceManager spiceManager = new SpiceManager(UncachedSpiceService.class);
	protected DatabaseManager databaseManager;
	protected InflowUser user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getHelper only works after super.onCreate. Subclasses can use databaseManager and user
		// once their own super.onCreate returns.
		databaseManager = new DatabaseManager(getHelper());
		user = InflowUser.createInflowUser(getSharedPreferences("app", Context.MODE_PRIVATE));
		EasyTracker.getInstance().setContext(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		spiceManager.start(this);
		Apptentive.onStart(this);
		EasyTracker.getInstance().activityStart(this);
		// The Flurry session key comes from string resources and is ended in onStop.
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_key));
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this, getResources().getString(R.string.app_id));
	}

	@Override
	protected void onStop() {
		super.onStop();
		spiceManager.shouldStop();
		Apptentive.onStop(this);
		EasyTracker.getInstance().activityStop(this);
		FlurryAgent.onEndSession(this);
	}

}
