// Stand-in for Google Mobile Ads' com.google.ads.AdRequest: a request for one ad.
package com.google.ads;

public class AdRequest {

    public enum ErrorCode {
    }

    public AdRequest() {
    }
}
