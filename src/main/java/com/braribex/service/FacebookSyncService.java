/*
 * Stores a list of Facebook friends, passed as a parcelable "friends" extra, through
 * DatabaseManager.syncFacebookPersons on the IntentService worker thread.
 */
package com.braribex.service;

import android.app.IntentService;
import android.content.Intent;

import com.braribex.db.DatabaseHelper;
import com.braribex.db.DatabaseManager;
import com.braribex.model.Person;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.List;

public class FacebookSyncService extends IntentService {

    public FacebookSyncService() {
        super("FacebookSyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        List<Person> friends = intent.getParcelableArrayListExtra("friends");
        DatabaseManager databaseManager = new DatabaseManager(OpenHelperManager.getHelper(this, DatabaseHelper.class));
        databaseManager.syncFacebookPersons(friends);
        // Releases the helper taken above; there is no try/finally, so an exception in the sync
        // skips this release.
        OpenHelperManager.releaseHelper();
    }

}
