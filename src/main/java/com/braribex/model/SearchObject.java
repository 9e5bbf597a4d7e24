package com.braribex.model;

/**
 * A list row: the item and its index in the activity's full list, which a filtered list keeps.
 */
public class SearchObject {

	private CheckinItem object;
	private int position;

	public SearchObject(CheckinItem object, int position) {
		this.object = object;
		this.position = position;
	}

	public CheckinItem getObject() {
		return object;
	}

	public int getPosition() {
		return position;
	}
}
