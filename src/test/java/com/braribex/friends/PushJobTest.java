/*
 * Checks push handling: the dashboard subscribes the signed-in user to Parse channels, and a
 * received push becomes a notification whose tap opens the matching screen. receive injects a
 * broadcast shaped like a Parse push, and push clears all notifications first so it can report
 * whether that single push posted one and which intent its tap starts. A shared preference switch
 * can silence one kind of push while others still post.
 */
package com.braribex.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.braribex.TestHost;
import com.braribex.activity.DashboardActivity;
import com.braribex.activity.FeedCheckinActivity;
import com.braribex.activity.FriendRequestsActivity;
import com.braribex.model.InflowUser;
import com.parse.PushService;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

	/**
	 * Set by TestHost.start at the start of the test; receive and push use it for broadcasts and
	 * system services.
	 */
	private Application app;

	/** The push as Parse hands it to the app. */
	private void receive(int detailedType, String id) {
		// The payload carries the detailed type as dt and the id; push later looks the
		// notification up by the numeric value of that id.
		app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Data",
				"{\"text\":\"News\",\"t\":0,\"dt\":" + detailedType + ",\"id\":\"" + id + "\"}"));
		// The broadcast is handled on the main looper, so idling it lets the receiver run and post
		// its notification.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The push received alone, then the intent its notification's tap starts (null for none). */
	private Intent push(int detailedType, String id) {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clearing first means a zero count afterwards shows that this push posted nothing.
		manager.cancelAll();
		receive(detailedType, id);
		ShadowNotificationManager notifications = shadowOf(manager);
		return notifications.size() == 0 ? null
				: shadowOf(notifications.getNotification(Integer.parseInt(id)).contentIntent).getSavedIntent();
	}

	@Test
	public void dashboardSubscribesAndPushesOpenTheirScreensWhenTheirChannelIsOn() throws Exception {
		app = TestHost.start();
		InflowUser ann = TestHost.signUp("Ann", TestHost.newEmail(), "secret1");
		Robolectric.buildActivity(DashboardActivity.class).setup();
		String id = ann.getServerID();
		// Each channel name ends with the user's server id, so pushes reach only this user's
		// subscriptions.
		assertTrue(PushService.getSubscriptions(app).containsAll(Arrays.asList("friendcheckin-id" + id, "like-id" + id,
				"comment-id" + id, "friendrequest-id" + id, "friends-id" + id)));

		// Type 3 with id "42" posts notification 42, and its tap opens the check-in screen for
		// check-in 42 with the notification flag set.
		Intent comment = push(3, "42");
		assertEquals(FeedCheckinActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals("42", comment.getStringExtra("checkin_id"));
		assertTrue(comment.getBooleanExtra("notification", false));
		// A second push leaves the first notification's tap opening its own check-in.
		receive(5, "43");
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 42 still opens check-in 42 after push 43 is posted, so each notification
		// keeps its own PendingIntent extras.
		shadowOf(manager).getNotification(42).contentIntent.send();
		assertEquals("42", shadowOf(app).getNextStartedActivity().getStringExtra("checkin_id"));
		// Type 1 opens the friend requests screen.
		assertEquals(FriendRequestsActivity.class.getName(), push(1, "7").getComponent().getClassName());

		// With push_like off, a type 0 push posts no notification, while a type 5 push still posts
		// one.
		app.getSharedPreferences("app", Context.MODE_PRIVATE).edit().putBoolean("push_like", false).commit();
		assertEquals(null, push(0, "42"));
		assertEquals(FeedCheckinActivity.class.getName(), push(5, "43").getComponent().getClassName());
	}
}
