/*
 * Wraps a comment list in its own type; the getter returns the very list passed in, null included.
 */
package com.braribex.model.support;

import com.braribex.model.Comment;

import java.util.List;

/**
 * Holds a list of comments. The list is stored as passed, so callers may edit it in place.
 */
public class Comments {

	private List<Comment> comments;

	public Comments(List<Comment> comments) {

		this.comments = comments;
	}

	public List<Comment> getComments() {

		return comments;
	}
}
