/*
 * Subscribes the device to five push channels named after the user's server id. Pushes about
 * friend check-ins, likes and comments open FeedCheckinActivity; pushes about friend requests and
 * friends open FriendRequestsActivity, all with the same notification icon.
 */
package com.braribex.parse;

import android.content.Context;

import com.braribex.R;
import com.braribex.activity.FeedCheckinActivity;
import com.braribex.activity.FriendRequestsActivity;
import com.parse.ParseInstallation;
import com.parse.PushService;

public class ParseUtil {

	/**
	 * Each %s is replaced by the server id, so "like-id%s" with id 42 becomes "like-id42".
	 */
	private static final String FRIEND_CHECKIN_CHANNEL = "friendcheckin-id%s";
	private static final String LIKE_CHANNEL = "like-id%s";
	private static final String COMMENT_CHANNEL = "comment-id%s";
	private static final String FRIEND_REQUEST_CHANNEL = "friendrequest-id%s";
	private static final String FRIENDS_CHANNEL = "friends-id%s";

	public static void subscribeParsePushes(Context context, String serverID) {
		PushService.subscribe(context, String.format(FRIEND_CHECKIN_CHANNEL, serverID), FeedCheckinActivity.class,
				R.drawable.a__notification_icon);
		PushService.subscribe(context, String.format(LIKE_CHANNEL, serverID), FeedCheckinActivity.class,
				R.drawable.a__notification_icon);
		PushService.subscribe(context, String.format(COMMENT_CHANNEL, serverID), FeedCheckinActivity.class,
				R.drawable.a__notification_icon);
		PushService.subscribe(context, String.format(FRIEND_REQUEST_CHANNEL, serverID), FriendRequestsActivity.class,
				R.drawable.a__notification_icon);
		PushService.subscribe(context, String.format(FRIENDS_CHANNEL, serverID), FriendRequestsActivity.class,
				R.drawable.a__notification_icon);
		// Saves the installation in the background so the new channel list reaches Parse without
		// blocking the caller.
		ParseInstallation.getCurrentInstallation().saveInBackground();
	}

}
