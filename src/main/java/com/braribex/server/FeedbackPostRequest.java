/*
 * Sends user feedback as a UTF-8 form post of email, type and text, signed with the user's OAuth
 * consumer and run by RoboSpice with no result. Unlike the other requests here, it does not
 * override getRetryPolicy, so RoboSpice's default policy applies. A 200 completes with null, a 401
 * raises UnauthorizedRequestException and other statuses a plain Exception.
 */
package com.braribex.server;

import com.braribex.model.InflowUser;
import com.braribex.util.exception.UnauthorizedRequestException;
import com.octo.android.robospice.request.SpiceRequest;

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
 * POST /me/feedback
 */
public class FeedbackPostRequest extends SpiceRequest<Void> {

    /**
     * Intended values for the type field; the constructor accepts any string and does not check it
     * against these.
     */
    public static final String IDEA_TYPE = "idea";
    public static final String PROBLEM_TYPE = "problem";
    public static final String QUESTION_TYPE = "question";

    /**
     * Form field names, public like the URL and the type values.
     */
    public static final String EMAIL = "email";
    public static final String TEXT = "text";
    public static final String TYPE = "type";
    public static final String ENCODING = "utf-8";

    public static final String BASE_URL = "http://app-server.example/api/1/me/feedback";

    private InflowUser user;

    private String email;
    private String text;
    private String type;

    /**
     * Values are stored without checks, and each one goes into the form body as given.
     */
    public FeedbackPostRequest(InflowUser user, String email, String text, String type) {
        super(Void.class);
        this.user = user;
        this.email = email;
        this.text = text;
        this.type = type;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(BASE_URL);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair(EMAIL, email));
        nameValuePairs.add(new BasicNameValuePair(TYPE, type));
        nameValuePairs.add(new BasicNameValuePair(TEXT, text));
        // The body is attached before signing, because OAuth 1.0 signs form-encoded body
        // parameters; the fields go out in the order email, type, text.
        post.setEntity(new UrlEncodedFormEntity(nameValuePairs, ENCODING));
        user.getOAuthConsumer().sign(post);
        HttpResponse res = client.execute(post);
        switch (res.getStatusLine().getStatusCode()) {
            case HttpStatus.SC_OK:
                // Any 200 is success, and the reply body is not read.
                return null;
            case HttpStatus.SC_UNAUTHORIZED:
                throw new UnauthorizedRequestException("Access denied");
            default:
                throw new Exception();
        }
    }
}
