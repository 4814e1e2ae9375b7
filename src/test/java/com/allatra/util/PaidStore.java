package com.allatra.util;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * For tests alone, a paid store: the inventory holds owned, a subscription flow buys, a consume keeps
 * consumed. A test declares both shadows in its @Config, instrumenting com.allatra.util.
 */
public class PaidStore {
    public static Purchase owned, consumed;

    @Implements(Inventory.class)
    public static class OwnedInventory {
        @Implementation
        protected Purchase getPurchase(String sku) {
            return owned != null && owned.getSku().equals(sku) ? owned : null;
        }
    }

    @Implements(IabHelper.class)
    public static class PayingHelper {
        @Implementation
        protected void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                IabHelper.OnIabPurchaseFinishedListener listener, String extraData) {
            listener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Success"),
                    new Purchase("subs", sku, System.currentTimeMillis()));
        }

        @Implementation
        protected void consumeAsync(Purchase purchase, IabHelper.OnConsumeFinishedListener listener) {
            consumed = purchase;
            listener.onConsumeFinished(purchase, new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Consumed"));
        }
    }
}
