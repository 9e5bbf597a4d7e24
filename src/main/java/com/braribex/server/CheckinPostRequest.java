/*
 * Uploads a new check-in, optionally with a photo, and returns the check-in as the server sends it
 * back. The constructors convert the local Checkin into a ServerPostCheckin at once, fixing the
 * share targets at that moment, so later changes to the Checkin's share flags or to the Facebook
 * session do not alter the body. execute builds a multipart body from the check-in JSON and the
 * optional photo, signs it, and posts it. On 200 it parses response.checkin into a Checkin that
 * carries the local UID; a 401 or any other status throws.
 */
package com.braribex.server;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.braribex.model.Checkin;
import com.braribex.model.InflowUser;
import com.braribex.model.support.ServerPostCheckin;
import com.braribex.util.exception.UnauthorizedRequestException;
import com.braribex.util.gson.CheckinSerializer;
import com.braribex.util.gson.CheckinSimpleDeserializer;
import com.parse.ParseFacebookUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * POST /checkins
 */
public class CheckinPostRequest {

    private static final String CHECKIN_FIELD = "checkin";
    private static final String PHOTO_FIELD = "photo";
    private static final String RESPONSE_FIELD = "response";

    private static final String FILE_TYPE = "image/png";

    private static final String BASE_URL = "http://app-server.example/api/1/checkins";

    /**
     * Holds the converted wire form rather than the Checkin passed in; its UID is copied onto the
     * result in execute.
     */
    private ServerPostCheckin checkin;
    /**
     * Stays null when the first constructor is used, and execute then sends only the check-in
     * part.
     */
    private File photo;
    private InflowUser user;

    /**
     * For a check-in without a photo; the conversion needs prefs for the Twitter auth info.
     */
    public CheckinPostRequest(Checkin checkin, InflowUser user, SharedPreferences prefs) {
        this.checkin = convertCheckinToServerPostCheckin(checkin, user, prefs);
        this.user = user;
    }

    public CheckinPostRequest(Checkin checkin, InflowUser user, File photo,
                              SharedPreferences prefs) {
        this.checkin = convertCheckinToServerPostCheckin(checkin, user, prefs);
        this.photo = photo;
        this.user = user;
    }

    public Checkin execute() throws Exception {
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(BASE_URL);
        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        // One Gson serves both directions: CheckinSerializer writes the outgoing ServerPostCheckin
        // and CheckinSimpleDeserializer reads the reply into a Checkin.
        builder.registerTypeAdapter(Checkin.class, new CheckinSimpleDeserializer());
        builder.registerTypeAdapter(ServerPostCheckin.class, new CheckinSerializer());
        Gson gson = builder.create();
        MultipartEntity mpEntity = new MultipartEntity();
        String jsonCheckin = gson.toJson(checkin);
        // The JSON travels as a form part named checkin, encoded in the platform default charset
        // rather than a fixed one.
        mpEntity.addPart(CHECKIN_FIELD, new StringBody(jsonCheckin, Charset.defaultCharset()));
        if (photo != null) {
            // The photo part is always labelled image/png, whatever the file actually contains.
            mpEntity.addPart(PHOTO_FIELD, new FileBody(photo, FILE_TYPE));
        }
        post.setEntity(mpEntity);
        // Signing runs after the entity is set, as the last step before sending.
        user.getOAuthConsumer().sign(post);
        HttpResponse res = client.execute(post);
        switch (res.getStatusLine().getStatusCode()) {
            case HttpStatus.SC_OK:
                String entity = EntityUtils.toString(res.getEntity());
                // Logs the full raw reply at info level under the tag fsq on every success.
                Log.i("fsq", entity);
                JSONObject jsonResponse = new JSONObject(entity);
                String jsonNewCheckin = jsonResponse.getJSONObject(RESPONSE_FIELD).getJSONObject(CHECKIN_FIELD).toString();
                Checkin newCheckin = gson.fromJson(jsonNewCheckin, Checkin.class);
                // Copying the UID from the posted check-in ties the returned object to the local
                // record that was sent.
                newCheckin.setUID(checkin.getUID());
                return newCheckin;
            case HttpStatus.SC_UNAUTHORIZED:
                throw new UnauthorizedRequestException("Access denied");
            default:
                throw new Exception();
        }
    }

    /**
     * Builds the share list in a fixed order. The app's own entry always comes first. A Facebook
     * entry follows only when the check-in asks for it and a Parse Facebook session exists. A
     * Twitter entry follows whenever asked, with auth info built from prefs. Each entry carries
     * the check-in UID. For example, a check-in with both flags set but no Facebook session yields
     * two entries: the app's own and Twitter.
     */
    private ServerPostCheckin convertCheckinToServerPostCheckin(Checkin checkin, InflowUser user,
                  SharedPreferences prefs) {
        List<ServerPostCheckin.ShareRequest> shareRequests = new ArrayList<ServerPostCheckin.ShareRequest>();
        shareRequests.add(new ServerPostCheckin.ShareRequest("InFlow", checkin.getUID(),
            InflowUser.createInflowAuthInfo()));
        // Without a session the Facebook share is dropped silently; the post goes ahead without
        // it.
        if (checkin.isShareInFacebook()
            && ParseFacebookUtils.getSession() != null) {

            shareRequests.add(new ServerPostCheckin.ShareRequest("Facebook", checkin.getUID(),
                InflowUser.createFacebookAuthInfo()));
        }
        if (checkin.isShareInTwitter()) {
            shareRequests.add(new ServerPostCheckin.ShareRequest("Twitter", checkin.getUID(),
                InflowUser.createTwitterAuthInfo(prefs)));
        }
        return new ServerPostCheckin(checkin, shareRequests);
    }
}
