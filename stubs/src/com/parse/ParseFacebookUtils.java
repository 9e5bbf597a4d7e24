// Stand-in for the Parse SDK's ParseFacebookUtils: a log-in succeeds only on a session a test
// opened (com.facebook.Session.openForTest), else it ends as cancelled.
package com.parse;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.Session;

import java.util.Collection;

public class ParseFacebookUtils {

    public static void initialize(String appId) {
    }

    public static Session getSession() {
        return Session.getActiveSession();
    }

    /** The callback runs later on the main thread, as after the real log-in screen. */
    public static void logIn(Collection<String> permissions, Activity activity, final LogInCallback callback) {
        final Session session = getSession();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(session != null && session.isOpened() ? new ParseUser() : null, null);
            }
        });
    }

    /**
     * Ignores the result; the SDK passes it to the Facebook session to finish the log-in.
     */
    public static void finishAuthentication(int requestCode, int resultCode, Intent data) {
    }
}
