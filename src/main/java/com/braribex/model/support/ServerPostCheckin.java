/*
 * ServerPostCheckin is a checkin to be posted to the server. It copies the given Checkin and adds
 * share requests that are serialized as "serviceShareRequests".
 */
package com.braribex.model.support;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.braribex.model.Checkin;

import java.util.List;

public class ServerPostCheckin extends Checkin {
	
	private @Expose @SerializedName("serviceShareRequests") List<ShareRequest> shareRequests;
	
	public ServerPostCheckin(Checkin checkin, List<ShareRequest> shareRequests) {
		
		super(checkin);
		this.shareRequests = shareRequests;
	}

	public List<ShareRequest> getShareRequests() {

		return shareRequests;
	}



	/**
	 * ShareRequest pairs a service name and uid with the AuthInfo used to share through that
	 * service. Its fields are set only by the constructor.
	 */
	public static class ShareRequest {
		
		private @Expose String uid;
		private @Expose String serviceName;
		private @Expose AuthInfo serviceAuthInfo;
		
		public ShareRequest(String serviceName, String uid, AuthInfo authInfo) {
			
			this.serviceName = serviceName;
			this.uid = uid;
			this.serviceAuthInfo = authInfo;
		}
	}
}
