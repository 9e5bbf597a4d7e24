/*
 * Loads the likes on one checkin and returns them as Likes. The GET is signed with the user's
 * OAuth consumer. On status 200 the body is parsed with org.json to reach response.likes.data, and
 * that array is re-serialized and handed to Gson, which maps each entry through LikeDeserializer.
 * Status 401 throws UnauthorizedRequestException and any other status throws a plain Exception.
 */
package com.braribex.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.braribex.model.InflowUser;
import com.braribex.model.Like;
import com.braribex.model.support.Likes;
import com.braribex.util.exception.UnauthorizedRequestException;
import com.braribex.util.gson.LikeDeserializer;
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

public class LikesGetRequest extends SpiceRequest<Likes> {
	private static final String BASE_URL = "http://api.server.example/api/1/checkins/%s/likes";
	
    private static final String RESPONSE_FIELD = "response";
    private static final String LIKES_FIELD = "likes";
    private static final String DATA_FIELD = "data";
    
	private String id;
	private InflowUser user;
	
	/**
	 * The arguments come as id then user, unlike the like requests above, which take the user
	 * first.
	 */
	public LikesGetRequest(String id, InflowUser user) {
		super(Likes.class);
		this.id = id;
		this.user = user;
	}

	@Override
	public Likes loadDataFromNetwork() throws Exception {
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(String.format(BASE_URL, id));
		user.getOAuthConsumer().sign(get);
		
		HttpResponse res = client.execute(get);
		switch (res.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK: 
				// LikeDeserializer is registered for Like, so each element of the list is built by
				// it rather than by plain field mapping.
				Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().
					registerTypeAdapter(Like.class, new LikeDeserializer()).
						create();
				
				JSONObject json = new JSONObject(EntityUtils.toString(res.getEntity()));
				// A missing response, likes or data key throws JSONException, and an empty data
				// array yields an empty list.
				List<Like> likes = gson.fromJson(json.getJSONObject(RESPONSE_FIELD).
						getJSONObject(LIKES_FIELD).getJSONArray(DATA_FIELD).
						toString(), new TypeToken<List<Like>>(){}.getType());
				return new Likes(likes);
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
