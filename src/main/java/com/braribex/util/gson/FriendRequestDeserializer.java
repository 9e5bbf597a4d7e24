/*
 * Unwraps an entry whose "object" key holds a friend request. The request is built from its
 * @Expose fields, and the wrapper's "text" value is then attached to it.
 */
package com.braribex.util.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.braribex.model.FriendRequest;

import java.lang.reflect.Type;

public class FriendRequestDeserializer implements
        JsonDeserializer<FriendRequest> {

    private static final String TEXT = "text";
    private static final String OBJECT = "object";

    @Override
    public FriendRequest deserialize(JsonElement json, Type typeOfT,
            JsonDeserializationContext context) throws JsonParseException {

        final JsonObject jo = json.getAsJsonObject();
        // "text" is read before parsing; a missing key throws here, before the request object is
        // touched.
        final String text = jo.get(TEXT).getAsString();

        final Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation().create();
        // "object" must be a JSON object; only FriendRequest's @Expose fields are filled from it.
        final FriendRequest request = gson.fromJson(
                jo.get(OBJECT).getAsJsonObject(), FriendRequest.class);

        request.setText(text);

        return request;
    }
}
