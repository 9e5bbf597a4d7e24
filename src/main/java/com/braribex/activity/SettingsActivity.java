/*
 * Settings screen that sends every button tap through one onClick switch keyed on view id. Some
 * taps open other activities or outside pages. Two taps build list dialogs that read and write
 * values in the "app" SharedPreferences file. Logout clears local data after the user confirms.
 * Each handled tap also reports an event to both EasyTracker and Flurry. The reminder dialog
 * stores a single int count and reschedules notifications through NotificationsUtil, the push
 * dialog flips one boolean per channel code from Push, and logout does its cleanup on a worker
 * thread before restarting at the welcome screen in a fresh task.
 */
package com.braribex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.braribex.R;
import com.braribex.model.InflowUser;
import com.braribex.model.Push;
import com.braribex.util.NotificationsUtil;
import com.parse.ParseFacebookUtils;

import java.util.Calendar;

/**
 * The activity registers itself as the click listener for all eight buttons, so onClick needs a
 * case for every id wired in initViews; an id with no case is ignored.
 */
public class SettingsActivity extends InflowActivity implements OnClickListener {

	private Button feedback;
	private Button localPushes;
	private Button facebook;
	private Button twitter;
	private Button about;
	private Button logout;
	private Button parsePushes;

	private ImageButton dashboard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		initViews();
	}

	/**
	 * Must run after setContentView, because findViewById searches the inflated settings layout;
	 * an id missing from that layout returns null and the setOnClickListener calls below would
	 * then throw.
	 */
	private void initViews() {
		feedback = (Button) findViewById(R.id.settings_feedback);
		dashboard = (ImageButton) findViewById(R.id.settings_actionbar_dashboard);
		facebook = (Button) findViewById(R.id.settings_facebook);
		twitter = (Button) findViewById(R.id.settings_twitter_page);
		about = (Button) findViewById(R.id.settings_about);
		logout = (Button) findViewById(R.id.settings_logout);
		parsePushes = (Button) findViewById(R.id.settings_pushes);
		localPushes = (Button) findViewById(R.id.settings_local_pushes);

		feedback.setOnClickListener(this);
		localPushes.setOnClickListener(this);
		dashboard.setOnClickListener(this);
		facebook.setOnClickListener(this);
		twitter.setOnClickListener(this);
		about.setOnClickListener(this);
		logout.setOnClickListener(this);
		parsePushes.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_actionbar_dashboard:
			Intent dashboardIntent = new Intent(this, DashboardActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP reuses a DashboardActivity already in the back stack and
			// finishes everything above it, including this screen, instead of stacking a second
			// dashboard.
			dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(dashboardIntent);
			break;
		case R.id.settings_feedback:
			startActivity(new Intent(this, FeedbackActivity.class));
			EasyTracker.getTracker().sendEvent("/settings", "support", null,
					null);
			FlurryAgent.logEvent("/settings_support");
			break;
		case R.id.settings_local_pushes:
			setUpLocalPushes();
			break;
		case R.id.settings_pushes:
			setUpParsePushes();
			break;
		case R.id.settings_about:
			startActivity(new Intent(this, AboutActivity.class));
			EasyTracker.getTracker().sendEvent("/settings", "onClickAbout",
					null, null);
			FlurryAgent.logEvent("/settings_onClickAbout");
			break;
		case R.id.settings_facebook:
			openFacebookPage();
			EasyTracker.getTracker().sendEvent("/settings",
					"onClickFacebookPage", null, null);
			FlurryAgent.logEvent("/settings_onClickFacebookPage");
			break;
		case R.id.settings_twitter_page:
			openTwitterPage();
			EasyTracker.getTracker().sendEvent("/settings",
					"onClickTwitterPage", null, null);
			FlurryAgent.logEvent("/settings_onClickTwitterPage");
			break;
		case R.id.settings_logout:
			logout();
			EasyTracker.getTracker().sendEvent("/settings", "logout", null,
					null);
			FlurryAgent.logEvent("/settings_logout");
			break;
		}
	}

	/**
	 * Shows a single-choice list of reminder frequencies. Row i is labelled
	 * localPushItemsNames.get(i) and stands for the value localPushItemsValues.get(i), so the two
	 * lists must have the same length and order.
	 */
	private void setUpLocalPushes() {
		final SharedPreferences prefs = getSharedPreferences("app",
				Activity.MODE_PRIVATE);
		final BaseAdapter adapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new row is inflated on every call and convertView is ignored, so each checkbox
				// is always recomputed from the preference rather than carried over from a
				// recycled row.
				View view = getLayoutInflater().inflate(
						R.layout.push_settings_row, parent, false);
				TextView text = (TextView) view
						.findViewById(R.id.settings_push_name);
				text.setText(NotificationsUtil.localPushItemsNames
						.get(position));
				CheckBox checkBox = (CheckBox) view
						.findViewById(R.id.settings_push_checkbox);
				// A row is checked when its value equals the saved count. With nothing saved the
				// default 3 is used, so the entry whose value is 3 shows as selected.
				if (prefs.getInt("local_notifications_number",
						3) == NotificationsUtil.localPushItemsValues
						.get(position)) {
					checkBox.setChecked(true);
				} else {
					checkBox.setChecked(false);
				}
				return view;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return NotificationsUtil.localPushItemsNames.get(position);
			}

			@Override
			public int getCount() {
				return NotificationsUtil.localPushItemsNames.size();
			}
		};

		// The builder gets a null listener; the real item listener is set straight on the dialog's
		// ListView below, and it never dismisses the dialog, so the dialog stays open after a tap.
		final AlertDialog dialog = new AlertDialog.Builder(this).setAdapter(
				adapter, null).create();
		dialog.getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		dialog.getListView().setOnItemClickListener(
				new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// commit() writes synchronously, so the new count is stored before the old
						// reminders are cancelled and new ones are scheduled.
						prefs.edit()
								.putInt(
										"local_notifications_number",
										NotificationsUtil.localPushItemsValues
												.get(position)).commit();
						// Existing reminders are always cancelled first and are recreated only for
						// a non-zero count, so choosing the value 0 leaves none scheduled.
						NotificationsUtil
								.cancelLocalNotification(getApplicationContext());
						if (NotificationsUtil.localPushItemsValues
								.get(position) != 0) {
							Calendar calendar = Calendar.getInstance();
							// Reminders are scheduled from the stored last_checkin_time; if none
							// was saved, the default 0 sets the calendar to time zero.
							calendar.setTimeInMillis(getSharedPreferences(
									"app", MODE_PRIVATE).getLong(
									"last_checkin_time", 0));
							NotificationsUtil
									.createLocalNotifications(
											getApplicationContext(), calendar);
						}
						// Redraws the rows so the check moves to the tapped entry, because getView
						// reads the preference again.
						adapter.notifyDataSetChanged();
						// Only the values 0, 1, 3 and 5 send an analytics event; any other value
						// logs nothing.
						switch(NotificationsUtil.localPushItemsValues.get(position)){
						case 0:
							EasyTracker.getTracker().sendEvent("/settings", "remindToCheckinOff", null, null);
							FlurryAgent.logEvent("/settings_remindToCheckinOff");
							break;
						case 1:
							EasyTracker.getTracker().sendEvent("/settings", "remindToCheckinOneTime", null, null);
							FlurryAgent.logEvent("/settings_remindToCheckinOneTime");
							break;
						case 3:
							EasyTracker.getTracker().sendEvent("/settings", "remindToCheckinThreeTimes", null, null);
							FlurryAgent.logEvent("/settings_remindToCheckinThreeTimes");
							break;
						case 5:
							EasyTracker.getTracker().sendEvent("/settings", "remindToCheckinFiveTimes", null, null);
							FlurryAgent.logEvent("/settings_remindToCheckinFiveTimes");
							break;
						}
					}
				});
		dialog.show();

	}

	/**
	 * Shows one checkbox row per push channel. Row i shows CHANNEL_NAMES.get(i) and is checked
	 * from the boolean stored under CHANNEL_CODES.get(i), which defaults to true, so a channel
	 * that was never toggled counts as subscribed.
	 */
	private void setUpParsePushes() {
		final SharedPreferences prefs = getSharedPreferences("app",
				Activity.MODE_PRIVATE);
		final BaseAdapter adapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = getLayoutInflater().inflate(
						R.layout.push_settings_row, parent, false);
				TextView text = (TextView) view
						.findViewById(R.id.settings_push_name);
				text.setText(Push.CHANNEL_NAMES.get(position));
				CheckBox checkBox = (CheckBox) view
						.findViewById(R.id.settings_push_checkbox);
				if (prefs.getBoolean(Push.CHANNEL_CODES.get(position), true)) {
					checkBox.setChecked(true);
				} else {
					checkBox.setChecked(false);
				}
				return view;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return Push.CHANNEL_NAMES.get(position);
			}

			@Override
			public int getCount() {
				return Push.CHANNEL_NAMES.size();
			}
		};

		final AlertDialog dialog = new AlertDialog.Builder(this).setAdapter(
				adapter, null).create();
		// Multiple-choice mode lets several rows look selected at once, but the checkmarks come
		// from the preferences through getView, not from the list's own choice state.
		dialog.getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		dialog.getListView().setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each tap flips the stored flag. A channel never saved reads as true, so its
				// first tap writes false.
				boolean isSubscribed = prefs.getBoolean(
						Push.CHANNEL_CODES.get(position), true);
				prefs.edit()
						.putBoolean(Push.CHANNEL_CODES.get(position),
								!isSubscribed).commit();
				adapter.notifyDataSetChanged();
				// isSubscribed holds the value from before the tap, so this branch runs when the
				// flag has just gone from false to true.
				if (!isSubscribed) {
					// Event names are picked by row position, not by channel code, so they depend
					// on the channel order in Push; positions above 4 send no event.
					switch (position) {
					case 0:
						EasyTracker.getTracker().sendEvent("/settings",
								"onSubscribeToLikePushes", null, null);
						FlurryAgent.logEvent("/settings_onSubscribeToLikePushes");
						break;
					case 1:
						EasyTracker.getTracker().sendEvent("/settings",
								"onSubscribeToFriendRequestPushes", null, null);
						FlurryAgent
								.logEvent("/settings_onSubscribeToFriendRequestPushes");
						break;
					case 2:
						EasyTracker.getTracker().sendEvent("/settings",
								"onSubscribeToNewFriendPushes", null, null);
						FlurryAgent
								.logEvent("/settings_onSubscribeToFriendNerFriendPushes");
						break;
					case 3:
						EasyTracker.getTracker().sendEvent("/settings",
								"onSubscribeToCommentPushes", null, null);
						FlurryAgent
								.logEvent("/settings_onSubscribeToFriendCommentPushes");
						break;
					case 4:
						EasyTracker.getTracker().sendEvent("/settings",
								"onSubscribeToFriendCheckinPushes", null, null);
						FlurryAgent
								.logEvent("/settings_onSubscribeToFriendFriendCheckinPushes");
					}
				} else {
					switch (position) {
					case 0:
						EasyTracker.getTracker().sendEvent("/settings",
								"onUnsubscribeToLikePushes", null, null);
						FlurryAgent
								.logEvent("/settings_onUnsubscribeToLikePushes");
						break;
					case 1:
						EasyTracker.getTracker().sendEvent("/settings",
								"onUnsubscribeToFriendRequestPushes", null,
								null);
						FlurryAgent
								.logEvent("/settings_onUnsubscribeToFriendRequestPushes");
						break;
					case 2:
						EasyTracker.getTracker().sendEvent("/settings",
								"onUnsubscribeToNewFriendPushes", null, null);
						FlurryAgent
								.logEvent("/settings_onUnsubscribeToFriendNerFriendPushes");
						break;
					case 3:
						EasyTracker.getTracker().sendEvent("/settings",
								"onUnsubscribeToCommentPushes", null, null);
						FlurryAgent
								.logEvent("/settings_onUnsubscribeToFriendCommentPushes");
						break;
					case 4:
						EasyTracker
								.getTracker()
								.sendEvent(
										"/settings",
										"onUnsubscribeToFriendCheckinPushes",
										null, null);
						FlurryAgent
								.logEvent("/settings_onUnsubscribeToFriendFriendCheckinPushes");
					}
				}
			}
		});
		dialog.show();
	}

	private void openFacebookPage() {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("fb://page/123456789012345")));
		} catch (Exception e) {
			// Facebook app not installed, fall back to the browser
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("https://www.facebook.com/example.page")));
		}

	}

	/**
	 * Uses ACTION_VIEW with no fallback, so an app that can open https links must be installed.
	 */
	private void openTwitterPage() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri
				.parse("https://twitter.com/example_page")));
	}

	/**
	 * Only the OK button logs the user out. Both buttons send the same "/settings" confirm event,
	 * with the label "yes" or "no".
	 */
	private void logout() {
		Builder builder = new Builder(this);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				final ProgressDialog pd = ProgressDialog.show(
						SettingsActivity.this, null, "Please wait");
				// Cleanup runs off the UI thread while the progress dialog is showing; the confirm
				// event below is sent right after start(), without waiting for the thread to
				// finish.
				new Thread(new Runnable() {

					@Override
					public void run() {
						// When a Facebook session exists, it is closed and its cached token
						// information is cleared.
						if (ParseFacebookUtils.getSession() != null) {
							ParseFacebookUtils.getSession()
									.closeAndClearTokenInformation();
						}

						// databaseManager comes from InflowActivity; clearing its tables is what
						// erases the check-in history that the dialog message warns about.
						databaseManager.clearTables();
						InflowUser.logoutUser(getSharedPreferences("app",
								MODE_PRIVATE));
						if (pd != null) {
							pd.dismiss();
						}
						// Sent after the user data is cleared, so any app widget receiver that
						// listens for this action can redraw.
						sendBroadcast(new Intent(
								AppWidgetManager.ACTION_APPWIDGET_UPDATE));
						Intent i = new Intent(SettingsActivity.this,
								WelcomeSignInUpActivity.class);
						// CLEAR_TASK, which only works together with NEW_TASK, drops the whole
						// existing task, so Back from the welcome screen cannot reach the
						// signed-out user's screens.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(i);
					}
				}).start();

				EasyTracker.getTracker().sendEvent("/settings", "confirm",
						"yes", null);
				FlurryAgent.logEvent("/settings_confirm");
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						EasyTracker.getTracker().sendEvent("/settings",
								"confirm", "no", null);
						FlurryAgent.logEvent("/settings_confirm");
					}
				});
		builder.setTitle("Are you sure?");
		builder.setMessage("Your check-ins history will be erased from the device");
		builder.create().show();
	}
}
