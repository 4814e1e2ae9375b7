// Stand-in for Google Play in-app billing's Inventory (from the billing sample's util package): SKU
// details by SKU; nothing is owned.
package com.allatra.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();

    Inventory() {
    }

    /** The details of a SKU, or null if it was not asked for. */
    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    /** The purchase of a SKU: null, as nothing is owned. */
    public Purchase getPurchase(String sku) {
        return null;
    }

    void addSkuDetails(SkuDetails d) {
        skuMap.put(d.getSku(), d);
    }
}
