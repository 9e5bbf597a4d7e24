/*
 * Handles the share-to-Twitter toggle on a checkin screen. When the user is not logged into
 * Twitter, a toggle change starts a Parse Twitter login. On failure the callback unchecks the
 * toggle without starting another login and shows a toast; on success it stores the auth token and
 * secret in prefs. Whether or not a login runs, the toggle's new state is written to the checkin's
 * shareInTwitter flag. Each step sends an event to Google Analytics and Flurry, labelled by which
 * checkin screen the context is.
 */
package com.braribex.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.braribex.activity.FirstCheckinActivity;
import com.braribex.facebook.BaseLoginCallback;
import com.braribex.model.Checkin;
import com.braribex.model.InflowUser;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;

public class TwitterOnCheckedChangedListener implements CompoundButton.OnCheckedChangeListener {
	private SharedPreferences prefs;
	private Context context;
	private ToggleButton toggleTwitter;
        /**
         * Cleared only while the failure callback resets the toggle, so that the programmatic
         * setChecked(false) does not start a second login.
         */
        private boolean isListenerEnabled = true;
	private Checkin checkin;
	private int checkinScreen;

	public TwitterOnCheckedChangedListener(Context context, Checkin checkin, ToggleButton toggleTwitter,
			SharedPreferences prefs) {
		this.context = context;
		this.toggleTwitter = toggleTwitter;
		this.checkin = checkin;
		this.prefs = prefs;
		// Decided once from the context type: a FirstCheckinActivity counts as the first screen,
		// and any other context counts as the second.
		this.checkinScreen = context instanceof FirstCheckinActivity ? BaseLoginCallback.FROM_FIRST_CHECKIN_SCREEN
				: BaseLoginCallback.FROM_SECOND_CHECKIN_SCREEN;
		
		EasyTracker.getInstance().setContext(context);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The login is asynchronous, so the code after this block runs at once and sets
		// shareInTwitter to the requested state before the result arrives. A later failure only
		// clears the flag through the listener call that setChecked(false) triggers.
		if (!InflowUser.isTwitterLogged(prefs) && isListenerEnabled) {
			ParseTwitterUtils.logIn(context, new LogInCallback() {
				public void done(ParseUser user, ParseException err) {
					if (user == null) {
                                                // With the flag false, the re-entered
                                                // onCheckedChanged skips the login branch but still
                                                // sets shareInTwitter to false and sends the
                                                // don't-share events.
                                                isListenerEnabled = false;
						toggleTwitter.setChecked(false);
                                                isListenerEnabled = true;

						Toast.makeText(context, "Connection loss", Toast.LENGTH_SHORT).show();
						
						if (checkinScreen == BaseLoginCallback.FROM_FIRST_CHECKIN_SCREEN) {
							EasyTracker.getTracker().sendEvent("/first_checkin_page", "registerInTwitterFail", null, null);
							FlurryAgent.logEvent("/first_checkin_page_registerInTwitterFail");
						} else {
							EasyTracker.getTracker().sendEvent("/second_checkin_page", "registerInTwitterFail", null, null);
							FlurryAgent.logEvent("/second_checkin_page_registerInTwitterFail");
						}
					} else {
						// The token and secret are read from the Twitter object held by
						// ParseTwitterUtils after a successful login.
						InflowUser.saveTwitterCredentials(prefs,
								ParseTwitterUtils.getTwitter().getAuthToken(),
								ParseTwitterUtils.getTwitter().getAuthTokenSecret());
						
						if (checkinScreen == BaseLoginCallback.FROM_FIRST_CHECKIN_SCREEN) {
							EasyTracker.getTracker().sendEvent("/first_checkin_page", "registerInTwitterSuccess", null, null);
							FlurryAgent.logEvent("/first_checkin_page_registerInTwitterSuccess");
						} else {
							EasyTracker.getTracker().sendEvent("/second_checkin_page", "registerInTwitterSuccess", null, null);
							FlurryAgent.logEvent("/second_checkin_page_registerInTwitterSuccess");
						}
					}
				}
			});
			
			if (checkinScreen == BaseLoginCallback.FROM_FIRST_CHECKIN_SCREEN) {
				EasyTracker.getTracker().sendEvent("/first_checkin_page", "registerInTwitter", null, null);
				FlurryAgent.logEvent("/first_checkin_page_registerInTwitter");
			} else {
				EasyTracker.getTracker().sendEvent("/second_checkin_page", "registerInTwitter", null, null);
				FlurryAgent.logEvent("/second_checkin_page_registerInTwitter");
			}
		}

		// Runs on every change, logged in or not, including the re-entered call from the failure
		// callback.
		if (isChecked) {
			checkin.setShareInTwitter(true);
			
			if (checkinScreen == BaseLoginCallback.FROM_FIRST_CHECKIN_SCREEN) {
				EasyTracker.getTracker().sendEvent("/first_checkin_page", "registerInTwitter", null, null);
				FlurryAgent.logEvent("/first_checkin_page_onClickShareInTwitter");
			} else {
				EasyTracker.getTracker().sendEvent("/second_checkin_page", "registerInTwitter", null, null);
				FlurryAgent.logEvent("/second_checkin_page_onClickShareInTwitter");
			}
		} else {
			checkin.setShareInTwitter(false);
			
			if (checkinScreen == BaseLoginCallback.FROM_FIRST_CHECKIN_SCREEN) {
				EasyTracker.getTracker().sendEvent("/first_checkin_page", "onClickDontShareInTwitter", null, null);
				FlurryAgent.logEvent("/first_checkin_page_onClickDontShareInTwitter");
			} else {
				EasyTracker.getTracker().sendEvent("/second_checkin_page", "onClickDontShareInTwitter", null, null);
				FlurryAgent.logEvent("/second_checkin_page_onClickDontShareInTwitter");
			}
		}
	}
}
