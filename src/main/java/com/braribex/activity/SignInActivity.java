/*
 * Sign-in screen that sends the typed email and password as a LoginPostRequest through
 * spiceManager and handles the result. A progress dialog is shown before the request and dismissed
 * in both the failure and success callbacks. Failures are split into no network, a
 * BadRequestException cause and everything else, each with its own toast and analytics label. On
 * success the user is saved to the "app" preferences and the app restarts at the dashboard in a
 * new task, while the underlined link opens password recovery.
 */
package com.braribex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.braribex.R;
import com.braribex.model.InflowUser;
import com.braribex.server.LoginPostRequest;
import com.braribex.util.Finals.ServerFinals;
import com.braribex.util.NotificationsUtil;
import com.braribex.util.exception.BadRequestException;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class SignInActivity extends InflowActivity {

	private EditText email;
	private EditText password;
	private TextView forgotPassword;
	private Button done;
	/**
	 * Set on each Done tap and dismissed by whichever request callback runs.
	 */
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_in);
		initializeViews();
		setOnClickListeners();
	}

	private void initializeViews() {
		email = (EditText) findViewById(R.id.sign_in_edit_email);
		password = (EditText) findViewById(R.id.sign_in_edit_password);
		forgotPassword = (TextView) findViewById(R.id.sign_in_forget_password);
		done = (Button) findViewById(R.id.sign_in_done);
		// ORs in the underline flag so the paint flags already set are kept.
		forgotPassword.setPaintFlags(forgotPassword.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
	}

	private void setOnClickListeners() {
		done.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pd = ProgressDialog.show(SignInActivity.this, null,
						"Please wait...");
				// spiceManager comes from InflowActivity. It runs the request and passes either
				// the parsed InflowUser or a SpiceException to the listener below.
				spiceManager.execute(new LoginPostRequest(email.getText()
						.toString(), password.getText().toString()),
						new RequestListener<InflowUser>() {

							@Override
							public void onRequestFailure(
									SpiceException spiceException) {
								// NoNetworkException is checked on the exception itself, while
								// BadRequestException is checked as its cause and shows "Invalid
								// credentials"; every other failure gets the unknown-error toast.
								if (spiceException instanceof NoNetworkException) {
									NotificationsUtil.showToast(
											SignInActivity.this,
											getLayoutInflater(),
											ServerFinals.NO_CONNECTION_ERROR,
											null, false);
									EasyTracker
											.getTracker()
											.sendEvent("/sign_in", "failure",
													spiceException.getMessage(),
													null);
								} else if (spiceException.getCause() instanceof BadRequestException) {
									NotificationsUtil
											.showToast(
													SignInActivity.this,
													getLayoutInflater(),
													ServerFinals.DEFAULT,
													"Invalid credentials",
													false);
									EasyTracker
											.getTracker()
											.sendEvent(
													"/sign_in",
													"failure",
													spiceException.getCause()
															.getMessage(), null);
								} else {
									NotificationsUtil.showToast(
											SignInActivity.this,
											getLayoutInflater(),
											ServerFinals.UNKNOWN_ERROR,
											null, false);
									EasyTracker.getTracker().sendEvent(
											"/sign_in", "failure", null, null);
								}
								if (pd != null) {
									pd.dismiss();
								}
								FlurryAgent.logEvent("/sign_in_failure");
							}

							@Override
							public void onRequestSuccess(InflowUser result) {
								// The email typed into the form is set on the returned user before
								// the user is saved to the "app" preferences.
								result.setEmail(email.getText().toString());
								result.saveInflowUser(getSharedPreferences(
										"app", MODE_PRIVATE));
								if (pd != null) {
									pd.dismiss();
								}
								Intent i = new Intent(SignInActivity.this,
										DashboardActivity.class);
								// The "login" extra marks this launch of DashboardActivity as
								// coming from a sign-in. NEW_TASK with CLEAR_TASK removes the
								// sign-in screens from the back stack.
								i.putExtra("login", true);
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(i);
								EasyTracker.getTracker().sendEvent("/sign_in",
										"success", null, null);
								FlurryAgent.logEvent("/sign_in_success");
							}
						});
				// Logged as soon as Done is tapped, before the request result is known.
				EasyTracker.getTracker().sendEvent("/sign_in", "confirm", null,
						null);
				FlurryAgent.logEvent("/sign_in_confirm");
			}
		});

		forgotPassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SignInActivity.this,
						RecoverPasswordActivity.class));
				EasyTracker.getTracker().sendEvent("/sign_in", "forgot", null,
						null);
				FlurryAgent.logEvent("/sign_in_forgot");
			}
		});
	}

}
