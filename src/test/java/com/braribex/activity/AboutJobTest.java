/*
 * Checks the About screen: the version line in its text view, and the dashboard button's intent.
 */
package com.braribex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.braribex.R;
import com.braribex.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutJobTest {

	@Test
	public void aboutShowsTheVersionAndGoesBackToTheDashboard() throws Exception {
		TestHost.start();
		TestHost.signUp("Ann", TestHost.newEmail(), "secret1");
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("Version: 1.0 Build: 1", ((TextView) about.findViewById(R.id.about_version_and_build)).getText().toString());

		about.findViewById(R.id.about_actionbar_dashboard).performClick();
		Intent back = shadowOf(about).getNextStartedActivity();
		assertEquals(DashboardActivity.class.getName(), back.getComponent().getClassName());
		// Comparing the whole flag set means the test fails if any flag other than CLEAR_TOP is
		// added.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
	}
}
