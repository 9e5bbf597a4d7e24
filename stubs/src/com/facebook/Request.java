// Stand-in for the Facebook SDK's Request: answers from the session a test opened
// (Session.openForTest), else with null as a failed request does.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.List;

public class Request {
    private final Session session;
    private final GraphUserCallback userCallback;
    private final GraphUserListCallback listCallback;

    private Request(Session session, GraphUserCallback userCallback, GraphUserListCallback listCallback) {
        this.session = session;
        this.userCallback = userCallback;
        this.listCallback = listCallback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback, null);
    }

    public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
        return new Request(session, null, callback);
    }

    /**
     * Each request runs on its own; the SDK sends a batch as one call and returns a
     * RequestAsyncTask.
     */
    public static void executeBatchAsync(Request... requests) {
        for (Request request : requests) {
            request.executeAsync();
        }
    }

    /** The callback runs later on the main thread. */
    public void executeAsync() {
        final boolean open = session != null && session.isOpened();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // This Response carries no error even when null is delivered, unlike a failed real
                // request.
                Response response = new Response();
                if (userCallback != null) {
                    userCallback.onCompleted(open ? session.user : null, response);
                } else {
                    listCallback.onCompleted(open ? session.friends : null, response);
                }
            }
        });
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }
}
