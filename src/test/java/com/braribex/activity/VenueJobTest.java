/*
 * Exercises the venue picker under Robolectric: nearby venues from a shadowed location lookup,
 * text search, adding and deleting the user's own places, choosing a row, recovery after a failed
 * first lookup, and the location-off prompt. The helpers report the lookup service as running,
 * then run the services the screen started and feed a location so that the lookup answers, and
 * finally wait for an exact row count. Each expected count is the venue rows plus the fixed rows:
 * the loading header and footer and any section headers.
 */
package com.braribex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braribex.R;
import com.braribex.TestHost;
import com.braribex.db.DatabaseManager;
import com.braribex.model.Checkin;
import com.braribex.model.SearchObject;
import com.braribex.model.Venue;
import com.braribex.service.FoursquareService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VenueJobTest {

	/**
	 * Captured when the test instance is built, so restoreLocale can undo the GERMANY default one
	 * test sets and later tests in the same JVM see the usual locale.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	/**
	 * Unwraps the SearchObject at that adapter position to the name of the object it holds;
	 * callers pass only positions known to hold venues.
	 */
	private static String name(ListView list, int position) {
		return ((SearchObject) list.getAdapter().getItem(position)).getObject().getName();
	}

	/** Reports the venue lookup as running, as the device does until it answers. */
	private static void lookUpRuns(Context app) {
		// Lists FoursquareService among the running services of the shadow ActivityManager, so any
		// check of whether the lookup runs sees it running.
		ActivityManager.RunningServiceInfo lookUp = new ActivityManager.RunningServiceInfo();
		lookUp.service = new ComponentName(app, FoursquareService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(lookUp));
	}

	/** Runs the started venue lookup at Alexanderplatz and waits until the list has the rows. */
	private static void lookUp(final LocationManager lm, final ListView list, final int rows) throws Exception {
		// Services the screen started run only when the host runs them; the location is simulated
		// afterwards so the lookup has a position to search around.
		TestHost.runStartedServices();
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(52.5219);
		here.setLongitude(13.4132);
		shadowOf(lm).simulateLocation(here);
		TestHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The null check comes first because the adapter may not be set yet, and the count
				// must match exactly, so a missing or extra row keeps the wait going.
				return list.getAdapter() != null && list.getAdapter().getCount() == rows;
			}
		});
	}

	@Test
	public void nearbyVenuesArriveNearestFirstFilterSearchAddDeleteAndChoose() throws Exception {
		// A decimal comma locale: both lookups still send "ll" with a point.
		Locale.setDefault(Locale.GERMANY);
		Context app = TestHost.start();
		final DatabaseManager db = TestHost.emptyDatabase();
		// One custom venue is stored up front so the "Your places:" section has a row.
		db.createVenue(new Venue("Home", null, true));
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With the network provider enabled, the screen does not ask to turn location on, which
		// the last test checks.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Activity venues = Robolectric.buildActivity(VenueActivity.class,
				new Intent().putExtra("checkin", new Checkin())).setup().get();
		ListView list = ((PullToRefreshListView) venues.findViewById(R.id.venuesList)).getRefreshableView();
		EditText search = (EditText) venues.findViewById(R.id.searchVenues);

		lookUpRuns(app);
		// Rows: loading header, "Your places:", Home, "Nearby:", five venues, loading footer.
		lookUp(lm, list, 10);
		assertEquals("Home", name(list, 2));
		assertEquals("Alexanderplatz", name(list, 4));
		assertEquals("Cafe am Brunnen", name(list, 5));
		// Six stored venues means Home plus the five nearby ones, so the lookup saved what it
		// fetched.
		assertEquals(6, db.getAllVenues().size());

		// Typing filters the list that is already shown; the count falls from 10 to 7 without a
		// new lookup being run.
		search.setText("cafe");
		TestHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 7;
			}
		});
		assertEquals("Volkspark Cafe", name(list, 3));
		// The search button sends the typed text as a query; lookUp then runs that search and
		// waits for 7 rows, with Cafe am Brunnen at position 2.
		venues.findViewById(R.id.checkin_search_element_button).performClick();
		lookUp(lm, list, 7);
		assertEquals("Cafe am Brunnen", name(list, 2));

		// The typed text becomes the new place's name, and the wait needs both the second custom
		// venue in the database and 8 rows, so the store and the list agree.
		search.setText("Office");
		venues.findViewById(R.id.checkin_add_element_button).performClick();
		TestHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return db.getCustomVenues().size() == 2 && list.getAdapter().getCount() == 8;
			}
		});
		assertEquals("Office", name(list, 3));
		// The "Your places:" header offers nothing to delete.
		Dialog shown = ShadowAlertDialog.getLatestAlertDialog();
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		// Comparing by identity with the dialog captured before shows that the header's long click
		// opened no new dialog.
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
		// After the add, position 2 is Home and 3 is Office; item 0 of the long-click dialog
		// deletes Home, so Office is the one custom venue left.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("Office", db.getCustomVenues().get(0).getName());
		assertEquals(1, db.getCustomVenues().size());

		// The deleted row drops the list back to 7 rows, which moves Office to position 2 for the
		// tap.
		TestHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 7;
			}
		});
		TestHost.tap(list, 2);
		// Choosing a row returns the checkin from the intent as a result, now carrying the chosen
		// venue.
		Checkin chosen = shadowOf(venues).getResultIntent().getParcelableExtra("checkin");
		assertEquals("Office", chosen.getVenue().getName());
	}

	@Test
	public void searchResultsArrivingBeforeAnyNearbyListShowAsTheNearbySection() throws Exception {
		Context app = TestHost.start();
		TestHost.emptyDatabase();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		final Activity venues = Robolectric.buildActivity(VenueActivity.class,
				new Intent().putExtra("checkin", new Checkin())).setup().get();
		// The nearby lookup is started and runs, without an answer yet.
		shadowOf((Application) app).clearStartedServices();
		lookUpRuns(app);
		ListView list = ((PullToRefreshListView) venues.findViewById(R.id.venuesList)).getRefreshableView();
		((EditText) venues.findViewById(R.id.searchVenues)).setText("cafe");
		TestHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The search button is polled by id until it exists, so the click below does not
				// run before the typed text has been handled.
				return venues.findViewById(R.id.checkin_search_element_button) != null;
			}
		});
		venues.findViewById(R.id.checkin_search_element_button).performClick();
		// Rows: loading header, "Nearby:", two cafes, loading footer; no "Your places:" header over no places.
		lookUp(lm, list, 5);
		// With no nearby list yet, the search results fill the Nearby section, starting at
		// position 2.
		assertEquals("Cafe am Brunnen", name(list, 2));
	}

	@Test
	public void afterAFailedFirstLookUpTheScreenIsLeftAndAPullLoadsTheVenuesToChooseFrom() throws Exception {
		Context app = TestHost.start();
		TestHost.emptyDatabase();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		ActivityController<VenueActivity> screen = Robolectric.buildActivity(VenueActivity.class,
				new Intent().putExtra("checkin", new Checkin())).setup();
		// The lookup ends without an answer; the screen is left within the second, then comes back.
		screen.pause().stop();
		// Idling the main looper for a second runs whatever was posted for that span while the
		// screen is stopped.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		screen.start().resume();
		// A second idle after resume lets the screen report the failure, which the toast check
		// depends on.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals("Oops! Something went wrong.", TestHost.toastText());

		PullToRefreshListView pull = (PullToRefreshListView) screen.get().findViewById(R.id.venuesList);
		// Clearing the services started earlier leaves only the one the pull starts, for
		// runStartedServices inside lookUp.
		shadowOf((Application) app).clearStartedServices();
		pull.setRefreshing();
		ListView list = pull.getRefreshableView();
		// Rows: loading header, "Nearby:", five venues, loading footer; no places of the user's own.
		lookUp(lm, list, 8);
		// The pull must stop refreshing once the lookup has answered.
		assertEquals(false, pull.isRefreshing());
		// Positions 2 to 6 hold the five venues, so 6 is the last one before the footer; its name
		// is read first so the result can be compared with it.
		String last = name(list, 6);
		TestHost.tap(list, 6);
		Checkin chosen = shadowOf(screen.get()).getResultIntent().getParcelableExtra("checkin");
		assertEquals(last, chosen.getVenue().getName());
	}

	@Test
	public void withLocationOffTheScreenAsksToTurnItOn() throws Exception {
		Context app = TestHost.start();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// With the network provider off, setup alone must show the dialog asking for location; no
		// lookup or wait is needed.
		Robolectric.buildActivity(VenueActivity.class, new Intent().putExtra("checkin", new Checkin())).setup();
		TextView message = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
		assertEquals(app.getString(R.string.text_asklocation), message.getText().toString());
	}
}
