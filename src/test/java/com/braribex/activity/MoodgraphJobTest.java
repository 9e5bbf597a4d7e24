/*
 * Tests the mood graph screen. Unpaid, it shows a demo with its view toggles and purchase button;
 * once a test purchase is recorded it shows the real graph, where a tapped check-in opens. It also
 * checks a pinch zoom-out while the graph is scrolled to its end. Helpers open the screen and wait
 * for the graph view, build one- and multi-finger touches, and find the emotion curve's highest
 * point by drawing onto a canvas that records path bounds. Test purchases are set through
 * IabHelper and reset after every test so none carries over.
 */
package com.braribex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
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
import com.braribex.moodgraph.Graph;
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
		// Called with no arguments, this clears whatever purchases the test set.
		IabHelper.setTestPurchases();
	}

	private MoodgraphActivity open(Intent intent) throws Exception {
		final MoodgraphActivity activity = Robolectric.buildActivity(MoodgraphActivity.class, intent).setup().get();
		// open returns only after the graph view is visible, so callers never touch or draw it
		// before it shows.
		TestHost.waitFor(() -> activity.findViewById(R.id.mGraph).getVisibility() == View.VISIBLE);
		return activity;
	}

	/** Taps the first check-in's emotion circle (emotion 3 sits on the top line) and returns the popup shown, if any. */
	private PopupWindow tapFirstCheckin(Activity activity) {
		View graph = activity.findViewById(R.id.mGraph);
		// Coordinates are given in dp and scaled by density, so the point 12 by 16 dp hits the
		// same spot at any screen density.
		float density = activity.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		graph.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 12 * density, 16 * density, 0));
		graph.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 12 * density, 16 * density, 0));
		// Idling for a second lets the tap be recognised and any popup be posted before it is
		// looked up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// A popup that exists but is not showing counts as none, which the demo check relies on to
		// assert that nothing opened.
		return popup != null && popup.isShowing() ? popup : null;
	}

	/** Sends the graph a touch event with one finger at x for each y given. */
	private static void touch(View graph, int action, float x, float... ys) {
		// Pointer ids are the indices 0 to n-1 and all fingers share one x, so two y values model
		// a vertical pinch.
		MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[ys.length];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[ys.length];
		for (int i = 0; i < ys.length; i++) {
			fingers[i] = new MotionEvent.PointerProperties();
			fingers[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = x;
			at[i].y = ys[i];
		}
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same instant, and every finger in the event shares that
		// timestamp.
		graph.dispatchTouchEvent(MotionEvent.obtain(t, t, action, ys.length, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Draws the graph and returns the highest y the emotion curve reaches (smaller is higher). */
	private static float emotionTop(View graph) {
		// The one-element array lets the anonymous canvas hand back its result. It starts at
		// Float.MAX_VALUE, so a graph with no emotion path returns that value.
		final float[] top = {Float.MAX_VALUE};
		graph.draw(new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawPath(Path path, Paint paint) {
				RectF bounds = new RectF();
				path.computeBounds(bounds, true);
				if (paint.getColor() == Graph.COLOR_EMOTION) {
					top[0] = Math.min(top[0], bounds.top);
				}
			}
		});
		return top[0];
	}

	@Test
	public void pinchingOutAtTheEndOfTenDaysKeepsTheLastDayInTheCurves() throws Exception {
		TestHost.start();
		TestHost.signUp("Ann", TestHost.newEmail(), "secret1");
		DatabaseManager db = TestHost.emptyDatabase();
		// Ten check-ins, one per day going back from now: the nine earlier ones have emotion -3
		// and only today's has 3, so a high point on the curve can only come from the last day.
		long now = System.currentTimeMillis() / 1000;
		for (int day = 9; day >= 0; day--) {
			db.createCheckin(new Checkin(day == 0 ? 3 : -3, 0, now - day * 86400));
		}
		// The first opening records the purchase, the second shows the real graph.
		IabHelper.setTestPurchases("inflow_moodgraph_subs2");
		open(new Intent());
		View graph = open(new Intent()).findViewById(R.id.mGraph);
		// Idling lets the second opening finish before the graph is touched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// One finger drags the graph to its end, the last day at the right edge; it redraws each step.
		touch(graph, MotionEvent.ACTION_DOWN, 300, 100);
		// The finger moves left in steps of 40 px, from 260 down to 20, and the graph is drawn
		// after each step as a user would see it.
		for (int x = 260; x > 0; x -= 40) {
			touch(graph, MotionEvent.ACTION_MOVE, x, 100);
			emotionTop(graph);
		}
		// Two fingers close around a point right of the last day: the graph zooms out into days.
		touch(graph, MotionEvent.ACTION_DOWN, 300, 0);
		// The second finger joins at index 1, which is shifted into the action. The fingers start
		// at 0 and 400, then close to 20 and 380 and then to 38 and 362, shrinking the span from
		// 400 to 360 to 324 around y 200.
		touch(graph, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 0, 400);
		touch(graph, MotionEvent.ACTION_MOVE, 300, 20, 380);
		touch(graph, MotionEvent.ACTION_MOVE, 300, 38, 362);
		// Only the last day is excited: the emotion curve climbs to the top.
		assertTrue(emotionTop(graph) < graph.getHeight() / 2);
	}

	@Test
	public void unpaidSeesTheDemoUntilATestPutsAPurchaseThenTheRealGraphOpensACheckin() throws Exception {
		TestHost.start();
		TestHost.signUp("Ann", TestHost.newEmail(), "secret1");
		DatabaseManager db = TestHost.emptyDatabase();
		long now = System.currentTimeMillis() / 1000;
		for (int i = 0; i < 3; i++) {
			// Three check-ins an hour apart: emotions 3, 2 and 1 at three, two and one hours ago,
			// all with energy -1. The earliest, with emotion 3, is the one tapFirstCheckin hits.
			db.createCheckin(new Checkin(3 - i, -1, now - (3 - i) * 3600));
		}
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		dashboard.findViewById(R.id.dashboard_mood_graph).performClick();
		Intent intent = shadowOf(dashboard).getNextStartedActivity();

		// The intent the dashboard tile started is reused for all three openings, so each opens
		// the screen as the dashboard would.
		MoodgraphActivity demo = open(intent);
		ToggleButton energy = (ToggleButton) demo.findViewById(R.id.moodgraph_energy);
		ToggleButton emotion = (ToggleButton) demo.findViewById(R.id.moodgraph_emotion);
		ToggleButton both = (ToggleButton) demo.findViewById(R.id.moodgraph_both);
		// The three toggles act as one choice: checking one leaves the other two unchecked.
		energy.performClick();
		assertTrue(energy.isChecked() && !emotion.isChecked() && !both.isChecked());
		emotion.performClick();
		assertTrue(!energy.isChecked() && emotion.isChecked() && !both.isChecked());
		View purchase = demo.findViewById(R.id.moodgraph_purchase);
		assertEquals(View.VISIBLE, purchase.getVisibility());
		// Without a purchase the button stays visible after a tap, and the demo shows no popup for
		// a tapped check-in.
		purchase.performClick();
		assertEquals(View.VISIBLE, purchase.getVisibility());
		assertNull(tapFirstCheckin(demo));

		// With the test purchase set, the next opening records the paid flag in the app
		// preferences. Only the opening after that shows the real graph without the purchase
		// button.
		IabHelper.setTestPurchases("inflow_moodgraph_subs2");
		MoodgraphActivity paidNow = open(intent);
		assertTrue(paidNow.getSharedPreferences("app", Context.MODE_PRIVATE).getBoolean("is_paid_moodgraph", false));

		MoodgraphActivity real = open(intent);
		assertEquals(View.GONE, real.findViewById(R.id.moodgraph_purchase).getVisibility());
		// Tapping the popup opens the feed check-in screen with the tapped check-in as a parcel,
		// and its emotion of 3 marks it as the earliest of the three.
		tapFirstCheckin(real).getContentView().performClick();
		Intent opened = shadowOf(real).getNextStartedActivity();
		assertEquals(FeedCheckinActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(3, ((FeedCheckin) opened.getParcelableExtra("checkin")).getEmotion());
	}
}
