/*
 * Stand-in for the in-app billing helper (the store's billing service cannot be reached here). It
 * always answers unpaid: setup succeeds, the inventory holds no purchase, and a purchase flow ends
 * in a failure result. It never reads, checks or decodes the key it is handed.
 */
package com.solvelin.payment.util;

/** The outcome of a billing operation: a response code (0 is success) and a message. */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() { return response; }

    public String getMessage() { return message; }

    public boolean isSuccess() { return response == IabHelper.BILLING_RESPONSE_RESULT_OK; }

    public boolean isFailure() { return !isSuccess(); }

    @Override
    public String toString() { return "IabResult: " + message + " (response " + response + ")"; }
}
