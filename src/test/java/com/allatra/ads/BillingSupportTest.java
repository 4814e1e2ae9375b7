package com.allatra.ads;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.allatra.GameEngine2.BillingSupport;
import com.allatra.GameEngine2.JSONAdapter;
import com.allatra.android.euchre.EuchreActivity;
import com.allatra.android.euchre.StartProgram;
import com.allatra.gameengine.R;
import com.allatra.util.IabHelper;
import com.allatra.util.Purchase;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: BillingSupport on a running game activity that hands in a (test) public key. */
@RunWith(RobolectricTestRunner.class)
public class BillingSupportTest {
    static final long DAY = 24L * 60 * 60 * 1000;

    EuchreActivity activity;

    EuchreActivity start() {
        StartProgram.bindService();
        activity = Robolectric.buildActivity(EuchreActivity.class).setup().get();
        return activity;
    }

    BillingSupport billing() {
        BillingSupport b = new BillingSupport(activity, "test-public-key");
        idle();
        return b;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** What the remove-ads button does: the item dialog. */
    static AlertDialog showItems(BillingSupport b) throws Exception {
        Method m = BillingSupport.class.getDeclaredMethod("showItems");
        m.setAccessible(true);
        m.invoke(b);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    boolean adsOn() {
        return activity.findViewById(R.id.bannerAd).getVisibility() == View.VISIBLE;
    }

    @After
    public void unpaid() {
        IabHelper.testOwnedPurchases.clear();
    }

    @Test
    public void listsItemsUnpaidKeepsAdsPaidPurchaseRemovesThem() throws Exception {
        start();
        BillingSupport b = billing();
        AlertDialog dialog = showItems(b);
        ListAdapter rows = dialog.getListView().getAdapter();
        assertTrue(rows instanceof JSONAdapter);
        assertEquals(3, rows.getCount());
        View row = rows.getView(2, null, dialog.getListView());
        assertEquals("one year consumable", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("n/a", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        shadowOf(dialog).clickOnItem(0);
        idle();
        assertTrue(adsOn());

        IabHelper.testOwnedPurchases.add(new Purchase("subs", "adfree_month", System.currentTimeMillis()));
        shadowOf(showItems(b)).clickOnItem(0);
        idle();
        assertTrue(!adsOn());
    }

    @Test
    public void expiredYearIsConsumedOwnedSubscriptionRemovesAds() {
        start();
        Purchase expired = new Purchase("inapp", "one_year_consumable", System.currentTimeMillis() - 368 * DAY);
        IabHelper.testOwnedPurchases.add(expired);
        billing();
        assertTrue(!IabHelper.testOwnedPurchases.contains(expired));
        assertTrue(adsOn());

        IabHelper.testOwnedPurchases.add(new Purchase("subs", "adfree_1year", System.currentTimeMillis() - 400 * DAY));
        billing();
        assertTrue(!adsOn());
    }
}
