/*
 * Registers a new user and returns the InflowUser the server creates. A single Gson instance, with
 * InflowUserSerializer and InflowUserDeserializer registered for InflowUser, writes the user into
 * a multipart body and later reads the reply at response.user. The optional photo is sent as a
 * second part. The request has no OAuth signature. Status 200 yields the new user, 409 throws
 * ConflictRequestException, and any other status throws a plain Exception.
 */
package com.braribex.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.braribex.model.InflowUser;
import com.braribex.util.exception.ConflictRequestException;
import com.braribex.util.gson.InflowUserDeserializer;
import com.braribex.util.gson.InflowUserSerializer;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.retry.RetryPolicy;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RegistrationPostRequest extends SpiceRequest<InflowUser>{
	private static final String BASE_URL = "https://dev.server.example/api/1/registration";
	private static final String MIME_TYPE = "image/png";
	
    private static final String RESPONSE_FIELD = "response";
    private static final String USER_FIELD = "user";
    private static final String PHOTO_FIELD = "photo";
    
    private InflowUser user;
    /**
     * This may be null, in which case no photo part is sent.
     */
    private File photo;
    
	public RegistrationPostRequest(InflowUser user, File photo) {
		super(InflowUser.class);
		this.user = user;
		this.photo = photo;
	}

	@Override
	public InflowUser loadDataFromNetwork() throws Exception {
		HttpClient client = new DefaultHttpClient();

		HttpPost post = new HttpPost(BASE_URL);
		
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().
				registerTypeAdapter(InflowUser.class, new InflowUserSerializer()).
					registerTypeAdapter(InflowUser.class, new InflowUserDeserializer()).
						create();
		
		MultipartEntity mpEntity = new MultipartEntity();
		// The user JSON is encoded with the platform default charset, not the UTF-8 named in the
		// form-based requests.
		mpEntity.addPart(USER_FIELD, new StringBody(gson.toJson(user), Charset.defaultCharset()));
        if (photo != null) {
            // The file is labelled image/png whatever its actual format.
            mpEntity.addPart(PHOTO_FIELD, new FileBody(photo, MIME_TYPE));
        }
        
		post.setEntity(mpEntity);
		
		HttpResponse res = client.execute(post);
		
		switch (res.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK: 
				JSONObject json = new JSONObject(EntityUtils.toString(res.getEntity()));
				// The returned object is built from the server's reply, not from the user passed
				// in, so fields the server assigns appear only in it.
				return gson.fromJson(json.getJSONObject(RESPONSE_FIELD).getJSONObject(USER_FIELD).
						toString(), InflowUser.class);
			// A 409 is read as the account already existing.
			case HttpStatus.SC_CONFLICT:
				throw new ConflictRequestException("User is already exists");
			default:
				throw new Exception();
		}
	}

	@Override
	public RetryPolicy getRetryPolicy() {
		return new InflowSpiceRetryPolicy();
	}
}
