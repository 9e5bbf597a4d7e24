/*
 * Logs a user in with email and password and returns the InflowUser built from the server's reply.
 * Unlike the signed requests, it has no OAuth signature: the credentials travel as a UTF-8 form
 * body to the HTTPS login URL. Status 200 yields the user, 400 becomes BadRequestException, and
 * any other status, including 401, becomes a plain Exception.
 */
package com.braribex.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.braribex.model.InflowUser;
import com.braribex.util.exception.BadRequestException;
import com.braribex.util.gson.InflowUserDeserializer;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class LoginPostRequest extends SpiceRequest<InflowUser> {
	private static final String BASE_URL = "https://api.server.example/api/1/login";
	
    private static final String EMAIL_FIELD = "email";
    private static final String PASSWORD_FIELD = "password";
    private static final String RESPONSE_FIELD = "response";
    private static final String USER_FIELD = "user";
    
    private static final String ENCODING = "utf-8";
    
	/**
	 * These are kept as given until loadDataFromNetwork posts them. The constructor does not check
	 * for null or empty values.
	 */
	private String email;
	private String password;
	
	public LoginPostRequest(String email, String password) {
		super(InflowUser.class);
		this.email = email;
		this.password = password;
	}

	@Override
	public InflowUser loadDataFromNetwork() throws Exception {
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(BASE_URL);
		
		List <NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(EMAIL_FIELD, email));
		nameValuePairs.add(new BasicNameValuePair(PASSWORD_FIELD, password));
		post.setEntity(new UrlEncodedFormEntity(nameValuePairs, ENCODING));
		
		HttpResponse res = client.execute(post);
		switch (res.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK: 
				// InflowUserDeserializer builds the InflowUser from response.user, so how its
				// fields are filled is decided there rather than by @Expose mapping alone.
				Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().
						registerTypeAdapter(InflowUser.class, new InflowUserDeserializer()).
							create();
				
				JSONObject json = new JSONObject(EntityUtils.toString(res.getEntity()));
				return gson.fromJson(json.getJSONObject(RESPONSE_FIELD).getJSONObject(USER_FIELD).
						toString(), InflowUser.class);
			// A 400 is treated as wrong credentials and raised as BadRequestException, so callers
			// can tell it apart from other failures.
			case HttpStatus.SC_BAD_REQUEST:
				throw new BadRequestException("Invalid creditionals");
			default:
				throw new Exception();
		}
	}

	@Override
	public RetryPolicy getRetryPolicy() {
		return new InflowSpiceRetryPolicy();
	}
}
