/*
 * PossibleFriends wraps a list of PossibleFriend exactly as it was passed in.
 */
package com.braribex.model.support;

import com.braribex.model.PossibleFriend;

import java.util.List;

public class PossibleFriends {

	private List<PossibleFriend> persons;
	
	public PossibleFriends(List<PossibleFriend> persons) {
		
		this.persons = persons;
	}
	
	public List<PossibleFriend> getPersons() {
		
		return persons;
	}
}
