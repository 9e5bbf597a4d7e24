/*
 * Checks the mood graph home-screen widget through Robolectric's widget shadow. With two stored
 * check-ins and no user, the widget shows a reminder count and its tap opens the welcome screen as
 * an alert. After a check-in is saved through SaveAndPostCheckinService, the reminder hides, the
 * graph bitmap changes, and a tap opens the check-in screen. Changing last_checkin_time and
 * broadcasting a widget update switches between the two states, and each tap must carry the
 * current widget_type.
 */
package com.braribex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braribex.R;
import com.braribex.TestHost;
import com.braribex.activity.FirstCheckinActivity;
import com.braribex.activity.WelcomeActivity;
import com.braribex.db.DatabaseManager;
import com.braribex.model.Checkin;
import com.braribex.service.SaveAndPostCheckinService;
import com.braribex.util.CheckinUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Native graphics mode draws real bitmaps, so sameAs compares actual pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphWidgetJobTest {

	private static Bitmap bitmap(View widget) {
		// The graph image's bitmap, compared before and after a check-in.
		return ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.dashboard_mood_graph_image)).getDrawable()).getBitmap();
	}

	private static String text(View widget) {
		return ((TextView) widget.findViewById(R.id.widget_checkin_reminder_time)).getText().toString();
	}

	private static Intent tap(Application app, View widget) {
		widget.performClick();
		// A click on the widget starts an activity, and the intent it queued is returned.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void drawsTheCountUntilANewCheckinRedrawsTheGraphAndTapsOpenTheRightScreen() throws Exception {
		Application app = TestHost.start();
		DatabaseManager db = TestHost.emptyDatabase();
		// Check-in times are in seconds, while last_checkin_time below is in milliseconds.
		long now = System.currentTimeMillis() / 1000;
		// Two check-ins, two hours and one hour old.
		db.createCheckin(new Checkin(2, -1, now - 7200));
		db.createCheckin(new Checkin(-3, 3, now - 3600));
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		final int id = widgets.createWidget(GraphWidget.class, R.layout.widget);
		final View widget = widgets.getViewFor(id);
		assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_checkin_reminder).getVisibility());
		assertEquals("1 check-ins to go", text(widget));
		Bitmap countOnly = bitmap(widget);
		Intent welcome = tap(app, widget);
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
		assertTrue(welcome.getBooleanExtra("from_widget", false));
		// With no user signed up, a tap opens the welcome screen, flagged as from the widget, with
		// type "alert".
		assertEquals("alert", welcome.getStringExtra("widget_type"));

		TestHost.signUp("Ann", TestHost.newEmail(), "secret1");
		Checkin checkin = new Checkin(1, 0, now);
		// The check-in is recorded in the preferences as the last check-in before the service
		// handles it.
		CheckinUtil.putLastCheckinData(checkin, app.getSharedPreferences("app", Context.MODE_PRIVATE));
		Robolectric.buildIntentService(SaveAndPostCheckinService.class,
				new Intent(app, SaveAndPostCheckinService.class).putExtra("checkin", checkin)).create().handleIntent();
		TestHost.waitFor(() -> widgets.getViewFor(id).findViewById(R.id.widget_checkin_reminder).getVisibility() == View.GONE);
		// The graph drawn after the new check-in differs from the one that showed only the count.
		assertFalse(bitmap(widgets.getViewFor(id)).sameAs(countOnly));
		Intent checkinScreen = tap(app, widgets.getViewFor(id));
		assertEquals(FirstCheckinActivity.class.getName(), checkinScreen.getComponent().getClassName());
		assertEquals("moodgraph", checkinScreen.getStringExtra("widget_type"));

		// Five hours back in milliseconds: (now - 18000) * 1000.
		app.getSharedPreferences("app", Context.MODE_PRIVATE).edit().putLong("last_checkin_time", (now - 5 * 3600) * 1000).commit();
		// The broadcast asks the widget to redraw from the changed preference.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
		TestHost.waitFor(() -> text(widgets.getViewFor(id)).equals("Last check-in was 5 hours ago"));
		// With the text showing, the tap carries type "alert".
		assertEquals("alert", tap(app, widgets.getViewFor(id)).getStringExtra("widget_type"));
		// The next update with the graph showing puts its own type on the same PendingIntent.
		app.getSharedPreferences("app", Context.MODE_PRIVATE).edit().putLong("last_checkin_time", now * 1000).commit();
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
		TestHost.waitFor(() -> widgets.getViewFor(id).findViewById(R.id.widget_checkin_reminder).getVisibility() == View.GONE);
		// The same PendingIntent now carries "moodgraph", so each update must replace its extras
		// rather than keep the old ones.
		assertEquals("moodgraph", tap(app, widgets.getViewFor(id)).getStringExtra("widget_type"));
	}
}
