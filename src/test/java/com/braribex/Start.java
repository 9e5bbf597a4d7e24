/*
 * Prints the first screen rather than asserting anything. It readies the host, resolves the
 * launcher activity from the package manager and builds it through Robolectric's full lifecycle.
 * It then walks the content view tree depth first, printing one indented line per visible view.
 */
package com.braribex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (README): the backend stand-in and the manifest's launcher activity, created
 * and set going as the host would, then what its first screen shows is printed. Run it with
 * mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		TestHost.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start, postCreate, resume and visible, so the screen is laid out as
		// a user would see it.
		Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
	}

	private static void print(View view, String indent) {
		// An invisible or gone view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// A view with no id (NO_ID is -1) prints an empty name instead of failing on the resource
		// lookup.
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		String what = view.getClass().getSimpleName() + " " + id;
		if (view instanceof TextView) {
			what += ": \"" + ((TextView) view).getText() + "\"";
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			// The shadow records the drawable resource the image was created from. It is 0 when
			// the drawable was made another way, and then only "image" is printed.
			int res = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
			what += res > 0 ? ": image " + view.getResources().getResourceEntryName(res) : ": image";
		}
		System.out.println(indent + what);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
