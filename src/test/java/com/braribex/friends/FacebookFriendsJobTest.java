/*
 * Checks that friends from a Facebook session are stored as persons, both from the persons
 * screen's add button and from the dashboard's sync service. The session is opened for the test
 * with the user and a mutable friends list, so adding to that list later changes what the next
 * sync sees. storedNames reads the database through the ORMLite helper and counts only persons
 * that have a Facebook id.
 */
package com.braribex.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.braribex.R;
import com.braribex.TestHost;
import com.braribex.activity.DashboardActivity;
import com.braribex.activity.PersonsActivity;
import com.braribex.db.DatabaseHelper;
import com.braribex.db.DatabaseManager;
import com.braribex.model.Checkin;
import com.braribex.model.Person;
import com.braribex.service.FacebookSyncService;
import com.braribex.service.SaveFacebookFriendsService;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FacebookFriendsJobTest {

	/**
	 * A GraphUser is built from a property map, and only id and name are set.
	 */
	private static GraphUser graphUser(String id, String name) {
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("id", id);
		properties.put("name", name);
		return new GraphUser(properties);
	}

	/** The names the list shows, in order. */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			// Rows without a name view are skipped, so the result holds only the names shown.
			TextView name = (TextView) rows.getView(i, null, list).findViewById(R.id.checkin_item_name);
			if (name != null) {
				names.add(name.getText().toString());
			}
		}
		return names;
	}

	/** The names of the stored persons that come from Facebook. */
	private static List<String> storedNames() {
		List<String> names = new ArrayList<String>();
		// The helper taken here is released after the read, so each call leaves the helper's use
		// count where it was.
		for (Person person : new DatabaseManager(OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(),
				DatabaseHelper.class)).getAllPersons()) {
			if (person.getFacebookId() != null && !person.getFacebookId().isEmpty()) {
				names.add(person.getName());
			}
		}
		OpenHelperManager.releaseHelper();
		return names;
	}

	private static boolean started(List<Intent> started, Class<?> service) {
		for (Intent intent : started) {
			if (intent.getComponent().getClassName().equals(service.getName())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void facebookFriendsAreStoredAsPersonsFromThePersonsScreenAndTheDashboard() throws Exception {
		TestHost.start();
		TestHost.emptyDatabase();
		TestHost.signUp("Ann", TestHost.newEmail(), "secret1");
		PersonsActivity persons = Robolectric.buildActivity(PersonsActivity.class,
				new Intent().putExtra("checkin", new Checkin())).setup().get();
		final ListView list = (ListView) persons.findViewById(R.id.personsList);
		TestHost.waitFor(() -> list.getAdapter() != null);

		// the user logs in on Facebook (the stand-in's session) from the persons screen
		List<GraphUser> friends = new ArrayList<GraphUser>();
		friends.add(graphUser("101", "Zoe Fb"));
		friends.add(graphUser("102", "Yan Fb"));
		Session.openForTest("fb-token", graphUser("100", "Ann Tester"), friends);
		View addFacebook = null;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// After the loop this holds the button from the last row that has one, and stays null
			// if no row does.
			addFacebook = row.findViewById(R.id.add_facebook_button) != null ? row.findViewById(R.id.add_facebook_button) : addFacebook;
		}
		addFacebook.performClick();
		TestHost.waitFor(() -> names(list).contains("Zoe Fb") && names(list).contains("Yan Fb"));

		// SaveFacebookFriendsService stores them, and its broadcast makes the screen reload them from the store
		final ListAdapter before = list.getAdapter();
		// runStartedServices runs the services the click queued and returns their intents, which
		// must include the saving service.
		assertTrue(started(TestHost.runStartedServices(), SaveFacebookFriendsService.class));
		assertEquals(2, storedNames().size());
		// Compared by identity: the screen reloads by setting a new adapter, not by updating the
		// old one.
		TestHost.waitFor(() -> list.getAdapter() != before);
		assertTrue(names(list).containsAll(storedNames()));

		// with the session open, the dashboard syncs the friends again: only the new one is added
		friends.add(graphUser("103", "Xia Fb"));
		Robolectric.buildActivity(DashboardActivity.class).setup();
		assertTrue(started(TestHost.runStartedServices(), FacebookSyncService.class));
		// The exact list shows the sync added only the new friend, in order, without duplicating
		// the first two.
		assertEquals(Arrays.asList("Zoe Fb", "Yan Fb", "Xia Fb"), storedNames());
	}
}
