// Stand-in for the Play Billing library and Google Play, which cannot be had here (see README).
package com.android.billingclient.api;

import org.json.JSONObject;

/** One product of the store's catalog (stubs/resources/billing-catalog.json). */
public final class ProductDetails {
    private final String productId;
    private final JSONObject details;

    ProductDetails(String productId, JSONObject details) {
        this.productId = productId;
        this.details = details;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return details.optString("type");
    }

    public String getTitle() {
        return details.optString("title");
    }
}
