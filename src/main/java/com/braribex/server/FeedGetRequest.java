/*
 * Loads one page of the user's mixed activity feed and turns it into a Feed of ServerObject items.
 * loadDataFromNetwork builds the paged URL, signs and sends the GET, unwraps response.feed.data on
 * 200, and passes the array to parseFeedResponse. That method picks a deserializer for each entry
 * from its object type. Check-ins, likes, comments and friend requests keep the server's order,
 * and entries of any other type are dropped. Retries follow InflowSpiceRetryPolicy.
 */
package com.braribex.server;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.braribex.model.Comment;
import com.braribex.model.FeedCheckin;
import com.braribex.model.FriendRequest;
import com.braribex.model.InflowUser;
import com.braribex.model.Like;
import com.braribex.model.ServerObject;
import com.braribex.model.support.Feed;
import com.braribex.util.exception.UnauthorizedRequestException;
import com.braribex.util.gson.CheckinDeserializer;
import com.braribex.util.gson.FeedCommentDeserializer;
import com.braribex.util.gson.FeedLikeDeserializer;
import com.braribex.util.gson.FriendRequestDeserializer;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.retry.RetryPolicy;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET /me/feed
 */
public class FeedGetRequest extends SpiceRequest<Feed> {

    /**
     * Page size sent as the limit parameter on every request; callers page through the feed by
     * changing offset.
     */
    private static final int LIMIT = 10;

    private static final String CHECKIN_TYPE = "checkin";
    private static final String COMMENT_TYPE = "comment";
    private static final String FRIEND_REQUEST_TYPE = "friendrequest";
    private static final String LIKE_TYPE = "like";

    private static final String DATA_FIELD = "data";
    private static final String FEED_FIELD = "feed";
    private static final String OBJECT_FIELD = "object";
    private static final String RESPONSE_FIELD = "response";
    private static final String TYPE_FIELD = "type";

    private static final String LIMIT_PARAMETER = "limit";
    private static final String OFFSET_PARAMETER = "offset";

    private static final String BASE_URL = "http://app-server.example/api/1/me/feed";

    /**
     * Passed unchanged as the offset query parameter. For example, with LIMIT 10 a caller that
     * already holds offsets 0 and 10 sends 20 for the next page.
     */
    private int offset;

    private InflowUser user;

    public FeedGetRequest(InflowUser user, int offset) {
        super(Feed.class);
        this.user = user;
        this.offset = offset;
    }

    @Override
    public Feed loadDataFromNetwork() throws Exception {
        HttpClient client = new DefaultHttpClient();
        // Uri.Builder encodes the query values and appends them as ?limit=10&offset=N to the base
        // path.
        Uri.Builder builder = Uri.parse(BASE_URL).buildUpon();
        builder.appendQueryParameter(LIMIT_PARAMETER, String.valueOf(LIMIT));
        builder.appendQueryParameter(OFFSET_PARAMETER, String.valueOf(offset));
        HttpGet get = new HttpGet(builder.build().toString());
        user.getOAuthConsumer().sign(get);
        HttpResponse res = client.execute(get);
        switch (res.getStatusLine().getStatusCode()) {
            case HttpStatus.SC_OK:
                JSONObject jsonResponse = new JSONObject(EntityUtils.toString(res.getEntity()));
                JSONArray jsonArray = jsonResponse.getJSONObject(RESPONSE_FIELD).getJSONObject(FEED_FIELD).getJSONArray(DATA_FIELD);
                return parseFeedResponse(jsonArray);
            case HttpStatus.SC_UNAUTHORIZED:
                throw new UnauthorizedRequestException("Access denied");
            default:
                throw new Exception();
        }
    }

    /**
     * Relies on user being set, because the check-in deserializer is built from the user's server
     * id. It throws JSONException when an entry lacks object or object.type.
     */
    public Feed parseFeedResponse( JSONArray jsonArray) throws JsonSyntaxException, JSONException {
        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        // All four adapters share one Gson: check-ins get the user's server id, and the other
        // three types use feed-specific deserializers.
        builder.registerTypeAdapter(FeedCheckin.class, new CheckinDeserializer(user.getServerID()));
        builder.registerTypeAdapter(Comment.class, new FeedCommentDeserializer());
        builder.registerTypeAdapter(Like.class, new FeedLikeDeserializer());
        builder.registerTypeAdapter(FriendRequest.class, new FriendRequestDeserializer());
        Gson gson = builder.create();
        List<ServerObject> feedList = new ArrayList<ServerObject>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // Every entry must carry object.type; if one lacks it, the JSONException fails the
            // whole page rather than skipping that entry.
            String objectType = jsonArray.getJSONObject(i).getJSONObject(OBJECT_FIELD).getString(TYPE_FIELD);
            if (objectType.equals(CHECKIN_TYPE)) {
                // Check-ins are parsed from the inner object alone. Likes, comments and friend
                // requests below are given the whole entry, so their deserializers see the wrapper
                // as well as its object.
                String jsonCheckin = jsonArray.getJSONObject(i).getJSONObject(OBJECT_FIELD).toString();
                FeedCheckin checkin = gson.fromJson(jsonCheckin, FeedCheckin.class);
                feedList.add(checkin);
            } else if (objectType.equals(LIKE_TYPE)) {
                String jsonLike = jsonArray.getJSONObject(i).toString();
                Like like = gson.fromJson(jsonLike, Like.class);
                feedList.add(like);
            } else if (objectType.equals(COMMENT_TYPE)) {
                String jsonComment = jsonArray.getJSONObject(i).toString();
                Comment comment = gson.fromJson(jsonComment, Comment.class);
                feedList.add(comment);
            } else if (objectType.equals(FRIEND_REQUEST_TYPE)) {
                String jsonFriendRequest = jsonArray.getJSONObject(i).toString();
                FriendRequest friendRequest = gson.fromJson(jsonFriendRequest, FriendRequest.class);
                feedList.add(friendRequest);
            }
        }
        // Entries with an unrecognised type were skipped, so the Feed can hold fewer than LIMIT
        // items even when the server sent a full page.
        return new Feed(feedList);
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        return new InflowSpiceRetryPolicy();
    }
}
