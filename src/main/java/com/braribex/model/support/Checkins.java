/*
 * Checkins wraps a list of Checkin exactly as it was passed in.
 */
package com.braribex.model.support;

import com.braribex.model.Checkin;

import java.util.List;

public class Checkins {

	private List<Checkin> checkins;

	public Checkins(List<Checkin> checkins) {

		this.checkins = checkins;
	}

	public List<Checkin> getCheckins() {

		return checkins;
	}
}
