/*
 * Searches users by email on SearchFriendsActivity, sends a friend request from the result row and
 * takes it back, with each step checked on the server through the helpers shared from
 * FriendRequestsJobTest. The email field and result list are stored on the instance so search can
 * type an address and press Enter. A final case shows a request that the server refuses being
 * reverted in the row, with a toast.
 */
package com.braribex.friends;

import static com.braribex.friends.FriendRequestsJobTest.icon;
import static com.braribex.friends.FriendRequestsJobTest.requests;
import static com.braribex.friends.FriendRequestsJobTest.row;
import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.braribex.R;
import com.braribex.TestHost;
import com.braribex.activity.SearchFriendsActivity;
import com.braribex.model.InflowUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchFriendsJobTest {

	/**
	 * Both fields are set once the screen is built and are read by search.
	 */
	private EditText email;
	private ListView list;

	private void search(String address) {
		email.setText(address);
		// Enter in the email field starts the search; there is no button click.
		email.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void searchByEmailThenAskAndTakeBack() throws Exception {
		TestHost.start();
		String bobEmail = TestHost.newEmail();
		final InflowUser bob = TestHost.signUp("Bob", bobEmail, "secret1");
		String carlEmail = TestHost.newEmail();
		InflowUser carl = TestHost.signUp("Carl", carlEmail, "secret1");
		InflowUser ann = TestHost.signUp("Ann", TestHost.newEmail(), "secret1");

		SearchFriendsActivity screen = Robolectric.buildActivity(SearchFriendsActivity.class).setup().get();
		email = (EditText) screen.findViewById(R.id.search_friends_email_edit);
		list = (ListView) screen.findViewById(R.id.search_friends_list);

		search(TestHost.newEmail());
		// A freshly made address belongs to no user, so the search reports that no such user
		// exists.
		TestHost.waitFor(() -> "There is no such user".equals(TestHost.toastText()));

		// "+" asks Bob at once, "x" takes it back
		search(bobEmail);
		TestHost.waitFor(() -> row(list, "Bob Tester") != null);
		assertEquals(R.drawable.plus, icon(row(list, "Bob Tester")));
		row(list, "Bob Tester").findViewById(R.id.request_friend_button).performClick();
		// The icon flips at once on click, before the server has the request; the wait that
		// follows confirms the server side.
		assertEquals(R.drawable.krestik, icon(row(list, "Bob Tester")));
		TestHost.waitFor(() -> requests(bob, "incoming").size() == 1);
		row(list, "Bob Tester").findViewById(R.id.request_friend_button).performClick();
		assertEquals(R.drawable.plus, icon(row(list, "Bob Tester")));
		TestHost.waitFor(() -> requests(bob, "incoming").isEmpty());

		// a request the server refuses (Carl became my friend meanwhile) is taken back with a toast
		search(carlEmail);
		TestHost.waitFor(() -> row(list, "Carl Tester") != null);
		// Carl becomes Ann's friend after his row is shown, so the row still offers "+" while the
		// server will refuse the request.
		TestHost.befriend(carl, ann);
		View carlsRow = row(list, "Carl Tester");
		carlsRow.findViewById(R.id.request_friend_button).performClick();
		// The refused request shows the error toast and puts the "+" icon back on the row.
		TestHost.waitFor(() -> "Oops! Something went wrong.".equals(TestHost.toastText())
				&& icon(row(list, "Carl Tester")) == R.drawable.plus);
	}
}
