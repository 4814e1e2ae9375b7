// Stand-in for Google Play in-app billing's IabResult (from the billing sample's util package): the
// outcome of a billing operation.
package com.allatra.util;

public class IabResult {

    int response;
    String message;

    IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
