/*
 * A RoboSpice retry policy that allows no retries.
 */
package com.braribex.server;

import com.octo.android.robospice.retry.DefaultRetryPolicy;

/**
 * The app's requests are not retried: each of them hands RoboSpice a new policy on every
 * getRetryPolicy() call, so a retry count kept in the policy would never run down and a failing
 * request would be sent again forever.
 */
public class InflowSpiceRetryPolicy extends DefaultRetryPolicy {

	public InflowSpiceRetryPolicy() {
		// Zero retries, zero delay and a backoff multiplier of 1, so a failed request fails at
		// once.
		super(0, 0, 1);
	}
}
