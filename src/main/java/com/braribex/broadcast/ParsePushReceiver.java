/*
 * Decodes a broadcast's push JSON into a Push and shows a notification only when the push reports
 * a subscription in the "app" preferences.
 */
package com.braribex.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.braribex.model.Push;
import com.braribex.util.NotificationsUtil;

public class ParsePushReceiver extends BroadcastReceiver {

	private static final String PARSE_DATA = "com.parse.Data";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only Push fields annotated with @Expose are filled from the JSON.
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		Push push = gson.fromJson(intent.getExtras().getString(PARSE_DATA), Push.class);
		// Gson yields null for a null or empty payload, so nothing is shown then.
		if (push != null && push.isSubscribed(context.getSharedPreferences("app", Context.MODE_PRIVATE))) {
				NotificationsUtil.showParseNotification(push, context);
		}
	}
}
