/*
 * Sends a friend invite for a Facebook user id as a body-less POST, signed with the user's OAuth
 * consumer and run by RoboSpice. Any 200 counts as success and returns null. A 401 raises
 * UnauthorizedRequestException, other statuses a plain Exception, and InflowSpiceRetryPolicy
 * decides whether to retry.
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
 * POST /users/<facebook_id>/friendinvites
 */
public class FacebookFriendInvitePostRequest extends SpiceRequest<Void> {

    private static final String BASE_URL = "http://app-server.example/api/1/users/%s/friendinvites";

    private InflowUser user;
    private String facebookID;

    public FacebookFriendInvitePostRequest(InflowUser user, String facebookID) {
        super(Void.class);
        this.user = user;
        this.facebookID = facebookID;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        HttpClient client = new DefaultHttpClient();
        // The Facebook id is placed in the path by String.format without encoding, so it must
        // contain only characters valid in a path.
        HttpPost post = new HttpPost(String.format(BASE_URL, facebookID));
        user.getOAuthConsumer().sign(post);
        HttpResponse res = client.execute(post);
        switch (res.getStatusLine().getStatusCode()) {
            case HttpStatus.SC_OK:
                // The reply body is never read on success.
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
