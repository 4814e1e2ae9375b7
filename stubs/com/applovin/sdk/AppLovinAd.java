// Stand-in for the AppLovin SDK's com.applovin.sdk.AppLovinAd: one loaded ad. The code only holds
// it to know an ad is there.
package com.applovin.sdk;

public class AppLovinAd {

    AppLovinAd() {
    }
}
