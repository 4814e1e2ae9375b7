// Stand-in for Google Mobile Ads' com.google.ads.InterstitialAd: loadAd makes it ready and tells
// the AdListener (posted); show() presents and dismisses it at once (nothing real is shown, the
// showing is recorded in the log) and leaves it not ready. No network.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {

    private AdListener listener;
    private boolean ready;

    /** The ad unit id names the publisher's slot; the stand-in serves every slot alike. */
    public InterstitialAd(Activity activity, String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                if (listener != null) {
                    listener.onReceiveAd(InterstitialAd.this);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        Log.i("InterstitialAd", "interstitial shown");
        if (listener != null) {
            listener.onPresentScreen(this);
            listener.onDismissScreen(this);
        }
    }
}
