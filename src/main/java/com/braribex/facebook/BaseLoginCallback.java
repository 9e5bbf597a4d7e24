/*
 * Reports the outcome of a Parse login through Facebook to both Google Analytics (EasyTracker) and
 * Flurry. The page name and action label come from the screen code given at construction. A
 * non-null user counts as success and a null one as failure. Subclasses override done and call
 * super first, so the event is logged before their own handling.
 */
package com.braribex.facebook;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

public class BaseLoginCallback extends LogInCallback {
	
	/**
	 * Screen codes passed as analyticsScreen; each selects one page path and action pair in done.
	 */
	public static final int FROM_FIRST_CHECKIN_SCREEN = 1;
	public static final int FROM_SECOND_CHECKIN_SCREEN = 2;
	public static final int FROM_PERSONS_SCREEN = 3;
	public static final int FROM_SIGN_UP_SCREEN = 4;
	
    protected Context context;
    /**
     * Stays 0 unless set by the constructor; 0 or any value outside the four codes matches no
     * case, so done logs nothing.
     */
    private int analyticsScreen = 0;


    public BaseLoginCallback(Context context, int analyticsScreen) {
        this.context = context;
        this.analyticsScreen = analyticsScreen;
    }

    @Override
    public void done(ParseUser user, ParseException err) {
        if (user != null) {
        	// Success path: for example, FROM_PERSONS_SCREEN sends action "FacebookDidLogin" on
        	// page "/person_list".
        	switch (analyticsScreen) {
        		case FROM_FIRST_CHECKIN_SCREEN :
	        		// Each case gives the tracker the context before fetching the tracker to send
	        		// the event.
	        		EasyTracker.getInstance().setContext(context);
	                EasyTracker.getTracker().sendEvent("/first_checkin_page",
	                		"registerInFacebookSuccess",
	                		null,
	                		null);
	                // Flurry receives a single event name formed by joining the page path and
	                // action label with an underscore.
	                FlurryAgent.logEvent("/first_checkin_page_registerInFacebookSuccess");
        			break;
        		case FROM_SECOND_CHECKIN_SCREEN :
	        		EasyTracker.getInstance().setContext(context);
	                EasyTracker.getTracker().sendEvent("/second_checkin_page",
	                		"registerInFacebookSuccess",
	                		null,
	                		null);
	                FlurryAgent.logEvent("/second_checkin_page_registerInFacebookSuccess");
        			break;
        		case FROM_PERSONS_SCREEN :
	        		EasyTracker.getInstance().setContext(context);
	                EasyTracker.getTracker().sendEvent("/person_list",
	                		"FacebookDidLogin",
	                		null,
	                		null);
	                FlurryAgent.logEvent("/person_list_FacebookDidLogin");
        			break;
        		case FROM_SIGN_UP_SCREEN :
	        		EasyTracker.getInstance().setContext(context);
	                EasyTracker.getTracker().sendEvent("/sign_up",
	                		"fillWithFacebook_success",
	                		null,
	                		null);
	                FlurryAgent.logEvent("/sign_up_fillWithFacebook_success");
        			break;
        	}
        	
        	
        } else {
        	// Failure events are sent only when a context was supplied; with a null context a
        	// failed login is not reported.
        	if (context != null) {
	        	// Mirrors the success switch with failure labels; for example, FROM_SIGN_UP_SCREEN
	        	// logs "fillWithFacebook_failure" on "/sign_up".
	        	switch (analyticsScreen) {
	    		case FROM_FIRST_CHECKIN_SCREEN :
	        		EasyTracker.getInstance().setContext(context);
	                EasyTracker.getTracker().sendEvent("/first_checkin_page",
	                		"registerInFacebookFail",
	                		null,
	                		null);
	                FlurryAgent.logEvent("/first_checkin_page_registerInFacebookFail");
	    			break;
	    		case FROM_SECOND_CHECKIN_SCREEN :
	        		EasyTracker.getInstance().setContext(context);
	                EasyTracker.getTracker().sendEvent("/second_checkin_page",
	                		"registerInFacebookFail",
	                		null,
	                		null);
	                FlurryAgent.logEvent("/second_checkin_page_registerInFacebookFail");
	    			break;
	    		case FROM_PERSONS_SCREEN :
	        		EasyTracker.getInstance().setContext(context);
	                EasyTracker.getTracker().sendEvent("/person_list",
	                		"FacebookLoginFail",
	                		null,
	                		null);
	                FlurryAgent.logEvent("/person_list_FacebookLoginFail");
	    			break;
	    		case FROM_SIGN_UP_SCREEN :
	        		EasyTracker.getInstance().setContext(context);
	                EasyTracker.getTracker().sendEvent("/sign_up",
	                		"fillWithFacebook_failure",
	                		null,
	                		null);
	                FlurryAgent.logEvent("/sign_up_fillWithFacebook_failure");
	    			break;
	    		}
        	}
        }
    }
}
