package com.obvanix.sdk.payplugin.google.IabHelper;

/**
 * The outcome of a billing operation: Google Play's response code (0 is OK) or one of IabHelper's.
 */
public class IabResult {
    final int mResponse;
    final String mMessage;

    IabResult(int response, String message) {
        mResponse = response;
        mMessage = message + " (response " + response + ")";
    }

    public int getResponse() {
        return mResponse;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return mMessage;
    }
}
