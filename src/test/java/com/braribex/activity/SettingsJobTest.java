/*
 * Opens settings from the dashboard and walks each option: reminder count, push choices, the
 * outside pages, about and feedback, and finally logout. Alarm counts come from the shadow
 * AlarmManager, and push and reminder choices are read back from the app preferences, so each step
 * checks the state the one before left. Logout is checked last because it clears the stored user
 * and actions and sends a widget update.
 */
package com.braribex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.braribex.R;
import com.braribex.TestHost;
import com.braribex.db.DatabaseHelper;
import com.braribex.model.Action;
import com.braribex.model.Push;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

	/**
	 * Returns the intent the tap started; getNextStartedActivity consumes it, so each click gets
	 * its own intent.
	 */
	private Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void settingsFromTheDashboardSetRemindersAndPushesOpenPagesAndLogOut() throws Exception {
		final Application app = TestHost.start();
		TestHost.signUp("Ann", TestHost.newEmail(), "secret1");
		SharedPreferences prefs = app.getSharedPreferences("app", Context.MODE_PRIVATE);
		Activity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		// The dashboard's feedback button opens settings, as DashboardJobTest also expects.
		final Activity settings = Robolectric.buildActivity(SettingsActivity.class,
				click(dashboard, R.id.dashboard_feedback_button)).setup().get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(3, alarms.getScheduledAlarms().size());

		// Dialog item 3 picks five reminders, stored under local_notifications_number and
		// scheduled as five alarms. Item 0 then removes every alarm.
		settings.findViewById(R.id.settings_local_pushes).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals(5, prefs.getInt("local_notifications_number", 3));
		assertEquals(5, alarms.getScheduledAlarms().size());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(0, alarms.getScheduledAlarms().size());

		settings.findViewById(R.id.settings_pushes).performClick();
		// Item 4 of the push dialog turns off detailed check-in notifications while likes stay
		// subscribed. The Push objects are built only to query the preferences.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		assertFalse(new Push("x", Push.NOTIFICATION_CHECKIN, Push.DETAILED_NOTIFICATION_CHECKIN, "7").isSubscribed(prefs));
		assertTrue(new Push("x", Push.NOTIFICATION_CHECKIN, Push.DETAILED_NOTIFICATION_LIKE, "7").isSubscribed(prefs));

		assertEquals("fb://page/123456789012345", click(settings, R.id.settings_facebook).getDataString());
		assertEquals("https://twitter.com/example_page", click(settings, R.id.settings_twitter_page).getDataString());
		assertEquals(AboutActivity.class.getName(), click(settings, R.id.settings_about).getComponent().getClassName());
		assertEquals(FeedbackActivity.class.getName(), click(settings, R.id.settings_feedback).getComponent().getClassName());

		// An action is created straight through the DAO so logout has stored data to delete, and
		// its count must then drop to zero.
		Dao<Action, UUID> actions = OpenHelperManager.getHelper(app, DatabaseHelper.class).getActionDao();
		actions.create(new Action("Run", "run.png"));
		settings.findViewById(R.id.settings_logout).performClick();
		// The positive button confirms the logout. The welcome screen starts later and is polled
		// for, with new-task and clear-task flags so the old screens are dropped.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final Intent[] welcome = new Intent[1];
		TestHost.waitFor(() -> (welcome[0] = shadowOf(settings).getNextStartedActivity()) != null);
		assertEquals(WelcomeSignInUpActivity.class.getName(), welcome[0].getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, welcome[0].getFlags());
		assertNull(prefs.getString("user", null));
		assertEquals(0, actions.countOf());
		// A widget update broadcast must be among all broadcasts the app sent during the test.
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction())));
	}
}
