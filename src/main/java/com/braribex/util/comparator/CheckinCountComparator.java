/*
 * Sorts check-in items by check-in count, highest first: a count of 5 comes before 2.
 */
package com.braribex.util.comparator;

import com.braribex.model.CheckinItem;

import java.util.Comparator;

public class CheckinCountComparator implements Comparator<CheckinItem> {

	@Override
	public int compare(CheckinItem item1, CheckinItem item2) {
		return item1.getCheckinCount() > item2.getCheckinCount() ? -1 : item1.getCheckinCount() == item2.getCheckinCount() ? 0 : 1;
	}

}
