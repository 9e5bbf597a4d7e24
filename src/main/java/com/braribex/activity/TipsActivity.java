/*
 * Shows advice tips in a swipeable pager with a line indicator. onCreate shows a progress dialog
 * and fetches Tips for the current user through spiceManager. On success it builds the adapter,
 * binds the indicator and logs each page selection; failures go to ServerUtil.requestFailure. A
 * dashboard button returns to DashboardActivity.
 */
package com.braribex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.braribex.R;
import com.braribex.model.Tips;
import com.braribex.server.TipsGetRequest;
import com.braribex.ui.TipsPagerAdapter;
import com.braribex.util.ServerUtil;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.viewpagerindicator.LinePageIndicator;

public class TipsActivity extends InflowActivity {
    
	private ViewPager pager;
	private ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tips);
		pager = (ViewPager) findViewById(R.id.tips_pager);
		pd = ProgressDialog.show(this, null, "Please wait...");
		// user and spiceManager are not declared here, so they come from InflowActivity.
		spiceManager.execute(new TipsGetRequest(user), new RequestListener<Tips>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {
				ServerUtil.requestFailure(TipsActivity.this, spiceException, getLayoutInflater());
				// Unlike the success path, this dismiss has no null check; pd is always set just
				// above.
				pd.dismiss();
			}
			@Override
			public void onRequestSuccess(Tips tips) {
				pager.setAdapter(new TipsPagerAdapter(TipsActivity.this, tips.getTips()));
				LinePageIndicator pageIndicator = (LinePageIndicator) findViewById(R.id.tips_pager_indicator);
				pageIndicator.setViewPager(pager);
				// The listener is set on the indicator, which was bound to the pager just above;
				// each selected page is logged as a swipe event.
				pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int state) {
						
					}
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						
					}
					@Override
					public void onPageSelected(int position) {
						EasyTracker.getTracker().sendEvent("/advice", "swipe", null, null);
						FlurryAgent.logEvent("/advice_swipe");
					}
				});
				if (pd != null) {
					pd.dismiss();
				}
			}
		});
        findViewById(R.id.tips_actionbar_dashboard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent dashboardIntent = new Intent(TipsActivity.this, DashboardActivity.class);
				// CLEAR_TOP removes the activities above an existing dashboard, including this
				// one, rather than stacking a new dashboard on top.
				dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboardIntent);
			}
		});
	}
	
}
