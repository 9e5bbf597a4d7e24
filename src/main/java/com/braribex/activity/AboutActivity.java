/*
 * Shows the about screen, fills the version label from this app's package info and lets the action
 * bar's dashboard button go back to the dashboard.
 */
package com.braribex.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.braribex.R;

public class AboutActivity extends InflowActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_screen);
		// If the package lookup fails, the stack trace is printed and the label keeps its layout
		// text, but the screen still opens.
		try {
			setBuildVersion();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		findViewById(R.id.about_actionbar_dashboard).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_actionbar_dashboard:
			Intent dashboardIntent = new Intent(this, DashboardActivity.class);
			// CLEAR_TOP brings back a dashboard already in the task and finishes the activities
			// above it, instead of stacking a second copy.
			dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(dashboardIntent);
			break;
		}
	}

	private void setBuildVersion() throws PackageManager.NameNotFoundException {
		TextView text = (TextView) findViewById(R.id.about_version_and_build);
		// Builds text such as "Version: 1.2 Build: 7" from versionName and versionCode.
		text.setText(String.format("Version: %s Build: %d", getPackageManager()
				.getPackageInfo(getPackageName(), 0).versionName,
				getPackageManager().getPackageInfo(getPackageName(), 0).versionCode));
	}
}
