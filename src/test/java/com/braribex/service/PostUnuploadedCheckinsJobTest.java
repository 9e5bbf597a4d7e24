/*
 * Checks that opening the dashboard uploads check-ins stored only in the local database. The test
 * saves a check-in with a venue while signed out, signs up, builds DashboardActivity and runs the
 * services it started. It then expects no unuploaded check-ins to remain, server ids on both the
 * check-in and its venue, and the emotion read back from the server to match.
 */
package com.braribex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.braribex.TestHost;
import com.braribex.activity.DashboardActivity;
import com.braribex.db.DatabaseManager;
import com.braribex.model.Checkin;
import com.braribex.model.InflowUser;
import com.braribex.model.Venue;
import com.braribex.server.CheckinGetRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PostUnuploadedCheckinsJobTest {

	@Test
	public void theDashboardPostsTheCheckinsNotYetUploadedAndStoresTheirServerIds() throws Exception {
		Context app = TestHost.start();
		// The database starts empty, so the single check-in saved here is the only one waiting to
		// upload.
		DatabaseManager db = TestHost.emptyDatabase();
		Venue home = new Venue("Home", null, true);
		db.createVenue(home);
		Checkin checkin = new Checkin(2, 1, 100);
		checkin.setVenue(home);
		db.createCheckin(checkin);
		// The user signs up after the check-in is stored, so the upload runs under this account.
		InflowUser user = TestHost.signUp("Ann", TestHost.newEmail(), "secret1");

		Robolectric.buildActivity(DashboardActivity.class).setup();
		// The dashboard only starts the upload service, and this runs it so its effects can be
		// checked.
		TestHost.runStartedServices();
		assertTrue(db.getUnuploadedCheckins().isEmpty());
		Checkin stored = db.getCheckinByID(checkin.getUID());
		// Both the check-in and its venue now carry non-empty server ids.
		assertFalse(stored.getServerID().isEmpty());
		assertFalse(stored.getVenue().getServerID().isEmpty());
		// The first constructor argument, 2, comes back as the server's emotion.
		assertEquals(2, new CheckinGetRequest(stored.getServerID(), user).loadDataFromNetwork().getEmotion());
	}
}
