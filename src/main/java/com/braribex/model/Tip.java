/*
 * Tip is a Gson-exposed tip record with an action URL, caption, image URL, description and time,
 * built on the uid and server id from ServerObject.
 */
package com.braribex.model;

import com.google.gson.annotations.Expose;

public class Tip extends ServerObject {
	
	private @Expose String actionURL;
	private @Expose String caption;
	private @Expose String imageURL;
	private @Expose String description;
	private @Expose long time;
	
	public Tip(String uid, String serverID, String actionURL, String caption,
			String imageURL, String description, long time) {
		super(uid, serverID);
		this.actionURL = actionURL;
		this.caption = caption;
		this.imageURL = imageURL;
		this.description = description;
		this.time = time;
	}
	
	/**
	 * Relies on the implicit super(), so uid stays a fresh random UUID and serverID stays "".
	 */
	public Tip(String actionURL, String caption, String imageURL, String description, long time) {
		
		this.actionURL = actionURL;
		this.caption = caption;
		this.imageURL = imageURL;
		this.description = description;
		this.time = time;
	}
	
	public String getActionURL() {
	
		return actionURL;
	}
	
	public String getCaption() {
	
		return caption;
	}
	
	public String getImageURL() {
	
		return imageURL;
	}
	
	public String getDescription() {
		
		return description;
	}
	
	public long getTime() {
		
		return time;
	}
}
