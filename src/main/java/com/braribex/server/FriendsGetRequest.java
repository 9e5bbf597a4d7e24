/*
 * Fetches one page of a user's friends, starting at offset, and returns them as Persons. It also
 * reports the total friend count to Google Analytics. The constructor must run first because it
 * hands the Context to EasyTracker, and the getTracker call in loadDataFromNetwork relies on that.
 * The GET is OAuth-signed with the user's consumer. Only status 200 yields a result, 401 becomes
 * UnauthorizedRequestException, and anything else becomes a plain Exception.
 */
package com.braribex.server;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.braribex.model.InflowUser;
import com.braribex.model.Person;
import com.braribex.model.support.Persons;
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

public class FriendsGetRequest extends SpiceRequest<Persons> {
	private static final String BASE_URL = "http://api.server.example/api/1/users/%s/friends?offset=%d";
	
    private static final String RESPONSE_FIELD = "response";
    private static final String USERS_FIELD = "users";
    private static final String DATA_FIELD = "data";
    private static final String COUNT_FIELD = "count";
    
	private InflowUser user;
	/**
	 * The paging start is inserted with %d, so offset 40 requests ...friends?offset=40. No bounds
	 * check is made.
	 */
	private int offset;
	
	public FriendsGetRequest(InflowUser user, int offset, Context context) {
		super(Persons.class);
		this.user = user;
		this.offset = offset;
		
		EasyTracker.getInstance().setContext(context);
	}

	@Override
	public Persons loadDataFromNetwork() throws Exception {
		HttpClient client = new DefaultHttpClient();
		// The path uses the user's own server ID, so this lists that same user's friends.
		HttpGet get = new HttpGet(String.format(BASE_URL, user.getServerID(), offset));
		user.getOAuthConsumer().sign(get);
		
		HttpResponse res = client.execute(get);
		switch (res.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK: 
				Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
				
				JSONObject json = new JSONObject(EntityUtils.toString(res.getEntity()));
				JSONObject users = json.getJSONObject(RESPONSE_FIELD).
						getJSONObject(USERS_FIELD);
				
				// count is read before data, so if it is missing, getInt throws and no list is
				// returned. The value is written to custom metric slot 3.
				EasyTracker.getTracker().setCustomMetric(3, (long) users.getInt(COUNT_FIELD));
				
				List<Person> persons = gson.fromJson(users.getJSONArray(DATA_FIELD).
						toString(), new TypeToken<List<Person>>(){}.getType());
				
				return new Persons(persons);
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
