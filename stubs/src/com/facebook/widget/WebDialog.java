// Stand-in for the Facebook SDK's WebDialog: with an open session the requests dialog is sent to
// its recipient at once; without one it ends as cancelled.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog {
    private final OnCompleteListener listener;
    private final String to;

    private WebDialog(OnCompleteListener listener, String to) {
        this.listener = listener;
        this.to = to;
    }

    public void show() {
        // With no listener nothing happens, where the SDK would still show the dialog.
        if (listener == null) {
            return;
        }
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened() && to != null) {
            Bundle values = new Bundle();
            values.putString("request", String.valueOf(System.nanoTime()));
            values.putString("to[0]", to);
            listener.onComplete(values, null);
        } else {
            listener.onComplete(null, new FacebookException("cancelled"));
        }
    }

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class RequestsDialogBuilder {
        private OnCompleteListener listener;
        private String to;

        /**
         * Context, session and parameters are ignored; show consults the active session instead.
         */
        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public RequestsDialogBuilder setTo(String id) {
            to = id;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(listener, to);
        }
    }
}
