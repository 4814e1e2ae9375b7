/*
 * Checks the banner and the after-game interstitial, and that disableAds(true) ends both.
 * playAndEnd starts a game with the Start Game button and ends it with menu item 0. It idles the
 * main looper two seconds after each step, so posted work runs. Interstitials are counted by the
 * log lines tagged "InterstitialAd".
 */
package com.allatra.ads;

import android.os.Looper;
import android.view.View;

import com.allatra.android.cardgame.CardTableView;
import com.allatra.android.euchre.EuchreActivity;
import com.allatra.android.euchre.StartProgram;
import com.allatra.gameengine.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The banner and the interstitial after a game, and disableAds turning both off. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Start Game, then the End Game menu item (id 0), as a player does. */
    static void playAndEnd(EuchreActivity a) {
        a.findViewById(R.id.startGame).performClick();
        idle();
        shadowOf(a).clickMenuItem(0);
        idle();
    }

    @Test
    public void theBannerMakesRoomAnInterstitialShowsAfterAGameAndDisableAdsEndsBoth() {
        EuchreActivity a = StartProgram.start(true).get();
        idle();
        View banner = a.findViewById(R.id.bannerAd);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // A positive height shows that layout has already given the banner room.
        assertTrue(banner.getHeight() > 0);
        playAndEnd(a);
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.mainView).getVisibility());
        // The card table's adHeight must match the banner, so the table leaves that space free.
        assertEquals(banner.getHeight(), ((CardTableView) a.mCardView).adHeight);
        a.disableAds(true);
        assertEquals(View.GONE, banner.getVisibility());
        playAndEnd(a);
        // Still one line: the second game, played with ads disabled, brings no new interstitial.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }
}
