/*
 * Shared accessors that let a feed list show mixed row types.
 */
package com.braribex.model;

public interface FeedRowInterface {

	public abstract long getTime();

	public abstract String getFeedText();

	public abstract String getCheckinID();
	
	public abstract String getPicturePath();

}
