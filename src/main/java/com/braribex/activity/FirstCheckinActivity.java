/*
 * Builds one Checkin on a single screen and then either saves it or hands it to
 * SecondCheckinActivity. Two swipeable pagers set emotion and energy, and the text field sets the
 * comment. A gallery or camera photo can be attached, and three toggles are wired to sharing
 * listeners. Before leaving to pick a photo, the pager values are saved to this activity's own
 * preferences, and they are put back when an OK result returns. From onStart to onStop, a receiver
 * built from secondCheckinIntent listens for FoursquareService.ACTION.
 */
package com.braribex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.braribex.ui.FacebookOnCheckedChangedListener;
import com.braribex.ui.InflowOnCheckedChangedListener;
import com.braribex.ui.PagerContainer;
import com.braribex.ui.SmilePagerAdapter;
import com.braribex.ui.TwitterOnCheckedChangedListener;
import com.braribex.util.CheckinUtil;
import com.braribex.util.PhotoUtil;
import com.parse.ParseFacebookUtils;

import java.io.File;

public class FirstCheckinActivity extends InflowActivity {
	/**
	 * These request codes are routed in onActivityResult. Results for the two Facebook codes are
	 * handed to ParseFacebookUtils and to the active Session rather than handled here.
	 */
	private static final int ACTIVITY_RESULT_CAMERA = 1;
	private static final int ACTIVITY_RESULT_GALLERY = 2;
	private static final int ACTIVITY_RESULT_FACEBOOK = 32665;
	private static final int ACTIVITY_RESULT_FACEBOOK_PUBLISH = 64206;

	private ImageView photo;
	private EditText editComment;
	private ToggleButton toggleInflow;
	private ToggleButton toggleFacebook;
	private ToggleButton toggleTwitter;

	/**
	 * One instance is created in onCreate and shared by the pager handlers, the toggle listeners
	 * and the Done and Next handlers. Every change made by any of them lands on this same object
	 * before it is put into an intent.
	 */
	private Checkin checkin = null;
	/**
	 * Built once in onCreate and reused. Each onStart passes it to the new receiver, and Next adds
	 * extras to it, so a later putExtra with the same key replaces the earlier value.
	 */
	private Intent secondCheckinIntent;
	/**
	 * Set to true by either photo source. Once true it is never reset on this screen.
	 */
	private boolean isPhoto = false;
	/**
	 * Holds the gallery file path only. A camera photo sets this back to null, so its checkin
	 * carries no path.
	 */
	private String galleryPhotoPath = null;
	private BroadcastReceiver fsqReceiver = null;

	ViewPager emotionViewPager;
	ViewPager energyViewPager;

