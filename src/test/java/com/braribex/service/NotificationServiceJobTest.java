/*
 * Checks the local reminder chain: scheduling notifications from a last check-in long ago sets an
 * alarm, firing that alarm starts NotificationService, the service posts a reminder, and tapping
 * the reminder opens the first check-in screen with a notification flag. The default time zone is
 * moved so that local time is nine in the morning, and it is restored after each test.
 */
package com.braribex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.braribex.TestHost;
import com.braribex.activity.FirstCheckinActivity;
import com.braribex.util.NotificationsUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceJobTest {

	/**
	 * Captured when the test instance is created, so the zone changed inside the test can be put
	 * back afterwards.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		// Without this, the shifted default zone would leak into any test that runs later in the
		// same JVM.
		TimeZone.setDefault(zone);
	}

	@Test
	public void theReminderAlarmPostsAMorningNotificationThatOpensTheCheckin() throws Exception {
		// a zone where it is nine in the morning now
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// The offset makes the local hour 9 and stays within -12..11, and adding 36 keeps the sum
		// positive before %; for example, UTC hour 14 gives (9-14+36)%24-12 = -5, so "GMT-5" and
		// 14-5 = 9.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (9 - utcHour + 36) % 24 - 12)));
		Application app = RuntimeEnvironment.getApplication();
		Calendar lastCheckin = Calendar.getInstance();
		// A last check-in at the epoch is far in the past.
		lastCheckin.setTimeInMillis(0);
		NotificationsUtil.createLocalNotifications(app, lastCheckin);

		// The next scheduled alarm's PendingIntent is fired directly instead of waiting for its
		// time.
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
		// Running the started services executes NotificationService, and its intent is the first
		// one returned.
		assertEquals(NotificationService.class.getName(), TestHost.runStartedServices().get(0).getComponent().getClassName());
		Notification reminder = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		// Either reminder text is accepted.
		assertTrue(Arrays.asList("Good morning! Time for the first checkin.", "Hope you are having a really good day. Check in!")
				.contains(shadowOf(reminder).getContentText().toString()));

		reminder.contentIntent.send();
		Intent checkin = shadowOf(app).getNextStartedActivity();
		assertEquals(FirstCheckinActivity.class.getName(), checkin.getComponent().getClassName());
		// The tap marks the started check-in screen as coming from a notification.
		assertTrue(checkin.getBooleanExtra("notification", false));
	}
}
