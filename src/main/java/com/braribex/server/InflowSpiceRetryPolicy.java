package com.braribex.server;

import com.octo.android.robospice.retry.DefaultRetryPolicy;

/**
 * The requests hand RoboSpice a new policy each time it asks for one (getRetryPolicy), so no count
 * of retries lasts from one ask to the next: a failed request fails at once and is sent only once.
 */
public class InflowSpiceRetryPolicy extends DefaultRetryPolicy {

	public InflowSpiceRetryPolicy() {
		super(0, DEFAULT_DELAY_BEFORE_RETRY, DEFAULT_BACKOFF_MULT);
	}
}
