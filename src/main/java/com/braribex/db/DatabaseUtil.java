/*
 * Seeds the database with the given user as a person and one venue named Home, borrowing the
 * shared ORMLite helper and releasing it afterwards.
 */
package com.braribex.db;

import android.content.Context;

import com.braribex.model.InflowUser;
import com.braribex.model.Venue;
import com.j256.ormlite.android.apptools.OpenHelperManager;

public class DatabaseUtil {

    public static void populateDatabase(Context context, InflowUser user) {
        DatabaseManager databaseManager = new DatabaseManager(OpenHelperManager.getHelper(context, DatabaseHelper.class));

        populatePersons(databaseManager, user);
        populateVenues(databaseManager);

        // Pairs with getHelper above, so the helper's usage count drops again.
        OpenHelperManager.releaseHelper();
    }

    private static void populatePersons(DatabaseManager databaseManager, InflowUser user) {
        databaseManager.createPerson(user);
    }

    private static void populateVenues(DatabaseManager databaseManager) {
        databaseManager.createVenue(new Venue("Home", null, true));
    }
}
