// Stand-in for Google Play in-app billing's Purchase (from the billing sample's util package): one
// owned item. The stand-in makes none: only test code may make these.
package com.allatra.util;

public class Purchase {

    private final String itemType;
    private final String sku;
    private final long purchaseTime;

    /** itemType is "inapp" or "subs"; purchaseTime is in epoch ms. */
    public Purchase(String itemType, String sku, long purchaseTime) {
        this.itemType = itemType;
        this.sku = sku;
        this.purchaseTime = purchaseTime;
    }

    String getItemType() {
        return itemType;
    }

    String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
