/*
 * Sets up process-wide services when the app starts. These are the Parse backend with automatic
 * anonymous users and a default ACL, the Twitter and Facebook login helpers, and the ImageLoader
 * singleton that other screens use to show images.
 */
package com.braribex.parse;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseFacebookUtils;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;

public class ParseApplication extends Application {
	private static final String PARSE_APP_ID = "YOUR_PARSE_APP_ID";
	private static final String PARSE_CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";
	private static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	private static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

	@Override
	public void onCreate() {
		super.onCreate();

		Parse.initialize(this, PARSE_APP_ID, PARSE_CLIENT_KEY);
		// With this on, ParseUser.getCurrentUser returns an anonymous user when nobody has logged
		// in.
		ParseUser.enableAutomaticUser();
		ParseACL defaultACL = new ParseACL();
		// The true flag gives the current user read and write access on each new object, on top of
		// the empty default ACL.
		ParseACL.setDefaultACL(defaultACL, true);

		ParseTwitterUtils.initialize(TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET);
		ParseFacebookUtils.initialize(FACEBOOK_APP_ID);

		// Images are kept in memory and on disc by default, and decoded at a size reduced by a
		// power of two.
		DisplayImageOptions imageDisplayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(
				true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build();

		// Disc cache entries expire after seven days (the limit is in seconds)
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getApplicationContext())
				.defaultDisplayImageOptions(imageDisplayOptions).discCache(
						new LimitedAgeDiscCache(StorageUtils.getOwnCacheDirectory(getApplicationContext(),
								"InFlow/cache"), 604800L)).denyCacheImageMultipleSizesInMemory().build();

		// Must run before any ImageLoader.getInstance().displayImage call.
		ImageLoader.getInstance().init(config);

	}
}
