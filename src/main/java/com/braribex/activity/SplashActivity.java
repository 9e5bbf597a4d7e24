/*
 * Shows one of two placeholder texts, chosen by the intent's splash extra, under an action bar
 * whose dashboard button leads back to the dashboard.
 */
package com.braribex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.braribex.R;
import com.braribex.util.Finals;

/**
 * Stands in for a dashboard tile that has nothing to show yet: the "splash" extra is 0 for Best &
 * Worst, which needs more check-ins, and 2 for insights, which are still to come.
 */
public class SplashActivity extends InflowActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the lookups below. Any extra other than 2 picks the Best &
		// Worst text, and so does a missing extra, which defaults to 0.
		setContentView(R.layout.splash);
		((TextView) findViewById(R.id.splash_text)).setText(
				getIntent().getIntExtra(Finals.IntentFinals.SPLASH, 0) == 2 ? R.string.splash_insights
						: R.string.splash_bw);
		findViewById(R.id.splash_actionbar_dashboard).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent dashboardIntent = new Intent(this, DashboardActivity.class);
		// If a dashboard already runs in the task, CLEAR_TOP closes this screen and any others
		// above it rather than stacking a new dashboard on top.
		dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(dashboardIntent);
	}
}
