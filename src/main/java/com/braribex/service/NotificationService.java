/*
 * Shows a local notification that opens FirstCheckinActivity with a "notification" flag, then logs
 * the event to Google Analytics and Flurry.
 */
package com.braribex.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.braribex.R;
import com.braribex.activity.FirstCheckinActivity;
import com.braribex.util.NotificationsUtil;

public class NotificationService extends IntentService {

    public NotificationService() {
        super("NotificationService");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = new Notification(R.drawable.a__notification_icon,
                            "In Flow",
                            System.currentTimeMillis());

        // DEFAULT_ALL adds the default sound, vibration and lights; FLAG_AUTO_CANCEL removes the
        // notification once tapped.
        notification.defaults |= Notification.DEFAULT_ALL;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        Intent notificationIntent = new Intent(this, FirstCheckinActivity.class);
        notificationIntent.putExtra("notification", true);

        // Request code 0 and flags 0 mean a matching PendingIntent that already exists is reused
        // with its old extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        notification.setLatestEventInfo(this, "In Flow", NotificationsUtil.getNotificationText(), contentIntent);
        // The fixed id 1 makes each new notification replace the one before.
        nm.notify(1, notification);

        // The tracker is given a context before the event is sent.
        EasyTracker.getInstance().setContext(this);
        EasyTracker.getTracker().sendEvent("app/", "sendOnLocalNotification", null, null);
        FlurryAgent.logEvent(EVENT_SEND_LOCAL_NOTIFICATION);
    }

    private static final String EVENT_SEND_LOCAL_NOTIFICATION = "/app_sendOnLocalNotification";

}
