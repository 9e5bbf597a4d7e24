/*
 * Wraps a person list in its own type; the getter returns the very list given, null included.
 */
package com.braribex.model.support;

import com.braribex.model.Person;

import java.util.List;

/**
 * Holds a list of persons. The list is stored as passed, so callers may edit it in place.
 */
public class Persons {

	private List<Person> persons;

	public Persons(List<Person> persons) {

		this.persons = persons;
	}

	public List<Person> getPersons() {

		return persons;
	}
}
