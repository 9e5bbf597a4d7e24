/*
 * Schedules, cancels and words the daily check-in reminders, and shows the app's custom toast and
 * push notifications. createLocalNotifications reads the wanted number of reminders a day from the
 * "app" preferences. It calls createLocalNotification once per time slot, each with a random time
 * in the slot and its own request code from 0 to 4. cancelLocalNotification cancels alarms by
 * those same codes and the same NotificationService intent, so the two must stay in step.
 * showToast serves the other utilities for error and success messages, and showParseNotification
 * turns a Push into a tappable notification.
 */
package com.braribex.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.braribex.R;
import com.braribex.activity.FeedCheckinActivity;
import com.braribex.activity.FriendRequestsActivity;
import com.braribex.model.Push;
import com.braribex.service.NotificationService;
import com.braribex.util.Finals.ServerFinals;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public abstract class NotificationsUtil {

	/**
	 * Shown labels for the reminder setting; they pair by index with localPushItemsValues, so
	 * "Three times a day" at index 2 stands for 3.
	 */
	public static List<String> localPushItemsNames = Arrays.asList(new String[] { "Don't remind me", "One time a day",
																					  "Three times a day", "Five times a day" }); 
	/**
	 * Reminders per day; 1, 3 and 5 have a case in createLocalNotifications, while 0 matches none,
	 * so that call schedules and cancels nothing.
	 */
	public static List<Integer> localPushItemsValues = Arrays.asList(new Integer[] { 0, 1, 3, 5 }); 
	
	// Schedules a daily reminder, or cancels it if the last checkin already falls into the hour interval
	private static void createLocalNotification(Context context, int hour, int minute, int id, Calendar lastCheckin, int hourIntervalStart, int hourIntervalEnd) {		
		
		// Both bounds are on today's date, so a checkin from an earlier day never falls inside the
		// interval.
		Calendar intervalStart = Calendar.getInstance();
		Calendar intervalEnd = Calendar.getInstance();
		
		intervalStart.set(Calendar.HOUR_OF_DAY, hourIntervalStart);
		intervalStart.set(Calendar.MINUTE, 0);
		intervalStart.set(Calendar.SECOND, 0);
		
		intervalEnd.set(Calendar.HOUR_OF_DAY, hourIntervalEnd);
		intervalEnd.set(Calendar.MINUTE, 0);
		intervalEnd.set(Calendar.SECOND, 0);
		
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, NotificationService.class);
		// The request code id tells the alarms of one day apart; with flags 0 an existing matching
		// PendingIntent is reused, so a new setRepeating replaces the earlier alarm with the same
		// id rather than adding one.
		PendingIntent pendingIntent = PendingIntent.getService(context, id, intent, 0);
		
		// Both comparisons are strict, so a checkin at exactly the start or end hour does not
		// cancel the reminder.
		if (lastCheckin.after(intervalStart) && lastCheckin.before(intervalEnd)) {
			am.cancel(pendingIntent);
		} else {
			Calendar targetCal = Calendar.getInstance();
			targetCal.set(Calendar.HOUR_OF_DAY, hour);
			targetCal.set(Calendar.MINUTE, minute);
			targetCal.set(Calendar.SECOND, 0);
			// Keeps the first alarm in the future: at 15:10 a target of 13:40 moves to 13:40
			// tomorrow, while 17:05 stays today.
			if (targetCal.before(Calendar.getInstance())) targetCal.add(Calendar.DATE, 1);
			am.setRepeating(AlarmManager.RTC_WAKEUP, targetCal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
		}

	}
	
	public static void cancelLocalNotification(Context c) {
		AlarmManager alarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(c, NotificationService.class);
		// Codes 0 to 4 cover every id that createLocalNotifications uses, up to the five-a-day
		// case.
		for (int i = 0; i < 5; i++) {
			PendingIntent pendingIntent = PendingIntent.getService(c, i, intent, 0);
			alarmManager.cancel(pendingIntent);			
		}
		
	}
	
	public static void createLocalNotifications(Context c, Calendar lastCheckin) {
		SharedPreferences prefs = c.getSharedPreferences("app", Context.MODE_PRIVATE);
		// Three reminders a day when no value has been stored.
		int numberOfNotifications = prefs.getInt("local_notifications_number", 3);
		Random random = new Random();
		
		switch(numberOfNotifications) {
			case 1:	// once a day
						// nextInt(11) + 9 gives an hour from 9 to 19 and nextInt(60) a minute from
						// 0 to 59, inside the 8 to 22 window.
						createLocalNotification(c, random.nextInt(11) + 9, random.nextInt(60), 0, lastCheckin, 8, 22); 
						break;
			case 3: 	// three times a day
						// Random hours 9-11, 13-17 and 19-21, each within its own window; a
						// checkin in one window cancels only that window's alarm.
						createLocalNotification(c, random.nextInt(3) + 9, random.nextInt(60), 0, lastCheckin, 8, 12); 
						createLocalNotification(c, random.nextInt(5) + 13, random.nextInt(60), 1, lastCheckin, 12, 18); 
						createLocalNotification(c, random.nextInt(3) + 19, random.nextInt(60), 2, lastCheckin, 18, 22); 
						break;
			case 5: 	// five times a day
						// Two-hour choices 9-10, 12-13, 15-16, 18-19 and 21-22 under ids 0 to 4,
						// each inside its window.
						createLocalNotification(c, random.nextInt(2) + 9, random.nextInt(60), 0, lastCheckin, 8, 11);
						createLocalNotification(c, random.nextInt(2) + 12, random.nextInt(60), 1, lastCheckin, 11, 14);
						createLocalNotification(c, random.nextInt(2) + 15, random.nextInt(60), 2, lastCheckin, 14, 17);
						createLocalNotification(c, random.nextInt(2) + 18, random.nextInt(60), 3, lastCheckin, 17, 20);
						createLocalNotification(c, random.nextInt(2) + 21, random.nextInt(60), 4, lastCheckin, 20, 23);
						break;
		}
	}
	
	public static String getNotificationText() {
		int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		Random random = new Random();
		
		// Hours under 11 get a morning text, 13 to 17 a midday one, 21 to 23 an evening one; 11,
		// 12, 18, 19 and 20 fall to the general texts.
		if(currentHour < 11) {
			return random.nextBoolean() ? "Good morning! Time for the first checkin." : "Hope you are having a really good day. Check in!";
		}
		else if(currentHour >= 13 && currentHour < 18) {
			return random.nextBoolean() ? "Sorry to bother boss, but it's time to checkin." : "Busy? We know, but checkin won't take much time.";
		}
		else if(currentHour > 20) {
			return random.nextBoolean() ? "Hope you are having a wonderful evening. Check in!" : "Hope the day was great as well as this evening. Time to check in.";
		}
		else {
			return random.nextBoolean() ? "Tell us how you feel!" : "How are you doing there?";
		}
	}
	
	/**
	 * requestFailure selects the text: the two error codes use fixed texts and ignore msg, any
	 * other code shows msg, and only that branch can set the success image when checkinSuccessful
	 * is true.
	 */
	public static void showToast(Context context, LayoutInflater inflater, int requestFailure, String msg, boolean checkinSuccessful) {
		View layout = inflater.inflate(R.layout.toast, null);
		ImageView imageView = (ImageView) layout.findViewById(R.id.toast_smile);
		TextView textView = (TextView) layout.findViewById(R.id.toast_text);
		
		switch(requestFailure) {
			case ServerFinals.NO_CONNECTION_ERROR: // no internet connection
							textView.setText("Oops! Something went wrong. Seems like no internet connection.");
							break;
			case ServerFinals.UNKNOWN_ERROR: // other failure
							textView.setText("Oops! Something went wrong.");
							break;
			default:
							textView.setText(msg);
							if(checkinSuccessful) {
								imageView.setImageResource(R.drawable.toast_smile_success);
							}
		}
		
		Toast toast = new Toast(context);
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_SHORT);
		// The toast sits 50 dp above the bottom edge, converted to pixels for the screen density.
		int pixels = PhotoUtil.pixelsFromDPI(50, context.getResources());
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, pixels);
		toast.show();
	}

	public static void showParseNotification(Push push, Context context) {
		Intent notificationIntent;
		// A push that opens a check-in goes to FeedCheckinActivity; every other push opens
		// FriendRequestsActivity.
		if (push.isOpenCheckinActivity()) {
			notificationIntent = new Intent(context, FeedCheckinActivity.class);
		} else {
			notificationIntent = new Intent(context, FriendRequestsActivity.class);
		}
		notificationIntent.putExtra("checkin_id", push.getID());
		notificationIntent.putExtra("notification", true);
		// The push ID is the request code, as it is the notification's id below: each push keeps
		// its own intent, and FLAG_CANCEL_CURRENT replaces only that of a push with the same ID.
		PendingIntent contentIntent = PendingIntent.getActivity(context, Integer.parseInt(push.getID()), notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		// Auto-cancel removes the notification once tapped; the vibrate pattern waits 500 ms, then
		// vibrates for 500 ms.
		builder.setContentIntent(contentIntent)
				.setSmallIcon(R.drawable.a__notification_icon)
				.setTicker(push.getText())
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentTitle("In Flow")
				.setContentText(push.getText())
				.setVibrate(new long[] { 500, 500 });
		Notification n = builder.build();

		// The push ID must be a decimal integer or parseInt throws; a second push with the same ID
		// replaces the shown notification.
		nm.notify(Integer.parseInt(push.getID()), n);
		
		// Each shown push is counted in both Google Analytics and Flurry.
		EasyTracker.getInstance().setContext(context);
		EasyTracker.getTracker().sendEvent("app/", "sendOnRemoteNotification", null, null);

		FlurryAgent.logEvent("/app_sendOnRemoteNotification");
	}
}
