/*
 * Pulls the user's actions from the server on the IntentService worker thread and passes them to
 * DatabaseManager.syncActions. The user is rebuilt from the "app" preferences. Any failure is
 * printed and dropped, and the ORMLite helper is always released.
 */
package com.braribex.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.braribex.db.DatabaseHelper;
import com.braribex.db.DatabaseManager;
import com.braribex.model.Action;
import com.braribex.model.InflowUser;
import com.braribex.server.ActionsGetRequest;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.List;

public class ActionsSyncService extends IntentService {
	
	public ActionsSyncService() {
		super("ActionsSyncService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
        // The helper is taken before the try so the finally block can release it whatever happens,
        // which keeps OpenHelperManager's get and release counts balanced.
        DatabaseManager databaseManager = new DatabaseManager(OpenHelperManager.getHelper(this, DatabaseHelper.class));
        try {
        	SharedPreferences prefs = this.getSharedPreferences("app",
        			Context.MODE_PRIVATE);
        	InflowUser user = InflowUser.createInflowUser(prefs);
			// Runs the request synchronously here rather than through a SpiceManager, since this
			// method is already off the main thread.
			List<Action> serverActions = new ActionsGetRequest(user).execute();
			databaseManager.syncActions(serverActions);
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	OpenHelperManager.releaseHelper();
        }
	}
}
