/*
 * Drives the friend feed screen end to end against the backend that TestHost.start brings up.
 * Users, friendships, check-ins and hugs are first created through TestHost and server requests,
 * and then FeedActivity is built and its pull-to-refresh list is read and clicked. Each step
 * depends on the rows left by the step before it, so the order of steps cannot change freely.
 * Loading runs asynchronously, so every check that follows a load polls with TestHost.waitFor. The
 * static helpers pullUp and network simulate a drag gesture and lost connectivity, and
 * FriendRequestsJobTest reuses them.
 */
package com.braribex.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.braribex.R;
import com.braribex.TestHost;
import com.braribex.activity.DashboardActivity;
import com.braribex.activity.FeedActivity;
import com.braribex.activity.FeedCheckinActivity;
import com.braribex.activity.FriendRequestsActivity;
import com.braribex.model.Checkin;
import com.braribex.model.FeedCheckin;
import com.braribex.model.InflowUser;
import com.braribex.model.ServerObject;
import com.braribex.server.LikeDeleteRequest;
import com.braribex.server.LikePostRequest;
import com.braribex.server.LikesGetRequest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedJobTest {

	/** Pulls the list from its end, as a finger does. */
	static void pullUp(PullToRefreshListView view) {
		// getCount here includes the header and footer views, so selecting count minus 2 puts the
		// list at its last rows before the drag starts.
		ListView list = view.getRefreshableView();
		list.setSelection(list.getCount() - 2);
		// Lets the scroll from setSelection settle on the main looper before any touch event
		// arrives.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		long now = SystemClock.uptimeMillis();
		// One down, two moves and one up make a complete drag that the view can recognise as a
		// gesture.
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < actions.length; i++) {
			// Events are 50 ms apart and y falls by 70 each time (300, 230, 160, 90), so the
			// finger travels 210 px upward, toward the end of the list.
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 50, actions[i], 10, 300 - i * 70, 0));
		}
	}

	/** Takes the device's networks down or brings them back up. */
	static void network(boolean up) {
		// The state changes on every NetworkInfo and stays until the next call, so a test that
		// passes false must later call network(true).
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			shadowOf(info).setConnectionStatus(up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		}
	}

	@Test
	public void feedPagesHugsAndOpensItsRows() throws Exception {
		// Setup: Ann and Bob are friends, Carl's request to Ann stays pending, Bob makes 10
		// check-ins, Ann makes one, and Bob hugs Ann's check-in.
		TestHost.start();
		InflowUser bob = TestHost.signUp("Bob", TestHost.newEmail(), "secret1");
		InflowUser carl = TestHost.signUp("Carl", TestHost.newEmail(), "secret1");
		final InflowUser ann = TestHost.signUp("Ann", TestHost.newEmail(), "secret1");
		TestHost.befriend(ann, bob);
		TestHost.requestFriend(carl, ann);
		for (int i = 0; i < 10; i++) {
			TestHost.checkIn(bob, -1, 0);
		}
		Checkin mine = TestHost.checkIn(ann, 1, 1);
		new LikePostRequest(bob, mine.getServerID()).loadDataFromNetwork();

		// The feed is opened the way a user reaches it, through the dashboard's friends button and
		// the intent that click starts.
		Activity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		dashboard.findViewById(R.id.dashboard_friends).performClick();
		final FeedActivity feed = Robolectric.buildActivity(FeedActivity.class, shadowOf(dashboard).getNextStartedActivity())
				.setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) feed.findViewById(R.id.listViewFriendFeed);
		final ListView list = pull.getRefreshableView();
		// The ListView adapter wraps the feed adapter with the pull-to-refresh header and footer,
		// so unwrapping it makes positions count feed rows only.
		final ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// 10 rows is one full first page.
		TestHost.waitFor(() -> rows.getCount() == 10);

		// newest first: Bob's hug on my check-in, my check-in, then Bob's check-ins
		View like = rows.getView(0, null, list);
		assertEquals("Bob Tester hugged Ann Tester's check-in", ((TextView) like.findViewById(R.id.feed_row_body)).getText().toString());
		// The item is kept so that its isLiked flag can be polled after clicks on its row.
		final FeedCheckin bobs = (FeedCheckin) rows.getItem(2);
		View bobsRow = rows.getView(2, null, list);
		assertEquals("I feel upset and I am calm ", ((TextView) bobsRow.findViewById(R.id.feed_comment)).getText().toString());

		// hug, then un-hug: the server follows
		bobsRow.findViewById(R.id.feed_hug).performClick();
		// The wait ends only when the local flag and the server's like list agree.
		TestHost.waitFor(() -> bobs.isLiked() && new LikesGetRequest(bobs.getServerID(), ann).loadDataFromNetwork().getLikes().size() == 1);
		assertEquals("1\nhug", ((TextView) bobsRow.findViewById(R.id.feed_hug_count)).getText().toString());
		bobsRow.findViewById(R.id.feed_hug).performClick();
		TestHost.waitFor(() -> !bobs.isLiked() && new LikesGetRequest(bobs.getServerID(), ann).loadDataFromNetwork().getLikes().isEmpty());

		// a hug the server refuses (the check-in is gone there) is taken back with a toast
		final FeedCheckin gone = (FeedCheckin) rows.getItem(3);
		// The id is replaced so that the like request points at a check-in the server does not
		// have.
		gone.setServerID("0");
		rows.getView(3, null, list).findViewById(R.id.feed_smile).performClick();
		// All three checks must hold: the error toast, the flag reverted and the count back at
		// zero.
		TestHost.waitFor(() -> "Oops! Something went wrong.".equals(TestHost.toastText()) && !gone.isLiked() && gone.getLikesCount() == 0);

		// the check-in row opens its details, and a comment made there comes back into the row
		bobsRow.performClick();
		Intent open = shadowOf(feed).getNextStartedActivity();
		final FeedCheckinActivity details = Robolectric.buildActivity(FeedCheckinActivity.class, TestHost.delivered(open)).setup().get();
		EditText comment = (EditText) details.findViewById(R.id.one_feed_edit_comment);
		comment.setText("Cheer up");
		// The comment is sent by Enter, and the field clearing is the sign that the post finished.
		comment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		TestHost.waitFor(() -> comment.getText().length() == 0);
		details.onBackPressed();
		// Robolectric does not route activity results on its own, so the details screen's result
		// code and intent are handed to the feed by hand.
		shadowOf(feed).receiveResult(open, shadowOf(details).getResultCode(), TestHost.delivered(shadowOf(details).getResultIntent()));
		// A new getView for the same position shows the count taken from the returned result.
		assertEquals("1", ((TextView) rows.getView(2, null, list).findViewById(R.id.feed_comments_count)).getText().toString());

		// the hug row opens the check-in it is about, by id
		like.performClick();
		assertEquals(mine.getServerID(), shadowOf(feed).getNextStartedActivity().getStringExtra("checkin_id"));

		// pull up: the next 10 from offset 10 (my comment came first since) end with Carl's pending request
		// (it opens the requests) and the approved one (it opens nothing)
		pullUp(pull);
		// 15 is the 10 rows already shown plus what the page from offset 10 brings, with the
		// friend-request items at its end.
		TestHost.waitFor(() -> rows.getCount() == 15);
		rows.getView(14, null, list).performClick();
		// The approved friendship row starts nothing, so no intent is queued.
		assertNull(shadowOf(feed).getNextStartedActivity());
		rows.getView(13, null, list).performClick();
		assertEquals(FriendRequestsActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());

		// pull down: from the start again
		pull.setRefreshing();
		// A pull down reloads from offset 0 and replaces the list with one page.
		TestHost.waitFor(() -> rows.getCount() == 10);

		// a check-in opened before a reload that moved it comes back onto no other row
		rows.getView(2, null, list).performClick();
		open = shadowOf(feed).getNextStartedActivity();
		FeedCheckinActivity mineOpened = Robolectric.buildActivity(FeedCheckinActivity.class, TestHost.delivered(open)).setup().get();
		// Bob's newer check-in goes to the top on reload, which shifts the opened check-in from
		// row 2 to row 3.
		final Checkin newer = TestHost.checkIn(bob, 2, 2);
		pull.setRefreshing();
		TestHost.waitFor(() -> newer.getServerID().equals(((ServerObject) rows.getItem(0)).getServerID()));
		mineOpened.onBackPressed();
		shadowOf(feed).receiveResult(open, shadowOf(mineOpened).getResultCode(), TestHost.delivered(shadowOf(mineOpened).getResultIntent()));
		// Row 3 still holds the opened check-in's id, so the returned result was matched by id and
		// did not land on whatever row took position 2.
		assertEquals(mine.getServerID(), ((FeedCheckin) rows.getItem(3)).getServerID());
	}

	@Test
	public void aFailedPageIsAskedForAgainAndAnEmptiedFeedEmptiesTheList() throws Exception {
		// Eleven check-ins by Carl, each hugged by Ann, give Ann a feed one item longer than a
		// 10-row page.
		TestHost.start();
		InflowUser carl = TestHost.signUp("Carl", TestHost.newEmail(), "secret1");
		InflowUser ann = TestHost.signUp("Ann", TestHost.newEmail(), "secret1");
		List<String> hugged = new ArrayList<String>();
		for (int i = 0; i < 11; i++) {
			hugged.add(TestHost.checkIn(carl, 0, 0).getServerID());
			new LikePostRequest(ann, hugged.get(i)).loadDataFromNetwork();
		}
		// The feed activity is built directly here, without going through the dashboard.
		FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
		final PullToRefreshListView pull = (PullToRefreshListView) feed.findViewById(R.id.listViewFriendFeed);
		final ListView list = pull.getRefreshableView();
		final ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		TestHost.waitFor(() -> rows.getCount() == 10);

		// the page a pull up could not load (no network) is the one the next pull up asks for
		network(false);
		pullUp(pull);
		// Waits for the failed refresh to finish before checking the toast and turning the network
		// back on.
		TestHost.waitFor(() -> !pull.isRefreshing());
		assertEquals("Oops! Something went wrong. Seems like no internet connection.", TestHost.toastText());
		network(true);
		pullUp(pull);
		// Reaching 11 shows that the retry asked for offset 10 again; had the failed attempt moved
		// the offset on, the retry would have skipped the 11th item.
		TestHost.waitFor(() -> rows.getCount() == 11);

		// the hugs taken back, a pull down empties the list
		for (String id : hugged) {
			// Removing every hug on the server leaves Ann's feed empty for the next reload.
			new LikeDeleteRequest(ann, id).loadDataFromNetwork();
		}
		pull.setRefreshing();
		TestHost.waitFor(() -> "Sorry, your feed is empty right now".equals(TestHost.toastText()));
		// Only the header and footer views remain in the list, so no feed row survives the empty
		// reload.
		assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getCount());
	}
}
