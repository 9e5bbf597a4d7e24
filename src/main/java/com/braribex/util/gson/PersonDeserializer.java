/*
 * Builds a Person from its @Expose fields by reflection. When a nested "user" object is present
 * and its facebookID is non-null, that value is copied onto the person.
 */
package com.braribex.util.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.braribex.model.Person;

import java.lang.reflect.Type;

public class PersonDeserializer implements JsonDeserializer<Person> {

    private static final String USER_FIELD = "user";
    private static final String FACEBOOK_ID_FIELD = "facebookID";

    @Override
    public Person deserialize(final JsonElement json, final Type typeOfT,
            final JsonDeserializationContext context) throws JsonParseException {

        final JsonObject jo = json.getAsJsonObject();
        // No Person adapter is registered, so this fromJson maps fields directly and does not
        // recurse.
        final Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation().create();
        Person p = gson.fromJson(jo, Person.class);
        // if user has Facebook ID
        if (jo.has(USER_FIELD)) {
            // When "user" is present it must contain a "facebookID" key, since get on a missing
            // key returns null and isJsonNull would throw. A JSON null value leaves the person's
            // Facebook id unset.
            if (!jo.get(USER_FIELD).getAsJsonObject().get(FACEBOOK_ID_FIELD)
                    .isJsonNull()) {
                p.setFacebookId(jo.get(USER_FIELD).getAsJsonObject()
                        .get(FACEBOOK_ID_FIELD).getAsString());
            }
        }
        return p;
    }

}
