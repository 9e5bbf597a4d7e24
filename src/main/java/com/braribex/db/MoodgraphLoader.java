/*
 * Robospice request that reads every checkin from the local database through DatabaseManager, not
 * from the network, and wraps the list in a Checkins result.
 */
package com.braribex.db;

import com.braribex.model.support.Checkins;
import com.octo.android.robospice.request.SpiceRequest;

public class MoodgraphLoader extends SpiceRequest<Checkins> {

    private DatabaseManager databaseManager;

    public MoodgraphLoader(DatabaseManager databaseManager) {
        super(Checkins.class);
        this.databaseManager = databaseManager;
    }

    @Override
    public Checkins loadDataFromNetwork() throws Exception {
        return new Checkins(databaseManager.getAllCheckins());
    }
}