	// Pager pages are offset by 3 from the stored parameter value
	private final Handler emotionHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// For example, page 0 gives emotion -3, the starting page 3 gives 0, and page 5 gives
			// 2.
			checkin.setEmotion(msg.what - 3);
			// The hint is rebuilt on every swipe, so an empty comment field always shows the
			// current energy and emotion description.
			editComment.setHint(checkin.getEnergyAndEmotionStringDescription());
			EasyTracker.getTracker().sendEvent(
					"/first_checkin_page",
					"selectParameterEmotion",
					null, null);
			FlurryAgent.logEvent("/first_checkin_page_selectParameterEmotion");
		}
	};

	private final Handler energyHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// Uses the same offset as emotion: page 4 gives energy 1.
			checkin.setEnergy(msg.what - 3);
			editComment.setHint(checkin.getEnergyAndEmotionStringDescription());
			EasyTracker.getTracker().sendEvent(
					"/first_checkin_page",
					"selectParameterEnergy",
					null, null);
			FlurryAgent.logEvent("/first_checkin_page_selectParameterEnergy");
		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_checkin);
		// The order matters. The checkin must exist before initializeViews reads
		// checkin.toString() for the hint. The views must be found before the listener methods use
		// them.
		checkin = new Checkin();
		secondCheckinIntent = new Intent(this, SecondCheckinActivity.class);
		initializeViews();
		setTogglesListeners();
		setClickListeners();
		setUpViewPagers();

		// These launch extras only change which analytics events are sent; the screen itself
		// behaves the same.
		if (getIntent().getBooleanExtra("notification", false)) {
			EasyTracker.getTracker().sendEvent("app/",
					"openOnLocalNotification", null, null);
			FlurryAgent.logEvent("/app_openOnLocalNotification");
		}

		if (getIntent().getBooleanExtra("from_widget", false)) {
			EasyTracker
					.getTracker()
					.sendEvent(
							"/widget",
							"open",
							getIntent()
									.getStringExtra("widget_type"),
							null);

			FlurryAgent.logEvent("/widget_open");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FoursquareService.startServiceIfNeeded(getApplicationContext(), false);
		// A fresh receiver is made on each start, and onStop unregisters that same instance.
		fsqReceiver = CheckinUtil.createReceiver(secondCheckinIntent);
		// Registered here and unregistered in onStop, so it only listens between start and stop.
		registerReceiver(fsqReceiver, new IntentFilter(FoursquareService.ACTION));
	}

	@Override
	protected void onStop() {
		if (fsqReceiver != null) {
			try {
				// Throws IllegalArgumentException if the receiver was never registered; it is
				// only logged.
				unregisterReceiver(fsqReceiver);
			} catch (final IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		super.onStop();
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results update the camera or gallery image. A cancelled pick leaves the photo as
		// it was and does not restore the pagers.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case ACTIVITY_RESULT_CAMERA:
				// Puts the pagers back to the positions savePagerState stored when the photo was
				// clicked, before the new image is shown.
				restorePagerState();
				setImageFromCamera();
				break;
			case ACTIVITY_RESULT_GALLERY:
				restorePagerState();
				setImageFromGallery(data);
				break;
			case ACTIVITY_RESULT_FACEBOOK:
				ParseFacebookUtils.finishAuthentication(requestCode,
						resultCode, data);
				break;
			case ACTIVITY_RESULT_FACEBOOK_PUBLISH:
				Session.getActiveSession().onActivityResult(this, requestCode,
						resultCode, data);
				// If the publish request finished without publish permissions, the toggle is
				// unchecked so it matches what the session can do.
				if (!FacebookHelper.arePublishPermissionsEnabled(ParseFacebookUtils.getSession())) {
					toggleFacebook.setChecked(false);
				}
				break;
			default:
				break;
			}
		} else {
			// A cancelled or failed Facebook login or publish request is still passed on so the
			// session can finish it. The toggle is then switched off.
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
			default:
				break;
			}
		}
	}

	private void initializeViews() {
		toggleInflow = (ToggleButton) findViewById(R.id.toggleInflow);
		toggleFacebook = (ToggleButton) findViewById(R.id.toggleFacebook);
		toggleTwitter = (ToggleButton) findViewById(R.id.toggleTwitter);
		editComment = (EditText) findViewById(R.id.first_checkin_comment);
		// The first hint comes from a fresh Checkin's toString. The pager handlers replace it
		// after the first swipe.
		editComment.setHint(checkin.toString());
		editComment.setHintTextColor(Color.parseColor("#3D1D4C"));
		photo = (ImageView) findViewById(R.id.first_checkin_photo);
	}

	private void setClickListeners() {
		findViewById(R.id.first_checkin_actionbar_dashboard)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						final Intent dashboardIntent = new Intent(
								FirstCheckinActivity.this,
								DashboardActivity.class);
						dashboardIntent
								.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(dashboardIntent);
					}
				}

				);
		photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Saved before the dialog because the gallery or camera activity takes over the
				// screen.
				savePagerState();
				showImageDialog();
				EasyTracker.getTracker().sendEvent(
						"/first_checkin_page",
						"onClickPhotoButton",
						null, null);

				FlurryAgent.logEvent("/first_checkin_page_onClickPhotoButton");
			}
		});

		findViewById(R.id.first_checkin_screen_done).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(final View v) {

						// getText().toString() is not null here, so the effective check is
						// emptiness. An empty field leaves whatever comment the checkin already
						// had.
						if (editComment.getText().toString() != null
								&& !editComment.getText().toString().isEmpty()) {
							checkin.setComment(editComment.getText()
									.toString());
						}

						// The time is stored in whole seconds. For example, 1,700,000,000,999 ms
						// becomes 1,700,000,000.
						checkin.setTime(System.currentTimeMillis() / 1000);
						checkin.setPhotoPath(galleryPhotoPath);
						// The last checkin data is written to the shared "app" preferences before
						// the save service is started.
						CheckinUtil.putLastCheckinData(checkin,
								getSharedPreferences("app", Context.MODE_PRIVATE));

						final Intent saveIntent = new Intent(
								FirstCheckinActivity.this,
								SaveAndPostCheckinService.class);
						saveIntent.putExtra("is_photo", isPhoto);
						saveIntent.putExtra("checkin", checkin);
						startService(saveIntent);

						final Intent dashboardIntent = new Intent(
								FirstCheckinActivity.this,
								DashboardActivity.class);
						dashboardIntent
								.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(dashboardIntent);

						Apptentive.logSignificantEvent(
								FirstCheckinActivity.this);
						
						EasyTracker
								.getTracker()
								.sendEvent(
										"/first_checkin_page",
										"onClickDoneButton",
										CheckinUtil
												.getLabelForCheckinAnalytics(checkin),
										null);

						FlurryAgent.logEvent("/first_checkin_page_onClickDoneButton");
					}
				});

		findViewById(R.id.first_checkin_screen_next).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						if (editComment.getText().toString() != null
								&& !editComment.getText().toString().isEmpty()) {
							checkin.setComment(editComment.getText()
									.toString());
						}
						// Unlike Done, Next sets no time, writes no last-checkin data and starts
						// no service. It only hands the checkin and photo flag to the second
						// screen.
						checkin.setPhotoPath(galleryPhotoPath);
						secondCheckinIntent.putExtra("is_photo",
								isPhoto);
						secondCheckinIntent.putExtra("checkin",
								checkin);
						startActivity(secondCheckinIntent);

						EasyTracker.getTracker().sendEvent(
								"/first_checkin_page",
								"onClickNextButton",
								null, null);

						FlurryAgent.logEvent("/first_checkin_page_onClickNextButton");
					}
				});

		editComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EasyTracker.getTracker().sendEvent(
						"/first_checkin_page",
						"setNewComment", null, null);

				FlurryAgent.logEvent("/first_checkin_page_setNewComment");
			}
		});
	}

	private void setTogglesListeners() {
		// All three listeners get the same checkin. The Inflow listener also gets the Facebook and
		// Twitter toggles and the first-screen origin constant.
		toggleInflow.setOnCheckedChangeListener(new InflowOnCheckedChangedListener(this,
				checkin, toggleFacebook, toggleTwitter,
				BaseLoginCallback.FROM_FIRST_CHECKIN_SCREEN));
		toggleTwitter.setOnCheckedChangeListener(new TwitterOnCheckedChangedListener(
				this, checkin, toggleTwitter,
				getSharedPreferences("app", Context.MODE_PRIVATE)));
		toggleFacebook.setOnCheckedChangeListener(new FacebookOnCheckedChangedListener(
				this, checkin, toggleFacebook));
	}

	private void setUpViewPagers() {

		final RelativeLayout layout = (RelativeLayout) findViewById(R.id.first_checkin_relative_layout);
		// The pager area is as wide as the slider drawable's intrinsic width and as tall as the
		// first_checkin_layout_height dimension, centred in its parent.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				getResources().getDrawable(R.drawable.first_checkin_slider)
						.getIntrinsicWidth(),
				(int) getResources().getDimension(
						R.dimen.first_checkin_layout_height));
		params.gravity = Gravity.CENTER;
		layout.setLayoutParams(params);

		final PagerContainer energyContainer = (PagerContainer) findViewById(R.id.energy_pager_container);
		final PagerContainer emotionContainer = (PagerContainer) findViewById(R.id.emotion_pager_container);

		energyContainer.setHandler(energyHandler);
		emotionContainer.setHandler(emotionHandler);

		energyViewPager = energyContainer.getViewPager();
		emotionViewPager = emotionContainer.getViewPager();

		energyViewPager.setAdapter(new SmilePagerAdapter(this, false));
		emotionViewPager.setAdapter(new SmilePagerAdapter(this, true));

		// Keeps up to seven pages on each side of the current one alive. Together with
		// clipChildren false, neighbouring smiles stay drawn beside the selected one.
		energyViewPager.setOffscreenPageLimit(7);
		emotionViewPager.setOffscreenPageLimit(7);

		energyViewPager.setClipChildren(false);
		emotionViewPager.setClipChildren(false);

		// Page 3 is the stored value 0, so both parameters start at zero.
		energyViewPager.setCurrentItem(3);
		emotionViewPager.setCurrentItem(3);
	}

	private void setImageFromCamera() {
		isPhoto = true;
		galleryPhotoPath = null;
		// This is the same temp file openCameraIntent gave the camera as EXTRA_OUTPUT. The bitmap
		// is decoded at the dashboard_avatar_size dimension.
		final File photoFile = PhotoUtil.getTempFile(getApplicationContext());
		Bitmap bmp = PhotoUtil.decodeFile(photoFile, (int) getResources()
				.getDimension(R.dimen.dashboard_avatar_size));
		bmp = PhotoUtil.rotatePhotoIfNeeded(bmp, photoFile.getAbsolutePath());
		photo.setImageBitmap(bmp);
	}

	private void setImageFromGallery(final Intent data) {
		final Uri uri = data.getData();
		final Cursor cursor = getContentResolver()
				.query(uri, new String[] { MediaStore.Images.ImageColumns.DATA },
						null, null, null);
		// No cursor (a file Uri), no row or no path (a picture kept online): the photo stays as
		// it was.
		if (cursor == null) {
			return;
		}
		// Reads the path from the only requested column of the first row. It is null when the
		// cursor has no rows.
		final String imageFilePath = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		if (imageFilePath == null) {
			return;
		}
		// Both fields are set only after a usable path is found, so a failed lookup changes
		// neither.
		isPhoto = true;
		galleryPhotoPath = imageFilePath;

		// Gallery images are decoded with a fixed size value of 500, unlike the camera branch.
		Bitmap bitmap = PhotoUtil
				.decodeFile(new File(imageFilePath), 500);
		bitmap = PhotoUtil.rotatePhotoIfNeeded(bitmap, imageFilePath);
		photo.setImageBitmap(bitmap);
	}

	private void showImageDialog() {
		final AlertDialog.Builder dialog = new AlertDialog.Builder(
				new ContextThemeWrapper(this,
						android.R.style.Theme_Holo_Dialog))
				.setTitle("Choose image source")
				.setItems(
						PhotoUtil
								.checkCameraHardware(getApplicationContext()) ? new String[] {
								"Gallery", "Camera" } : new String[] { "Gallery" },
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								switch (which) {
								case 0:
									openGalleryIntent();
									break;
								case 1:
									openCameraIntent();
									break;
								default:
									break;
								}

							}
						});
		dialog.show();
	}

	private void openCameraIntent() {
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes its image to the temp file, and setImageFromCamera later reads that
		// same file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(PhotoUtil.getTempFile(getApplicationContext())));
		startActivityForResult(intent, ACTIVITY_RESULT_CAMERA);
	}

	private void openGalleryIntent() {
		final Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		// From API 14 the picker is asked for local content only.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		}
		startActivityForResult(
				Intent.createChooser(intent, "Select picture"),
				ACTIVITY_RESULT_GALLERY);
	}

	private void savePagerState() {
		// getPreferences uses this activity's own file, which is separate from the "app"
		// preferences used elsewhere.
		final SharedPreferences.Editor edit = getPreferences(Context.MODE_PRIVATE)
				.edit();
		edit.putInt("emotion",
				checkin.getEmotion());
		edit.putInt("energy",
				checkin.getEnergy());
		edit.commit();
	}

	private void restorePagerState() {
		final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		// A missing value defaults to 0, which is page 3. A saved emotion of -2 restores page 1,
		// with a smooth scroll.
		emotionViewPager.setCurrentItem(
				prefs.getInt("emotion", 0)
						+ 3, true);
		energyViewPager.setCurrentItem(
				prefs.getInt("energy", 0)
						+ 3, true);
	}

}
