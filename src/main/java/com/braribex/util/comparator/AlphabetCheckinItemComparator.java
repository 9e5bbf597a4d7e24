/*
 * Sorts check-in items by name, ignoring case, and reduces the result to -1, 0 or 1: "apple" comes
 * before "Banana".
 */
package com.braribex.util.comparator;

import com.braribex.model.CheckinItem;

import java.util.Comparator;

public class AlphabetCheckinItemComparator implements Comparator<CheckinItem> {

	@Override
	public int compare(CheckinItem item1, CheckinItem item2) {
		return item1.getName().toLowerCase().compareTo(item2.getName().toLowerCase()) > 0 ? 1 : item1.getName().toLowerCase().compareTo(item2.getName().toLowerCase()) == 0 ? 0 : -1;
	}

}
