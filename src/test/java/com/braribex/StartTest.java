/*
 * Robolectric tests of app start-up. Each one builds the launcher activity as the host would,
 * after TestHost.start(), and checks what follows: the welcome pages, the age limit of the image
 * disc cache, and the jump straight to the dashboard for a user already saved.
 */
package com.braribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;

import com.braribex.activity.DashboardActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * The launcher is resolved from the manifest rather than named as a class, so the tests follow
	 * whichever activity the manifest marks as launcher.
	 */
	private Activity launch() throws Exception {
		TestHost.start();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	@Test
	public void launcherShowsTheFirstWelcomePageAndItsButtonOpensTheSecond() throws Exception {
		Activity first = launch();
		Button button = (Button) first.findViewById(R.id.welcome_button);
		ImageView image = (ImageView) first.findViewById(R.id.welcome_image);
		assertEquals(R.drawable.welcome_1, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertEquals("What else?", button.getText().toString());

		button.performClick();
		Intent next = shadowOf(first).getNextStartedActivity();
		// The click only records a request to start the next activity. Building an activity from
		// that intent is what shows the second page.
		Activity second = Robolectric.buildActivity(first.getClass(), next).setup().get();
		image = (ImageView) second.findViewById(R.id.welcome_image);
		assertEquals(R.drawable.welcome_2, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void anImageCachedOnDiscEightDaysAgoIsLoadedAfresh() throws Exception {
		launch();
		String url = "http://api.example/smile/3/3";
		// get maps the URL to a file path without reading anything. The file is then created empty
		// and dated back.
		File cached = ImageLoader.getInstance().getDiscCache().get(url);
		cached.getParentFile().mkdirs();
		new FileOutputStream(cached).close();
		// Eight days in milliseconds: 8 x 86,400,000 = 691,200,000.
		cached.setLastModified(System.currentTimeMillis() - 8 * 86400000L);
		// A second lookup must find the file already gone, which holds only if the cache's age
		// limit is under eight days.
		assertFalse(ImageLoader.getInstance().getDiscCache().get(url).exists());
	}

	@Test
	public void aSavedUserGoesStraightToTheDashboard() throws Exception {
		TestHost.start();
		// The user is saved before launch, so the launcher's first act is to start the dashboard
		// instead of showing the welcome pages.
		TestHost.signUp("Ann", TestHost.newEmail(), "secret1");
		Activity first = launch();
		assertEquals(DashboardActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
	}
}
