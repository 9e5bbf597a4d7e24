/*
 * Shows three rankings, of people, venues and actions, with their check-in counts over the last
 * year, month or week. Each load runs BWLoader through a SpiceManager with the start time of the
 * chosen period while a progress dialog is shown. The listener stores the three returned lists and
 * rebuilds every section from them. The three toggle buttons act as a single choice: checking one
 * starts a load and unchecks the other two. Sections with enough items link to a detailed list.
 */
package com.braribex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.braribex.R;
import com.braribex.db.BWLoader;
import com.braribex.model.Action;
import com.braribex.model.CheckinItem;
import com.braribex.model.Person;
import com.braribex.model.Venue;
import com.braribex.model.support.BW;
import com.braribex.service.OfflineRobospiceService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

public class BWActivity extends InflowActivity implements CompoundButton.OnCheckedChangeListener {

	/**
	 * A section needs at least three items to be shown at all, and at least four to offer the link
	 * to the full list.
	 */
	private static final int MIN_COUNT = 3;
	private static final int MIN_COUNT_FOR_MORE = 4;
	// start timestamps (in seconds) of the week, month and year periods, taken as the screen opens
	private final long weekStart = (System.currentTimeMillis() / 1000L) - 604800L;
	/**
	 * 2592000 s is 30 days and 31536000 s is 365 days, so these periods reach back a fixed number
	 * of days; all three are fixed when the activity is created.
	 */
	private final long monthStart = (System.currentTimeMillis() / 1000L) - 2592000L;
	private final long yearStart = (System.currentTimeMillis() / 1000L) - 31536000L;
	private static final String COMMON_CHECKINS_STRING = "%s common check-ins";
	private List<Person> persons;
	private List<Action> actions;
	private List<Venue> venues;
	private LinearLayout personsLayout;
	private LinearLayout actionsLayout;
	private LinearLayout venuesLayout;
	private ToggleButton week;
	private ToggleButton month;
	private ToggleButton year;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bw);
		// The views and toggles are wired only when the first result arrives, because setUpScreen
		// is called from the listener and not here.
		spiceManager = new SpiceManager(OfflineRobospiceService.class);
		pd = ProgressDialog.show(this, null, "Please, wait...");
		spiceManager.execute(new BWLoader(databaseManager, yearStart), new BWLoaderListener());
	}

	/**
	 * Called on every successful load: it looks up the views again, attaches the toggle listeners
	 * again and refills all three sections from the latest lists.
	 */
	private void setUpScreen() {
		personsLayout = (LinearLayout) findViewById(R.id.bw_persons);
		venuesLayout = (LinearLayout) findViewById(R.id.bw_venues);
		actionsLayout = (LinearLayout) findViewById(R.id.bw_actions);
		week = (ToggleButton) findViewById(R.id.bw_week);
		month = (ToggleButton) findViewById(R.id.bw_month);
		year = (ToggleButton) findViewById(R.id.bw_year);
		week.setOnCheckedChangeListener(this);
		month.setOnCheckedChangeListener(this);
		year.setOnCheckedChangeListener(this);
		// Each section uses its own default drawable for stub, empty and failed images, with
		// memory and disc caching and power-of-two downsampling.
		setUpOneLayout(personsLayout, persons, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.showStubImage(R.drawable.default_person).showImageForEmptyUri(R.drawable.default_person)
				.showImageOnFail(R.drawable.default_person).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build());
		setUpOneLayout(venuesLayout, venues, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.showStubImage(R.drawable.default_venue).showImageForEmptyUri(R.drawable.default_venue)
				.showImageOnFail(R.drawable.default_venue).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build());
		setUpOneLayout(actionsLayout, actions, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.showStubImage(R.drawable.default_action).showImageForEmptyUri(R.drawable.default_action)
				.showImageOnFail(R.drawable.default_action).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build());
		((TextView) personsLayout.findViewById(R.id.bw_element_title)).setText("People rating");
		((TextView) venuesLayout.findViewById(R.id.bw_element_title)).setText("Venues rating");
		((TextView) actionsLayout.findViewById(R.id.bw_element_title)).setText("Actions rating");
		findViewById(R.id.bw_actionbar_dashboard).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent dashboardIntent = new Intent(BWActivity.this, DashboardActivity.class);
				dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboardIntent);
			}
		});

	}

	private void setUpOneLayout(LinearLayout layout, final List<? extends CheckinItem> list, DisplayImageOptions opts) {
		ImageLoader il = ImageLoader.getInstance();
		// Example: two items hide the section, three show it without the more link, and five show
		// the top three plus a link that passes on all five.
		if (list.size() >= MIN_COUNT) {
			layout.setVisibility(View.VISIBLE);
			TextView firstName = (TextView) layout.findViewById(R.id.bw_first_element_name);
			firstName.setText(list.get(0).getShortName());
			TextView secondName = (TextView) layout.findViewById(R.id.bw_second_element_name);
			secondName.setText(list.get(1).getShortName());
			TextView thirdName = (TextView) layout.findViewById(R.id.bw_third_element_name);
			thirdName.setText(list.get(2).getShortName());
			TextView firstCount = (TextView) layout.findViewById(R.id.bw_first_element_count);
			// The count fills the format, e.g. a count of 5 gives "5 common check-ins".
			firstCount.setText(String.format(COMMON_CHECKINS_STRING, list.get(0).getCheckinCount()));
			TextView secondCount = (TextView) layout.findViewById(R.id.bw_second_element_count);
			secondCount.setText(String.format(COMMON_CHECKINS_STRING, list.get(1).getCheckinCount()));
			TextView thirdCount = (TextView) layout.findViewById(R.id.bw_third_element_count);
			thirdCount.setText(String.format(COMMON_CHECKINS_STRING, list.get(2).getCheckinCount()));
			il.displayImage(list.get(0).getPicturePath(), (ImageView) layout.findViewById(R.id.bw_first_element_icon),
					opts);
			il.displayImage(list.get(1).getPicturePath(), (ImageView) layout.findViewById(R.id.bw_second_element_icon),
					opts);
			il.displayImage(list.get(2).getPicturePath(), (ImageView) layout.findViewById(R.id.bw_third_element_icon),
					opts);
		}
		else {
			layout.setVisibility(View.GONE);
		}
		if (list.size() >= MIN_COUNT_FOR_MORE) {
			layout.findViewById(R.id.bw_more_elements).setVisibility(View.VISIBLE);
			layout.findViewById(R.id.bw_more_elements).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(BWActivity.this, BWDetailedActivity.class);
					// The cast requires the loaded list to be an ArrayList of Parcelable items,
					// because it is sent whole to BWDetailedActivity under "bw_items".
					i.putParcelableArrayListExtra("bw_items", (ArrayList<? extends Parcelable>) list);
					startActivity(i);
					EasyTracker.getTracker().sendEvent("/best_and_worst", "onClickViewAll", null, null);
					FlurryAgent.logEvent("/best_and_worst_onClickViewAll");
				}
			});
		}
		else {
			layout.findViewById(R.id.bw_more_elements).setVisibility(View.GONE);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking the other two buttons calls this method again for them in the unchecked
		// state, which this guard ignores; tapping the button that is already checked unchecks it
		// and starts no load.
		if (buttonView.isChecked()) {
			pd = ProgressDialog.show(this, null, "Pleas, wait...");
			switch (buttonView.getId()) {
			case R.id.bw_year:
				spiceManager.execute(new BWLoader(databaseManager, yearStart), new BWLoaderListener());
				month.setChecked(false);
				week.setChecked(false);
				// The chosen period's button gets one text colour and the other two buttons get
				// another.
				year.setTextColor(0xff93b606);
				month.setTextColor(0xffb756cd);
				week.setTextColor(0xffb756cd);
				EasyTracker.getTracker().sendEvent("/best_and_worst", "onTapYear", null, null);
				FlurryAgent.logEvent("/best_and_worst_onTapYear");
				break;
			case R.id.bw_month:
				spiceManager.execute(new BWLoader(databaseManager, monthStart), new BWLoaderListener());
				year.setChecked(false);
				week.setChecked(false);
				month.setTextColor(0xff93b606);
				year.setTextColor(0xffb756cd);
				week.setTextColor(0xffb756cd);
				EasyTracker.getTracker().sendEvent("/best_and_worst", "onTapMonth", null, null);
				FlurryAgent.logEvent("/best_and_worst_onTapMonth");
				break;
			case R.id.bw_week:
				spiceManager.execute(new BWLoader(databaseManager, weekStart), new BWLoaderListener());
				year.setChecked(false);
				month.setChecked(false);
				week.setTextColor(0xff93b606);
				year.setTextColor(0xffb756cd);
				month.setTextColor(0xffb756cd);
				EasyTracker.getTracker().sendEvent("/best_and_worst", "onTapWeek", null, null);
				FlurryAgent.logEvent("/best_and_worst_onTapWeek");
				break;
			}
		}
	}

	private class BWLoaderListener implements RequestListener<BW> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// On failure the sections keep what they showed before, or stay unfilled if this was
			// the first load.
			Toast.makeText(BWActivity.this, "No data", Toast.LENGTH_SHORT).show();
			if (pd != null) {
				pd.dismiss();
			}
		}

		@Override
		public void onRequestSuccess(BW result) {
			// The three lists replace the previous period's data before setUpScreen draws them.
			persons = result.getPersons();
			actions = result.getActions();
			venues = result.getVenues();
			setUpScreen();
			if (pd != null) {
				pd.dismiss();
			}
		}

	}
}
