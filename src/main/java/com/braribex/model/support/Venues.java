/*
 * Venues pairs a list of venues with an integer code, storing both exactly as given.
 */
package com.braribex.model.support;

import com.braribex.model.Venue;

import java.util.List;

public class Venues {
	
	private List<Venue> venues;
	private int code;
	
	public Venues(List<Venue> venues, int code) {
		
		this.venues = venues;
		this.code = code;
	}
	
	public List<Venue> getVenues() {
		
		return venues;
	}
	
	public int getCode() {
		
		return code;
	}
}
