/*
 * Reacts to the Share in InFlow toggle on a check-in screen. Turning it on makes the check-in
 * public and enables the Facebook and Twitter toggles. Turning it off unchecks and disables them
 * and makes the check-in private. Each change is logged to Google Analytics and Flurry under event
 * names chosen by checkinScreen, which the caller passes in.
 */
package com.braribex.ui;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.braribex.facebook.BaseLoginCallback;
import com.braribex.model.Checkin;

public class InflowOnCheckedChangedListener implements CompoundButton.OnCheckedChangeListener {

	private Context context;
	private Checkin checkin;
	private ToggleButton toggleFacebook;
	private ToggleButton toggleTwitter;
	private int checkinScreen;

	public InflowOnCheckedChangedListener(Context context, Checkin checkin, ToggleButton toggleFacebook,
			ToggleButton toggleTwitter, int checkinScreen) {
		this.checkin = checkin;
		this.toggleFacebook = toggleFacebook;
		this.toggleTwitter = toggleTwitter;
		this.checkinScreen = checkinScreen;
		EasyTracker.getInstance().setContext(context);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// udostepnienie w InFlow wlacza mozliwosc udostepnienia na Facebooku i Twitterze
		if (isChecked) {
			toggleFacebook.setEnabled(true);
			toggleTwitter.setEnabled(true);
			checkin.setPublic(true);
			if (checkinScreen == BaseLoginCallback.FROM_FIRST_CHECKIN_SCREEN) {
				EasyTracker.getTracker().sendEvent("/first_checkin_page", "onClickShareInInFlow", null, null);
				FlurryAgent.logEvent( "/first_checkin_page_onClickShareInInFlow" );
			} else {
				EasyTracker.getTracker().sendEvent("/second_checkin_page", "onClickShareInInFlow", null, null);
				FlurryAgent.logEvent( "/second_checkin_page_onClickShareInInFlow" );
			}
		} else {
			// setChecked(false) fires any change listener attached to these buttons, such as
			// FacebookOnCheckedChangedListener, which then clears shareInFacebook. Social sharing
			// is therefore cleared whenever the check-in stops being public.
			toggleFacebook.setChecked(false);
			toggleTwitter.setChecked(false);

			toggleFacebook.setEnabled(false);
			toggleTwitter.setEnabled(false);

			checkin.setPublic(false);
			if (checkinScreen == BaseLoginCallback.FROM_FIRST_CHECKIN_SCREEN) {
				EasyTracker.getTracker().sendEvent("/first_checkin_page", "onClickDontShareInInFlow", null, null);
				FlurryAgent.logEvent( "/first_checkin_page_onClickDontShareInInFlow" );
			} else {
				EasyTracker.getTracker().sendEvent("/second_checkin_page", "onClickDontShareInInFlow", null, null);
				FlurryAgent.logEvent( "/second_checkin_page_onClickDontShareInInFlow" );
			}
		}
	}
}
