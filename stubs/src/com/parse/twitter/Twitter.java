// Stand-in for the Parse SDK's Twitter credentials: never logged in, so no token.
package com.parse.twitter;

public class Twitter {

    public String getAuthToken() {
        return null;
    }

    public String getAuthTokenSecret() {
        return null;
    }
}
