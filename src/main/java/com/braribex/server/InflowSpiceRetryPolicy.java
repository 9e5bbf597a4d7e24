package com.braribex.server;

import com.braribex.util.exception.BadRequestException;
import com.braribex.util.exception.ConflictRequestException;
import com.braribex.util.exception.UnauthorizedRequestException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.retry.DefaultRetryPolicy;

/**
 * Retries like RoboSpice's default policy, except after a 401, 400 or 409 answer: asking again
 * would get the same answer, so the request fails at once.
 */
public class InflowSpiceRetryPolicy extends DefaultRetryPolicy {

	private boolean stopped;

	@Override
	public void retry(SpiceException e) {
		Throwable cause = e.getCause();
		if (cause instanceof UnauthorizedRequestException || cause instanceof BadRequestException
				|| cause instanceof ConflictRequestException) {
			stopped = true;
		} else {
			super.retry(e);
		}
	}

	@Override
	public int getRetryCount() {
		return stopped ? 0 : super.getRetryCount();
	}
}
