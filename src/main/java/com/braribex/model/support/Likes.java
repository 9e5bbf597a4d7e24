/*
 * Wraps a like list in its own type; the getter returns the very list given, null included.
 */
package com.braribex.model.support;

import com.braribex.model.Like;

import java.util.List;

/**
 * Holds a list of likes. The list is stored as passed, so callers may edit it in place.
 */
public class Likes {

	private List<Like> likes;

	public Likes(List<Like> likes) {

		this.likes = likes;
	}

	public List<Like> getLikes() {

		return likes;
	}
}
