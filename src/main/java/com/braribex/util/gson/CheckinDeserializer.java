/*
 * Turns one check-in JSON object into a FeedCheckin for a feed. Scalar fields are read straight
 * off the object, and the owner's picture, name and id come from the nested ownerUser object. The
 * owner id is compared with the viewer id given at construction to set the mine flag. Venue,
 * actions, persons, likes and comments go through a private Gson that maps only @Expose fields and
 * delegates Person, Comment and Like to their own deserializers. Each list arrives as an object
 * whose "data" key holds the array. The photo path is taken from the first media element.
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
import com.braribex.model.Comment;
import com.braribex.model.FeedCheckin;
import com.braribex.model.Like;
import com.braribex.model.Person;
import com.braribex.model.Venue;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * {@link JsonDeserializer} for {@link FeedCheckin}.
 *
 */
public class CheckinDeserializer implements JsonDeserializer<FeedCheckin> {

    private static final String ID_FIELD = "id";
    private static final String TIME_FIELD = "time";
    private static final String OWNER_COMMENT_FIELD = "ownerComment";
    private static final String EMOTION_FIELD = "emotion";
    private static final String ENERGY_FIELD = "energy";
    private static final String IS_PUBLIC_FIELD = "isPublic";
    private static final String SMILE_PATH_FIELD = "smilePath";
    private static final String VENUE_FIELD = "venue";
    private static final String ACTIONS_FIELD = "actions";
    private static final String PERSONS_FIELD = "persons";
    private static final String PICTURE_PATH_FIELD = "picturePath";
    private static final String NAME_FIELD = "name";
    private static final String OWNER_USER_FIELD = "ownerUser";
    private static final String DATA_FIELD = "data";
    private static final String LIKES_FIELD = "likes";
    private static final String COMMENTS_FIELD = "comments";
    private static final String MEDIA_ELEMENTS_FIELD = "mediaElements";
    private static final String PHOTO_URL_FIELD = "photoURL";
    private static final String COUNT_FIELD = "count";
    private static final String IS_LIKED_FIELD = "isLiked";

    /**
     * Viewer id, fixed at construction, so each instance decides "mine" for one user only.
     */
    private String ownerUserID;

    public CheckinDeserializer(String ownerUserID) {
        this.ownerUserID = ownerUserID;
    }

    @Override
    public FeedCheckin deserialize(final JsonElement json, final Type typeOfT,
            final JsonDeserializationContext context) throws JsonParseException {

        final JsonObject jo = json.getAsJsonObject();
        // A fresh Gson is built on every call and the passed context is ignored, so only these
        // three adapters apply. Venue and Action are filled by reflection over their @Expose
        // fields.
        final Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapter(Person.class, new PersonDeserializer())
                .registerTypeAdapter(Comment.class, new CommentDeserializer())
                .registerTypeAdapter(Like.class, new LikeDeserializer()).create();

        // These keys are required: a missing key makes get return null and the chained call throws
        // NullPointerException. A JSON null gives JsonNull, whose getAs methods throw.
        String serverID = jo.get(ID_FIELD).getAsString();
        int emotion = jo.get(EMOTION_FIELD).getAsInt();
        int energy = jo.get(ENERGY_FIELD).getAsInt();
        String comment = jo.get(OWNER_COMMENT_FIELD).getAsString();
        long time = jo.get(TIME_FIELD).getAsLong();
        boolean isPublic = jo.get(IS_PUBLIC_FIELD).getAsBoolean();
        String smilePath = jo.get(SMILE_PATH_FIELD).getAsString();
        String picturePath = jo.get(OWNER_USER_FIELD).getAsJsonObject()
                .get(PICTURE_PATH_FIELD).getAsString();
        String name = jo.get(OWNER_USER_FIELD).getAsJsonObject().get(NAME_FIELD)
                .getAsString();
        boolean liked = jo.get(IS_LIKED_FIELD).getAsBoolean();

        // True only on an exact string match, e.g. owner id "42" with ownerUserID "42"; a null
        // ownerUserID always yields false.
        boolean mine = jo.get(OWNER_USER_FIELD).
                getAsJsonObject().get("id").getAsString().equals(ownerUserID);

        // Venue stays null when the key is absent; a present but non-object value makes
        // getAsJsonObject throw IllegalStateException.
        Venue venue = null;
        if (jo.has(VENUE_FIELD)) {
            venue = gson.fromJson(jo.get(VENUE_FIELD).getAsJsonObject(),
                    Venue.class);
        }
        // An absent key leaves an empty list rather than null; a present key must hold an object
        // shaped {"data":[...]}.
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
        List<Like> likes = new ArrayList<Like>();
        // The count comes from the server's "count" key and is kept apart from likes.size(); the
        // two are never checked against each other.
        int likesCount = 0;
        if (jo.has(LIKES_FIELD)) {
            likesCount = jo.get(LIKES_FIELD).getAsJsonObject().get(COUNT_FIELD)
                    .getAsInt();
            likes = gson.fromJson(jo.get(LIKES_FIELD).getAsJsonObject()
                    .get(DATA_FIELD).getAsJsonArray(),
                    new TypeToken<List<Like>>() {}.getType());
        }

        List<Comment> comments = new ArrayList<Comment>();
        // Same shape as likes: "count" supplies commentsCount, and "data" supplies the parsed
        // comments through CommentDeserializer.
        int commentsCount = 0;
        if (jo.has(COMMENTS_FIELD)) {
            commentsCount = jo.get(COMMENTS_FIELD).getAsJsonObject()
                    .get(COUNT_FIELD)
                    .getAsInt();
            comments = gson.fromJson(jo.get(COMMENTS_FIELD).getAsJsonObject()
                    .get(DATA_FIELD).getAsJsonArray(),
                    new TypeToken<List<Comment>>() {}.getType());
        }

        // mediaElements is required, unlike the lists above. Only the first element's photoURL is
        // used, e.g. data [{"photoURL":"a"},{"photoURL":"b"}] gives "a", and an empty array leaves
        // photoPath null.
        String photoPath = null;
        if (jo.get(MEDIA_ELEMENTS_FIELD).getAsJsonObject().get(DATA_FIELD)
                .getAsJsonArray().size() != 0) {
            photoPath = jo.get(MEDIA_ELEMENTS_FIELD).getAsJsonObject()
                    .get(DATA_FIELD).getAsJsonArray().get(0).getAsJsonObject()
                    .get(PHOTO_URL_FIELD).getAsString();
        }

        // Arguments are positional and several share a type (String, int, boolean), so a swapped
        // pair would still compile.
        return new FeedCheckin(serverID, comment, time, persons, actions,
                venue, energy, emotion, isPublic, photoPath, picturePath,
                name, smilePath, likes, comments, likesCount, commentsCount,
                mine, liked);
    }
}
