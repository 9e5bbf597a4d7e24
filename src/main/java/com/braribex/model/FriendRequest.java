/*
 * Represents a friend request between two users, which can also be shown as a feed row. Its
 * picture depends on the status string, which is one of the four constants below. It is linked to
 * no check-in.
 */
package com.braribex.model;

import com.google.gson.annotations.Expose;
import com.braribex.model.support.OwnerUser;

public class FriendRequest extends ServerObject implements FeedRowInterface {

    @Expose
    private String status;
    @Expose
    private long time;
    @Expose
    private OwnerUser from;
    @Expose
    private OwnerUser to;
    @Expose
    private String text;

    /**
     * These are the status values compared against the status field. Only PENDING_STATUS is
     * checked in this class.
     */
    public static final String PENDING_STATUS = "pending";
    public static final String CANCELED_STATUS = "canceled";
    public static final String APPROVED_STATUS = "approved";
    public static final String DENIED_STATUS = "denied";

    public FriendRequest() {

    }

    public FriendRequest(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public long getTime() {
        return time;
    }

    public OwnerUser getFrom() {
        return from;
    }

    public OwnerUser getTo() {
        return to;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String getFeedText() {
        return text;
    }

    /**
     * A pending request shows the sender's picture. Any other status shows the picture of the user
     * it was sent to.
     */
    @Override
    public String getPicturePath() {
        if (status.equals(PENDING_STATUS)) {
            return from.getPicturePath();
        } else {
            return to.getPicturePath();
        }
    }

    /**
     * A friend request has no check-in, so the feed gets null here.
     */
    @Override
    public String getCheckinID() {
        return null;
    }

    @Override
    public String toString() {
        return "FriendRequest [status=" + status + ", time=" + time + ", from=" + from + ", to=" + to + ", uid=" + uid + ", serverID="
                + serverID + "]";
    }

}
