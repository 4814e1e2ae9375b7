// Stand-in for Google Mobile Ads' com.google.ads.AdRequest: a request for one ad; ErrorCode names
// why none came.
package com.google.ads;

public class AdRequest {

    public enum ErrorCode {
        INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
    }

    public AdRequest() {
    }
}
