/*
 * Answers a pending friend request by putting its id and a status in the URL of a body-less POST,
 * signed with the user's OAuth consumer and run by RoboSpice. A 200 completes with null, a 401
 * raises UnauthorizedRequestException and other statuses a plain Exception, and
 * InflowSpiceRetryPolicy handles retries.
 */
package com.braribex.server;

import com.braribex.model.InflowUser;
import com.braribex.util.exception.UnauthorizedRequestException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.retry.RetryPolicy;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * POST /me/friendrequests/<request_id>?status=<status>
 */
public class FriendRequestPostRequest extends SpiceRequest<Void>{

    /**
     * The two placeholders are filled in order, the request id into the path and the status into
     * the query string, both without URL encoding.
     */
    private static final String BASE_URL = "http://app-server.example/api/1/me/friendrequests/%s?status=%s";

    private InflowUser user;
    private String requestID;
    private String status;

    public FriendRequestPostRequest(InflowUser user, String requestID, String status) {
        super(Void.class);
        this.user = user;
        this.requestID = requestID;
        this.status = status;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        HttpClient client = new DefaultHttpClient();
        // Since the status travels only in the query string, it is part of the URL that OAuth
        // signs.
        HttpPost post = new HttpPost(String.format(BASE_URL, requestID, status));
        user.getOAuthConsumer().sign(post);
        HttpResponse res = client.execute(post);
        switch (res.getStatusLine().getStatusCode()) {
            case HttpStatus.SC_OK:
                // A 200 is taken as success without reading the reply body.
                return null;
            case HttpStatus.SC_UNAUTHORIZED:
                throw new UnauthorizedRequestException("Access denied");
            default:
                throw new Exception();
        }
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        return new InflowSpiceRetryPolicy();
    }
}
