/*
 * Seeds the database with four check-ins, each tied to its own person, venue and action of the
 * same name. It then opens Best & Worst from the dashboard and checks the top three for each
 * period, the period toggles, the ranked list behind More, and where the week period starts.
 */
package com.braribex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.braribex.R;
import com.braribex.TestHost;
import com.braribex.db.DatabaseManager;
import com.braribex.model.Action;
import com.braribex.model.Checkin;
import com.braribex.model.Person;
import com.braribex.model.Venue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BWJobTest {

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * The persons, venues and actions panels must show the same names, because each check-in ties
	 * one of each. Every seeded item shares exactly one check-in, hence the count text. more is a
	 * visibility constant, VISIBLE or GONE.
	 */
	private static void assertTop(Activity bw, String first, String second, String third, int more) {
		for (int layout : new int[] {R.id.bw_persons, R.id.bw_venues, R.id.bw_actions}) {
			View v = bw.findViewById(layout);
			assertEquals(first, text(v, R.id.bw_first_element_name));
			assertEquals(second, text(v, R.id.bw_second_element_name));
			assertEquals(third, text(v, R.id.bw_third_element_name));
			assertEquals("1 common check-ins", text(v, R.id.bw_first_element_count));
			assertEquals(more, v.findViewById(R.id.bw_more_elements).getVisibility());
		}
	}

	@Test
	public void ranksTheStoredCheckinsPerPeriodAndMoreOpensTheRankedList() throws Exception {
		TestHost.start();
		TestHost.signUp("Ann", TestHost.newEmail(), "secret1");
		DatabaseManager db = TestHost.emptyDatabase();
		String[] names = {"Zed", "Ann", "Bob", "Cat"};
		int[] emotions = {3, -2, 2, 0};
		// Ages are in seconds: the first is ten days (864,000 s), the others one, two and three
		// hours. Ranked by emotion 3, 2, 0, -2, the year has all four with the oldest on top. The
		// week drops the oldest and leaves emotions 2, 0 and -2.
		long[] ages = {10 * 86400, 3600, 7200, 10800};
		long now = System.currentTimeMillis() / 1000;
		for (int i = 0; i < names.length; i++) {
			Person person = new Person(names[i], "", true);
			Venue venue = new Venue(names[i], "", "fsq" + i);
			Action action = new Action(names[i], "", true);
			db.createPerson(person);
			db.createVenue(venue);
			db.createActions(Arrays.asList(action));
			Checkin checkin = new Checkin(emotions[i], 0, now - ages[i]);
			checkin.setPersons(Arrays.asList(person));
			checkin.setVenue(venue);
			checkin.setActions(Arrays.asList(action));
			db.createCheckin(checkin);
		}
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		dashboard.findViewById(R.id.dashboard_stats).performClick();
		Intent open = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(BWActivity.class.getName(), open.getComponent().getClassName());
		final BWActivity bw = Robolectric.buildActivity(BWActivity.class, open).setup().get();
		// Loading is asynchronous, so the test waits until the ten-day-old item tops the list,
		// which the default period must include.
		TestHost.waitFor(() -> text(bw.getWindow().getDecorView(), R.id.bw_first_element_name).equals("Zed"));
		assertTop(bw, "Zed", "Bob", "Cat", View.VISIBLE);

		ToggleButton week = (ToggleButton) bw.findViewById(R.id.bw_week);
		ToggleButton year = (ToggleButton) bw.findViewById(R.id.bw_year);
		// After the click, week is the only toggle checked, so the three toggles act as one
		// choice.
		week.performClick();
		TestHost.waitFor(() -> text(bw.getWindow().getDecorView(), R.id.bw_first_element_name).equals("Bob"));
		assertTop(bw, "Bob", "Cat", "Ann", View.GONE);
		assertTrue(week.isChecked() && !year.isChecked() && !((ToggleButton) bw.findViewById(R.id.bw_month)).isChecked());

		year.performClick();
		TestHost.waitFor(() -> text(bw.getWindow().getDecorView(), R.id.bw_first_element_name).equals("Zed"));
		// More is visible because four ranked items exceed the three shown, and it opens the full
		// list.
		bw.findViewById(R.id.bw_persons).findViewById(R.id.bw_more_elements).performClick();
		Intent more = shadowOf(bw).getNextStartedActivity();
		// The system refuses to start an activity whose intent claims to carry file descriptors.
		assertFalse(more.hasFileDescriptors());
		Activity detailed = Robolectric.buildActivity(BWDetailedActivity.class, more).setup().get();
		ListView list = (ListView) detailed.findViewById(R.id.bwList);
		// All four items are listed in rank order. The fourth row shows number 4 on the generic
		// bw_etc badge, while the first row gets bw_1.
		assertEquals(4, list.getAdapter().getCount());
		View last = list.getAdapter().getView(3, null, list);
		assertEquals("Ann", text(last, R.id.dbw_element_name));
		assertEquals("4", text(last, R.id.dbw_element_number));
		assertEquals("1 common check-ins", text(last, R.id.dbw_element_count));
		assertEquals(R.drawable.bw_etc, shadowOf(last.findViewById(R.id.dbw_element_number).getBackground()).getCreatedFromResId());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Zed", text(first, R.id.dbw_element_name));
		assertEquals(R.drawable.bw_1, shadowOf(first.findViewById(R.id.dbw_element_number).getBackground()).getCreatedFromResId());

		// Opened again a second later, its week starts a week before then: a check-in of just a week ago is left out.
		Thread.sleep(1000);
		Person dan = new Person("Dan", "", true);
		db.createPerson(dan);
		// Exactly 604,800 s (7 days) before now, and emotion -3, the lowest of all.
		Checkin weekAgo = new Checkin(-3, 0, System.currentTimeMillis() / 1000 - 604800);
		weekAgo.setPersons(Arrays.asList(dan));
		db.createCheckin(weekAgo);
		// Built from the same intent as before, so only the clock differs.
		final BWActivity again = Robolectric.buildActivity(BWActivity.class, open).setup().get();
		TestHost.waitFor(() -> text(again.getWindow().getDecorView(), R.id.bw_first_element_name).equals("Zed"));
		again.findViewById(R.id.bw_week).performClick();
		TestHost.waitFor(() -> text(again.getWindow().getDecorView(), R.id.bw_first_element_name).equals("Bob"));
		// GONE shows the new check-in is left out: if it were counted, the week would list four
		// persons and show More.
		assertEquals(View.GONE, again.findViewById(R.id.bw_persons).findViewById(R.id.bw_more_elements).getVisibility());
	}
}
