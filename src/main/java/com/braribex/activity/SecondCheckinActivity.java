/*
 * Shows a checkin received from the launching screen and lets the user edit it before it is
 * posted. The user can choose its venue, persons and actions in child screens, dim items to leave
 * them out, and set public, Facebook and Twitter sharing. One Checkin object is shared by the
 * click handlers, the toggle listeners and onActivityResult. Child screens receive it as an extra
 * and return a copy, and only the chosen part of that copy is merged back. A Foursquare broadcast
 * receiver is registered from onStart to onStop. The done button removes dimmed items, stores the
 * checkin, starts SaveAndPostCheckinService and returns to the dashboard.
 */
package com.braribex.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.apptentive.android.sdk.Apptentive;
import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.braribex.R;
import com.braribex.facebook.BaseLoginCallback;
import com.braribex.facebook.FacebookHelper;
import com.braribex.model.Checkin;
import com.braribex.service.FoursquareService;
import com.braribex.service.SaveAndPostCheckinService;
import com.braribex.ui.ExpandableHeightGridView;
import com.braribex.ui.FacebookOnCheckedChangedListener;
import com.braribex.ui.InflowOnCheckedChangedListener;
import com.braribex.ui.SecondCheckinGridAdapter;
import com.braribex.ui.TwitterOnCheckedChangedListener;
import com.braribex.util.CheckinUtil;
import com.braribex.util.Finals.ServerFinals;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.parse.ParseFacebookUtils;

public class SecondCheckinActivity extends InflowActivity {
	/**
	 * Request codes for the venue, actions and persons screens; onActivityResult uses them to
	 * decide which part of the returned checkin to merge.
	 */
	private static final int REQUEST_VENUE = 1;
	private static final int REQUEST_ACTIONS = 2;
	private static final int REQUEST_PERSONS = 3;
	/**
	 * Request codes of the Facebook login and publish-permission flows, matched in
	 * onActivityResult so their results go to the Parse and Facebook session handlers.
	 */
	private static final int ACTIVITY_RESULT_FACEBOOK = 32665;
	private static final int ACTIVITY_RESULT_FACEBOOK_PUBLISH = 0xface;

	private ToggleButton toggleInflow;
	private ToggleButton toggleFacebook;
	private ToggleButton toggleTwitter;

	private ImageView venueImage;
	private ExpandableHeightGridView personsGrid;
	private ExpandableHeightGridView actionsGrid;
	private TextView venueDistance;
	private TextView venueText;
	/**
	 * Built once in onCreate and reused on every venue-frame tap; it carries the launch intent's
	 * code and venues when the launch intent had a code.
	 */
	private Intent venuesIntent;

