// Stand-in for Google Play in-app billing's IabResult: a response code and its message.
package com.braribex.util.vending;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * The message as given; the real IabResult appends the response's description to it.
     */
    public String getMessage() {
        return message;
    }
}
