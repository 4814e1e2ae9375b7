// Stand-in for the AppLovin SDK's com.applovin.sdk.AppLovinAdSize (the interstitial size only).
package com.applovin.sdk;

public final class AppLovinAdSize {

    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize();

    private AppLovinAdSize() {
    }
}
