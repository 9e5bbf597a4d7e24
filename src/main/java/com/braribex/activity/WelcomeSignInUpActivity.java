/*
 * Sends a signed-in user to the dashboard and otherwise shows buttons that open sign-in or
 * sign-up, logging each choice.
 */
package com.braribex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.braribex.R;

/**
 * Activity, where user can choose between signing in and signing up
 * 
 */
public class WelcomeSignInUpActivity extends InflowActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An exit extra closes this screen even for a signed-in user; finish() does not end
		// onCreate, so the layout is still set before it closes.
		boolean exit = getIntent().getBooleanExtra("exit", false);
		if( exit ) {
			finish();
		}
		if (user != null && !exit) {
			Intent i = new Intent(this, DashboardActivity.class);
			startActivity(i);
			finish();
		} else {
			setContentView(R.layout.welcome_sign_in_up);
			findViewById(R.id.welcome_sign_in).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each choice opens on top of this screen, which stays open behind it.
					startActivity(new Intent(WelcomeSignInUpActivity.this, SignInActivity.class));
					EasyTracker.getTracker().sendEvent("/fourth_welcome", "onClickSignInButton", null, null);
					FlurryAgent.logEvent("/fourth_welcome_onClickSignInButton");
				}
			});
			findViewById(R.id.welcome_sign_up).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(WelcomeSignInUpActivity.this, SignUpActivity.class));
					EasyTracker.getTracker().sendEvent("/fourth_welcome", "onClickSignUpButton", null, null);
					FlurryAgent.logEvent("/fourth_welcome_onClickSignUpButton");
				}
			});
		}
	}
}
