package com.braribex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.braribex.model.Action;
import com.braribex.model.Checkin;
import com.braribex.model.CheckinRelation;
import com.braribex.model.Person;
import com.braribex.model.Venue;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.UUID;

/**
 * Database helper class used to manage the creation and upgrading of the database. This class also provides
 * the DAOs used by the other classes.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	// name of the database file
	private static final String DATABASE_NAME = "InFlow.sqlite";
	// any time you make changes to your database objects, you may have to increase the database version
	private static final int DATABASE_VERSION = 3;

	// cached DAO objects for the tables
	private Dao<Action, UUID> actionDao;
	private Dao<Person, UUID> personDao;
	private Dao<Venue, UUID> venueDao;
	private Dao<Checkin, UUID> checkinDao;
	private Dao<CheckinRelation, UUID> checkinRelationDao;

	/**
	 * SQLiteOpenHelper compares DATABASE_VERSION with the version stored in the file. It calls
	 * onCreate for a new file and onUpgrade when the stored version is lower.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * This is called when the database is first created. Usually you should call createTable statements here to create
	 * the tables that will store your data.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// A fresh install builds every table at the current schema here and never runs the
		// onUpgrade steps. Each migration must therefore end with tables matching these classes.
		try {
			TableUtils.createTable(this.connectionSource, Action.class);
			TableUtils.createTable(this.connectionSource, Person.class);
			TableUtils.createTable(this.connectionSource, Venue.class);
			TableUtils.createTable(this.connectionSource, Checkin.class);
			TableUtils.createTable(this.connectionSource, CheckinRelation.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This is called when your application is upgraded and it has a higher version number. This allows you to adjust the
	 * various data to match the new version number.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		DatabaseManager manager = new DatabaseManager(this);
		// Each pass migrates from version i to i+1, so an upgrade from 1 to 3 runs case 1 and then
		// case 2. Raising DATABASE_VERSION needs a new case for the previous top version, or that
		// step is silently skipped.
		for (int i = oldVersion; i < newVersion; i++)
			switch (i) {
			case 1:
				manager.updateCoffeeAction();
				break;
			case 2:
				manager.updateActionsTable();
				manager.updateCustomItemsPicturePaths();
				break;
			}
	}

	/**
	 * Returns the Database Access Object (DAO) for the Action class. It will create it or just give the cached
	 * value.
	 */
	public Dao<Action, UUID> getActionDao() {
		// The DAO is created on first use and cached. If getDao throws, null is returned and the
		// next call tries again.
		if (actionDao == null) {
			try {
				actionDao = getDao(Action.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return actionDao;
	}

	public Dao<Person, UUID> getPersonDao() {
		if (personDao == null) {
			try {
				personDao = getDao(Person.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return personDao;
	}

	public Dao<Venue, UUID> getVenueDao() {
		if (venueDao == null) {
			try {
				venueDao = getDao(Venue.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return venueDao;
	}

	public Dao<Checkin, UUID> getCheckinDao() {
		if (checkinDao == null) {
			try {
				checkinDao = getDao(Checkin.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return checkinDao;
	}

	public Dao<CheckinRelation, UUID> getCheckinRelationDao() {
		if (checkinRelationDao == null) {
			try {
				checkinRelationDao = getDao(CheckinRelation.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return checkinRelationDao;
	}
	
	
	

}
