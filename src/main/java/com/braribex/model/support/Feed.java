/*
 * Feed holds a mixed list of ServerObject items. The constructor replaces the empty-list default
 * with whatever it receives, including null.
 */
package com.braribex.model.support;

import com.google.gson.annotations.Expose;
import com.braribex.model.ServerObject;

import java.util.ArrayList;
import java.util.List;

public class Feed {

	private @Expose List<ServerObject> feed = new ArrayList<ServerObject>();

	public Feed(List<ServerObject> feed) {

		this.feed = feed;
	}

	public List<ServerObject> getFeed() {

		return feed;
	}
}
