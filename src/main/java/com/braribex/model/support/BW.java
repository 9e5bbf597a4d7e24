/*
 * BW groups three lists of persons, venues and actions, each stored exactly as given and returned
 * through a getter.
 */
package com.braribex.model.support;

import com.braribex.model.Action;
import com.braribex.model.Person;
import com.braribex.model.Venue;

import java.util.List;

public class BW {
	
	private List<Person> persons;
	private List<Venue> venues;
	private List<Action> actions;
	
	public BW(List<Person> persons, List<Venue> venues, List<Action> actions) {
		
		this.persons = persons;
		this.venues = venues;
		this.actions = actions;
	}
	
	public List<Person> getPersons() {
		
		return persons;
	}
	
	public List<Venue> getVenues() {
		
		return venues;
	}
	
	public List<Action> getActions() {
		
		return actions;
	}
}
