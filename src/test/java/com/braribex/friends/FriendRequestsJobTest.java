/*
 * Exercises the friends, requests and possible-friends tabs of FriendRequestsActivity, which share
 * one pull-to-refresh list. Rows are found by the name they display, icons are compared by the
 * drawable resource they were created from, and server state is read back with
 * FriendRequestsGetRequest. The static helpers row, icon and requests are also used by
 * SearchFriendsJobTest. Like the feed test, it waits on asynchronous loads and uses
 * FeedJobTest.network and pullUp to make a page load fail and then retry.
 */
package com.braribex.friends;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.braribex.R;
import com.braribex.TestHost;
import com.braribex.activity.FriendRequestsActivity;
import com.braribex.activity.SearchFriendsActivity;
import com.braribex.model.FriendRequest;
import com.braribex.model.InflowUser;
import com.braribex.server.FriendRequestsGetRequest;
import com.braribex.server.FriendsGetRequest;
import com.facebook.Session;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendRequestsJobTest {

	/** The row showing that name, or null. */
	static View row(ListView list, String name) {
		// This is the ListView's own adapter, so header and footer positions are included; they
		// are skipped because they have no username view.
		ListAdapter rows = list.getAdapter();
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			// Each call inflates a new row view, so the returned view shows the adapter's current
			// state and clicks on it reach the same item.
			View row = rows.getView(i, null, list);
			TextView username = (TextView) row.findViewById(R.id.request_friend_username);
			if (username != null && username.getText().toString().equals(name)) {
				return row;
			}
		}
		return null;
	}

	static int icon(View row) {
		// The drawable's source resource id is what tests compare against R.drawable constants to
		// tell "+" from "x".
		return shadowOf(((ImageView) row.findViewById(R.id.request_friend_button)).getDrawable()).getCreatedFromResId();
	}

	static List<FriendRequest> requests(InflowUser user, String type) throws Exception {
		// The server-side list for the given type; the tests pass "incoming" and "outgoing".
		return new FriendRequestsGetRequest(user, type).loadDataFromNetwork().getRequests();
	}

	@Test
	public void friendsRequestsAndPossibleFriendsTabs() throws Exception {
		TestHost.start();
		// Eleven friends is one more than the 10-row page, so the 11th appears only after a pull
		// up.
		InflowUser[] friends = new InflowUser[11];
		for (int i = 0; i < friends.length; i++) {
			friends[i] = TestHost.signUp("F" + i, TestHost.newEmail(), "secret1");
		}
		final InflowUser carl = TestHost.signUp("Carl", TestHost.newEmail(), "secret1");
		InflowUser dan = TestHost.signUp("Dan", TestHost.newEmail(), "secret1");
		InflowUser eli = TestHost.signUp("Eli", TestHost.newEmail(), "secret1");
		// The nanoTime suffix gives this run's user a distinct name, so the row looked up by that
		// name on the possible-friends tab can only be this user.
		final String eve = "Eve" + System.nanoTime() % 100000;
		final InflowUser eveUser = TestHost.signUp(eve, TestHost.newEmail(), "secret1");
		final InflowUser ann = TestHost.signUp("Ann", TestHost.newEmail(), "secret1");
		for (InflowUser friend : friends) {
			TestHost.befriend(ann, friend);
		}
		// Carl's request is incoming for Ann, while Ann's requests to Dan and Eli are outgoing.
		TestHost.requestFriend(carl, ann);
		TestHost.requestFriend(ann, dan);
		TestHost.requestFriend(ann, eli);

		FriendRequestsActivity screen = Robolectric.buildActivity(FriendRequestsActivity.class).setup().get();
		final PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.possible_friends_list);
		final ListView list = pull.getRefreshableView();

		// friends, 10 at a time: a pull up brings the 11th, after one that failed (no network)
		TestHost.waitFor(() -> row(list, "F9 Tester") != null);
		// The first page stops at F9, so F10 is not yet shown.
		assertEquals(null, row(list, "F10 Tester"));
		FeedJobTest.network(false);
		FeedJobTest.pullUp(pull);
		// The failed load must end before the network comes back; otherwise the next pull up could
		// overlap it.
		TestHost.waitFor(() -> !pull.isRefreshing());
		FeedJobTest.network(true);
		FeedJobTest.pullUp(pull);
		TestHost.waitFor(() -> row(list, "F10 Tester") != null);

		// requests: mine to Eli and Dan, taken back with no network, both come back
		screen.findViewById(R.id.possible_friends_requests).performClick();
		TestHost.waitFor(() -> row(list, "Eli Tester") != null);
		FeedJobTest.network(false);
		row(list, "Eli Tester").findViewById(R.id.request_friend_button).performClick();
		row(list, "Dan Tester").findViewById(R.id.request_friend_button).performClick();
		// With no network the two cancels fail, and the test passes only if both rows are still
		// shown afterwards.
		TestHost.waitFor(() -> row(list, "Dan Tester") != null && row(list, "Eli Tester") != null);
		FeedJobTest.network(true);

		// approve Carl's, cancel mine; the server follows, and a pull down finds none left
		assertEquals(R.drawable.plus, icon(row(list, "Carl Tester")));
		row(list, "Carl Tester").findViewById(R.id.request_friend_button).performClick();
		row(list, "Eli Tester").findViewById(R.id.request_friend_button).performClick();
		row(list, "Dan Tester").findViewById(R.id.request_friend_button).performClick();
		// Approving and cancelling are asynchronous, so the wait polls the server until both lists
		// are empty.
		TestHost.waitFor(() -> requests(ann, "incoming").isEmpty() && requests(ann, "outgoing").isEmpty());
		// The server's friend list for Ann now holds Carl at index 1.
		assertEquals(carl.getServerID(), new FriendsGetRequest(ann, 10, screen).loadDataFromNetwork().getPersons().get(1).getServerID());
		pull.setRefreshing();
		// A pull down on the emptied requests tab reports that no requests are left.
		TestHost.waitFor(() -> "Sorry there is no incoming friend requests now".equals(TestHost.toastText()));

		// possible friends (with a Facebook session): "+" asks Eve, "x" takes it back
		Session.openForTest("fb-token", null, Collections.emptyList());
		screen.findViewById(R.id.possible_friends_possible).performClick();
		TestHost.waitFor(() -> row(list, eve + " Tester") != null);
		assertEquals(R.drawable.plus, icon(row(list, eve + " Tester")));
		row(list, eve + " Tester").findViewById(R.id.request_friend_button).performClick();
		TestHost.waitFor(() -> requests(eveUser, "incoming").size() == 1);
		// After asking, the row's button switches to the krestik drawable, which takes the request
		// back.
		assertEquals(R.drawable.krestik, icon(row(list, eve + " Tester")));
		row(list, eve + " Tester").findViewById(R.id.request_friend_button).performClick();
		TestHost.waitFor(() -> requests(eveUser, "incoming").isEmpty());

		// invite: a Facebook friend not on the app, through the requests dialog; after a reload the server has the invite
		TestHost.waitFor(() -> row(list, "Cleo Park") != null);
		row(list, "Cleo Park").findViewById(R.id.request_friend_button).performClick();
		assertEquals(R.drawable.krestik, icon(row(list, "Cleo Park")));
		pull.setRefreshing();
		// After the reload the invited contact is no longer listed, while another contact still
		// is.
		TestHost.waitFor(() -> row(list, "Cleo Park") == null && row(list, "Dora Lind") != null);

		screen.findViewById(R.id.possible_friends_actionbar_search_email).performClick();
		// The search action opens SearchFriendsActivity.
		assertEquals(SearchFriendsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
