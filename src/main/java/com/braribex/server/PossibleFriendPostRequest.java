/*
 * Sends a friend request to the user with userID and records the server's ID for it on the
 * caller's FriendRequest. The POST has no body and is OAuth-signed with the sender's consumer. On
 * status 200 the response.friendrequest object is parsed with Gson, and only its server ID is
 * copied into request. Nothing is returned, so the caller reads the outcome from the object it
 * passed in.
 */
package com.braribex.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.braribex.model.FriendRequest;
import com.braribex.model.InflowUser;
import com.braribex.util.exception.UnauthorizedRequestException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.retry.RetryPolicy;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PossibleFriendPostRequest extends SpiceRequest<Void> {
	private static final String BASE_URL = "http://api.server.example/api/1/users/%s/friendrequests";
	
    private static final String RESPONSE_FIELD = "response";
    private static final String FRIEND_REQUEST_FIELD = "friendrequest";
	
	private InflowUser user;
	private String userID;
	/**
	 * This is a caller-owned object changed in place on success; none of its fields are sent to
	 * the server.
	 */
	private FriendRequest request;
	
	public PossibleFriendPostRequest(InflowUser user, String userID, FriendRequest request) {
		super(Void.class);
		this.user = user;
		this.userID = userID;
		this.request = request;
	}

	@Override
	public Void loadDataFromNetwork() throws Exception {
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(String.format(BASE_URL, userID));
		user.getOAuthConsumer().sign(post);
		
		HttpResponse res = client.execute(post);
		switch (res.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().
						create();
				
				JSONObject json = new JSONObject(EntityUtils.toString(res.getEntity()));
				
				FriendRequest serverRequest = gson.fromJson(json.getJSONObject(RESPONSE_FIELD).
						getJSONObject(FRIEND_REQUEST_FIELD).toString(), FriendRequest.class);
				// Only the ID is taken from the server's copy; the other fields of request stay as
				// the caller set them.
				request.setServerID(serverRequest.getServerID());
				
				return null;
			case HttpStatus.SC_UNAUTHORIZED:
				throw new UnauthorizedRequestException("Access denied");
			default:
				// Other statuses throw before request is touched, so its server ID changes only on
				// a 200.
				throw new Exception();
		}
	}

	@Override
	public RetryPolicy getRetryPolicy() {
		return new InflowSpiceRetryPolicy();
	}
}
