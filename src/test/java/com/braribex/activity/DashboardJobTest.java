/*
 * Drives a freshly signed-up user's first dashboard launch under Robolectric and checks its
 * effects in order. It looks first at the empty-graph message, then the services the dashboard
 * starts and what they write into the emptied database. After that come the reminder alarms and
 * the push subscription, and finally the screen each dashboard tile opens. TestHost supplies the
 * app, the user and the database, and the database checks follow runStartedServices, which hands
 * back the intents the dashboard started.
 */
package com.braribex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.braribex.R;
import com.braribex.TestHost;
import com.braribex.db.DatabaseManager;
import com.braribex.model.InflowUser;
import com.braribex.service.ActionsSyncService;
import com.braribex.service.PostUnuploadedCheckinsService;
import com.parse.PushService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardJobTest {

	@Test
	public void firstLaunchFillsTheDatabaseSyncsSchedulesSubscribesAndTheTilesOpenTheirScreens() throws Exception {
		// Start comes first, then the sign-up and the emptied database, so the dashboard is built
		// for a signed-in user with no check-ins.
		final Context app = TestHost.start();
		InflowUser user = TestHost.signUp("Ann", TestHost.newEmail(), "secret1");
		final DatabaseManager db = TestHost.emptyDatabase();
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();

		// With no check-ins stored, the text still counts three to go and the graph stays hidden;
		// in FirstCheckinJobTest three stored check-ins make it visible.
		assertEquals("3 Check-ins to go", ((TextView) dashboard.findViewById(R.id.dashboard_no_mood_graph)).getText().toString());
		assertEquals(View.GONE, dashboard.findViewById(R.id.dashboard_mood_graph).getVisibility());
		List<String> started = new ArrayList<String>();
		// Only class names are collected, so the order in which the services started does not
		// matter and other started services are allowed.
		for (Intent intent : TestHost.runStartedServices()) {
			started.add(intent.getComponent().getClassName());
		}
		assertTrue(started.contains(ActionsSyncService.class.getName()));
		assertTrue(started.contains(PostUnuploadedCheckinsService.class.getName()));
		assertEquals(6, db.getAllActions().size());
		// Persons and custom venues show up later than the actions, so the test polls until
		// exactly one of each exists instead of asserting at once.
		TestHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return db.getAllPersons().size() == 1 && db.getCustomVenues().size() == 1;
			}
		});
		assertEquals("Home", db.getCustomVenues().get(0).getName());
		// Three scheduled alarms matches the three reminders SettingsJobTest expects before its
		// settings change.
		assertEquals(3, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
		// The channel name is the fixed prefix followed by the signed-up user's server id.
		assertTrue(PushService.getSubscriptions(app).contains("friendcheckin-id" + user.getServerID()));

		// The two arrays are parallel: tapping tiles[i] must start screens[i], and both stats and
		// insights lead to SplashActivity. getNextStartedActivity consumes each intent, so every
		// tap is checked against its own start.
		int[] tiles = { R.id.checkin_button, R.id.dashboard_feedback_button, R.id.dashboard_mood_graph, R.id.dashboard_friends,
				R.id.dashboard_stats, R.id.dashboard_tips, R.id.dashboard_insights };
		Class<?>[] screens = { FirstCheckinActivity.class, SettingsActivity.class, MoodgraphActivity.class, FeedActivity.class,
				SplashActivity.class, TipsActivity.class, SplashActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			dashboard.findViewById(tiles[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
