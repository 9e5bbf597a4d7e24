/*
 * Unwraps a feed entry whose "object" key holds a comment. The comment is parsed through
 * CommentDeserializer, and the entry's "text" value is stored as the comment's feed text.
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
public class FeedCommentDeserializer implements JsonDeserializer<Comment>{
    private static final String OBJECT_FIELD = "object";
    private static final String TEXT_FIELD = "text";

    @Override
    public Comment deserialize(final JsonElement json, final Type typeOfT,
            final JsonDeserializationContext context) throws JsonParseException {

        final JsonObject jo = json.getAsJsonObject();
        // Registering CommentDeserializer means the inner object must also carry "checkin.id", or
        // parsing fails.
        final Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapter(Comment.class,
                        new CommentDeserializer()).create();
        Comment comment = gson.fromJson(jo.get(OBJECT_FIELD).getAsJsonObject(),
                Comment.class);
        // "text" is required at the outer level; it comes from the wrapper, not from the comment
        // object itself.
        comment.setFeedText(jo.get(TEXT_FIELD).getAsString());
        return comment;
    }

}
