/*
 * Runs as a RoboSpice request that reads persons, venues and actions for one time value from the
 * DatabaseManager and bundles them into a BW.
 */
package com.braribex.db;

import com.braribex.model.Action;
import com.braribex.model.Person;
import com.braribex.model.Venue;
import com.braribex.model.support.BW;
import com.braribex.util.exception.EmptyBWException;
import com.octo.android.robospice.request.SpiceRequest;

import java.util.List;

public class BWLoader extends SpiceRequest<BW>{

	
	private DatabaseManager databaseManager;
	private long time;
	
	
	public BWLoader(DatabaseManager databaseManager, long time) {
		super(BW.class);
		this.databaseManager = databaseManager;
		this.time = time;
	}

	@Override
	public BW loadDataFromNetwork() throws Exception {
		
		List<Person> persons = databaseManager.getPersonsForBW(time);
		List<Venue> venues = databaseManager.getVenuesForBW(time);
		List<Action> actions = databaseManager.getActionsForBW(time);
		// A BW is built if any one list has entries; only when all three are empty does the
		// request fail with EmptyBWException.
		if (persons.isEmpty() && venues.isEmpty() && actions.isEmpty()) {
			throw new EmptyBWException("Empty BW exception");
		}
		return new BW(persons, venues, actions);
	}

}
