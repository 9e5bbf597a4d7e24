/*
 * Reacts to the Share on Facebook toggle during a check-in. If there is no open Facebook session,
 * it starts a login. If the session lacks publish permission, it asks for that permission. It then
 * stores the choice in the Checkin and logs the click to Google Analytics and Flurry. The
 * constructor works out which check-in screen it serves from the type of the context, and that
 * value selects the event names and is passed to the login flow.
 */
package com.braribex.ui;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.braribex.activity.FirstCheckinActivity;
import com.braribex.facebook.BaseLoginCallback;
import com.braribex.facebook.FacebookHelper;
import com.braribex.model.Checkin;
import com.parse.ParseFacebookUtils;

public class FacebookOnCheckedChangedListener implements CompoundButton.OnCheckedChangeListener {

	private Context context;
	private Checkin checkin;
	private ToggleButton toggleFacebook;
	private int checkinScreen;

	public FacebookOnCheckedChangedListener(Context context, Checkin checkin, ToggleButton toggleFacebook) {
		this.context = context;
		this.checkin = checkin;
		this.toggleFacebook = toggleFacebook;
		this.checkinScreen = context instanceof FirstCheckinActivity ? BaseLoginCallback.FROM_FIRST_CHECKIN_SCREEN
				: BaseLoginCallback.FROM_SECOND_CHECKIN_SCREEN;
		EasyTracker.getInstance().setContext(context);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// jesli nie jestesmy zalogowani do fb, przerzucmy do logowania
		if ((ParseFacebookUtils.getSession() == null || ParseFacebookUtils.getSession().isClosed())
				&& toggleFacebook.isChecked()) {
			FacebookHelper.authorizeFacebook(context, checkinScreen, toggleFacebook);
			
			if (checkinScreen == BaseLoginCallback.FROM_FIRST_CHECKIN_SCREEN) {
				EasyTracker.getTracker().sendEvent("/first_checkin_page", "registerInFacebook", null, null);
				FlurryAgent.logEvent( "/first_checkin_page_registerInFacebook" );
			} else {
				EasyTracker.getTracker().sendEvent("/second_checkin_page", "registerInFacebook", null, null);
				FlurryAgent.logEvent( "/second_checkin_page_registerInFacebook" );
			}
		} else {
			// jesli zalogowany na fb, a brak uprawnien do publikacji - poprosmy o nie
			if (ParseFacebookUtils.getSession() != null && ParseFacebookUtils.getSession().isOpened()) {
				// This branch also runs when the toggle is switched off. The added isChecked test
				// stops a permission request in that case.
				if (!FacebookHelper.arePublishPermissionsEnabled(ParseFacebookUtils.getSession())
						&& toggleFacebook.isChecked()) {
					FacebookHelper.askPublishPermissions(context, toggleFacebook);
				}
			}
		}
		// zapamietujemy wybor udostepnienia na Facebooku
		if (isChecked) {
			// The share flag follows isChecked whichever branch ran above. Every event is sent to
			// both analytics services under the name of the current screen.
			checkin.setShareInFacebook(true);
			if (checkinScreen == BaseLoginCallback.FROM_FIRST_CHECKIN_SCREEN) {
				EasyTracker.getTracker().sendEvent("/first_checkin_page", "onClickShareInFacebook", null, null);
				FlurryAgent.logEvent( "/first_checkin_page_onClickShareInFacebook" );
			} else {
				EasyTracker.getTracker().sendEvent("/second_checkin_page", "onClickShareInFacebook", null, null);
				FlurryAgent.logEvent( "/second_checkin_page_onClickShareInFacebook" );
			}
		} else {
			checkin.setShareInFacebook(false);
			if (checkinScreen == BaseLoginCallback.FROM_FIRST_CHECKIN_SCREEN) {
				EasyTracker.getTracker().sendEvent("/first_checkin_page", "onClickDontShareInFacebook", null, null);
				FlurryAgent.logEvent( "/first_checkin_page_onClickDontShareInFacebook" );
			} else {
				EasyTracker.getTracker().sendEvent("/second_checkin_page", "onClickDontShareInFacebook", null, null);
				FlurryAgent.logEvent( "/second_checkin_page_onClickDontShareInFacebook" );
			}
		}
	}
}
