// Stand-in for Google Mobile Ads' mediation.customevent.CustomEventInterstitialListener.
package com.google.ads.mediation.customevent;

public interface CustomEventInterstitialListener {
    void onReceivedAd();

    void onFailedToReceiveAd();
}
