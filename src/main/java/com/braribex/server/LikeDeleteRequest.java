/*
 * Removes the signed-in user's like from a checkin by sending an OAuth-signed DELETE to that
 * checkin's likes URL. Nothing is parsed from the reply. Status 200 returns null, 401 throws
 * UnauthorizedRequestException, and any other status throws a plain Exception, which RoboSpice
 * reports to the listener.
 */
package com.braribex.server;

import com.braribex.model.InflowUser;
import com.braribex.util.exception.UnauthorizedRequestException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.retry.RetryPolicy;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.impl.client.DefaultHttpClient;

public class LikeDeleteRequest extends SpiceRequest<Void> {
	private static final String BASE_URL = "http://api.server.example/api/1/checkins/%s/likes";
	
    private InflowUser user;
    private String checkinID;
    
	public LikeDeleteRequest(InflowUser user, String checkinID) {
		super(Void.class);
		this.user = user;
		this.checkinID = checkinID;
	}

	@Override
	public Void loadDataFromNetwork() throws Exception {
		HttpClient client = new DefaultHttpClient();
		// checkinID goes into the path as given; the user's identity comes only from the
		// signature.
		HttpDelete delete = new HttpDelete(String.format(BASE_URL, checkinID));
		user.getOAuthConsumer().sign(delete);
		
		HttpResponse res = client.execute(delete);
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
