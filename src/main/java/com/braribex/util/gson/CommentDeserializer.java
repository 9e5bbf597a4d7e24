/*
 * Builds a Comment from its @Expose fields by reflection, then sets its check-in id from the
 * nested "checkin" object's "id" value.
 */
package com.braribex.util.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.braribex.model.Comment;

import java.lang.reflect.Type;

/**
 * {@link JsonDeserializer} for {@link Comment}.
 *
 */
public class CommentDeserializer implements JsonDeserializer<Comment> {

    private static final String ID_FIELD = "id";
    private static final String CHECKIN_FIELD = "checkin";

    @Override
    public Comment deserialize(final JsonElement json, final Type typeOfT,
            final JsonDeserializationContext context) throws JsonParseException {

        final JsonObject jo = json.getAsJsonObject();
        // A plain Gson with no Comment adapter is used, so fromJson cannot call back into this
        // deserializer and recurse.
        final Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation().create();
        Comment comment = gson.fromJson(jo, Comment.class);
        // "checkin" is required and must be an object with an "id" key; a missing key makes get
        // return null and throws NullPointerException.
        comment.setCheckinID(jo.get(CHECKIN_FIELD).getAsJsonObject()
                .get(ID_FIELD).getAsString());
        return comment;
    }

}
