/*
 * Adds a text comment to a check-in as a RoboSpice request with no result. The check-in id goes
 * into the path and the text into a UTF-8 form body, after which the request is signed with the
 * user's OAuth consumer and sent. A 200 completes with null, a 401 raises
 * UnauthorizedRequestException and anything else a plain Exception. InflowSpiceRetryPolicy decides
 * retries.
 */
package com.braribex.server;

import com.braribex.model.InflowUser;
import com.braribex.util.exception.UnauthorizedRequestException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.retry.RetryPolicy;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * POST /checkins/<checkin_id>/comments
 */
public class CommentPostRequest extends SpiceRequest<Void>{

    private static final String TEXT_FIELD = "text";

    private static final String BASE_URL = "http://app-server.example/api/1/checkins/%s/comments";

    private InflowUser user;
    private String checkinID;
    private String text;

    public CommentPostRequest(InflowUser user, String checkinID, String text) {
        // With a Void result type, listeners learn only whether the post succeeded or failed.
        super(Void.class);
        this.user = user;
        this.checkinID = checkinID;
        this.text = text;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        HttpClient client = new DefaultHttpClient();
        // The check-in id is inserted without URL encoding, so it must already be valid in a path.
        HttpPost post = new HttpPost(String.format(BASE_URL, checkinID));
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair(TEXT_FIELD, text));
        // The form body is attached before signing, because OAuth 1.0 includes form-encoded body
        // parameters in the signature; UTF-8 keeps non-ASCII comment text intact.
        post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
        user.getOAuthConsumer().sign(post);
        HttpResponse res = client.execute(post);
        switch (res.getStatusLine().getStatusCode()) {
            case HttpStatus.SC_OK:
                // Any 200 counts as success, and the reply body is never read.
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
