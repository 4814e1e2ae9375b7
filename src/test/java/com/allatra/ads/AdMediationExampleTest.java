/*
 * Plays the part of an ad mediation host for two custom-event interstitial adapters. For each
 * adapter, requestAndShow hands in a listener and idles the main looper four seconds for an
 * answer. It shows the ad only when the answer is "received", and it destroys the adapter in every
 * case. The Vungle id is static: it is set before the activity starts and cleared after each test.
 * Per-tag log counts check that each adapter logged exactly once.
 */
package com.allatra.ads;

import android.os.Looper;

import com.allatra.GameEngine2.AppLovinInterstitial;
import com.allatra.GameEngine2.VungleSupport;
import com.allatra.android.euchre.EuchreActivity;
import com.allatra.android.euchre.StartProgram;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ad mediation example (README): plays the ad SDK's part. With the Vungle id a game would set, it
 * asks each adapter for an interstitial, hears its listener's answer and, when one came, shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdMediationExampleTest {
    /** What the mediation host heard from one adapter. */
    static class Answer implements CustomEventInterstitialListener {
        /**
         * Stays "nothing" when the adapter does not call back within the idle time.
         */
        String heard = "nothing";

        public void onReceivedAd() {
            heard = "received";
        }

        public void onFailedToReceiveAd() {
            heard = "failed";
        }
    }

    static String requestAndShow(CustomEventInterstitial adapter, EuchreActivity activity) {
        Answer answer = new Answer();
        adapter.requestInterstitialAd(answer, activity, "example", null, new MediationAdRequest(), null);
        // Four seconds of simulated time let the adapter's posted work run and reach the listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        System.out.println(adapter.getClass().getSimpleName() + ": " + answer.heard);
        if (answer.heard.equals("received")) {
            adapter.showInterstitial();
            System.out.println(adapter.getClass().getSimpleName() + ": shown");
        }
        // Destroyed whether or not the ad was shown, so no adapter outlives its request.
        adapter.destroy();
        return answer.heard;
    }

    @After
    public void noVungleId() {
        // A static field survives into later tests in the same JVM, so it is reset after each one.
        VungleSupport.vungleId = null;
    }

    @Test
    public void eachAdapterAnswersItsListener() {
        // Set before the activity is started, so the activity sees the id as a game's own setting.
        VungleSupport.vungleId = "example-app";
        EuchreActivity activity = StartProgram.start(true).get();

        assertEquals("received", requestAndShow(new AppLovinInterstitial(), activity));
        // Exactly one log line under the adapter's tag, counted before the next adapter runs.
        assertEquals(1, ShadowLog.getLogsForTag("AppLovinInterstitialAd").size());
        assertEquals("received", requestAndShow(new VungleSupport(), activity));
        assertEquals(1, ShadowLog.getLogsForTag("VunglePub").size());
    }
}
