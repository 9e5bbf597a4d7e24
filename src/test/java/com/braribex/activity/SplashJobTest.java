/*
 * Checks that two dashboard tiles each open the splash screen with their own page number and text,
 * and that the splash action bar leads back to the dashboard.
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
public class SplashJobTest {

	@Test
	public void statsTileWithoutBestAndWorstAndInsightsTileShowTheirOwnPagesAndGoBack() throws Exception {
		TestHost.start();
		TestHost.signUp("Ann", TestHost.newEmail(), "secret1");
		// Clearing the database after sign-up leaves no stored data, which is the state the stats
		// tile's splash_bw text is checked in.
		TestHost.emptyDatabase();
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		// Each row holds the tile's view id, the "splash" extra it must send and the text resource
		// its page must show, so the stats tile sends 0 and the insights tile 2.
		int[][] tiles = {{R.id.dashboard_stats, 0, R.string.splash_bw}, {R.id.dashboard_insights, 2, R.string.splash_insights}};
		for (int[] tile : tiles) {
			dashboard.findViewById(tile[0]).performClick();
			Intent intent = shadowOf(dashboard).getNextStartedActivity();
			assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
			// The -1 default makes a missing extra fail the check instead of matching 0.
			assertEquals(tile[1], intent.getIntExtra("splash", -1));
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
			// The expected text is resolved through the splash activity, so the check follows the
			// current locale's string rather than a literal.
			assertEquals(splash.getString(tile[2]), ((TextView) splash.findViewById(R.id.splash_text)).getText().toString());
			splash.findViewById(R.id.splash_actionbar_dashboard).performClick();
			assertEquals(DashboardActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
