package com.braribex.util.comparator;

import com.braribex.model.CheckinItem;

import java.util.Comparator;

public class AlphabetCheckinItemComparator implements Comparator<CheckinItem> {

	@Override
	public int compare(CheckinItem v1, CheckinItem v2) {
		// Names compare ignoring case, in ascending order, and the result is reduced to -1, 0 or
		// 1.
		return v1.getName().toLowerCase().compareTo(v2.getName().toLowerCase()) > 0 ? 1 : v1.getName().toLowerCase().compareTo(v2.getName().toLowerCase()) == 0 ? 0 : -1;
	}

}
