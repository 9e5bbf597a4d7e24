/*
 * Turns a failed network request into user feedback: no connection and unknown errors show error
 * toasts, an unauthorized cause signs the user out, and cancelled requests stay silent.
 */
package com.braribex.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;

import com.braribex.activity.WelcomeSignInUpActivity;
import com.braribex.model.InflowUser;
import com.braribex.util.Finals.ServerFinals;
import com.braribex.util.exception.UnauthorizedRequestException;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.exception.RequestCancelledException;
import com.octo.android.robospice.persistence.exception.SpiceException;

public class ServerUtil {

	public static void requestFailure(Context context, SpiceException spiceException, LayoutInflater inflater) {

		if (spiceException instanceof NoNetworkException) { // no internet connection

			NotificationsUtil.showToast(context, inflater, ServerFinals.NO_CONNECTION_ERROR, null, false);
		} else if (spiceException.getCause() instanceof UnauthorizedRequestException) {
			SharedPreferences prefs = context.getSharedPreferences("app", Context.MODE_PRIVATE);
			InflowUser.removeInflowUser(prefs);
			
			NotificationsUtil.showToast(context, inflater, ServerFinals.DEFAULT, "Access denied", false);
			
			Intent intent = new Intent(context, WelcomeSignInUpActivity.class);
			context.startActivity(intent);
		} else if (!(spiceException instanceof RequestCancelledException)) { // something bad happen

			NotificationsUtil.showToast(context, inflater, ServerFinals.UNKNOWN_ERROR, null, false);
		}
	}
}
