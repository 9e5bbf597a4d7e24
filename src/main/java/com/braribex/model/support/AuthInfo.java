/*
 * AuthInfo carries the credentials sent for a login or share with one named service. Depending on
 * the constructor, it holds just the service name, a password, a token, or a token plus secret.
 * Any field that no constructor sets stays null.
 */
package com.braribex.model.support;

import com.google.gson.annotations.Expose;

public class AuthInfo {
	
	public static final String NAME_SERVICE_FACEBOOK = "Facebook";
	public static final String NAME_SERVICE_TWITTER = "Twitter";
	public static final String NAME_SERVICE_INFLOW = "InFlow";
	
	private @Expose String authToken;
	private @Expose String secret;
	private @Expose String serviceName;
	private @Expose String password;
	
	public AuthInfo(String serviceName) {

		this.serviceName = serviceName; 
	}
	
	/**
	 * The boolean is never read. It only separates this password constructor from the
	 * (serviceName, token) constructor, which has the same two String parameters.
	 */
	public AuthInfo(String serviceName, String password, boolean is) {
		
		this.serviceName = serviceName;
		this.password = password;
	}
	
	public AuthInfo(String serviceName, String token) {
		
		this.serviceName = serviceName;
		this.authToken = token;
	}
	
	/**
	 * Sets both the token and the secret, for example for a Twitter login.
	 */
	public AuthInfo(String serviceName, String token, String secret) {
		
		this.serviceName = serviceName;
		this.authToken = token;
		this.secret = secret;
	}
	
	public String getAuthToken() {
		
		return authToken;
	}
	
	public String getSecret() {
		
		return secret;
	}
	
	public String getServiceName() {
		
		return serviceName;
	}
	
	public String getPassword() {
		
		return password;
	}

    @Override
    public String toString() {
        return "AuthInfo [authToken=" + authToken + ", secret=" + secret + ", serviceName=" + serviceName
                + ", password=" + password + "]";
    }
    
    
}
