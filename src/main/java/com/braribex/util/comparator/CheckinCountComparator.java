package com.braribex.util.comparator;

import com.braribex.model.CheckinItem;

import java.util.Comparator;

public class CheckinCountComparator implements Comparator<CheckinItem> {

	@Override
	public int compare(CheckinItem v1, CheckinItem v2) {
		// Sorts in descending order, so the highest checkin count comes first.
		return v1.getCheckinCount() > v2.getCheckinCount() ? -1 : v1.getCheckinCount() == v2.getCheckinCount() ? 0 : 1;
	}

}
