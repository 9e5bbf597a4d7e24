/*
 * Sorts persons by their check-in count, highest first: a person with 7 check-ins comes before one
 * with 3.
 */
package com.braribex.util.comparator;

import com.braribex.model.Person;

import java.util.Comparator;

public class CheckinCountPersonsComparator implements Comparator<Person> {

		@Override
		public int compare(Person person1, Person person2) {
			return person1.getPersonsCheckinsCount() > person2.getPersonsCheckinsCount() ? -1 : person1.getPersonsCheckinsCount() == person2.getPersonsCheckinsCount() ? 0 : 1;
		}

	}
