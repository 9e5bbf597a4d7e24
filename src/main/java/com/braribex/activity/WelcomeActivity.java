/*
 * Shows a three-step welcome sequence chosen by the welcome extra. Steps 0 and 1 label the button
 * "What else?" and each click starts a new copy of this screen at the next step, while step 2
 * labels it "Next" and opens the sign-in or sign-up choice. A signed-in user goes straight to the
 * dashboard instead.
 */
package com.braribex.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.braribex.R;

public class WelcomeActivity extends InflowActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Widget launches are logged with the widget type first, even when the user is then sent
		// to the dashboard.
		if( getIntent().getBooleanExtra("from_widget", false) ) {
			EasyTracker.getTracker().sendEvent("/widget", "open", getIntent().getStringExtra("widget_type"), null);
			FlurryAgent.logEvent("/widget_open");
		}
		if (user != null) {
			Intent i = new Intent(this, DashboardActivity.class);
			startActivity(i);
			finish();
		} else {
			setContentView(R.layout.welcome);
			final ImageView image = (ImageView) findViewById(R.id.welcome_image);
			final Button button = (Button) findViewById(R.id.welcome_button);
			final int code = getIntent().getIntExtra("welcome", 0);
			switch (code) {
			// Step 0 starts Crashlytics and logs the first-launch event once, guarded by a saved
			// flag, then falls through to share step 1's setup, where the image depends on the
			// step.
			case 0:
				Crashlytics.start(this);
				SharedPreferences prefs = getSharedPreferences("app", MODE_PRIVATE);
				if(prefs.getBoolean("first_launch_event",true)) {
					EasyTracker.getTracker().sendEvent("/app", "appFirstLaunch", null, null);
					FlurryAgent.logEvent("/app_appFirstLaunch");
					prefs.edit().putBoolean("first_launch_event", false).commit();
				}
			case 1:
				image.setImageResource(code == 0 ? R.drawable.welcome_1 : R.drawable.welcome_2);
				button.setText("What else?");
				break;
			case 2:
				image.setImageResource(R.drawable.welcome_3);
				button.setText("Next");
				break;
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (code) {
					case 0:
					case 1:
						// The current screen is not finished, so back returns to the previous
						// step.
						Intent i = new Intent(WelcomeActivity.this, WelcomeActivity.class);
						i.putExtra("welcome", code + 1);
						startActivity(i);
						EasyTracker.getTracker().sendEvent("/first_welcome", "onClickNextButton", null, null);
						FlurryAgent.logEvent("/first_welcome_onClickNextButton");
						break;

					case 2:
						Intent signInUpIntent = new Intent(WelcomeActivity.this, WelcomeSignInUpActivity.class);
						startActivity(signInUpIntent);
						EasyTracker.getTracker().sendEvent("/first_welcome", "onClickNextButton", null, null);
						FlurryAgent.logEvent("/first_welcome_onClickNextButton");
						break;
					}
				}
			});
		}
	}
}
