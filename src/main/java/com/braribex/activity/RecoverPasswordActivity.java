/*
 * A screen that asks the server to start password recovery for an email address. Tapping the done
 * button sends the typed text in a RecoverPasswordPostRequest through spiceManager and shows a
 * progress dialog until a callback arrives. On success it shows a toast and closes the screen; on
 * failure ServerUtil reports the error and the screen stays open. Each tap and each outcome is
 * logged to both Google Analytics and Flurry.
 */
package com.braribex.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.braribex.R;
import com.braribex.server.RecoverPasswordPostRequest;
import com.braribex.util.Finals.ServerFinals;
import com.braribex.util.NotificationsUtil;
import com.braribex.util.ServerUtil;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class RecoverPasswordActivity extends InflowActivity {

    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recover_password);

        // The field is final so the click listener can read it; its text is read at tap time, not
        // here.
        final EditText email = (EditText) findViewById(R.id.recover_password_edit_email);
        findViewById(R.id.recover_password_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap shows a new dialog and sends another request; pd keeps only the latest
                // dialog, so an earlier one still open is dismissed first.
                if (pd!=null) pd.dismiss();
                pd = ProgressDialog.show(RecoverPasswordActivity.this, null, "Please wait...");
                // The text is sent as typed, with no check; an empty field still produces a
                // request.
                spiceManager.execute(
                        new RecoverPasswordPostRequest(email.getText().toString()), new RequestListener<Void>() {
                            @Override
                            public void onRequestFailure(SpiceException spiceException) {
                                ServerUtil.requestFailure(RecoverPasswordActivity.this, spiceException, getLayoutInflater());
                                if (pd!=null) pd.dismiss();
                                
                                EasyTracker.getTracker().sendEvent("/forgot", "failure", null, null);
                                FlurryAgent.logEvent("/forgot_failure");
                            }

                            @Override
                            public void onRequestSuccess(Void result) {
                                if (pd!=null) pd.dismiss();
                                NotificationsUtil.showToast(RecoverPasswordActivity.this, getLayoutInflater(), ServerFinals.DEFAULT, "Success!", true);
                                // finish() runs only on success, so after a failure the user stays
                                // here and can correct the address.
                                finish();
                                
                                EasyTracker.getTracker().sendEvent("/forgot", "success", null, null);
                                FlurryAgent.logEvent("/forgot_success");
                            }
                        }
                );
                
                // This runs right after the request is queued, before either callback, so every
                // tap logs one send event and later one success or failure event.
                EasyTracker.getTracker().sendEvent("/forgot", "send", null, null);
                FlurryAgent.logEvent("/forgot_send");
            }
        });
    }
}
