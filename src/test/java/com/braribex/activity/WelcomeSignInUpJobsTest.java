/*
 * Tests the welcome pages, the sign-in/sign-up choice, sign-up with a gallery photo, sign-in and
 * password recovery against the test server. Before each test the host is started and the "app"
 * preferences are opened, because the screens save the signed-in user there and the assertions
 * read it back. Server calls show a progress dialog, and tapAndAwaitReply treats its dismissal as
 * the end of the reply. started pops the next launched activity, so each check consumes one
 * launch.
 */
package com.braribex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.braribex.R;
import com.braribex.TestHost;
import com.braribex.model.InflowUser;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WelcomeSignInUpJobsTest {

	/**
	 * These are the preferences the screens save the user to; InflowUser.createInflowUser reads
	 * them back.
	 */
	private SharedPreferences prefs;

	@Before
	public void startHost() throws Exception {
		TestHost.start();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	private static int imageRes(Activity activity, int id) {
		// Reads the resource id the shadow drawable was created from, so image states are compared
		// by resource rather than by pixels.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String started(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Null means nothing was launched since the last call; getNextStartedActivity also takes
		// the intent off the queue, so two calls in a row see different launches.
		return next == null ? null : next.getComponent().getClassName();
	}

	/** Taps the button and waits until the progress dialog it opened is dismissed by the reply. */
	private static void tapAndAwaitReply(Activity activity, int id) throws Exception {
		activity.findViewById(id).performClick();
		// The dialog is read right after the click, so it is the one that click showed.
		final Dialog pd = ShadowDialog.getLatestDialog();
		TestHost.waitFor(() -> !pd.isShowing());
	}

	@Test
	public void welcomePagesLeadToSignInAndSignUpAndASavedUserToTheDashboard() throws Exception {
		Activity page = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The first two welcome pages show "What else?". Each pass builds the next page from the
		// intent the click started, so after the loop the third page is the current one.
		for (String label : new String[] { "What else?", "What else?" }) {
			Button button = (Button) page.findViewById(R.id.welcome_button);
			assertEquals(label, button.getText().toString());
			button.performClick();
			page = Robolectric.buildActivity(WelcomeActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		}
		Button next = (Button) page.findViewById(R.id.welcome_button);
		assertEquals("Next", next.getText().toString());
		assertEquals(R.drawable.welcome_3, imageRes(page, R.id.welcome_image));
		next.performClick();
		// Next on the third page leaves the welcome pages for the sign-in/sign-up choice.
		assertEquals(WelcomeSignInUpActivity.class.getName(), started(page));

		Activity choice = Robolectric.buildActivity(WelcomeSignInUpActivity.class).setup().get();
		choice.findViewById(R.id.welcome_sign_in).performClick();
		assertEquals(SignInActivity.class.getName(), started(choice));
		choice.findViewById(R.id.welcome_sign_up).performClick();
		assertEquals(SignUpActivity.class.getName(), started(choice));

		TestHost.signUp("Ann", TestHost.newEmail(), "secret123");
		// With a user saved by signUp, the choice screen starts the dashboard during setup,
		// without any tap.
		choice = Robolectric.buildActivity(WelcomeSignInUpActivity.class).setup().get();
		assertEquals(DashboardActivity.class.getName(), started(choice));
	}

	@Test
	public void signUpWithAGalleryPhotoSavesTheUserAndOpensTheDashboard() throws Exception {
		SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		String email = TestHost.newEmail();
		type(activity, R.id.sign_up_edit_firstname, "Anna Lena");
		type(activity, R.id.sign_up_edit_lastname, "van Dijk");
		type(activity, R.id.sign_up_edit_email, "ann@");
		// galka2 marks an address that is not yet valid and galka a valid one; the password check
		// flips the same way, refusing the seven characters of "secret1" and accepting the nine of
		// "secret123".
		assertEquals(R.drawable.checkin_detail_galka2, imageRes(activity, R.id.sign_up_email_check));
		type(activity, R.id.sign_up_edit_email, email);
		assertEquals(R.drawable.checkin_detail_galka, imageRes(activity, R.id.sign_up_email_check));
		type(activity, R.id.sign_up_edit_password, "secret1");
		assertEquals(R.drawable.checkin_detail_galka2, imageRes(activity, R.id.sign_up_password_check));
		type(activity, R.id.sign_up_edit_password, "secret123");
		assertEquals(R.drawable.checkin_detail_galka, imageRes(activity, R.id.sign_up_password_check));

		// No Facebook session: the log-in ends cancelled, the toggle goes back and the fields stay.
		ToggleButton facebook = (ToggleButton) activity.findViewById(R.id.sign_up_facebook);
		facebook.performClick();
		// The wait covers the cancelled log-in unchecking the toggle; the field checks that follow
		// show the cancel did not clear the form.
		TestHost.waitFor(() -> !facebook.isChecked());
		assertEquals("Anna Lena", text(activity, R.id.sign_up_edit_firstname));
		assertEquals(email, text(activity, R.id.sign_up_edit_email));

		// A picture the gallery keeps online has no file path: the photo stays as it was, the cursor is closed.
		final boolean[] closed = new boolean[1];
		// The shadow content resolver answers this Uri with the cursor below, whose single row
		// returns null for every column.
		Uri online = Uri.parse("content://photos.example/images/3");
		shadowOf(activity.getContentResolver()).setCursor(online, new BaseCursor() {
			public boolean moveToFirst() {
				return true;
			}

			public int getColumnIndex(String column) {
				return 0;
			}

			public String getString(int column) {
				return null;
			}

			public void close() {
				closed[0] = true;
			}
		});
		// Kept so that an identity check can show the failed pick left the same drawable in place.
		Drawable before = ((ImageView) activity.findViewById(R.id.sign_up_photo)).getDrawable();
		activity.findViewById(R.id.sign_up_photo).performClick();
		// receiveResult hands this intent to the activity as the gallery's answer to the launch
		// the photo tap just started.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(online));
		assertSame(before, ((ImageView) activity.findViewById(R.id.sign_up_photo)).getDrawable());
		assertTrue(closed[0]);

		// The gallery answers with the MediaStore Uri of a small image saved there.
		ContentValues values = new ContentValues();
		// Inserting gives a MediaStore row whose DATA column names a file path; an 8 by 8 PNG is
		// then written there so the path points at a real image.
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (Cursor row = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null)) {
			row.moveToFirst();
			File image = new File(row.getString(0));
			// The directory of that path may not exist yet in the test file system, so it is
			// created first.
			image.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(image)) {
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		activity.findViewById(R.id.sign_up_photo).performClick();
		// This time the path leads to a file, so the picture is taken and later sent along with
		// the sign-up.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));

		tapAndAwaitReply(activity, R.id.sign_up_done);
		assertEquals(DashboardActivity.class.getName(), started(activity));
		InflowUser saved = InflowUser.createInflowUser(prefs);
		// The saved name is the first and last name fields joined by a space.
		assertEquals("Anna Lena van Dijk", saved.getName());
		assertEquals(email, saved.getEmail());
		// A server URL as the picture path shows the photo was uploaded rather than kept as a
		// local file; the path is also the failure message.
		assertTrue(saved.getPicturePath(), saved.getPicturePath().startsWith("http://api.example/photos/"));
	}

	@Test
	public void signUpRefusesAnInvalidEmailAShortPasswordAndATakenEmail() throws Exception {
		String email = TestHost.newEmail();
		// Registering the email first means the last attempt reaches the taken-email case once the
		// format and length checks pass.
		TestHost.signUp("Bob", email, "secret123");
		SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		type(activity, R.id.sign_up_edit_firstname, "Bob");
		type(activity, R.id.sign_up_edit_lastname, "Tester");
		type(activity, R.id.sign_up_edit_email, "bob.example.com");
		type(activity, R.id.sign_up_edit_password, "secret123");
		activity.findViewById(R.id.sign_up_done).performClick();
		assertEquals("Invalid email", TestHost.toastText());
		type(activity, R.id.sign_up_edit_email, email);
		type(activity, R.id.sign_up_edit_password, "secret");
		activity.findViewById(R.id.sign_up_done).performClick();
		assertEquals("Invalid password length", TestHost.toastText());
		// Neither refusal opened a progress dialog, so both checks run before any request is made.
		assertNull("nothing posted", ShadowDialog.getLatestDialog());

		type(activity, R.id.sign_up_edit_password, "secret123");
		tapAndAwaitReply(activity, R.id.sign_up_done);
		// Only the server can report a taken email, which is why this attempt waits for the reply;
		// a refusal launches no activity.
		assertEquals("User with this email already exists", TestHost.toastText());
		assertNull(started(activity));
	}

	@Test
	public void signInSavesTheUserAndOpensTheDashboardAsANewTask() throws Exception {
		String email = TestHost.newEmail();
		InflowUser registered = TestHost.signUp("Cy", email, "secret123");
		// Removing the saved user leaves the sign-in as the only way a user gets back into the
		// preferences.
		InflowUser.removeInflowUser(prefs);
		SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
		activity.findViewById(R.id.sign_in_forget_password).performClick();
		assertEquals(RecoverPasswordActivity.class.getName(), started(activity));

		type(activity, R.id.sign_in_edit_email, email);
		type(activity, R.id.sign_in_edit_password, "wrong-password");
		tapAndAwaitReply(activity, R.id.sign_in_done);
		assertEquals("Invalid credentials", TestHost.toastText());
		// A wrong password leaves no user saved.
		assertNull(InflowUser.createInflowUser(prefs));

		type(activity, R.id.sign_in_edit_password, "secret123");
		tapAndAwaitReply(activity, R.id.sign_in_done);
		Intent dashboard = shadowOf(activity).getNextStartedActivity();
		assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
		// The flags must be exactly these two, so the dashboard starts in a fresh task and the
		// sign-in screens are cleared from the back stack.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, dashboard.getFlags());
		InflowUser saved = InflowUser.createInflowUser(prefs);
		// The server id and token come from the server, so matching the ones signUp received shows
		// the sign-in stored the server's account.
		assertEquals(registered.getServerID(), saved.getServerID());
		assertEquals(email, saved.getEmail());
		assertEquals(registered.getOauthToken(), saved.getOauthToken());
	}

	@Test
	public void recoverPasswordSucceedsForAKnownEmailAndShowsTheRefusalOtherwise() throws Exception {
		String email = TestHost.newEmail();
		TestHost.signUp("Di", email, "secret123");
		RecoverPasswordActivity activity = Robolectric.buildActivity(RecoverPasswordActivity.class).setup().get();
		// The prefix gives an address the server does not know, so recovery is refused and the
		// screen stays open.
		type(activity, R.id.recover_password_edit_email, "nobody-" + email);
		tapAndAwaitReply(activity, R.id.recover_password_done);
		assertEquals("Oops! Something went wrong.", TestHost.toastText());
		assertFalse(activity.isFinishing());

		type(activity, R.id.recover_password_edit_email, email);
		tapAndAwaitReply(activity, R.id.recover_password_done);
		assertEquals("Success!", TestHost.toastText());
		// Only a successful recovery finishes the screen.
		assertTrue(activity.isFinishing());
	}
}
