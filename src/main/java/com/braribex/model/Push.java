/*
 * Push holds one push notification decoded from JSON, where the type arrives under the key "t" and
 * the detailed type under "dt". The detailed type drives both decisions made here.
 * isOpenCheckinActivity uses it to choose between the checkin screen and other screens.
 * isSubscribed uses it to pick the preference key that controls whether the user wants this kind
 * of push.
 */
package com.braribex.model;

import android.content.SharedPreferences;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

public class Push {
	
	public static final int NOTIFICATION_CHECKIN = 0;
	public static final int NOTIFICATION_USER = 1;
	public static final int NOTIFICATION_POSSIBLE_FRIEND = 2;
	
	public static final int DETAILED_NOTIFICATION_LIKE = 0;
	public static final int DETAILED_NOTIFICATION_FRIEND_REQUEST = 1;
	public static final int DETAILED_NOTIFICATION_POSSIBLE_FRIEND = 2;
	public static final int DETAILED_NOTIFICATION_COMMENT = 3;
	public static final int DETAILED_NOTIFICATION_CHECKIN = 5;
	
	/**
	 * Index-aligned with CHANNEL_CODES, so each name and code share a position. Positions 0 to 3
	 * equal the detailed type values, and position 4 is the checkin channel.
	 */
	public static final List<String> CHANNEL_NAMES = Arrays.asList("Likes", "Friend's requests", "New friends", "Comments", "Friend's checkins");
	public static final List<String> CHANNEL_CODES = Arrays.asList("push_like", "push_request", "push_new_friend", "push_comment","push_checkin");
	
	private @Expose String text;
	private @SerializedName("t") @Expose int type;
	private @SerializedName("dt") @Expose int detailedType;
	private @Expose String id;
	
	public Push(String text, int type, int detailedType, String id) {
		
		this.text = text;
		this.type = type;
		this.detailedType = detailedType;
		this.id = id;
	}
	
	public String getText() {
		
		return text;
	}
	
	public int getType() {
		
		return type;
	}
	
	public int getDetailedType() {
		
		return detailedType;
	}
	
	public String getID() {
		
		return id;
	}
	
	/**
	 * Gives true for checkin (5), like (0) and comment (3), and false for friend request (1) and
	 * possible friend (2).
	 */
	public boolean isOpenCheckinActivity() {
		
		return detailedType == DETAILED_NOTIFICATION_CHECKIN || detailedType == DETAILED_NOTIFICATION_LIKE || detailedType == DETAILED_NOTIFICATION_COMMENT;
	}
	
	/**
	 * A missing preference counts as subscribed, because the default is true. For example, a
	 * comment (3) reads "push_comment". Type 5 maps to index 4, and types 0 to 4 index the list
	 * directly. Any other value is out of the list's range, so get throws
	 * IndexOutOfBoundsException.
	 */
	public boolean isSubscribed(SharedPreferences prefs) {
		
		// checkin pushes use the last channel, the other types index the channel list directly
		return prefs.getBoolean(CHANNEL_CODES.get(detailedType==DETAILED_NOTIFICATION_CHECKIN?4:detailedType), true);
	}
	
	@Override
	public String toString() {
		
		return "Push [text=" + text + ", type=" + type + ", detailedType="
				+ detailedType + ", id=" + id + "]";
	}
}
