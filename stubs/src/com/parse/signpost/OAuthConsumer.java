// Stand-in for the signpost copy inside the Parse SDK: it is oauth.signpost's OAuthConsumer.
package com.parse.signpost;

public interface OAuthConsumer extends oauth.signpost.OAuthConsumer {
}
