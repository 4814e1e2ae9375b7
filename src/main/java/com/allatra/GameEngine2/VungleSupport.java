/*
 * Adapts the Vungle video SDK to the mediation custom-event interstitial interface. The static
 * lifecycle hooks reach the SDK only once vungleId has been set, and they swallow anything the SDK
 * throws. A request waits 3.5 seconds on the UI thread, then reports success or failure depending
 * on whether a video is available. Showing asks the SDK to display its advert.
 */
package com.allatra.GameEngine2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.vungle.sdk.VunglePub;

public class VungleSupport implements CustomEventInterstitial {
	/**
	 * Must be set before onCreate for the SDK to be initialised; while it is null, every lifecycle
	 * hook does nothing.
	 */
	public static String vungleId;
	
	static void onCreate(Context c) {
		if (vungleId != null) {
			try {
				VunglePub.init(c, vungleId);
			} catch (Throwable x) {
			}
		}
	}
	
	static void onResume() {
		if (vungleId != null) {
			try {
				VunglePub.onResume();
			} catch (Throwable x) {
			}
		}
	}

	static void onPause() {
		if (vungleId != null) {
			try {
				VunglePub.onPause();
			} catch (Throwable x) {
			}
		}
	}
	@Override
	public void destroy() {
	}

	@Override
	public void requestInterstitialAd(final CustomEventInterstitialListener listener, final Activity activity, String label,
			String serverParameter, MediationAdRequest request, Object unused) {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// give the video a moment to become available before reporting
				final Handler handler = new Handler();			
				handler.postDelayed(new Runnable() {	
					@Override
					public void run() {
						if (VunglePub.isVideoAvailable()) {	
							listener.onReceivedAd();
						} else {
							 listener.onFailedToReceiveAd();									
						}	
					}
				}, 3500);
			}
		});
	}

	@Override
	public void showInterstitial() {
		VunglePub.displayAdvert();		
	}

}
