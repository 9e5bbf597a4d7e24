/*
 * Saves one checkin locally and then tries to upload it. When "is_photo" is set, savePhoto first
 * writes a processed copy into the app's photo cache and repoints the checkin to it. After the
 * checkin is stored, downloaded Foursquare venues are deleted and a timer sends the checkin-ready
 * and widget-update broadcasts after one second. The upload runs only if a user can be rebuilt
 * from preferences, and its result goes to updateServerIDs.
 */
package com.braribex.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.braribex.db.DatabaseHelper;
import com.braribex.db.DatabaseManager;
import com.braribex.model.Checkin;
import com.braribex.model.InflowUser;
import com.braribex.server.CheckinPostRequest;
import com.braribex.util.PhotoUtil;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class SaveAndPostCheckinService extends IntentService {

	public static final String CHECKIN_ACTION = "com.empatika.inflow.checkin.READY";

	public SaveAndPostCheckinService() {
		super("SaveCheckinService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {


		Checkin checkin = intent.getParcelableExtra("checkin");
		boolean isPhoto = intent.getBooleanExtra("is_photo", false);

		File file = null;
		if (isPhoto) {
			// savePhoto changes the checkin's photo path, so it must run before createCheckin for
			// the stored row to hold the new path.
			file = savePhoto(checkin);
		}
        SharedPreferences prefs = this.getSharedPreferences("app", Context.MODE_PRIVATE);
        InflowUser user = InflowUser.createInflowUser(prefs);
		DatabaseManager databaseManager = new DatabaseManager(OpenHelperManager.getHelper(this, DatabaseHelper.class));
		databaseManager.createCheckin(checkin);
		databaseManager.deleteDownloadedFoursquareVenues();

		// One-shot task on its own timer thread, 1000 ms later; cancel ends that thread. It fires
		// whether or not the upload below succeeds, and may fire while it is still running.
		final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
            	sendBroadcast(new Intent(SaveAndPostCheckinService.CHECKIN_ACTION));
            	sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
            	timer.cancel();
            }
        }, 1000);

        if (user != null) {
			CheckinPostRequest request;
			// file is the source image savePhoto read, not the copy written at the new photo path.
			if (isPhoto && file != null) {
				request = new CheckinPostRequest(checkin, user, file, prefs);
			} else {
				request = new CheckinPostRequest(checkin, user, prefs);
			}
			try {
				Checkin uploadedCheckin = request.execute();
				databaseManager.updateServerIDs(uploadedCheckin);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		OpenHelperManager.releaseHelper();

	}

	/**
	 * With no photo path, reads PhotoUtil's temp file and sets the path to the cache, e.g. UID 42
	 * gives ".../InFlow/photos/photo42.jpg". With a path, reads that file and repoints the checkin
	 * to the same cache name.
	 */
	private File savePhoto(Checkin checkin) {
		File file;
		String savePath;
		if (checkin.getPhotoPath() == null) {
			File dir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "InFlow/photos");
			checkin.setPhotoPath(dir.getPath() + String.format("/photo%s.jpg", checkin.getUID()));
			file = PhotoUtil.getTempFile(getApplicationContext());
			savePath = checkin.getPhotoPath();
		} else {
			file = new File(checkin.getPhotoPath());
			File dir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "InFlow/photos");
			savePath = dir.getPath() + String.format("/photo%s.jpg", checkin.getUID());
			checkin.setPhotoPath(savePath);
		}
		Bitmap bmp = PhotoUtil.decodeFile(file, 1000);
		bmp = PhotoUtil.rotatePhotoIfNeeded(bmp, file.getAbsolutePath());
		PhotoUtil.compressBitmap(getApplicationContext(), bmp);
		// The processed copy is written only when decoding produced a bitmap; the source file is
		// returned either way.
		if (bmp != null) {
			PhotoUtil.savePhoto(bmp, savePath);
		}
		return file;
	}

	/**
	 * Matches this service's class name against every running service.
	 */
	public static boolean isServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (SaveAndPostCheckinService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

}
