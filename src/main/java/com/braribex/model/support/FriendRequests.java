/*
 * FriendRequests wraps a list of FriendRequest exactly as it was passed in.
 */
package com.braribex.model.support;

import com.braribex.model.FriendRequest;

import java.util.List;

public class FriendRequests {
	
	private List<FriendRequest> requests;
	
	public FriendRequests(List<FriendRequest> requests) {
		
		this.requests = requests;
	}
	
	public List<FriendRequest> getRequests() {
		
		return requests;
	}
}
