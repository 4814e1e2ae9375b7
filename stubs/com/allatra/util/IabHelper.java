// Stand-in for Google Play in-app billing's IabHelper (from the billing sample's util package). It
// answers unpaid: setup succeeds, the inventory holds details for the SKUs asked and no purchase,
// a purchase flow ends cancelled with no purchase, a consume fails as nothing is owned. Listeners
// are answered on the main looper. No store and no network is reached.
package com.allatra.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class IabHelper {

    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    static final int IABHELPER_USER_CANCELLED = -1005;

    static final String ITEM_TYPE_INAPP = "inapp";
    static final String ITEM_TYPE_SUBS = "subs";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean debugLog;
    private boolean setupDone;

    /** The public key checks the store's signatures; the stand-in's answers carry none. */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    private void logDebug(String msg) {
        if (debugLog) {
            Log.d("IabHelper", msg);
        }
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * Setup is marked done at once and always reports success, whereas the billing sample's helper
     * first binds to the Play billing service and can report billing unavailable.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        setupDone = true;
        logDebug("setup done");
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        final Inventory inv = new Inventory();
        try {
            if (querySkuDetails) {
                addDetails(inv, ITEM_TYPE_INAPP, moreItemSkus);
                addDetails(inv, ITEM_TYPE_SUBS, moreSubsSkus);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        logDebug("inventory queried");
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
            }
        });
    }

    /** Details named after the SKU; no store is reached, so no price is known. */
    private static void addDetails(Inventory inv, String itemType, List<String> skus) throws JSONException {
        if (skus == null) {
            return;
        }
        for (String sku : skus) {
            String title = sku.replace('_', ' ');
            JSONObject o = new JSONObject();
            o.put("productId", sku);
            o.put("type", itemType);
            o.put("price", "n/a");
            o.put("title", title);
            o.put("description", title);
            inv.addSkuDetails(new SkuDetails(itemType, o.toString()));
        }
    }

    /** No flow is left waiting for an activity result: every flow has ended when it is launched. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) {
        launchPurchaseFlow(sku, listener);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(sku, listener);
    }

    /**
     * The activity, request code and extra data are ignored. The sample's helper opens the store's
     * purchase screen and reports through handleActivityResult, but here the cancelled result is
     * posted directly.
     */
    private void launchPurchaseFlow(String sku, final OnIabPurchaseFinishedListener listener) {
        checkSetupDone("launchPurchaseFlow");
        final IabResult result = new IabResult(IABHELPER_USER_CANCELLED, "User cancelled; unpaid.");
        logDebug("purchase flow for " + sku + ": " + result);
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(result, null);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned."));
            }
        });
    }

    /**
     * Only the setup flag is cleared, whereas the sample's helper also unbinds from the billing
     * service.
     */
    public void dispose() {
        setupDone = false;
        logDebug("disposed");
    }
}
