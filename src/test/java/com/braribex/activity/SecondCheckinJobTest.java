/*
 * Follows a full check-in through the second screen. The venue, persons and actions are each
 * chosen in their own picker screen and returned, one action is tapped out, and the stored and
 * posted check-ins are compared. choose ties the pickers together: it taps a frame, builds the
 * picker from the intent started for a result, and lets a Step make the choice. It then feeds the
 * picker's result code and intent back to the second screen, with both intents passed through
 * TestHost.delivered first.
 */
package com.braribex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.braribex.R;
import com.braribex.TestHost;
import com.braribex.db.DatabaseManager;
import com.braribex.model.Checkin;
import com.braribex.model.InflowUser;
import com.braribex.server.CheckinGetRequest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecondCheckinJobTest {

	/** Opens the screen the view starts, lets the step pick, and hands its result back to the second screen. */
	private static void choose(Activity second, int frame, Class<? extends Activity> screen, Step step) throws Exception {
		second.findViewById(frame).performClick();
		// The started intent is kept because receiveResult must get that same intent for the
		// second screen to see its own request code.
		Intent started = shadowOf(second).getNextStartedActivityForResult().intent;
		Activity chooser = Robolectric.buildActivity(screen, TestHost.delivered(started)).setup().get();
		step.pick(chooser);
		shadowOf(second).receiveResult(started, shadowOf(chooser).getResultCode(), TestHost.delivered(shadowOf(chooser).getResultIntent()));
	}

	/**
	 * A single callback lets each picker be driven differently; pick may throw because some steps
	 * wait on a list.
	 */
	private interface Step {
		void pick(Activity chooser) throws Exception;
	}

	@Test
	public void venuePersonsAndActionsComeBackTappedOutOnesAreLeftOutAndTheCheckinIsPosted() throws Exception {
		Context app = TestHost.start();
		InflowUser user = TestHost.signUp("Ann", TestHost.newEmail(), "secret1");
		final DatabaseManager db = TestHost.emptyDatabase();
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		// The dashboard's services create the Home venue and the one starting person, and the
		// pickers below need both in the database.
		TestHost.runStartedServices();
		TestHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return db.getCustomVenues().size() == 1 && db.getAllPersons().size() == 1;
			}
		});
		dashboard.findViewById(R.id.checkin_button).performClick();
		Activity first = Robolectric.buildActivity(FirstCheckinActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
		// Next, not done, leads on to the second screen, which is built from the intent the first
		// screen started.
		first.findViewById(R.id.first_checkin_screen_next).performClick();
		Activity second = Robolectric.buildActivity(SecondCheckinActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();

		choose(second, R.id.venueFrame, VenueActivity.class, new Step() {
			public void pick(Activity venues) {
				// The test expects row 2 of the refreshable list to be Home, as the venue text
				// check below confirms.
				TestHost.tap(((PullToRefreshListView) venues.findViewById(R.id.venuesList)).getRefreshableView(), 2);
			}
		});
		assertEquals("Home", ((TextView) second.findViewById(R.id.venueText)).getText().toString());
		choose(second, R.id.personsFrame, PersonsActivity.class, new Step() {
			public void pick(Activity persons) throws Exception {
				final ListView list = (ListView) persons.findViewById(R.id.personsList);
				// The persons list fills in later, so the tap waits until an adapter exists.
				TestHost.waitFor(new Callable<Boolean>() {
					public Boolean call() {
						return list.getAdapter() != null;
					}
				});
				TestHost.tap(list, 0);
				persons.findViewById(R.id.persons_actionbar_done).performClick();
			}
		});
		choose(second, R.id.actionsFrame, ActionsActivity.class, new Step() {
			public void pick(Activity actions) {
				ListView list = (ListView) actions.findViewById(R.id.actionsList);
				// Two actions are tapped and both appear in the grid. Tapping grid item 0 then
				// drops one, leaving Food as the only stored action.
				TestHost.tap(list, 0);
				TestHost.tap(list, 1);
				actions.findViewById(R.id.actions_actionbar_done).performClick();
			}
		});
		GridView actionsGrid = (GridView) second.findViewById(R.id.second_checkin_actions);
		assertEquals(1, ((GridView) second.findViewById(R.id.second_checkin_persons)).getAdapter().getCount());
		assertEquals(2, actionsGrid.getAdapter().getCount());
		TestHost.tap(actionsGrid, 0);
		second.findViewById(R.id.toggleInflow).performClick();
		second.findViewById(R.id.second_checkin_screen_done).performClick();
		TestHost.runStartedServices();

		// The first stored check-in is read again by its UID and compared with the choices, and
		// then the server copy is fetched by its server id.
		Checkin stored = db.getCheckinByID(db.getAllCheckins().get(0).getUID());
		assertEquals("Home", stored.getVenue().getName());
		assertEquals(1, stored.getPersons().size());
		assertEquals(1, stored.getActions().size());
		assertEquals("Food", stored.getActions().get(0).getName());
		assertFalse(stored.isPublic());
		Checkin posted = new CheckinGetRequest(stored.getServerID(), user).loadDataFromNetwork();
		assertEquals("Home", posted.getVenue().getName());
		assertEquals(1, posted.getActions().size());
		assertFalse(posted.isPublic());
	}
}
