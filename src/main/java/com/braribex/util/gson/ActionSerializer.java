package com.braribex.util.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.braribex.model.Action;

import java.lang.reflect.Type;

/**
 * {@link JsonSerializer} for {@link Action}.
 *
 */
public class ActionSerializer implements JsonSerializer<Action> {

    private static final String UID = "uid";
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String PICTURE_PATH = "picturePath";
    private static final String CODE = "code";

    public ActionSerializer() {
    }

    /**
     * Writes only the five listed keys, so all other Action state is dropped. CheckinSerializer
     * uses this for each element of the actions list.
     */
    @Override
    public JsonElement serialize(final Action src, final Type typeOfSrc,
            final JsonSerializationContext context) {

        final JsonObject json = new JsonObject();

        json.addProperty(UID, src.getUID());
        json.addProperty(ID, src.getServerID());
        json.addProperty(NAME, src.getName());
        json.addProperty(PICTURE_PATH, src.getPicturePath());
        json.addProperty(CODE, src.getActionId());

        return json;
    }

}
