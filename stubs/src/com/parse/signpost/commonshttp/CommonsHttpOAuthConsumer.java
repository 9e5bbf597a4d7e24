// Stand-in for the signpost copy inside the Parse SDK: oauth.signpost's CommonsHttpOAuthConsumer.
package com.parse.signpost.commonshttp;

import com.parse.signpost.OAuthConsumer;

public class CommonsHttpOAuthConsumer extends oauth.signpost.commonshttp.CommonsHttpOAuthConsumer
        implements OAuthConsumer {

    public CommonsHttpOAuthConsumer(String consumerKey, String consumerSecret) {
        super(consumerKey, consumerSecret);
    }
}
