/*
 * Runs a signed GET search for people matching an email address and returns them as
 * PossibleFriends. loadDataFromNetwork builds the URL, signs it with the user's OAuth consumer,
 * executes it, then turns a 200 body into a list via org.json and Gson; 401 and every other status
 * become exceptions. Retries are left to the policy returned by getRetryPolicy.
 */
package com.braribex.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.braribex.model.InflowUser;
import com.braribex.model.PossibleFriend;
import com.braribex.model.support.PossibleFriends;
import com.braribex.util.exception.UnauthorizedRequestException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.retry.RetryPolicy;

import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SearchFriendsGetRequest extends SpiceRequest<PossibleFriends> {

    private static final String BASE_URL = "https://backend.example/api/1/search?q=%s";

    private String email;
    private InflowUser user;

    public SearchFriendsGetRequest(String email, InflowUser user) {
        super(PossibleFriends.class);
        this.email = email;
        this.user = user;
    }

    @Override
    public PossibleFriends loadDataFromNetwork() throws Exception {
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(String.format(BASE_URL, URLEncoder.encode(email, "utf-8")));

        // Signing must come after the URL is final and before execute, because an OAuth signature
        // covers the request URL and a changed URL would be rejected.
        user.getOAuthConsumer().sign(get);

        HttpResponse res = client.execute(get);
        switch (res.getStatusLine().getStatusCode()) {
            case HttpStatus.SC_OK:
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                // Expects a body shaped {"response":{"users":{"data":[...]}}}; if any of these
                // keys is missing, org.json throws JSONException. With
                // excludeFieldsWithoutExposeAnnotation, only @Expose fields of PossibleFriend are
                // filled.
                List<PossibleFriend> persons = gson.fromJson(new JSONObject(EntityUtils.toString(res.getEntity()))
                        .getJSONObject(RESPONSE_FIELD)
                        .getJSONObject(USERS_FIELD)
                        .getJSONArray(DATA_FIELD).toString(),
                        new TypeToken<List<PossibleFriend>>() {
                        }
                                .getType());
                return new PossibleFriends(persons);
            case HttpStatus.SC_UNAUTHORIZED:
                throw new UnauthorizedRequestException("Access denied");
            // Any status other than 200 or 401, such as 500, ends in a bare Exception with no
            // message.
            default:
                throw new Exception();
        }
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        return new InflowSpiceRetryPolicy();
    }

    /**
     * These are compile-time constants, so using them above their declaration is legal.
     */
    private static final String RESPONSE_FIELD = "response";
    private static final String USERS_FIELD = "users";
    private static final String DATA_FIELD = "data";
}
