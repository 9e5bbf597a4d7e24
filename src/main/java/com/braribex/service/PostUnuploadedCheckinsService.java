/*
 * Retries upload of every checkin the database marks as not uploaded, using the user rebuilt from
 * the "app" preferences. Each checkin is posted with its photo file when it has a photo path, else
 * without one. The checkin the server returns goes to updateServerIDs.
 */
package com.braribex.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.braribex.db.DatabaseHelper;
import com.braribex.db.DatabaseManager;
import com.braribex.model.Checkin;
import com.braribex.model.InflowUser;
import com.braribex.server.CheckinPostRequest;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.File;
import java.util.List;

public class PostUnuploadedCheckinsService extends IntentService {

	public PostUnuploadedCheckinsService() {
		super("PostUnuploadedCheckinsService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		DatabaseManager databaseManager = new DatabaseManager(OpenHelperManager.getHelper(getApplicationContext(),
				DatabaseHelper.class));
		// Checkins are read before the user check, so with no user they are loaded but not posted.
		List<Checkin> checkins = databaseManager.getUnuploadedCheckins();

		SharedPreferences prefs = this.getSharedPreferences("app", Context.MODE_PRIVATE);
		InflowUser user = InflowUser.createInflowUser(prefs);

		if (user != null) {
			for (Checkin checkin : checkins) {
				File file = null;
				// A null or empty path means no photo, so the text-only request is used.
				if (checkin.getPhotoPath() != null && !checkin.getPhotoPath().equals("")) {
					file = new File(checkin.getPhotoPath());
				}
				CheckinPostRequest request;
				if (file != null) {
					request = new CheckinPostRequest(checkin, user, file, prefs);
				} else {
					request = new CheckinPostRequest(checkin, user, prefs);
				}
				// The try is per checkin, so one failed upload is printed and the loop goes on to
				// the next.
				try {
					Checkin uploadedCheckin = request.execute();
					databaseManager.updateServerIDs(uploadedCheckin);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Reached on every path that throws nothing, including the no-user case.
		OpenHelperManager.releaseHelper();
	}
}
