/*
 * Covers the persons and actions pickers: listing, filtering, adding and deleting entries,
 * selecting them and handing the selection back in the result Checkin. It also checks that each
 * screen stays usable when chosen entries are deleted and when the friends request gives nothing
 * back. waitForRows polls the adapter count because the lists fill in later, add types a name,
 * waits for the Add button and taps it, and delete long-presses a row and takes the first dialog
 * item. Row counts passed to them include the extra rows each screen adds.
 */
package com.braribex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.braribex.R;
import com.braribex.TestHost;
import com.braribex.db.DatabaseManager;
import com.braribex.db.DatabaseUtil;
import com.braribex.model.Action;
import com.braribex.model.Checkin;
import com.braribex.model.Person;
import com.braribex.service.ActionsSyncService;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonsAndActionsJobTest {

	/**
	 * Waits for an exact count, so callers pass the full number of rows, including any extra rows
	 * the screen adds.
	 */
	private static void waitForRows(final ListView list, final int rows) throws Exception {
		TestHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == rows;
			}
		});
	}

	/** Types the name, taps "Add", and waits until the whole list shows again with the given rows. */
	private static void add(final Activity screen, EditText search, ListView list, String name, int rows) throws Exception {
		search.setText(name);
		TestHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The Add button is looked up by id and polled for rather than assumed present
				// right after typing.
				return screen.findViewById(R.id.checkin_add_element_button) != null;
			}
		});
		screen.findViewById(R.id.checkin_add_element_button).performClick();
		waitForRows(list, rows);
	}

	private static void delete(ListView list, int position) {
		// The long-click listener is called directly with a null view and an id equal to the
		// position; item 0 of the dialog that follows is taken as the delete choice.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
	}

	@Test
	public void personsListAddDeleteSelectAndNothingSelectedIsSaid() throws Exception {
		Context app = TestHost.start();
		DatabaseManager db = TestHost.emptyDatabase();
		// The database is emptied and then populated for the signed-up user, which gives the one
		// starting person.
		DatabaseUtil.populateDatabase(app, TestHost.signUp("Ann", TestHost.newEmail(), "secret1"));
		Activity persons = Robolectric.buildActivity(PersonsActivity.class, new Intent().putExtra("checkin", new Checkin())).setup().get();
		ListView list = (ListView) persons.findViewById(R.id.personsList);
		EditText search = (EditText) persons.findViewById(R.id.searchPersons);
		// Rows: the persons, the inactive "Add" row left out, the Facebook row.
		waitForRows(list, 2);

		// Done with nothing tapped is refused with a toast, and the screen stays open.
		persons.findViewById(R.id.persons_actionbar_done).performClick();
		assertEquals("There is no selected persons", TestHost.toastText());
		// Adding Zoe gives three rows and two stored persons, and deleting row 1 brings the store
		// back to one person.
		add(persons, search, list, "Zoe", 3);
		assertEquals(2, db.getAllPersons().size());
		delete(list, 1);
		assertEquals(1, db.getAllPersons().size());
		// Tapping row 0 selects the remaining person, whom the result carries as its single
		// person, marked alone.
		TestHost.tap(list, 0);
		persons.findViewById(R.id.persons_actionbar_done).performClick();
		Checkin result = shadowOf(persons).getResultIntent().getParcelableExtra("checkin");
		assertEquals(1, result.getPersons().size());
		assertEquals(true, result.getPersons().get(0).isAlone());
	}

	@Test
	public void actionsSyncedFromTheServerAreListedFilteredAddedDeletedAndSelected() throws Exception {
		Context app = TestHost.start();
		TestHost.signUp("Ann", TestHost.newEmail(), "secret1");
		DatabaseManager db = TestHost.emptyDatabase();
		// The actions come only from the sync service started here, and six are stored before the
		// screen opens.
		app.startService(new Intent(app, ActionsSyncService.class));
		TestHost.runStartedServices();
		assertEquals(6, db.getAllActions().size());
		Activity actions = Robolectric.buildActivity(ActionsActivity.class, new Intent().putExtra("checkin", new Checkin())).setup().get();
		ListView list = (ListView) actions.findViewById(R.id.actionsList);
		EditText search = (EditText) actions.findViewById(R.id.searchActions);
		waitForRows(list, 6);

		// Filtering by "oo" leaves two rows. Tapping the first selects Food, and the list then
		// returns to all six.
		search.setText("oo");
		waitForRows(list, 2);
		TestHost.tap(list, 0);
		waitForRows(list, 6);
		// Yoga and Zen are appended as rows 6 and 7. Deleting row 6 removes Yoga, so Zen moves
		// into row 6 and seven actions remain.
		add(actions, search, list, "Yoga", 7);
		add(actions, search, list, "Zen", 8);
		delete(list, 6);
		assertEquals(7, db.getAllActions().size());
		// Zen, now in Yoga's place, is unselected and selected again.
		TestHost.tap(list, 6);
		TestHost.tap(list, 6);
		actions.findViewById(R.id.actions_actionbar_done).performClick();
		Checkin result = shadowOf(actions).getResultIntent().getParcelableExtra("checkin");
		// Food, tapped while filtered, and Zen, still selected after the two taps, are the two
		// results.
		assertEquals(2, result.getActions().size());
		assertEquals("Food", result.getActions().get(0).getName());
		assertEquals("Zen", result.getActions().get(1).getName());
	}

	@Test
	public void aChosenPersonOrActionDeletedHereAndAFailedFacebookFriendsRequestLeaveTheScreensUsable() throws Exception {
		TestHost.start();
		DatabaseManager db = TestHost.emptyDatabase();
		// One action and one person are stored, and the check-in handed to both screens already
		// has them chosen.
		Action yoga = new Action("Yoga", null, null, true);
		Person zoe = new Person("Zoe", null, true);
		db.createActions(Arrays.asList(yoga));
		db.createPersons(Arrays.asList(zoe));
		Checkin checkin = new Checkin();
		checkin.setActions(Arrays.asList(yoga));
		checkin.setPersons(Arrays.asList(zoe));

		ActivityController<ActionsActivity> actions = Robolectric.buildActivity(ActionsActivity.class,
				new Intent().putExtra("checkin", checkin)).setup();
		ListView list = (ListView) actions.get().findViewById(R.id.actionsList);
		// Deleting the chosen action and then cycling pause and resume must drop it from the
		// selection, so done reports nothing selected.
		delete(list, 0);
		actions.pause().resume();
		actions.get().findViewById(R.id.actions_actionbar_done).performClick();
		assertEquals("There is no selected actions", ShadowToast.getTextOfLatestToast());

		final Activity persons = Robolectric.buildActivity(PersonsActivity.class, new Intent().putExtra("checkin", checkin)).setup().get();
		final ListView people = (ListView) persons.findViewById(R.id.personsList);
		// Rows: Zoe, the Facebook row.
		waitForRows(people, 2);
		delete(people, 0);
		// The Facebook log-in works, but the friends request answers nothing.
		Session.openForTest("fb-token", null, null);
		// With the first session, the friends request gives nothing back, and after the tap no
		// dialog may be left showing.
		persons.findViewById(R.id.add_facebook_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Once it answers, the friends are stored and the screen reloads the persons.
		Session.openForTest("fb-token", null, Collections.<GraphUser>emptyList());
		persons.findViewById(R.id.add_facebook_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The adapter is captured before the started services run; a new adapter instance is the
		// sign that the persons were reloaded.
		final ListAdapter before = people.getAdapter();
		TestHost.runStartedServices();
		TestHost.waitFor(() -> people.getAdapter() != before);
		// Zoe was deleted and the empty friends list adds no one, so done again reports nothing
		// selected.
		persons.findViewById(R.id.persons_actionbar_done).performClick();
		assertEquals("There is no selected persons", TestHost.toastText());
	}
}
