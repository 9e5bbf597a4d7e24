// Stand-in for the Parse SDK's ParseTwitterUtils: every Twitter log-in ends as cancelled.
package com.parse;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.parse.twitter.Twitter;

public class ParseTwitterUtils {
    private static final Twitter twitter = new Twitter();

    /**
     * The keys are ignored; the SDK stores them on the Twitter object getTwitter returns.
     */
    public static void initialize(String consumerKey, String consumerSecret) {
    }

    /** The callback runs later on the main thread, as after the real log-in screen. */
    public static void logIn(Context context, final LogInCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(null, null);
            }
        });
    }

    public static Twitter getTwitter() {
        return twitter;
    }
}
