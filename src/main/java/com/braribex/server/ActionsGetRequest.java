/*
 * Fetches the user's list of actions with one OAuth-signed GET and turns the JSON reply into
 * Action objects. The constructor only stores the user, and execute does all the network work
 * synchronously on the calling thread, with a fresh client for each call. A 200 reply is unwrapped
 * from response.actions and bound with Gson. A 401 becomes UnauthorizedRequestException, and any
 * other status becomes a bare Exception.
 */
package com.braribex.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.braribex.model.Action;
import com.braribex.model.InflowUser;
import com.braribex.util.exception.UnauthorizedRequestException;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * GET /actions
 */
public class ActionsGetRequest {

    private static final String ACTIONS_FIELD = "actions";
    private static final String RESPONSE_FIELD = "response";

    private static final String BASE_URL = "http://app-server.example/api/1/actions";

    private InflowUser user;

    public ActionsGetRequest(InflowUser user) {
        this.user = user;
    }

    public List<Action> execute() throws Exception {
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(BASE_URL);
        // Signing attaches the user's OAuth authorization to the request, so it must run before
        // client.execute.
        user.getOAuthConsumer().sign(get);
        HttpResponse res = client.execute(get);
        switch (res.getStatusLine().getStatusCode()) {
            case HttpStatus.SC_OK:
                GsonBuilder builder = new GsonBuilder();
                // Gson fills only the Action fields marked with Gson's Expose annotation; unmarked
                // fields keep their default values.
                builder.excludeFieldsWithoutExposeAnnotation();
                Gson gson = builder.create();
                JSONObject jsonResponse = new JSONObject(EntityUtils.toString(res.getEntity()));
                // The inner array is turned back into a string for Gson. If the response or
                // actions key is missing, a JSONException is thrown rather than an empty list
                // returned.
                String jsonActions = jsonResponse.getJSONObject(RESPONSE_FIELD).getJSONArray(ACTIONS_FIELD).toString();
                // The anonymous TypeToken subclass keeps the generic List<Action> type, so Gson
                // builds Action elements rather than untyped maps.
                return gson.fromJson(jsonActions, new TypeToken<List<Action>>(){}.getType());
            case HttpStatus.SC_UNAUTHORIZED:
                throw new UnauthorizedRequestException("Access denied");
            default:
                throw new Exception();
        }
    }
}
