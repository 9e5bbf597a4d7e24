package com.braribex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.braribex.R;
import com.braribex.TestHost;
import com.braribex.db.DatabaseManager;
import com.braribex.model.Checkin;
import com.braribex.model.FeedCheckin;
import com.braribex.util.vending.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MoodgraphJobTest {

	@After
	public void noPurchase() {
		IabHelper.setTestPurchases();
	}

	private MoodgraphActivity open(Intent intent) throws Exception {
		final MoodgraphActivity activity = Robolectric.buildActivity(MoodgraphActivity.class, intent).setup().get();
		TestHost.waitFor(() -> activity.findViewById(R.id.mGraph).getVisibility() == View.VISIBLE);
		return activity;
	}

	/** Taps the first check-in's emotion circle (emotion 3 sits on the top line) and returns the popup shown, if any. */
	private PopupWindow tapFirstCheckin(Activity activity) {
		View graph = activity.findViewById(R.id.mGraph);
		float density = activity.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		graph.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 12 * density, 16 * density, 0));
		graph.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 12 * density, 16 * density, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup != null && popup.isShowing() ? popup : null;
	}

	@Test
	public void unpaidSeesTheDemoUntilATestPutsAPurchaseThenTheRealGraphOpensACheckin() throws Exception {
		TestHost.start();
		TestHost.signUp("Ann", TestHost.newEmail(), "secret1");
		DatabaseManager db = TestHost.emptyDatabase();
		long now = System.currentTimeMillis() / 1000;
		for (int i = 0; i < 3; i++) {
			db.createCheckin(new Checkin(3 - i, -1, now - (3 - i) * 3600));
		}
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		dashboard.findViewById(R.id.dashboard_mood_graph).performClick();
		Intent intent = shadowOf(dashboard).getNextStartedActivity();

		MoodgraphActivity demo = open(intent);
		ToggleButton energy = (ToggleButton) demo.findViewById(R.id.moodgraph_energy);
		ToggleButton emotion = (ToggleButton) demo.findViewById(R.id.moodgraph_emotion);
		ToggleButton both = (ToggleButton) demo.findViewById(R.id.moodgraph_both);
		energy.performClick();
		assertTrue(energy.isChecked() && !emotion.isChecked() && !both.isChecked());
		emotion.performClick();
		assertTrue(!energy.isChecked() && emotion.isChecked() && !both.isChecked());
		View purchase = demo.findViewById(R.id.moodgraph_purchase);
		assertEquals(View.VISIBLE, purchase.getVisibility());
		purchase.performClick();
		assertEquals(View.VISIBLE, purchase.getVisibility());
		assertNull(tapFirstCheckin(demo));

		IabHelper.setTestPurchases("inflow_moodgraph_subs2");
		MoodgraphActivity paidNow = open(intent);
		assertTrue(paidNow.getSharedPreferences("app", Context.MODE_PRIVATE).getBoolean("is_paid_moodgraph", false));

		MoodgraphActivity real = open(intent);
		assertEquals(View.GONE, real.findViewById(R.id.moodgraph_purchase).getVisibility());
		tapFirstCheckin(real).getContentView().performClick();
		Intent opened = shadowOf(real).getNextStartedActivity();
		assertEquals(FeedCheckinActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(3, ((FeedCheckin) opened.getParcelableExtra("checkin")).getEmotion());
	}
}
