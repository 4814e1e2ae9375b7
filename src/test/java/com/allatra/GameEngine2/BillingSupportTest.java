/*
 * Robolectric tests that drive BillingSupport through a started game activity. billing() builds a
 * new BillingSupport with a test key and idles the main looper for a second so that the inventory
 * query it starts can finish. items() opens the item dialog the remove-ads button would show, and
 * adsOn() reads the banner's visibility. The first test uses the default store. The second
 * installs the PaidStore shadows: PaidStore.owned sets what the store reports as owned, and
 * PaidStore.consumed records what was consumed. PaidStore.owned must therefore be set before
 * billing(), so that the query sees it.
 */
package com.allatra.GameEngine2;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import com.allatra.android.euchre.StartProgram;
import com.allatra.gameengine.R;
import com.allatra.util.PaidStore;
import com.allatra.util.Purchase;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** BillingSupport as a game activity that hands in its (test) public key uses it. */
@RunWith(RobolectricTestRunner.class)
public class BillingSupportTest {
    GameActivity activity;

    /** Set up, with the inventory queried. */
    void billing() {
        // Each call replaces the activity's BillingSupport, so calling this again queries the
        // inventory afresh; the second test relies on this after it changes PaidStore.owned.
        activity.billingSupport = new BillingSupport(activity, "test-public-key");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** What the remove-ads button does: the items dialog. */
    AlertDialog items() {
        activity.billingSupport.showItems();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    boolean adsOn() {
        return activity.findViewById(R.id.bannerAd).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theDialogListsTheItemsAndAnUnpaidFlowKeepsTheAds() throws Exception {
        activity = StartProgram.start(true).get();
        billing();
        AlertDialog dialog = items();
        // Each row of the dialog's list is a JSONObject, and its productId is joined with a
        // trailing space, in dialog order.
        ListAdapter rows = dialog.getListView().getAdapter();
        String shown = "";
        for (int i = 0; i < rows.getCount(); i++)
            shown += ((JSONObject) rows.getItem(i)).getString("productId") + " ";
        assertEquals("adfree_month adfree_1year one_year_consumable ", shown);
        // Picks the first item, then reopens the dialog and picks the third; without the paying
        // shadows neither flow is paid, so the banner stays.
        shadowOf(dialog).clickOnItem(0);
        shadowOf(items()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adsOn());
    }

    @Test
    @Config(shadows = {PaidStore.OwnedInventory.class, PaidStore.PayingHelper.class}, instrumentedPackages = "com.allatra.util")
    public void anExpiredYearIsConsumedAPurchaseOrAnOwnedSubscriptionRemovesTheAds() {
        // The purchase time is 368 days back, more than a year. The L suffix keeps the product
        // long: 368 × 86400000 = 31,795,200,000, which does not fit in an int.
        Purchase expired = new Purchase("inapp", "one_year_consumable", System.currentTimeMillis() - 368 * 86400000L);
        PaidStore.owned = expired;
        activity = StartProgram.start(true).get();
        billing();
        // assertSame checks that the very Purchase the store reported is the one consumed.
        assertSame(expired, PaidStore.consumed);
        assertTrue(adsOn());
        shadowOf(items()).clickOnItem(0);
        assertFalse(adsOn());

        // Turns the ads back on, so that the owned subscription below must remove them again by
        // itself.
        activity.disableAds(false);
        PaidStore.owned = new Purchase("subs", "adfree_1year", 0);
        billing();
        assertFalse(adsOn());
    }
}