	/**
	 * Mutated in place by the toggle listeners, the tap handlers and onActivityResult, so
	 * replacing it with a new object would leave the listeners editing the old one.
	 */
	private Checkin checkin = null;
	private BroadcastReceiver fsqReceiver = null;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.second_checkin);
		// The launch intent must carry this extra, because setTogglesListeners reads it straight
		// away.
		checkin = getIntent().getParcelableExtra("checkin");
		// Views must be looked up before the toggles are set and the listeners are attached.
		initializeViews();
		setTogglesListeners();
		setClickListeners();
		final Intent intent = getIntent();
		venuesIntent = new Intent(this, VenueActivity.class);
		// Without a code extra, venuesIntent has no code, and onStart falls back to the default 1.
		if (intent.hasExtra("code")) {
			venuesIntent.putExtra("code", intent.getIntExtra("code", 1));
			venuesIntent.putParcelableArrayListExtra("venues",
					intent.getParcelableArrayListExtra("venues"));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The service is told whether the launch code equalled ServerFinals.OK; when there was no
		// code, the default 1 is compared instead.
		FoursquareService.startServiceIfNeeded(getApplicationContext(),
				venuesIntent.getIntExtra("code", 1) == ServerFinals.OK);
		// A new receiver is made and registered on every start, and unregistered in onStop.
		fsqReceiver = CheckinUtil.createReceiver(venuesIntent);
		registerReceiver(fsqReceiver,
				new IntentFilter(FoursquareService.ACTION));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The receiver is set in every onStart, so after the first start this check always passes.
		if (fsqReceiver != null) {
			unregisterReceiver(fsqReceiver);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result takes the chosen part from the copy returned by the child screen. The
		// checkin object itself stays, because the toggle listeners hold it.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_VENUE:
				checkin.setVenue(((Checkin) data.getParcelableExtra("checkin")).getVenue());
				showSelectedVenue();
				break;
			case REQUEST_ACTIONS:
				checkin.setActions(((Checkin) data.getParcelableExtra("checkin")).getActions());
				actionsGrid.setAdapter(new SecondCheckinGridAdapter(checkin
						.getActions(), getLayoutInflater(),
						R.drawable.default_action));
				break;
			case REQUEST_PERSONS:
				checkin.setPersons(((Checkin) data.getParcelableExtra("checkin")).getPersons());
				personsGrid.setAdapter(new SecondCheckinGridAdapter(checkin
						.getPersons(), getLayoutInflater(),
						R.drawable.default_person));
				break;
			// Facebook login results are handed to Parse to finish authentication.
			case ACTIVITY_RESULT_FACEBOOK:
				ParseFacebookUtils.finishAuthentication(requestCode,
						resultCode, data);
				break;
			case ACTIVITY_RESULT_FACEBOOK_PUBLISH:
				Session.getActiveSession().onActivityResult(this, requestCode,
						resultCode, data);
				// After the publish-permission flow, the toggle is turned off if publish
				// permissions are still missing; unchecking it also fires the Facebook listener.
				if (!FacebookHelper.arePublishPermissionsEnabled(ParseFacebookUtils.getSession())) {
					toggleFacebook.setChecked(false);
				}
				break;
			}
		} else {
			// On a cancelled or failed result, only the two Facebook flows react by unchecking the
			// toggle; venue, person and action results are ignored, so the checkin keeps its
			// previous parts.
			switch (requestCode) {
			case ACTIVITY_RESULT_FACEBOOK:
				ParseFacebookUtils.finishAuthentication(requestCode,
						resultCode, data);
				toggleFacebook.setChecked(false);
				break;
			case ACTIVITY_RESULT_FACEBOOK_PUBLISH:
				Session.getActiveSession().onActivityResult(this, requestCode,
						resultCode, data);
				toggleFacebook.setChecked(false);
				break;
			}
		}
	}

	private void showSelectedVenue() {
		venueText.setText(checkin.getVenue().getShortName());
		// A distance of 0 hides the label; otherwise it shows, for example, 120 as "120 meters".
		if (checkin.getVenue().getDistance() == 0) {
			venueDistance.setVisibility(View.GONE);
		} else {
			venueDistance.setText(new StringBuilder(
					String.valueOf(checkin.getVenue().getDistance()))
					.append(" meters").toString());
			venueDistance.setVisibility(View.VISIBLE);
		}
		// The same default venue drawable is shown while loading, for an empty path and on
		// failure, and the image is cached in memory and on disk.
		ImageLoader
				.getInstance()
				.displayImage(
						checkin.getVenue().getPicturePath(),
						venueImage,
						new DisplayImageOptions.Builder()
								.cacheInMemory(true)
								.cacheOnDisc(true)
								.showStubImage(R.drawable.default_venue)
								.showImageForEmptyUri(R.drawable.default_venue)
								.showImageOnFail(R.drawable.default_venue)
								.imageScaleType(
										ImageScaleType.IN_SAMPLE_POWER_OF_2)
								.build());
		// The image is made visible only once a venue has been chosen.
		venueImage.setVisibility(View.VISIBLE);
	}

	private void initializeViews() {
		toggleInflow = (ToggleButton) findViewById(R.id.toggleInflow);
		toggleFacebook = (ToggleButton) findViewById(R.id.toggleFacebook);
		toggleTwitter = (ToggleButton) findViewById(R.id.toggleTwitter);
		venueImage = (ImageView) findViewById(R.id.venueImage);
		personsGrid = (ExpandableHeightGridView) findViewById(R.id.second_checkin_persons);
		actionsGrid = (ExpandableHeightGridView) findViewById(R.id.second_checkin_actions);
		venueDistance = (TextView) findViewById(R.id.venueDistance);
		venueText = (TextView) findViewById(R.id.venueText);
		personsGrid.setExpanded(true);
		actionsGrid.setExpanded(true);
	}

	private void setTogglesListeners() {
		// Toggle states are copied from the checkin before any listener is attached, so these
		// setChecked calls fire no listener.
		toggleInflow.setChecked(checkin.isPublic());
		toggleFacebook.setChecked(checkin.isShareInFacebook());
		toggleTwitter.setChecked(checkin.isShareInTwitter());
		// A private checkin starts with both sharing toggles disabled; the Inflow listener is
		// given both toggles so it can change them later.
		if (!toggleInflow.isChecked()) {
			toggleFacebook.setEnabled(false);
			toggleTwitter.setEnabled(false);
		}
		toggleInflow.setOnCheckedChangeListener(
				new InflowOnCheckedChangedListener(this, checkin, toggleFacebook, toggleTwitter,
						BaseLoginCallback.FROM_SECOND_CHECKIN_SCREEN));
		toggleTwitter.setOnCheckedChangeListener(
				new TwitterOnCheckedChangedListener(this, checkin, toggleTwitter,
						getSharedPreferences("app", MODE_PRIVATE)));
		toggleFacebook.setOnCheckedChangeListener(
				new FacebookOnCheckedChangedListener(this, checkin, toggleFacebook));
	}

	private void setClickListeners() {
		findViewById(R.id.second_checkin_actionbar_dashboard)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(final View v) {
						final Intent dashboardIntent = new Intent(
								SecondCheckinActivity.this,
								DashboardActivity.class);
						// CLEAR_TOP brings an existing dashboard to the front and finishes the
						// activities above it, this one included.
						dashboardIntent
								.setFlags(
										Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(dashboardIntent);
					}
				});
		findViewById(R.id.venueFrame).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(final View v) {
						// The checkin is put in again on each tap, so the venue screen always gets
						// the current state, including earlier edits.
						venuesIntent.putExtra("checkin", checkin);
						startActivityForResult(venuesIntent,
								REQUEST_VENUE);
						EasyTracker.getTracker().sendEvent(
								"/second_checkin_page", "clickOnMoreVenues",
								null, null);
						FlurryAgent
						.logEvent("/second_checkin_page_clickOnMoreVenues");
					}
				});
		final AnimationHelper animationHelper = new AnimationHelper();
		venueImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// Tapping the venue image flips the venue's deleted flag and fades the image and
				// both labels to half opacity or back; nothing is removed until done is pressed.
				if (!checkin.getVenue().isDeleted()) {
					checkin.getVenue().setDeleted(true);
					animationHelper.alphaOut(venueImage, venueText, venueDistance);
				} else {
					checkin.getVenue().setDeleted(false);
					animationHelper.alphaIn(venueImage, venueText, venueDistance);
				}
			}
		});
		findViewById(R.id.personsFrame).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(final View v) {
						final Intent i = new Intent(getApplicationContext(),
								PersonsActivity.class);
						i.putExtra("checkin", checkin);
						startActivityForResult(i, REQUEST_PERSONS);
						EasyTracker.getTracker().sendEvent(
								"/second_checkin_page", "clickOnMorePersons",
								null, null);
						FlurryAgent
						.logEvent("/second_checkin_page_clickOnMorePersons");
					}
				});
		personsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(final AdapterView<?> parent, final View view,
					final int position, final long id) {
				final ImageView image = (ImageView) view
						.findViewById(R.id.second_checkin_grid_icon);
				// The position indexes checkin.getPersons(), the same list the grid adapter is
				// built from in onActivityResult, so both must stay in the same order.
				if (!checkin.getPersons().get(position).isDeleted()) {
					checkin.getPersons().get(position).setDeleted(true);
					animationHelper.alphaOut(image);
				} else {
					checkin.getPersons().get(position).setDeleted(false);
					animationHelper.alphaIn(image);
				}
			}
		});
		actionsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(final AdapterView<?> parent, final View view,
					final int position, final long id) {
				final ImageView image = (ImageView) view
						.findViewById(R.id.second_checkin_grid_icon);
				// Works like the persons grid, but on checkin.getActions().
				if (!checkin.getActions().get(position).isDeleted()) {
					checkin.getActions().get(position).setDeleted(true);
					animationHelper.alphaOut(image);
				} else {
					checkin.getActions().get(position).setDeleted(false);
					animationHelper.alphaIn(image);
				}
			}
		});
		findViewById(R.id.actionsFrame).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(final View v) {
						final Intent i = new Intent(getApplicationContext(),
								ActionsActivity.class);
						i.putExtra("checkin", checkin);
						startActivityForResult(i, REQUEST_ACTIONS);
						EasyTracker.getTracker().sendEvent(
								"/second_checkin_page", "clickOnMoreActions",
								null, null);
						FlurryAgent
						.logEvent("/second_checkin_page_clickOnMoreActions");
					}
				});
		findViewById(R.id.second_checkin_screen_done).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(final View v) {
						// Time is stored in whole seconds since the epoch; for example,
						// 1500000000123 ms becomes 1500000000.
						checkin.setTime(System.currentTimeMillis() / 1000);
						// Dimmed venue, persons and actions are removed only here, so that they
						// are left out of both the stored last-checkin data and the post.
						CheckinUtil.removeDeletedCheckinItems(checkin);
						CheckinUtil.putLastCheckinData(checkin,
								getSharedPreferences("app", MODE_PRIVATE));
						final Intent i = new Intent(SecondCheckinActivity.this,
								SaveAndPostCheckinService.class);
						// The photo flag is passed on from the launch intent and defaults to
						// false.
						i.putExtra("is_photo",
								getIntent().getBooleanExtra("is_photo", false));
						i.putExtra("checkin", checkin);
						// Saving and posting run in the service; this screen then goes straight to
						// the dashboard without waiting for them.
						startService(i);
						final Intent dashboardIntent = new Intent(
								SecondCheckinActivity.this,
								DashboardActivity.class);
						dashboardIntent
								.setFlags(
										Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(dashboardIntent);
						Apptentive.logSignificantEvent(SecondCheckinActivity.this);
						EasyTracker
								.getTracker()
								.sendEvent(
										"/second_checkin_page",
										"onClickNextButton",
										CheckinUtil
												.getLabelForCheckinAnalytics(checkin),
												null);
						FlurryAgent
						.logEvent("/second_checkin_page_onClickNextButton");
					}
				});
	}

	/**
	 * Holds one fade-in and one fade-out animation that every view shares; fillAfter keeps each
	 * view at its end opacity after the animation has finished.
	 */
	private static class AnimationHelper {
		/**
		 * Fades from half opacity to full opacity, the reverse of animationOut.
		 */
		private Animation animationIn = new AlphaAnimation(0.5f, 1.0f);
		private Animation animationOut;

		public AnimationHelper() {
			animationIn.setFillAfter(true);
			animationOut = new AlphaAnimation(1.0f, 0.5f);
			animationOut.setFillAfter(true);
		}

		public void alphaIn(final ImageView image) {
			image.startAnimation(animationIn);
		}

		public void alphaOut(final ImageView image) {
			image.startAnimation(animationOut);
		}

		/**
		 * The venue image and both labels fade together so the whole venue row looks either
		 * included or left out.
		 */
		public void alphaIn(final ImageView image, final TextView text,
				final TextView distance) {
			image.startAnimation(animationIn);
			text.startAnimation(animationIn);
			distance.startAnimation(animationIn);
		}

		public void alphaOut(final ImageView image, final TextView text,
				final TextView distance) {
			image.startAnimation(animationOut);
			text.startAnimation(animationOut);
			distance.startAnimation(animationOut);
		}
	}
}
