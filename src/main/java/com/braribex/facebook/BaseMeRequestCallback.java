/*
 * Forwards the current user's Facebook profile to a Handler. When the me request returns a user,
 * its id, first and last name, email and gender go into a Bundle. That Bundle is attached to a new
 * Message and sent to the handler given at construction.
 */
package com.braribex.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;

public class BaseMeRequestCallback implements Request.GraphUserCallback {

    private Handler handler;

    public BaseMeRequestCallback(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onCompleted(GraphUser user, Response response) {
        // A null user sends no message, so the handler is never told of a failed request.
        if (user != null) {
            Bundle bundle = new Bundle();
            bundle.putString("facebookID", user.getId());
            bundle.putString("firstname", user.getFirstName());
            bundle.putString("lastname", user.getLastName());
            bundle.putString("email", (String) user.getProperty("email"));
            bundle.putString("gender", (String) user.getProperty("gender"));

            Message msg = new Message();
            msg.setData(bundle);
            this.handler.sendMessage(msg);
        }
    }
}
