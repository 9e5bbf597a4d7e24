/*
 * Loads one check-in by its id as a RoboSpice request, so the spice service calls
 * loadDataFromNetwork rather than the caller. The id is formatted into the path and the GET is
 * signed with the user's OAuth consumer. A 200 body is unwrapped from response.checkin and parsed
 * by a CheckinDeserializer built with the user's server id. A 401 raises
 * UnauthorizedRequestException and other statuses a plain Exception, with retries decided by
 * InflowSpiceRetryPolicy.
 */
package com.braribex.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.braribex.model.FeedCheckin;
import com.braribex.model.InflowUser;
import com.braribex.util.exception.UnauthorizedRequestException;
import com.braribex.util.gson.CheckinDeserializer;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.retry.RetryPolicy;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * GET /checkins/<checkin_id>
 */
public class CheckinGetRequest extends SpiceRequest<FeedCheckin> {

    private static final String CHECKIN_FIELD = "checkin";
    private static final String RESPONSE_FIELD = "response";

    private static final String BASE_URL = "http://app-server.example/api/1/checkins/%s";

    private String id;
    private InflowUser user;

    public CheckinGetRequest(String id, InflowUser user) {
        // Passing FeedCheckin.class tells RoboSpice the result type it delivers to listeners.
        super(FeedCheckin.class);
        this.id = id;
        this.user = user;
    }

    @Override
    public FeedCheckin loadDataFromNetwork() throws Exception {
        HttpClient client = new DefaultHttpClient();
        // String.format inserts the id as is, without URL encoding, so it must not contain
        // characters that need escaping in a path.
        HttpGet get = new HttpGet(String.format(BASE_URL, id));
        user.getOAuthConsumer().sign(get);
        HttpResponse res = client.execute(get);
        switch (res.getStatusLine().getStatusCode()) {
            case HttpStatus.SC_OK:
                GsonBuilder builder = new GsonBuilder();
                builder.excludeFieldsWithoutExposeAnnotation();
                // This adapter replaces reflective binding for FeedCheckin and receives the
                // current user's server id, so it needs a user whose server id is already set.
                builder.registerTypeAdapter(FeedCheckin.class, new CheckinDeserializer(user.getServerID()));
                Gson gson = builder.create();
                JSONObject jsonResponse = new JSONObject(EntityUtils.toString(res.getEntity()));
                // A reply without response.checkin throws JSONException before Gson is reached.
                String jsonCheckin = jsonResponse.getJSONObject(RESPONSE_FIELD).getJSONObject(CHECKIN_FIELD).toString();
                return gson.fromJson(jsonCheckin, FeedCheckin.class);
            case HttpStatus.SC_UNAUTHORIZED:
                throw new UnauthorizedRequestException("Access denied");
            default:
                throw new Exception();
        }
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        // RoboSpice asks for this policy when loadDataFromNetwork throws and follows it to decide
        // whether to run the request again.
        return new InflowSpiceRetryPolicy();
    }
}
