/*
 * Fetches a list of possible friends of one kind for the signed-in user and returns them as
 * PossibleFriends. The kind goes into the query string and the GET is OAuth-signed. On status 200
 * the array at response.users.data is re-serialized and mapped by Gson into PossibleFriend
 * objects, using only @Expose fields. Status 401 throws UnauthorizedRequestException and every
 * other status throws a plain Exception.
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

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PossibleFriendsGetRequest extends SpiceRequest<PossibleFriends> {
	private static final String BASE_URL = "http://api.server.example/api/1/me/friends?type=%s";
	
    private static final String RESPONSE_FIELD = "response";
    private static final String USERS_FIELD = "users";
    private static final String DATA_FIELD = "data";
    
    /**
     * These are the intended values for type; for example, INVITE_TYPE makes the query
     * ...friends?type=invite. The constructor accepts any string without checking.
     */
    public static final String POSSIBLE_TYPE = "possible";
    public static final String INVITE_TYPE = "invite";
    
	private InflowUser user;
	private String type;
	
	public PossibleFriendsGetRequest(InflowUser user, String type) {
		super(PossibleFriends.class);
		this.user = user;
		this.type = type;
	}

	@Override
	public PossibleFriends loadDataFromNetwork() throws Exception {
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(String.format(BASE_URL, type));
		user.getOAuthConsumer().sign(get);
		
		HttpResponse res = client.execute(get);
		switch (res.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK: 
				Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().
						create();
				
				JSONObject json = new JSONObject(EntityUtils.toString(res.getEntity()));
				// The JSON path is response.users.data, the same shape FriendsGetRequest reads. A
				// missing key throws JSONException, and an empty array yields an empty list.
				List<PossibleFriend> persons = gson.fromJson(json.getJSONObject(RESPONSE_FIELD).
						getJSONObject(USERS_FIELD).getJSONArray(DATA_FIELD).
						toString(), new TypeToken<List<PossibleFriend>>(){}.getType());
				
				// The parsed list is wrapped as is, with no filtering or sorting.
				return new PossibleFriends(persons);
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
