/*
 * Fetches the comments of one check-in and wraps them in a Comments holder for RoboSpice. The GET
 * path is built from the check-in id and signed with the user's OAuth consumer. On 200 the comment
 * array is taken from response.comments.data and each element is bound through
 * CommentDeserializer. A 401 or other status ends in an exception, and InflowSpiceRetryPolicy
 * governs retries.
 */
package com.braribex.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.braribex.model.Comment;
import com.braribex.model.InflowUser;
import com.braribex.model.support.Comments;
import com.braribex.util.exception.UnauthorizedRequestException;
import com.braribex.util.gson.CommentDeserializer;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.retry.RetryPolicy;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * GET /checkins/<checkin_id>/comments
 */
public class CommentsGetRequest extends SpiceRequest<Comments> {

    private static final String COMMENTS_FIELD = "comments";
    private static final String DATA_FIELD = "data";
    private static final String RESPONSE_FIELD = "response";

    private static final String BASE_URL = "http://app-server.example/api/1/checkins/%s/comments";

    private String id;
    private InflowUser user;

    public CommentsGetRequest(String id, InflowUser user) {
        // RoboSpice is given a concrete class, so the list result is wrapped in Comments to match
        // it.
        super(Comments.class);
        this.id = id;
        this.user = user;
    }

    @Override
    public Comments loadDataFromNetwork() throws Exception {
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(String.format(BASE_URL, id));
        user.getOAuthConsumer().sign(get);
        HttpResponse res = client.execute(get);
        switch (res.getStatusLine().getStatusCode()) {
            case HttpStatus.SC_OK:
                GsonBuilder builder = new GsonBuilder();
                builder.excludeFieldsWithoutExposeAnnotation();
                builder.registerTypeAdapter(Comment.class, new CommentDeserializer());
                Gson gson = builder.create();
                JSONObject jsonResponse = new JSONObject(EntityUtils.toString(res.getEntity()));
                // The comments sit one level deeper than in the other replies, under data. An
                // empty array yields an empty list, while a missing key throws JSONException.
                String jsonComments = jsonResponse.getJSONObject(RESPONSE_FIELD).getJSONObject(COMMENTS_FIELD).getJSONArray(DATA_FIELD).toString();
                // The TypeToken keeps List<Comment>, so each element goes through the registered
                // CommentDeserializer.
                List<Comment> commentList = gson.fromJson(jsonComments, new TypeToken<List<Comment>>(){}.getType());
                return new Comments(commentList);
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
