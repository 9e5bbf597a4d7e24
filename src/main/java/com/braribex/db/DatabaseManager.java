/*
 * Wraps the app's ORMLite DAOs for checkins, actions, persons, venues and the relation rows that
 * link a checkin to its elements. Saving a checkin inserts it, adds one relation row per linked
 * action, person and venue, and raises each element's checkins count. Reads use those relation
 * rows to rebuild a checkin's element lists, and use the counts to filter and rank elements. Sync
 * methods merge downloaded actions, venues and persons with stored rows, and copy server IDs back
 * after upload. Database errors are printed and swallowed, so callers get an empty list, null,
 * zero or false instead of an exception.
 */
package com.braribex.db;

import com.braribex.model.Action;
import com.braribex.model.Checkin;
import com.braribex.model.CheckinRelation;
import com.braribex.model.Person;
import com.braribex.model.Venue;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

public class DatabaseManager {

    /**
     * Source of every DAO and of the connection source. It is passed in and never released here.
     */
    private DatabaseHelper helper;

    public DatabaseManager(DatabaseHelper helper) {
        this.helper = helper;
    }

    /**
     * Returns checkin rows without their actions, persons or venue; only getCheckinByID and
     * getUnuploadedCheckins fill those in. On failure the empty list is returned.
     */
    public List<Checkin> getAllCheckins() {
        List<Checkin> checkins = new ArrayList<Checkin>();

        try {
            checkins = helper.getCheckinDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return checkins;
    }

    public List<Action> getAllActions() {
        List<Action> actions = new ArrayList<Action>();

        try {
            actions = helper.getActionDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return actions;
    }

    public List<Person> getAllPersons() {
        List<Person> persons = new ArrayList<Person>();

        try {
            persons = helper.getPersonDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return persons;
    }

    public List<Venue> getAllVenues() {
        List<Venue> venues = new ArrayList<Venue>();

        try {
            venues = helper.getVenueDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return venues;
    }

    /**
     * Custom venues are those stored with the custom flag true; createFoursquareVenues and
     * deleteDownloadedFoursquareVenues work on the opposite set.
     */
    public List<Venue> getCustomVenues() {
        List<Venue> venues = new ArrayList<Venue>();

        try {
            venues = helper.getVenueDao().queryBuilder().where().eq("custom", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return venues;
    }

    /**
     * Runs every write in one ORMLite batch task. The checkin row is created first, then its
     * relation rows; each element's raised count is written back as its relation is added.
     */
    public void createCheckin(final Checkin checkin) {

        try {
            helper.getCheckinDao().callBatchTasks(new Callable<Void>() {

                @Override
                public Void call() throws SQLException {
                    helper.getCheckinDao().create(checkin);
                    createActionsCheckinRelations(checkin);
                    createPersonsCheckinRelations(checkin);
                    createVenueCheckinRelation(checkin);

                    return null;
                }
            });
        } catch (Exception e) {
            // callBatchTasks declares Exception, so any failure inside, not only SQLException, is
            // printed and dropped here.
            e.printStackTrace();
        }
    }

    /**
     * Copies server IDs assigned after upload onto the stored rows of the checkin and its
     * elements, and marks the checkin uploaded. Each row is reloaded by UID and only its server ID
     * is changed, so the passed objects can't overwrite other stored fields such as checkins
     * counts.
     */
    public void updateServerIDs(final Checkin checkin) {
        try {
            helper.getCheckinDao().callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws SQLException {
                    updateCheckinServerID(checkin);
                    updateActionsServerIDs(checkin.getActions());
                    updatePersonsServerIDs(checkin.getPersons());
                    updateVenueServerID(checkin.getVenue());

                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * uid must parse as a UUID; otherwise UUID.fromString throws IllegalArgumentException, which
     * this method doesn't catch. Returns null when the query fails or finds no row.
     */
    public Checkin getCheckinByID(String uid) {
        Checkin checkin = null;

        try {
            checkin = helper.getCheckinDao().queryForId(UUID.fromString(uid));
            if (checkin != null) {
                getCheckinElementsForCheckin(checkin);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return checkin;
    }

    public List<Checkin> getUnuploadedCheckins() {
        List<Checkin> checkins = new ArrayList<Checkin>();

        try {
            // Each checkin still waiting for upload then gets its elements loaded: one relation
            // query plus one query per element.
            checkins = helper.getCheckinDao().queryBuilder().where().ne("uploaded", true).query();

            for (Checkin checkin : checkins) {
                getCheckinElementsForCheckin(checkin);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return checkins;
    }

    public void updateUploadedCheckin(Checkin checkin) {
        try {
            // The flag is set on the caller's object before the update, so it stays true in memory
            // even if the write fails.
            checkin.setUploaded(true);
            helper.getCheckinDao().update(checkin);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void createActions(List<Action> actions) {
        try {
            // The first failing insert ends the loop; actions inserted before it stay stored.
            for (Action action : actions) {
                helper.getActionDao().create(action);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges server actions into the local table by actionId. A server action that matches a local
     * one replaces it when its changed timestamp is newer or its picture path differs, e.g. server
     * 200 vs local 100, or equal timestamps with different paths. Unmatched server actions are
     * inserted, and local actions missing from the server list are left alone. The server picture
     * path must be non-null, since equals is called on it.
     */
    public void syncActions(List<Action> serverActions) {
        List<Action> clientActions = getAllActions();
        Map<String, Action> actionsMap = new HashMap<String, Action>();

        // If two local actions share an actionId, the later one wins the map entry.
        for (Action a : clientActions) {
            actionsMap.put(a.getActionId(), a);
        }

        for (Action a : serverActions) {
            if (actionsMap.containsKey(a.getActionId())) {
                Action clientAction = actionsMap.get(a.getActionId());

                if (a.getChanged() > clientAction.getChanged() || !a.getPicturePath().equals(clientAction.getPicturePath())) {
                    updateServerAction(clientAction, a);
                }
            } else {
                createServerAction(a);
            }
        }
    }

    private void createServerAction(Action action) {
        try {
            // created is stored in seconds since the epoch, e.g. 1500000000000 ms becomes
            // 1500000000.
            action.setCreated(System.currentTimeMillis() / 1000);
            helper.getActionDao().create(action);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void updateServerAction(Action clientAction, Action serverAction) {
        try {
            // Taking over the local UID makes update hit the existing row. The local server ID and
            // checkins count are kept in place of whatever the server object holds.
            serverAction.setUID(clientAction.getUID());
            serverAction.setServerID(clientAction.getServerID());
            serverAction.setCheckinsCount(clientAction.getCheckinCount());
            helper.getActionDao().update(serverAction);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void createPersons(List<Person> persons) {
        try {
            // The first failing insert ends the loop; persons inserted before it stay stored.
            for (Person person : persons) {
                helper.getPersonDao().create(person);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void createPerson(Person person) {
        try {
            helper.getPersonDao().create(person);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void createVenue(Venue venue) {
        try {
            helper.getVenueDao().create(venue);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches downloaded venues against stored non-custom venues through Venue.equals. A match is
     * not written; instead the incoming object takes the stored server ID, UID and checkins count,
     * so the caller holds the stored identity. Venues not yet stored are inserted.
     */
    public void createFoursquareVenues(List<Venue> venues) {
        try {
            List<Venue> savedVenues = helper.getVenueDao().queryBuilder().where().ne("custom", true).query();

            for (int i = 0; i < venues.size(); i++) {
                if (savedVenues.contains(venues.get(i))) {
                    Venue savedVenue = savedVenues.get(savedVenues.indexOf(venues.get(i)));

                    Venue venue = venues.get(i);
                    venue.setServerID(savedVenue.getServerID());
                    venue.setUID(savedVenue.getUID());
                    venue.setCheckinsCount(savedVenue.getCheckinCount());
                } else {
                    helper.getVenueDao().create(venues.get(i));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts only persons not equal, by Person.equals, to a stored non-custom person; stored
     * persons are neither updated nor deleted.
     */
    public void syncFacebookPersons(List<Person> persons) {
        try {
            List<Person> savedPersons = helper.getPersonDao().queryBuilder().where().ne("custom", true).query();

            for (int i = 0; i < persons.size(); i++) {
                if (!savedPersons.contains(persons.get(i))) {
                    helper.getPersonDao().create(persons.get(i));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteDownloadedFoursquareVenues() {
        try {
            // Selects non-custom venues with a checkins count of 0, so custom venues and venues
            // used by a checkin are kept.
            List<Venue> venues = helper.getVenueDao().queryBuilder().where().eq("checkins_count", 0).and().ne("custom", true).query();
            helper.getVenueDao().delete(venues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns actions whose checkins_count isn't zero; the person and venue variants below apply
     * the same filter.
     */
    public List<Action> getAllCheckinsActions() {
        List<Action> actions = new ArrayList<Action>();

        try {
            actions = helper.getActionDao().queryBuilder().where().ne("checkins_count", 0).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return actions;
    }

    public List<Person> getAllCheckinsPersons() {
        List<Person> persons = new ArrayList<Person>();

        try {
            persons = helper.getPersonDao().queryBuilder().where().ne("checkins_count", 0).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return persons;
    }

    public List<Venue> getAllCheckinsVenues() {
        List<Venue> venues = new ArrayList<Venue>();

        try {
            venues = helper.getVenueDao().queryBuilder().where().ne("checkins_count", 0).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return venues;
    }

    public void deleteAction(Action action) {
        try {
            helper.getActionDao().delete(action);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateCoffeeAction() {
        try {
            // Expects at least one action with this action_id; if none is stored, get(0) throws
            // IndexOutOfBoundsException, which this method doesn't catch.
            List<Action> actions = helper.getActionDao().queryForEq("action_id", "a25");
            actions.get(0).setName("Drinking coffee");
            helper.getActionDao().update(actions.get(0));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the created and changed columns that syncActions relies on, defaulting existing rows to
     * 0. SQLite rejects adding a column that already exists, so a repeat call fails with an
     * SQLException that is only printed.
     */
    public void updateActionsTable() {
        try {
            helper.getActionDao().executeRawNoArgs("ALTER TABLE ACTION ADD COLUMN created INTEGER DEFAULT 0");
            helper.getActionDao().executeRawNoArgs("ALTER TABLE ACTION ADD COLUMN changed INTEGER DEFAULT 0");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the picture paths of all custom actions, persons and venues.
     */
    public void updateCustomItemsPicturePaths() {
        try {
            List<Action> actions = helper.getActionDao().queryForEq("custom", true);
            List<Person> persons = helper.getPersonDao().queryForEq("custom", true);
            List<Venue> venues = helper.getVenueDao().queryForEq("custom", true);

            // Each row is updated separately; a failure stops the rest, and later rows keep their
            // paths.
            for(Action a : actions) {
                a.setPicturePath(null);
                helper.getActionDao().update(a);
            }

            for(Person p : persons) {
                p.setPicturePath(null);
                helper.getPersonDao().update(p);
            }

            for(Venue v : venues) {
                v.setPicturePath(null);
                helper.getVenueDao().update(v);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deletePerson(Person person) {
        try {
            helper.getPersonDao().delete(person);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteVenue(Venue venue) {
        try {
            helper.getVenueDao().delete(venue);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public int getCheckinsCount() {
        int i = 0;

        try {
            // countOf returns a long; the cast to int assumes the count fits.
            i = (int) helper.getCheckinDao().countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return i;
    }

    /**
     * Returns two rows: row 0 holds emotions and row 1 energies of the latest checkins, at most
     * five, ordered oldest to newest. With 7 checkins, size is 5 and the query returns the newest
     * five, t7 to t3, which are reversed to t3 to t7. With 3 checkins, both rows have length 3. On
     * failure both rows are null.
     */
    public int[][] getLastEnergiesAndEmotions(){
        int result[][] = new int[2][];

        try {
            int size = (int) helper.getCheckinDao().countOf();

            // Caps the array length at the query's limit of 5, so the loop never reads past the
            // returned list.
            if (size > 4) {
                size = 5;
            }

            int[] emotion = new int[size];
            int[] energy = new int[size];

            List<Checkin> checkins = helper.getCheckinDao().queryBuilder().orderBy("time", false).limit(5L).query();

            Collections.reverse(checkins); // Reversing list to show energy/emotions values from earliest to latest

            for (int i=0;i<size;i++){
                emotion[i]=checkins.get(i).getEmotion();
                energy[i]=checkins.get(i).getEnergy();
            }

            result[0]=emotion;
            result[1]=energy;

            return result;

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Ready once at least three actions, three persons or three venues have a non-zero checkins
     * count; e.g. 3 actions and no persons or venues already gives true.
     */
    public boolean isBWReady() {
        boolean ready = false;

        try {
            int actionsCount = (int) helper.getActionDao().queryBuilder().where().ne("checkins_count", 0).countOf();
            int personsCount = (int) helper.getPersonDao().queryBuilder().where().ne("checkins_count", 0).countOf();
            int venuesCount = (int) helper.getVenueDao().queryBuilder().where().ne("checkins_count", 0).countOf();

            if (actionsCount > 2 || personsCount > 2 || venuesCount > 2) {
                ready = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return ready;
    }

    /**
     * Ranks actions by mood over checkins later than time. For each element linked to such a
     * checkin, the subquery computes avg emotion + 0.3 * avg energy; e.g. averages 2 and 4 give
     * 3.2. The inner join drops actions with no such checkin and keeps only relation rows whose
     * element_uid is an action. time is bound as a string parameter and compared with
     * CHECKIN.time.
     */
    public List<Action> getActionsForBW(long time) {
        List<Action> result = new ArrayList<Action>();

        try {
            GenericRawResults<Action> rawResults = helper.getCheckinRelationDao().queryRaw(
                    "SELECT ACTION.uid, ACTION.server_id, ACTION.name, ACTION.picture_path, ACTION.checkins_count " +
                            "FROM ACTION JOIN (" +
                            "SELECT RELATION.element_uid, (avg(CHECKIN.emotion)+0.3*avg(CHECKIN.energy)) AS mood " +
                            "FROM RELATION JOIN CHECKIN ON RELATION.checkin_uid = CHECKIN.uid " +
                            "WHERE CHECKIN.time > ? " +
                            "GROUP BY RELATION.element_uid) AS T ON ACTION.uid = T.element_uid " +
                            "ORDER BY mood DESC",

                    new RawRowMapper<Action>() {
                        @Override
                        public Action mapRow(String[] columnNames, String[] rawData) throws SQLException {
                            // Columns arrive as strings in SELECT order; checkins_count is parsed
                            // back into an int.
                            return new Action(rawData[0], rawData[1], rawData[2], rawData[3], Integer.parseInt(rawData[4]));
                        }
                    }, String.valueOf(time));

            result = rawResults.getResults();
            // Releases the database resources the raw results hold once getResults has read every
            // row.
            rawResults.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same mood ranking as getActionsForBW, applied to persons.
     */
    public List<Person> getPersonsForBW(long time) {
        List<Person> result = new ArrayList<Person>();

        try {
            GenericRawResults<Person> rawResults = helper.getCheckinRelationDao().queryRaw(
                    "SELECT PERSON.uid, PERSON.server_id, PERSON.name, PERSON.picture_path, PERSON.alone, PERSON.checkins_count " +
                            "FROM PERSON JOIN (" +
                            "SELECT RELATION.element_uid, (avg(CHECKIN.emotion)+0.3*avg(CHECKIN.energy)) AS mood " +
                            "FROM RELATION JOIN CHECKIN ON RELATION.checkin_uid = CHECKIN.uid " +
                            "WHERE CHECKIN.time > ? " +
                            "GROUP BY RELATION.element_uid) AS T ON PERSON.uid = T.element_uid " +
                            "ORDER BY mood DESC",

                    new RawRowMapper<Person>() {
                        @Override
                        public Person mapRow(String[] columnNames, String[] rawData) throws SQLException {
                            // alone is read from its raw column text, where "1" means true.
                            return new Person(rawData[0], rawData[1], rawData[2], rawData[3], rawData[4].equals("1"), Integer.parseInt(rawData[5]));
                        }
                    }, String.valueOf(time));

            result = rawResults.getResults();
            rawResults.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same mood ranking as getActionsForBW, applied to venues.
     */
    public List<Venue> getVenuesForBW(long time) {
        List<Venue> result = new ArrayList<Venue>();

        try {
            GenericRawResults<Venue> rawResults = helper.getCheckinRelationDao().queryRaw(
                    "SELECT VENUE.uid, VENUE.server_id, VENUE.name, VENUE.picture_path, VENUE.checkins_count " +
                            "FROM VENUE JOIN (" +
                            "SELECT RELATION.element_uid, (avg(CHECKIN.emotion)+0.3*avg(CHECKIN.energy)) AS mood " +
                            "FROM RELATION JOIN CHECKIN ON RELATION.checkin_uid = CHECKIN.uid " +
                            "WHERE CHECKIN.time > ? " +
                            "GROUP BY RELATION.element_uid) AS T ON VENUE.uid = T.element_uid " +
                            "ORDER BY mood DESC",

                    new RawRowMapper<Venue>() {
                        @Override
                        public Venue mapRow(String[] columnNames, String[] rawData) throws SQLException {
                            return new Venue(rawData[0], rawData[1], rawData[2], rawData[3], Integer.parseInt(rawData[4]));
                        }
                    }, String.valueOf(time));

            result = rawResults.getResults();
            rawResults.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Empties all five tables but keeps their schemas. A failure stops the sequence, leaving later
     * tables untouched.
     */
    public void clearTables() {
        try {
            TableUtils.clearTable(helper.getConnectionSource(), Person.class);
            TableUtils.clearTable(helper.getConnectionSource(), Venue.class);
            TableUtils.clearTable(helper.getConnectionSource(), Action.class);
            TableUtils.clearTable(helper.getConnectionSource(), Checkin.class);
            TableUtils.clearTable(helper.getConnectionSource(), CheckinRelation.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the checkin's actions, persons and venue from its relation rows, with one lookup per
     * element. If several venue relations exist, the last one read wins. The setters run only
     * after every lookup, so a failure leaves the checkin's element fields as they were.
     */
    private void getCheckinElementsForCheckin(Checkin checkin) {
        try {
            List<CheckinRelation> relations = helper.getCheckinRelationDao().queryForEq("checkin_uid", checkin.getUID());
            List<Action> actions = new ArrayList<Action>();
            List<Person> persons = new ArrayList<Person>();
            Venue venue = null;

            for (CheckinRelation relation : relations) {
                switch (relation.getType()) {
                    case ACTION:
                        actions.add(helper.getActionDao().queryForId(UUID.fromString(relation.getElementUID())));
                        break;
                    case PERSON:
                        persons.add(helper.getPersonDao().queryForId(UUID.fromString(relation.getElementUID())));
                        break;
                    case VENUE:
                        venue = helper.getVenueDao().queryForId(UUID.fromString(relation.getElementUID()));
                        break;
                }
            }

            checkin.setActions(actions);
            checkin.setPersons(persons);
            checkin.setVenue(venue);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void createActionsCheckinRelations(Checkin checkin) throws SQLException {
        // Each action gets a relation row, and its checkins count is raised by one and written
        // back; the checkins_count filters and isBWReady depend on these counts.
        for (Action action : checkin.getActions()) {
            helper.getCheckinRelationDao().create(new CheckinRelation(checkin.getUID(), action.getUID(), CheckinRelation.Type.ACTION));
            action.incrementCheckinsCount();
            helper.getActionDao().update(action);
        }
    }

    private void createPersonsCheckinRelations(Checkin checkin) throws SQLException {
        for (Person person : checkin.getPersons()) {
            helper.getCheckinRelationDao().create(new CheckinRelation(checkin.getUID(), person.getUID(), CheckinRelation.Type.PERSON));
            person.incrementCheckinsCount();
            helper.getPersonDao().update(person);
        }
    }

    private void createVenueCheckinRelation(Checkin checkin) throws SQLException {
        Venue venue = checkin.getVenue();

        // A null or deleted venue is skipped, so that checkin stores no venue relation and no
        // count change.
        if (venue != null && !venue.isDeleted()) {
            helper.getCheckinRelationDao().create(new CheckinRelation(checkin.getUID(), venue.getUID(), CheckinRelation.Type.VENUE));
            venue.incrementCheckinsCount();
            helper.getVenueDao().update(venue);
        }
    }

    private void updateCheckinServerID(Checkin checkin) throws SQLException {
        // Expects the stored checkin row to exist for this UID.
        Checkin queriedCheckin = helper.getCheckinDao().queryForId(UUID.fromString(checkin.getUID()));
        queriedCheckin.setServerID(checkin.getServerID());
        queriedCheckin.setUploaded(true);

        helper.getCheckinDao().update(queriedCheckin);
    }

    private void updateActionsServerIDs(List<Action> actions) throws SQLException {
        // Only the server ID of each stored action changes; the passed action's other fields are
        // ignored.
        for (Action a : actions) {
            Action queriedAction = helper.getActionDao().queryForId(UUID.fromString(a.getUID()));
            queriedAction.setServerID(a.getServerID());

            helper.getActionDao().update(queriedAction);
        }
    }

    private void updatePersonsServerIDs(List<Person> persons) throws SQLException {
        for (Person p : persons) {
            Person queriedPerson = helper.getPersonDao().queryForId(UUID.fromString(p.getUID()));
            queriedPerson.setServerID(p.getServerID());

            helper.getPersonDao().update(queriedPerson);
        }
    }

    private void updateVenueServerID(Venue venue) throws SQLException {
        // A checkin without a venue skips this step.
        if (venue != null) {
            Venue queriedVenue = helper.getVenueDao().queryForId(UUID.fromString(venue.getUID()));
            queriedVenue.setServerID(venue.getServerID());

            helper.getVenueDao().update(queriedVenue);
        }
    }
}
