/*
 * Static helpers for checkins. They filter selected or deleted items in place, wrap items as
 * indexed SearchObjects, and save the last checkin's fields to SharedPreferences. They also copy a
 * broadcast's result into a prepared intent and pick an analytics label from a checkin's sharing
 * flags.
 */
package com.braribex.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.braribex.model.Checkin;
import com.braribex.model.CheckinItem;
import com.braribex.model.SearchObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public abstract class CheckinUtil {
	/**
	 * Removes unselected items from the caller's own list and returns that same list. The list
	 * must support Iterator.remove.
	 */
	public static List<? extends CheckinItem> getSelectedCheckinItems(List<? extends CheckinItem> items) {
		ListIterator<? extends CheckinItem> i = items.listIterator();
		
		while (i.hasNext()) {
			final CheckinItem item = i.next();
			
			if (!item.isSelected()) {
				i.remove();
			}
		}
		
		return items;
	}
	
	/**
	 * Takes the persons, actions and venue tapped out on the second screen off the checkin, so that
	 * they are neither stored nor posted.
	 */
	public static void removeDeletedCheckinItems(Checkin checkin) {
		removeDeletedCheckinItems(checkin.getPersons());
		removeDeletedCheckinItems(checkin.getActions());
		if (checkin.getVenue() != null && checkin.getVenue().isDeleted()) {
			checkin.setVenue(null);
		}
	}

	/**
	 * Removes items in place, driven by isDeleted, so the checkin's own lists shrink.
	 */
	private static void removeDeletedCheckinItems(List<? extends CheckinItem> items) {
		Iterator<? extends CheckinItem> i = items.iterator();
		while (i.hasNext()) {
			if (i.next().isDeleted()) {
				i.remove();
			}
		}
	}

	/**
	 * Each item's list index becomes its SearchObject index, so three items get 0, 1 and 2. The
	 * overload below adds startIndex, so with startIndex 5 they get 5, 6 and 7.
	 */
	public static ArrayList<SearchObject> convertCheckinItemToSearchObjects(List<? extends CheckinItem> items) {
		ArrayList<SearchObject> objects = new ArrayList<SearchObject>();
		
		for (int j = 0; j < items.size(); j++) {
			objects.add(new SearchObject(items.get(j), j));
		}
		
		return objects;
	}
	
	public static ArrayList<SearchObject> convertCheckinItemToSearchObjects(List<? extends CheckinItem> items, int startIndex) {
		ArrayList<SearchObject> objects = new ArrayList<SearchObject>();
		
		for (int j = 0; j < items.size(); j++) {
			objects.add(new SearchObject(items.get(j), j + startIndex));
		}
		
		return objects;
	}
	
	public static void putLastCheckinData(Checkin lastCheckin, SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		
		// The value is scaled by 1000 before storing, and the long literal keeps the product in
		// long arithmetic.
		editor.putLong("last_checkin_time", lastCheckin.getTime() * 1000L);
		editor.putInt("last_emotion", lastCheckin.getEmotion());
		editor.putInt("last_energy", lastCheckin.getEnergy());
		editor.commit();
	}
	
	public static BroadcastReceiver createReceiver(final Intent newIntent) {
		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
		    	 // Copies code, which defaults to 1 when absent, and the venues list into the
		    	 // captured intent; each broadcast overwrites the values from the previous one.
		    	 newIntent.putExtra("code", intent.getIntExtra("code", 1));
		    	 
		    	 newIntent.putParcelableArrayListExtra("venues", intent.getParcelableArrayListExtra("venues"));
			}
		};
	}
	
	public static String getLabelForCheckinAnalytics(Checkin lastCheckin) {
		// A public checkin maps to facebook_twitter when both share flags are set, to facebook or
		// twitter when only one is set, and to inflow when neither is set. A checkin that is not
		// public is labelled private whatever its share flags.
		return lastCheckin.isPublic() ? (lastCheckin.isShareInFacebook() && lastCheckin.isShareInTwitter() ? "facebook_twitter" : 
                                       ( lastCheckin.isShareInFacebook() ? "facebook" : (lastCheckin.isShareInTwitter() ? "twitter" : "inflow"))) : "private";	
	}
}
