/*
 * Unwraps a feed entry whose "object" key holds a like. The like is parsed through
 * LikeDeserializer, and the entry's "text" value is stored as the like's feed text.
 */
package com.braribex.util.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.braribex.model.Like;

import java.lang.reflect.Type;

/**
 * {@link JsonDeserializer} for {@link Like}.
 *
 */
public class FeedLikeDeserializer implements JsonDeserializer<Like> {
    private static final String OBJECT_FIELD = "object";
    private static final String TEXT_FIELD = "text";

    @Override
    public Like deserialize(final JsonElement json, final Type typeOfT,
            final JsonDeserializationContext context) throws JsonParseException {

        final JsonObject jo = json.getAsJsonObject();
        // Registering LikeDeserializer means the inner object must also carry "checkin.id", or
        // parsing fails.
        final Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapter(Like.class, new LikeDeserializer())
                .create();
        Like like = gson.fromJson(jo.get(OBJECT_FIELD).getAsJsonObject(),
                Like.class);
        // "text" is read from the wrapper and is required; a missing key throws
        // NullPointerException.
        like.setFeedText(jo.get(TEXT_FIELD).getAsString());
        return like;
    }

}
