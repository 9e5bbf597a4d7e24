/*
 * Sorts venues by distance, nearest first: 120 comes before 800.
 */
package com.braribex.util.comparator;

import com.braribex.model.Venue;

import java.util.Comparator;

public class VenueDistanceComparator implements Comparator<Venue> {

	@Override
	public int compare(Venue v1, Venue v2) {
		return v1.getDistance() > v2.getDistance() ? 1 : v1.getDistance() == v2.getDistance() ? 0 : -1;
	}

}
