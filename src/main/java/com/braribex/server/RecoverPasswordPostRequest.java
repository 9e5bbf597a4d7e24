/*
 * Asks the server to start password recovery for an email address. It needs no signed-in user, so
 * it has no OAuth signature, and the email is sent as a UTF-8 form field. Only the status matters:
 * 200 returns null, 401 throws UnauthorizedRequestException, and any other status throws a plain
 * Exception, which RoboSpice passes to the request listener.
 */
package com.braribex.server;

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

public class RecoverPasswordPostRequest extends SpiceRequest<Void> {
	private static final String BASE_URL = "http://api.server.example/api/1/me/recoverpassword";

    private static final String EMAIL_FIELD = "email";
    
    private static final String ENCODING = "utf-8";
    
	private String email;
	
	public RecoverPasswordPostRequest(String email) {
		super(Void.class);
		// The address is not checked here; an empty or unknown one is left to the server, which
		// answers through the status code.
		this.email = email;
	}

	@Override
	public Void loadDataFromNetwork() throws Exception {
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(BASE_URL);
		
		List <NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(EMAIL_FIELD, email));
		post.setEntity(new UrlEncodedFormEntity(nameValuePairs, ENCODING));
		
		HttpResponse res = client.execute(post);
		switch (res.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK: 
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
