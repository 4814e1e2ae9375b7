// Stand-in for the AppLovin SDK's com.applovin.adview.AppLovinInterstitialAd: show() displays
// nothing real; it records the showing in the log.
package com.applovin.adview;

import android.app.Activity;
import android.util.Log;

public final class AppLovinInterstitialAd {

    private AppLovinInterstitialAd() {
    }

    public static void show(Activity activity) {
        Log.i("AppLovinInterstitialAd", "interstitial shown over " + activity.getClass().getSimpleName());
    }
}
