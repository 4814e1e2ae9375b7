// Stand-in for Google Play in-app billing's SkuDetails (from the billing sample's util package):
// the store's listing of one SKU as JSON ("productId", "type", "price", "description", "title").
package com.allatra.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final String itemType;
    private final String sku;
    private final String json;

    SkuDetails(String itemType, String json) throws JSONException {
        this.itemType = itemType;
        this.json = json;
        sku = new JSONObject(json).getString("productId");
    }

    String getSku() {
        return sku;
    }

    /** "inapp" for a one-time item, "subs" for a subscription. */
    public String getType() {
        return itemType;
    }

    public String getJSON() {
        return json;
    }
}
