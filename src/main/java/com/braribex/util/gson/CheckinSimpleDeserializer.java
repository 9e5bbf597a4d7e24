/*
 * Parses a check-in JSON object into a plain Checkin. It reads the same core fields as the feed
 * deserializer but leaves out owner, likes, comments and media. Id, emotion, energy, comment, time
 * and visibility are read directly. Venue, actions and persons go through a private Gson that maps
 * only @Expose fields.
 */
package com.braribex.util.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.braribex.model.Action;
import com.braribex.model.Checkin;
import com.braribex.model.Person;
import com.braribex.model.Venue;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CheckinSimpleDeserializer implements JsonDeserializer<Checkin> {

    /**
     * Key names read from the incoming object. Actions and persons each wrap their array under
     * "data".
     */
    private static final String ID_FIELD = "id";
    private static final String TIME_FIELD = "time";
    private static final String OWNER_COMMENT_FIELD = "ownerComment";
    private static final String EMOTION_FIELD = "emotion";
    private static final String ENERGY_FIELD = "energy";
    private static final String IS_PUBLIC_FIELD = "isPublic";
    private static final String VENUE_FIELD = "venue";
    private static final String ACTIONS_FIELD = "actions";
    private static final String PERSONS_FIELD = "persons";
    private static final String DATA_FIELD = "data";

    @Override
    public Checkin deserialize(JsonElement json, Type typeOfT,
            JsonDeserializationContext context) throws JsonParseException {

        final JsonObject jo = json.getAsJsonObject();
        // Only Person has a custom adapter here, so Venue and Action are filled purely by
        // reflection over @Expose fields.
        final Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapter(Person.class, new PersonDeserializer())
                .create();

        // All six scalar keys are required. A missing key gives null from get and a
        // NullPointerException on the chained call, and a JSON null makes the getAs call throw.
        String serverID = jo.get(ID_FIELD).getAsString();
        int emotion = jo.get(EMOTION_FIELD).getAsInt();
        int energy = jo.get(ENERGY_FIELD).getAsInt();
        String comment = jo.get(OWNER_COMMENT_FIELD).getAsString();
        long time = jo.get(TIME_FIELD).getAsLong();
        boolean isPublic = jo.get(IS_PUBLIC_FIELD).getAsBoolean();

        // An absent venue key leaves venue null. A present one must be a JSON object, or
        // getAsJsonObject throws.
        Venue venue = null;
        if (jo.has(VENUE_FIELD)) {
            venue = gson.fromJson(jo.get(VENUE_FIELD).getAsJsonObject(),
                    Venue.class);
        }
        // Absent lists stay empty but non-null. Present ones must be objects shaped
        // {"data":[...]}.
        List<Action> actions = new ArrayList<Action>();
        if (jo.has(ACTIONS_FIELD)) {
            actions = gson.fromJson(jo.get(ACTIONS_FIELD).getAsJsonObject()
                    .get(DATA_FIELD).getAsJsonArray(),
                    new TypeToken<List<Action>>() {}.getType());
        }
        List<Person> persons = new ArrayList<Person>();
        if (jo.has(PERSONS_FIELD)) {
            persons = gson.fromJson(jo.get(PERSONS_FIELD).getAsJsonObject()
                    .get(DATA_FIELD)
                    .getAsJsonArray(), new TypeToken<List<Person>>() {}
                    .getType());
        }
        // Every check-in parsed here gets the constant true in the argument just before isPublic,
        // whatever the JSON holds.
        return new Checkin(serverID, comment, time, persons, actions,
                venue, energy, emotion, true, isPublic);
    }

}
