/*
 * Drives the tips screen against the test server. A signed-in user gets three tip pages, and
 * tapping a picture opens a view intent. A saved user whose token the server rejects is signed out
 * back to the welcome choice. Each test calls TestHost.start before building any activity or
 * reading preferences.
 */
package com.braribex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.braribex.R;
import com.braribex.TestHost;
import com.braribex.model.InflowUser;
import com.braribex.model.support.AuthInfo;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TipsJobTest {

	@Test
	public void tipsFromTheServerOpenTheirActionWhenThePictureIsTapped() throws Exception {
		TestHost.start();
		TestHost.signUp("Ann", TestHost.newEmail(), "secret1");
		TipsActivity tips = Robolectric.buildActivity(TipsActivity.class).setup().get();
		final ViewPager pager = (ViewPager) tips.findViewById(R.id.tips_pager);
		// The adapter stays null until the tips reply is handled, so the test polls instead of
		// reading it right after setup.
		TestHost.waitFor(() -> pager.getAdapter() != null);
		assertEquals(3, pager.getAdapter().getCount());
		// The loading dialog must already be dismissed once the tips are shown.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// findViewById on the pager returns the first tips_image among its children, and the
		// expected data string ties that picture to tip 1.
		pager.findViewById(R.id.tips_image).performClick();
		Intent action = shadowOf(tips).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, action.getAction());
		assertEquals("http://api.example/tips/1", action.getDataString());
	}

	@Test
	public void aUserTheServerDoesNotKnowIsLoggedOut() throws Exception {
		Application app = TestHost.start();
		// The saved user carries a token the server does not know, written to the same "app"
		// preferences the screen reads.
		new InflowUser("1", "Bo", "Gus", "bo@example.com", "male", null,
				Collections.singletonList(new AuthInfo("InFlow", "unknown", "unknown")))
				.saveInflowUser(app.getSharedPreferences("app", Context.MODE_PRIVATE));
		final TipsActivity tips = Robolectric.buildActivity(TipsActivity.class).setup().get();
		// A one-slot array lets the lambda keep the intent it polled, since a local variable
		// captured by a lambda must be effectively final.
		final Intent[] next = new Intent[1];
		TestHost.waitFor(() -> (next[0] = shadowOf(tips).getNextStartedActivity()) != null);
		assertEquals(WelcomeSignInUpActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("Access denied", TestHost.toastText());
		// Logging out must remove the "user" preference entirely rather than leave an old value
		// behind.
		assertNull(app.getSharedPreferences("app", Context.MODE_PRIVATE).getString("user", null));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
