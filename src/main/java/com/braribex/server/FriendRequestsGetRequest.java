/*
 * Fetches the signed-in user's friend requests in one direction and wraps them in a FriendRequests
 * result for RoboSpice. The constructor only stores the user and the direction. When the RoboSpice
 * service runs loadDataFromNetwork, it builds the URL, signs the GET with the user's OAuth
 * consumer, runs it, and turns the status code into a result or an exception.
 */
package com.braribex.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.braribex.model.FriendRequest;
import com.braribex.model.InflowUser;
import com.braribex.model.support.FriendRequests;
import com.braribex.util.exception.UnauthorizedRequestException;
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

public class FriendRequestsGetRequest extends SpiceRequest<FriendRequests> {
	private static final String BASE_URL = "http://api.server.example/api/1/me/friendrequests?type=%s";
	
    private static final String RESPONSE_FIELD = "response";
    private static final String FRIEND_REQUESTS_FIELD = "friendrequests";
    
    /**
     * These are the intended values for type, but the constructor does not check it. Any string
     * goes into the query unchanged, and null becomes "null" through String.format.
     */
    public static final String INCOMING = "incoming";
    public static final String OUTGOING = "outgoing";
    
	private InflowUser user;
	private String type;
	
	public FriendRequestsGetRequest(InflowUser user, String type) {
		super(FriendRequests.class);
		this.user = user;
		this.type = type;
	}

	@Override
	public FriendRequests loadDataFromNetwork() throws Exception {
		HttpClient client = new DefaultHttpClient();
		// For example, type INCOMING gives a URL ending in ?type=incoming.
		HttpGet get = new HttpGet(String.format(BASE_URL, type));
		user.getOAuthConsumer().sign(get);
		
		HttpResponse res = client.execute(get);
		switch (res.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK: 
				Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
				
				JSONObject json = new JSONObject(EntityUtils.toString(res.getEntity()));
				// Only @Expose fields are filled. A missing response or friendrequests key throws
				// JSONException, and an empty array gives an empty list.
				List<FriendRequest> friendRequests = gson.fromJson(json.getJSONObject(RESPONSE_FIELD).
						getJSONArray(FRIEND_REQUESTS_FIELD).toString(),
						new TypeToken<List<FriendRequest>>(){}.getType());
				
				return new FriendRequests(friendRequests);
			case HttpStatus.SC_UNAUTHORIZED:
				throw new UnauthorizedRequestException("Access denied");
			// Any other status, including other 2xx codes, fails with a bare Exception.
			default:
				throw new Exception();
		}
	}

	@Override
	public RetryPolicy getRetryPolicy() {
		return new InflowSpiceRetryPolicy();
	}
}
