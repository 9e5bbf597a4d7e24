/*
 * Exercises the quick check-in end to end: emotion and energy are picked on pagers, then a
 * comment, the private toggle and a photo are added. The test then checks what is stored locally,
 * what the server returns for it and how the dashboard redraws. The helpers fake the gallery:
 * galleryPicture writes a real JPEG to the cache directory and maps a content Uri to a cursor
 * returning that file's path, and pickFromGallery walks the photo tap, the chooser dialog and the
 * picker result. The second test uses them to check which photo source wins and that a pick with
 * no path is ignored.
 */
package com.braribex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.braribex.R;
import com.braribex.TestHost;
import com.braribex.db.DatabaseManager;
import com.braribex.model.Checkin;
import com.braribex.model.InflowUser;
import com.braribex.server.CheckinGetRequest;
import com.braribex.ui.PagerContainer;
import com.braribex.util.PhotoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FirstCheckinJobTest {

	/** Taps the photo, chooses the gallery and hands the picker's answer back. */
	private static void pickFromGallery(Activity first, Intent answer) {
		// Item 0 of the chooser dialog is taken as the gallery. The answer is delivered against
		// the very intent started for a result, so the screen sees its own request code.
		first.findViewById(R.id.first_checkin_photo).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(first).receiveResult(shadowOf(first).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
	}

	/** A 40x30 picture in the gallery: the content Uri the picker hands back, whose cursor gives its file path. */
	private static Uri galleryPicture(Context app) throws Exception {
		// The bitmap is 40 wide and 30 high; the second test tells it apart from the 30x60 camera
		// picture by the saved height.
		final File picture = new File(app.getCacheDir(), "gallery.jpg");
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(picture));
		Uri uri = Uri.parse("content://gallery.example/images/7");
		// The fake cursor ignores the column asked for and always returns the file path, and close
		// does nothing, so the same fake answers every query.
		shadowOf(app.getContentResolver()).setCursor(uri, new BaseCursor() {
			public boolean moveToFirst() {
				return true;
			}

			public String getString(int column) {
				return picture.getPath();
			}

			public void close() {
			}
		});
		return uri;
	}

	@Test
	public void quickCheckinIsStoredPostedWithItsPhotoAndRedrawsTheDashboard() throws Exception {
		Context app = TestHost.start();
		InflowUser user = TestHost.signUp("Ann", TestHost.newEmail(), "secret1");
		final DatabaseManager db = TestHost.emptyDatabase();
		// Three stored check-ins at times 100, 200 and 300 make the dashboard show the graph. The
		// new check-in is later found as the one whose time is above 300.
		db.createCheckin(new Checkin(1, 1, 100));
		db.createCheckin(new Checkin(0, 1, 200));
		db.createCheckin(new Checkin(-1, 0, 300));
		final DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		// The services the dashboard starts are run before the check-in begins, keeping them apart
		// from the run that follows the check-in.
		TestHost.runStartedServices();
		View graph = dashboard.findViewById(R.id.dashboard_mood_graph);
		assertEquals(View.VISIBLE, graph.getVisibility());

		dashboard.findViewById(R.id.checkin_button).performClick();
		// The check-in screen is built from the intent the dashboard actually started, so whatever
		// that intent carries reaches it.
		FirstCheckinActivity first = Robolectric.buildActivity(FirstCheckinActivity.class,
				shadowOf(dashboard).getNextStartedActivity()).setup().get();
		((PagerContainer) first.findViewById(R.id.emotion_pager_container)).getViewPager().setCurrentItem(5);
		((PagerContainer) first.findViewById(R.id.energy_pager_container)).getViewPager().setCurrentItem(1);
		// Idling the main looper lets the pager moves settle before the comment is typed. Emotion
		// page 5 ends up posted as emotion 2 and energy page 1 as energy -2, as the final asserts
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) first.findViewById(R.id.first_checkin_comment)).setText("Sunny");
		// The toggle makes the check-in private; both the stored and the posted copy are later
		// expected not to be public.
		first.findViewById(R.id.toggleInflow).performClick();

		pickFromGallery(first, new Intent().setData(galleryPicture(app)));
		// A non-null drawable shows the picked picture was loaded into the photo view.
		assertNotNull(((ImageView) first.findViewById(R.id.first_checkin_photo)).getDrawable());

		// Done returns to the dashboard. The graph's invalidation flag is reset before the upload
		// runs, so wasInvalidated afterwards proves a redraw happened after the check-in.
		first.findViewById(R.id.first_checkin_screen_done).performClick();
		assertEquals(DashboardActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		shadowOf(graph).clearWasInvalidated();
		TestHost.runStartedServices();
		// The wait accepts any toast and then checks its text, so a failure toast shows up as a
		// mismatch rather than a timeout.
		TestHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TestHost.toastText() != null;
			}
		});
		assertEquals("Success!", TestHost.toastText());
		assertTrue(shadowOf(graph).wasInvalidated());
		// The dashboard face is redrawn with the expected mouth and eyes resources for the new
		// check-in.
		assertEquals(R.drawable.mouth2, shadowOf(((ImageView) dashboard.findViewById(R.id.dashMouth)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.eyes_2, shadowOf(((ImageView) dashboard.findViewById(R.id.dashEyes)).getDrawable()).getCreatedFromResId());

		// No check-in is left unuploaded, and the new one is fetched back from the server by its
		// server id to compare the posted emotion, energy and photo.
		assertTrue(db.getUnuploadedCheckins().isEmpty());
		Checkin stored = null;
		for (Checkin checkin : db.getAllCheckins()) {
			if (checkin.getTime() > 300) {
				stored = checkin;
			}
		}
		assertEquals("Sunny", stored.getComment());
		assertFalse(stored.isPublic());
		Checkin posted = new CheckinGetRequest(stored.getServerID(), user).loadDataFromNetwork();
		assertEquals(2, posted.getEmotion());
		assertEquals(-2, posted.getEnergy());
		assertNotNull(posted.getPhotoPath());
	}

	@Test
	public void aCameraPhotoReplacesAGalleryPickAndAPickWithNoPathChangesNothing() throws Exception {
		Context app = TestHost.start();
		TestHost.signUp("Ann", TestHost.newEmail(), "secret1");
		DatabaseManager db = TestHost.emptyDatabase();
		FirstCheckinActivity first = Robolectric.buildActivity(FirstCheckinActivity.class).setup().get();
		ImageView photo = (ImageView) first.findViewById(R.id.first_checkin_photo);
		// The current drawable is kept so it can be compared by identity: a failed pick must leave
		// the very same object in place.
		Drawable before = photo.getDrawable();

		// a file the picker names directly has no cursor behind it: the photo stays as it was
		pickFromGallery(first, new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "picked.jpg"))));
		assertSame(before, photo.getDrawable());

		// a gallery picture (40x30), then a camera one (30x60): the camera one is kept
		pickFromGallery(first, new Intent().setData(galleryPicture(app)));
		// the camera app cannot be started here (the host has no media store to scan the file it
		// is to write): its photo is written where it would be, and its answer comes back
		Bitmap.createBitmap(30, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90,
				new FileOutputStream(PhotoUtil.getTempFile(app)));
		// The result comes with request code 1 and no data, so the screen has to take the photo
		// from the temp file rather than from the intent.
		shadowOf(first).callOnActivityResult(1, Activity.RESULT_OK, null);
		first.findViewById(R.id.first_checkin_screen_done).performClick();
		TestHost.runStartedServices();

		// Only the bounds are decoded. A height of 60 identifies the 30x60 camera picture, where
		// the gallery one would give 30.
		BitmapFactory.Options saved = new BitmapFactory.Options();
		saved.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(db.getAllCheckins().get(0).getPhotoPath(), saved);
		assertEquals(60, saved.outHeight);
	}
}
