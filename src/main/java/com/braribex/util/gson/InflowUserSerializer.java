/*
 * Writes an InflowUser as JSON with first name, last name, email and gender as plain properties.
 * The user's auth infos are added under "servicesAuthInfo", built from their @Expose fields. It
 * emits a different key set from the one InflowUserDeserializer reads; only the auth-info key is
 * shared.
 */
package com.braribex.util.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.braribex.model.InflowUser;
import com.braribex.model.support.AuthInfo;

import java.lang.reflect.Type;
import java.util.List;

/**
 * {@link JsonSerializer} for {@link InflowUser}.
 *
 */
public class InflowUserSerializer implements JsonSerializer<InflowUser> {

    private static final String FIRSTNAME = "firstname";
    private static final String LASTNAME = "lastname";
    private static final String GENDER = "gender";
    private static final String EMAIL = "email";
    private static final String AUTH_INFO = "servicesAuthInfo";

    @Override
    public JsonElement serialize(final InflowUser src, final Type typeOfSrc,
            final JsonSerializationContext context) {

        final JsonObject json = new JsonObject();
        // addProperty turns a null value into a JSON null member, so all four keys are always
        // present.
        json.addProperty(FIRSTNAME, src.getFirstname());
        json.addProperty(LASTNAME, src.getLastname());
        json.addProperty(EMAIL, src.getEmail());
        json.addProperty(GENDER, src.getGender());
        final Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation().create();
        // The List<AuthInfo> token makes each element go out through its @Expose fields. A null
        // list becomes JsonNull.
        json.add(AUTH_INFO, gson.toJsonTree(src.getAuthInfos(),
                new TypeToken<List<AuthInfo>>() {}.getType()));
        return json;
    }
}
