// Stand-in for the Play Billing library and Google Play, which cannot be had here (see README).
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result);
}
