/*
 * Builds the JSON body for posting a ServerPostCheckin. Five scalar properties are copied
 * directly. Venue, actions, persons and share requests are turned into JSON trees by a Gson that
 * maps only @Expose fields, with actions written in their compact form. No server id is written.
 */
package com.braribex.util.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.braribex.model.Action;
import com.braribex.model.Person;
import com.braribex.model.support.ServerPostCheckin;

import java.lang.reflect.Type;
import java.util.List;

/**
 * {@link JsonSerializer} for {@link ServerPostCheckin}.
 *
 */
public class CheckinSerializer implements JsonSerializer<ServerPostCheckin> {

    /**
     * These key names form the outgoing wire format. The share-request key,
     * "serviceShareRequests", differs from the getter that feeds it.
     */
    private static final String EMOTION_FIELD = "emotion";
    private static final String ENERGY_FIELD = "energy";
    private static final String OWNER_COMMENT_FIELD = "ownerComment";
    private static final String TIME_FIELD = "time";
    private static final String IS_PUBLIC_FIELD = "isPublic";
    private static final String VENUE_FIELD = "venue";
    private static final String ACTIONS_FIELD = "actions";
    private static final String PERSONS_FIELD = "persons";
    private static final String SHARE_REQUESTS_FIELD = "serviceShareRequests";

    public CheckinSerializer() {
    }

    @Override
    public JsonElement serialize(final ServerPostCheckin src,
            final Type typeOfSrc, final JsonSerializationContext context) {
        // Registering ActionSerializer gives each action its five-key form. Venue, persons and
        // share requests go out through their @Expose fields.
        final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapter(Action.class, new ActionSerializer())
                .create();
        final JsonObject json = new JsonObject();

        // JsonObject.addProperty stores a null String or Number as a JSON null member, so these
        // keys are always present in the tree.
        json.addProperty(EMOTION_FIELD, src.getEmotion());
        json.addProperty(ENERGY_FIELD, src.getEnergy());
        json.addProperty(OWNER_COMMENT_FIELD, src.getComment());
        json.addProperty(TIME_FIELD, src.getTime());
        json.addProperty(IS_PUBLIC_FIELD, src.isPublic());

        // Gson.toJsonTree(null) returns JsonNull, so a null venue becomes a "venue": null member
        // rather than being left out.
        json.add(VENUE_FIELD, gson.toJsonTree(src.getVenue()));
        // The explicit List<Action> type lets Gson apply the registered ActionSerializer to each
        // element.
        json.add(ACTIONS_FIELD, gson.toJsonTree(src.getActions(),
                new TypeToken<List<Action>>() {}.getType()));
        json.add(PERSONS_FIELD, gson.toJsonTree(src.getPersons(),
                new TypeToken<List<Person>>() {}.getType()));
        // ShareRequest is the nested type of ServerPostCheckin; its type token makes its @Expose
        // fields drive the output.
        json.add(SHARE_REQUESTS_FIELD,
                gson.toJsonTree(src.getShareRequests(),
                new TypeToken<List<ServerPostCheckin.ShareRequest>>() {}
                .getType()));
        return json;
    }
}
