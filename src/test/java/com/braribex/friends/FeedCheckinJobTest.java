/*
 * Tests the check-in detail screen opened by a server id: it loads the author, hugs and comments,
 * sends a hug and a comment, and signs the user out when the server refuses the saved token. Data
 * is set up on the server first: two users sign up, become friends, and one checks in and comments
 * through a direct request. Each UI action is checked on screen and again by reading the server
 * back with the same request classes.
 */
package com.braribex.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braribex.R;
import com.braribex.TestHost;
import com.braribex.activity.FeedCheckinActivity;
import com.braribex.activity.WelcomeSignInUpActivity;
import com.braribex.model.InflowUser;
import com.braribex.model.support.AuthInfo;
import com.braribex.server.CommentPostRequest;
import com.braribex.server.CommentsGetRequest;
import com.braribex.server.LikesGetRequest;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedCheckinJobTest {

	/**
	 * The screen gets only the server id, so it has to fetch the check-in itself.
	 */
	private static Intent byId(String checkinId) {
		return new Intent(RuntimeEnvironment.getApplication(), FeedCheckinActivity.class).putExtra("checkin_id", checkinId);
	}

	@Test
	public void checkinFetchedByIdShowsHugsAndCommentsAndTakesNewOnes() throws Exception {
		TestHost.start();
		InflowUser bob = TestHost.signUp("Bob", TestHost.newEmail(), "secret1");
		// Ann signs up last, so she is the user saved in the preferences that the screen acts as.
		final InflowUser ann = TestHost.signUp("Ann", TestHost.newEmail(), "secret1");
		TestHost.befriend(ann, bob);
		final String id = TestHost.checkIn(bob, -2, 1).getServerID();
		// Posted as Bob before the screen opens, so it is the one comment the screen loads.
		new CommentPostRequest(bob, id, "Rough day").loadDataFromNetwork();

		FeedCheckinActivity details = Robolectric.buildActivity(FeedCheckinActivity.class, byId(id)).setup().get();
		final LinearLayout comments = (LinearLayout) details.findViewById(R.id.one_feed_comments);
		// Comments are filled in after the fetch; one child means Bob's comment has arrived.
		TestHost.waitFor(() -> comments.getChildCount() == 1);
		assertEquals("Bob Tester", ((TextView) details.findViewById(R.id.feed_username)).getText().toString());
		assertEquals("Rough day", ((TextView) comments.getChildAt(0).findViewById(R.id.one_feed_comment_body)).getText().toString());

		// the hug: my picture joins the hugs and the server has my like
		final GridView hugs = (GridView) details.findViewById(R.id.one_feed_hugs);
		assertEquals(0, hugs.getAdapter().getCount());
		details.findViewById(R.id.feed_hug).performClick();
		// The wait needs both the hug grid and the server's like count, so the request has
		// finished and not just the UI update.
		TestHost.waitFor(() -> hugs.getAdapter().getCount() == 1
				&& new LikesGetRequest(id, ann).loadDataFromNetwork().getLikes().size() == 1);
		assertEquals("Hugs:", ((TextView) details.findViewById(R.id.one_feed_hugs_text)).getText().toString());

		// Enter sends the comment and shows it under Bob's
		EditText edit = (EditText) details.findViewById(R.id.one_feed_edit_comment);
		edit.setText("Hang on");
		// Only a key-down Enter is dispatched; that alone must send the comment.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		TestHost.waitFor(() -> comments.getChildCount() == 2);
		// Comment rows shorten the last name to its initial ("Ann T."), while the header showed
		// Bob's full "Bob Tester".
		assertEquals("Ann T.", ((TextView) comments.getChildAt(1).findViewById(R.id.one_feed_comment_username)).getText().toString());
		// Index 1 on the server as well, so the new comment is stored after Bob's.
		assertEquals("Hang on", new CommentsGetRequest(id, ann).loadDataFromNetwork().getComments().get(1).getText());
	}

	@Test
	public void aRefusedTokenLogsOutToTheWelcomeScreen() throws Exception {
		TestHost.start();
		InflowUser bob = TestHost.signUp("Bob", TestHost.newEmail(), "secret1");
		String id = TestHost.checkIn(bob, 0, 0).getServerID();
		// Replacing the auth info with a token the server does not accept, then saving it, makes
		// the screen's first request be refused.
		bob.setAuthInfos(Collections.singletonList(new AuthInfo(AuthInfo.NAME_SERVICE_INFLOW, "revoked", "revoked")));
		bob.saveInflowUser(RuntimeEnvironment.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE));

		final FeedCheckinActivity details = Robolectric.buildActivity(FeedCheckinActivity.class, byId(id)).setup().get();
		// peekNextStartedActivity leaves the intent queued, so the next line can still take it
		// with getNextStartedActivity.
		TestHost.waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
		assertEquals(WelcomeSignInUpActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Access denied", TestHost.toastText());
		// A refused token removes the saved user as well as leaving the screen.
		assertNull(InflowUser.createInflowUser(RuntimeEnvironment.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE)));
	}
}
