/*
 * Saves Facebook friends from the "friends" extra through syncFacebookPersons, then broadcasts
 * SAVE_FACEBOOK_FRIENDS_ACTION so listeners can reload. isServiceRunning lets callers see whether
 * a save is still in progress.
 */
package com.braribex.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.braribex.db.DatabaseHelper;
import com.braribex.db.DatabaseManager;
import com.braribex.model.Person;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.List;

public class SaveFacebookFriendsService extends IntentService {
	
	/**
	 * Sent only after the sync returns, so receivers read the updated data.
	 */
	public static final String SAVE_FACEBOOK_FRIENDS_ACTION = "com.empatika.inflow.facebook.READY";

	public SaveFacebookFriendsService() {
		super("SaveFacebookFriendsService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		List<Person> friends = intent.getParcelableArrayListExtra("friends");
    	DatabaseManager databaseManager = new DatabaseManager(OpenHelperManager.getHelper(this, DatabaseHelper.class));
    	databaseManager.syncFacebookPersons(friends);
    	// The helper is released before the broadcast; an exception in the sync skips both the
    	// release and the broadcast.
    	OpenHelperManager.releaseHelper();
    	Intent broadcastIntent = new Intent(SAVE_FACEBOOK_FRIENDS_ACTION);
        sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Scans every running service the ActivityManager lists and compares class names, so it
	 * reports any running instance of this service.
	 */
	public static boolean isServiceRunning(Context context){
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for(ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)){
			if (SaveFacebookFriendsService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
	
		return false;
	}
}
