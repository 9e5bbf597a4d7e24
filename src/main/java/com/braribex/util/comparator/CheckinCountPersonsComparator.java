package com.braribex.util.comparator;

import com.braribex.model.Person;

import java.util.Comparator;

public class CheckinCountPersonsComparator implements Comparator<Person> {

		@Override
		public int compare(Person v1, Person v2) {
			// Sorts in descending order, so the person with the most checkins comes first.
			return v1.getPersonsCheckinsCount() > v2.getPersonsCheckinsCount() ? -1 : v1.getPersonsCheckinsCount() == v2.getPersonsCheckinsCount() ? 0 : 1;
		}

	}
