/*
 * Robospice request that loads every stored person through DatabaseManager, despite the network
 * method name, and returns them wrapped in a Persons result.
 */
package com.braribex.db;

import com.braribex.model.support.Persons;
import com.octo.android.robospice.request.SpiceRequest;

public class PersonsLoader extends SpiceRequest<Persons> {

    private DatabaseManager databaseManager;

    public PersonsLoader(DatabaseManager databaseManager) {
        super(Persons.class);
        this.databaseManager = databaseManager;
    }

    @Override
    public Persons loadDataFromNetwork() throws Exception {
        return new Persons(databaseManager.getAllPersons());
    }
}
