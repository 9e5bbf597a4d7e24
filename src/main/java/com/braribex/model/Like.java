/*
 * Represents one like on a check-in, with its sender, a time in seconds and the check-in ID. It
 * can be passed in a Parcel and shown as a feed row. Equality combines the superclass state with
 * the check-in ID, the sender and the time. feedText travels in the Parcel but is left out of
 * equality.
 */
package com.braribex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.braribex.model.support.OwnerUser;

public class Like extends ServerObject implements FeedRowInterface {

    @Expose
    private OwnerUser from;
    @Expose
    private long time;
    @Expose
    private String checkinID;
    @Expose
    private String feedText;

    /**
     * The time is Unix seconds, not milliseconds. feedText stays null until setFeedText is called.
     */
    public Like(InflowUser inflowUser, String checkinID) {
        from = new OwnerUser(inflowUser);
        time = System.currentTimeMillis() / 1000;
        this.checkinID = checkinID;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. The sender is restored with
     * OwnerUser's class loader.
     */
    public Like(Parcel source) {
        super(source);
        from = source.readParcelable(OwnerUser.class.getClassLoader());
        time = source.readLong();
        checkinID = source.readString();
        feedText = source.readString();
    }

    public OwnerUser getFrom() {
        return from;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public String getFeedText() {
        return feedText;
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
        dest.writeParcelable(from, 0);
        dest.writeLong(time);
        dest.writeString(checkinID);
        dest.writeString(feedText);
    }

    @Override
    public String toString() {
        return "Like [from=" + from + ", time=" + time + ", checkinID=" + checkinID + ", uid=" + uid + ", serverID=" + serverID + "]";
    }

    /**
     * Uses the same three fields as equals and leaves feedText out, so equal likes always give
     * equal hashes.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((checkinID == null) ? 0 : checkinID.hashCode());
        result = prime * result + ((from == null) ? 0 : from.hashCode());
        result = prime * result + (int) (time ^ (time >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // Because getClass is compared, a Like never equals an instance of any subclass.
        if (getClass() != obj.getClass())
            return false;
        Like other = (Like) obj;
        if (checkinID == null) {
            if (other.checkinID != null)
                return false;
        } else if (!checkinID.equals(other.checkinID))
            return false;
        if (from == null) {
            if (other.from != null)
                return false;
        } else if (!from.equals(other.from))
            return false;
        if (time != other.time)
            return false;
        return true;
    }

    public static final Parcelable.Creator<Like> CREATOR = new Parcelable.Creator<Like>() {
        @Override
        public Like[] newArray(int size) {
            return new Like[size];
        }

        @Override
        public Like createFromParcel(Parcel source) {
            return new Like(source);
        }
    };

    /**
     * Shows the sender's picture, so from must be set.
     */
    @Override
    public String getPicturePath() {
        return from.getPicturePath();
    }

}
