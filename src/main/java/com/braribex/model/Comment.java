/*
 * Represents a comment on a check-in as a feed row: its text, author, time and check-in id. It is
 * exposed to JSON through Gson and passed between components as a Parcelable. It has no ORMLite
 * annotations, and its picture comes from the author.
 */
package com.braribex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.braribex.model.support.OwnerUser;

public class Comment extends ServerObject implements FeedRowInterface {

	public final static Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {

		@Override
		public Comment[] newArray(int size) {

			return new Comment[size];

		}

		@Override
		public Comment createFromParcel(Parcel source) {

			return new Comment(source);

		}

	};
	@Expose
	private String text;

	@Expose
	private long time;

	@Expose
	private String checkinID;

	@Expose
	private String feedText;

	@Expose
	private OwnerUser from;

	/**
	 * Stamps the time in whole seconds since the epoch by dividing milliseconds by 1000, so 12,345
	 * ms becomes 12. feedText stays null until setFeedText is called.
	 */
	public Comment(InflowUser user, String checkinID, String text) {
		this.from = new OwnerUser(user);
		this.time = System.currentTimeMillis() / 1000;
		this.checkinID = checkinID;
		this.text = text;
	}

	/**
	 * Reads the ServerObject fields, then text, time, check-in id, feed text and author, in the
	 * order writeToParcel writes them.
	 */
	public Comment(Parcel src) {
		super(src);
		text = src.readString();
		time = src.readLong();
		checkinID = src.readString();
		feedText = src.readString();
		from = src.readParcelable(OwnerUser.class.getClassLoader());

	}

	public OwnerUser getFrom() {
		return from;
	}

	public String getText() {
		return text;
	}

	@Override
	public String getFeedText() {
		return feedText;
	}

	@Override
	public long getTime() {
		return time;
	}

	@Override
	public String getCheckinID() {
		return checkinID;
	}

	public void setCheckinID(String checkinID) {
		this.checkinID = checkinID;
	}

	public void setFeedText(String feedText) {
		this.feedText = feedText;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(text);
		dest.writeLong(time);
		dest.writeString(checkinID);
		dest.writeString(feedText);
		dest.writeParcelable(from, 0);
	}

	@Override
	public String toString() {
		return "Comment [from=" + from + ", text=" + text + ", time=" + time
				+ ", checkinID=" + checkinID + ", uid=" + uid + ", serverID="
				+ serverID + "]";
	}

	/**
	 * Delegates to the author, so from must be non-null here.
	 */
	@Override
	public String getPicturePath() {
		return from.getPicturePath();
	}

}
