/*
 * Adds a like from the signed-in user to a checkin by POSTing to the same likes URL that
 * LikeDeleteRequest sends DELETE to. The request is OAuth-signed, and only the status code
 * matters. Status 200 returns null, 401 throws UnauthorizedRequestException, and anything else
 * throws a plain Exception.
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

public class LikePostRequest extends SpiceRequest<Void> {
	private static final String BASE_URL = "http://api.server.example/api/1/checkins/%s/likes";
	
    private InflowUser user;
    private String checkinID;
    
	public LikePostRequest(InflowUser user, String checkinID) {
		super(Void.class);
		this.user = user;
		this.checkinID = checkinID;
	}

	@Override
	public Void loadDataFromNetwork() throws Exception {
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(String.format(BASE_URL, checkinID));
		
		// placeholder parameter so the POST carries a form body
		List <NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();	
		nameValuePairs.add(new BasicNameValuePair("garbage", "garbage"));
		post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
		// Signing comes after setEntity, so the signature is computed over the request as it will
		// be sent, body included.
		user.getOAuthConsumer().sign(post);
		
		HttpResponse res = client.execute(post);
		switch (res.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				// The response body is never read; success is judged by the status code alone.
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
