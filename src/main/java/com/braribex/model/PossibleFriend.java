/*
 * Represents a suggested friend, a Person that may carry one pending FriendRequest. A null request
 * means none exists, and the add and remove methods only set or clear that single reference.
 */
package com.braribex.model;

import com.google.gson.annotations.Expose;

public class PossibleFriend extends Person {
	
	@Expose
	private FriendRequest friendRequest;

	public FriendRequest getFriendRequest() {
		return friendRequest;
	}
	
	public boolean isRequestExists() {
		return friendRequest != null;
	}
	
	public void removeFriendRequest() {
		friendRequest = null;
	}
	
	/**
	 * Replaces any request that is already attached.
	 */
	public void addFriendRequest(FriendRequest friendRequest) {
		this.friendRequest = friendRequest;
	}
	
	@Override
	public String toString() {
		return "PossibleInflowFriend [friendRequest=" + friendRequest
				+ ", facebookID=" + facebookID + ", alone=" + alone + ", name="
				+ name + ", selected=" + selected + ", deleted=" + deleted
				+ ", picturePath=" + picturePath + ", checkinsCount="
				+ checkinsCount + ", custom=" + custom + ", uid=" + uid
				+ ", serverID=" + serverID + "]";
	}
	
}
