// Stand-in for Google Mobile Ads' mediation.customevent.CustomEventInterstitial: an interstitial
// from another ad network, driven through the mediation layer.
package com.google.ads.mediation.customevent;

import android.app.Activity;

import com.google.ads.mediation.MediationAdRequest;

public interface CustomEventInterstitial {
    void destroy();

    void requestInterstitialAd(CustomEventInterstitialListener listener, Activity activity, String label,
                               String serverParameter, MediationAdRequest mediationAdRequest, Object customEventExtra);

    void showInterstitial();
}
