/*
 * Builds an InflowUser from a user JSON object. Id and name are required, and picture path and
 * Facebook id are optional. The auth-info array is mapped into AuthInfo objects by a Gson that
 * reads only @Expose fields.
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
import com.braribex.model.InflowUser;
import com.braribex.model.support.AuthInfo;

import java.lang.reflect.Type;
import java.util.List;

/**
 * {@link JsonDeserializer} for {@link InflowUser}.
 *
 */
public class InflowUserDeserializer implements JsonDeserializer<InflowUser> {

    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String PICTURE_PATH = "picturePath";
    private static final String FACEBOOK_ID = "facebookID";
    private static final String AUTH_INFO = "servicesAuthInfo";

    @Override
    public InflowUser deserialize(final JsonElement json, final Type typeOfT,
            final JsonDeserializationContext context) throws JsonParseException {

        final JsonObject jo = json.getAsJsonObject();
        String id = jo.get(ID).getAsString();
        String name = jo.get(NAME).getAsString();
        // Only absence is tolerated here: a present picturePath set to JSON null makes getAsString
        // throw UnsupportedOperationException.
        String picturePath = null;
        if (jo.has(PICTURE_PATH)) {
            picturePath = jo.get(PICTURE_PATH).getAsString();
        }
        String facebookID = null;
        // Unlike picturePath, this check accepts both a missing key and an explicit JSON null,
        // leaving facebookID null.
        if (jo.has(FACEBOOK_ID) && !jo.get(FACEBOOK_ID).isJsonNull()) {
            facebookID = jo.get(FACEBOOK_ID).getAsString();
        }
        final Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation().create();
        // servicesAuthInfo is required and must be an array; a missing key throws
        // NullPointerException.
        final List<AuthInfo> authInfos = gson.fromJson(jo.get(AUTH_INFO)
                .getAsJsonArray(), new TypeToken<List<AuthInfo>>() {}.getType());
        // Every user built here gets the constant true as the last constructor argument.
        return new InflowUser(id, name, picturePath, facebookID, authInfos,
                true);
    }

}
