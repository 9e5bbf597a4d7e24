/*
 * Groups constants shared across the app into static nested holder classes: string keys for stored
 * values, string keys for Intent extras, and integer server status codes. FeedUtil reads
 * IntentFinals keys when it starts the check-in screen, and ServerFinals error codes when it shows
 * a failure toast.
 */
package com.braribex.util;

public abstract class Finals {

	/**
	 * String keys; changing a value breaks the match with anything already stored or read under
	 * the old string.
	 */
	public static class PrefsFinals {

		public static final String EMOTION = "emotion";
		public static final String ENERGY = "energy";
		public static final String INFLOW_USER = "user";
		public static final String TWITTER_TOKEN = "twitter_token";
		public static final String TWITTER_SECRET = "twitter_secret";
		public static final String FIRST_CHECKIN = "first_checkin";
		public static final String IS_SURVEY = "is_survey";
		public static final String LAST_CHECKIN_TIME = "last_checkin_time";
		public static final String IS_LOGOUT = "is_logout";
		public static final String LAST_ENERGY = "last_energy";
		public static final String LAST_EMOTION = "last_emotion";
		public static final String APPLICATION = "app";
		public static final String IS_UPDATED = "is_updated";
		public static final String IS_PUSHES_UPDATED = "is_pushes_updated";
		public static final String LOCAL_NOTIFICATIONS_NUMBER = "local_notifications_number";
		public static final String IS_PAID_MOODGRAPH = "is_paid_moodgraph";
		public static final String FIRST_LAUNCH = "first_launch";
		public static final String FIRST_LAUNCH_EVENT = "first_launch_event";

	}

	/**
	 * Sender and receiver must use the same constant; FeedUtil, for example, puts the check-in
	 * under CHECKIN and its list position under CHECKIN_INDEX.
	 */
	public static class IntentFinals {

		public static final String CHECKIN = "checkin";
		public static final String CHECKIN_INDEX = "checkin_index";
		public static final String CHECKIN_ID = "checkin_id";
		public static final String BW_ITEMS = "bw_items";
		public static final String SEARCH = "search";
		public static final String LOGIN = "login";
		public static final String CODE = "code";
		public static final String IS_PHOTO = "is_photo";
		public static final String WELCOME = "welcome";
		public static final String VENUES = "venues";
		public static final String SPLASH = "splash";
		public static final String EXIT = "exit";
		public static final String NOTIFICATION = "notification";
		public static final String FROM_WIDGET = "from_widget";
		public static final String WIDGET_TYPE = "widget_type";

	}

	/**
	 * Standard HTTP status codes mixed with local values that are not HTTP codes: FeedUtil passes
	 * NO_CONNECTION_ERROR and UNKNOWN_ERROR to NotificationsUtil.showToast, and DEFAULT belongs to
	 * neither set.
	 */
	public static class ServerFinals {

		public static final int OK = 200;
		public static final int BAD_REQUEST = 400;
		public static final int UNAUTHORIZED = 401;
		public static final int FORBIDDEN = 403;
		public static final int OBJECT_NOT_FOUND = 404;
		public static final int NO_CONNECTION_ERROR = 0;
		public static final int UNKNOWN_ERROR = 1;
		public static final int CONFLICT = 409;
		public static final int DEFAULT = -1;

	}

}
