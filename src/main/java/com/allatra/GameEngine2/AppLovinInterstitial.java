/*
 * Adapts the AppLovin SDK to the Google mediation custom-event interstitial interface. The static
 * init must run before any request; until it has, each request fails at once. A request loads the
 * next interstitial through the SDK's ad service and reports the outcome to the mediation
 * listener. Showing does something only after a load has succeeded and an activity has been
 * recorded.
 */
package com.allatra.GameEngine2;

import android.app.Activity;
import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

public class AppLovinInterstitial implements CustomEventInterstitial {

	/**
	 * Shared by all instances: init sets it once, and every request checks it.
	 */
	static boolean inited = false;
	Activity activity;
	AppLovinAd cachedAd;

	static void init(Context c)
	{
		AppLovinSdk.initializeSdk(c);
		inited = true;
	}
	
	@Override
	public void destroy() {
	}

	@Override
	public void requestInterstitialAd(final CustomEventInterstitialListener listener, Activity activity, String label,
			String serverParameter, MediationAdRequest request, Object unused) {
		if (!inited) {
			listener.onFailedToReceiveAd();
		} else {
			this.activity = activity;
			AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
			sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {

				@Override
				public void adReceived(AppLovinAd ad) {
					// Keeping the ad is what lets showInterstitial go ahead later.
					cachedAd = ad;
					listener.onReceivedAd();
				}

				@Override
				public void failedToReceiveAd(int errorCode) {
					listener.onFailedToReceiveAd();
				}
			});
		}
	}

	@Override
	public void showInterstitial() {
		if ((cachedAd != null) && (activity != null)) {
			com.applovin.adview.AppLovinInterstitialAd.show(activity);
		}
	}

}
