// Stand-in for the Play Billing library and Google Play, which cannot be had here (see README).
// The store is unpaid: a new purchase stays PENDING unless a test itself calls storeAnswersPaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class BillingClient {
    /** Google Play's record of this user's purchases, by purchase token, kept across clients. */
    private static final Map<String, Map<String, Object>> purchases = new LinkedHashMap<>();
    private static boolean answersPaid;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: makes the store answer new purchases as paid (PURCHASED). */
    public static void storeAnswersPaid(boolean paid) {
        answersPaid = paid;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * ready turns true at once and setup always answers OK on the main looper; the library first
     * connects to the Google Play billing service and can report a failure.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        mainHandler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Answers from the bundled billing-catalog.json resource instead of Google Play, keeping only
     * ids whose catalog type equals the type asked for; a catalog that cannot be read throws
     * instead of answering an error.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> found = new ArrayList<>();
        try (InputStream in = BillingClient.class.getResourceAsStream("/billing-catalog.json")) {
            JSONObject catalog = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (QueryProductDetailsParams.Product product : params.getProductList()) {
                JSONObject details = catalog.optJSONObject(product.getProductId());
                if (details != null && details.optString("type").equals(product.getProductType())) {
                    found.add(new ProductDetails(product.getProductId(), details));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("billing catalog unreadable", e);
        }
        mainHandler.post(() -> detailsListener.onProductDetailsResponse(result(BillingResponseCode.OK), new QueryProductDetailsResult(found)));
    }

    /**
     * No purchase screen is shown: the purchase is recorded and reported to the updates listener
     * at once, and it stays pending unless storeAnswersPaid(true) was called.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (params.getProductDetailsParamsList().isEmpty()) {
            return result(BillingResponseCode.DEVELOPER_ERROR);
        }
        ProductDetails product = params.getProductDetailsParamsList().get(0).getProductDetails();
        Map<String, Object> purchase = new LinkedHashMap<>();
        purchase.put("packageName", activity.getPackageName());
        purchase.put("productId", product.getProductId());
        purchase.put("productType", product.getProductType());
        purchase.put("purchaseTime", System.currentTimeMillis());
        purchase.put("purchaseState", answersPaid ? Purchase.PurchaseState.PURCHASED : Purchase.PurchaseState.PENDING);
        purchase.put("purchaseToken", UUID.randomUUID().toString());
        purchase.put("acknowledged", false);
        purchase.put("obfuscatedAccountId", params.getObfuscatedAccountId());
        purchase.put("obfuscatedProfileId", params.getObfuscatedProfileId());
        purchase.values().removeIf(Objects::isNull);
        purchases.put((String) purchase.get("purchaseToken"), purchase);
        mainHandler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(toPurchase(purchase))));
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        Map<String, Object> purchase = owned(params.getPurchaseToken());
        if (purchase != null) {
            purchase.put("acknowledged", true);
        }
        mainHandler.post(() -> ackListener.onAcknowledgePurchaseResponse(ownedResult(purchase)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        Map<String, Object> purchase = owned(params.getPurchaseToken());
        if (purchase != null) {
            purchases.remove(params.getPurchaseToken());
        }
        mainHandler.post(() -> consumeListener.onConsumeResponse(ownedResult(purchase), params.getPurchaseToken()));
    }

    public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener messageListener) {
        mainHandler.post(() -> messageListener.onInAppMessageResponse(new InAppMessageResult(0, null)));
        return result(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        List<Purchase> list = new ArrayList<>();
        for (Map<String, Object> purchase : purchases.values()) {
            if (purchase.get("productType").equals(params.getProductType())) {
                list.add(toPurchase(purchase));
            }
        }
        mainHandler.post(() -> purchasesListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), list));
    }

    private static Map<String, Object> owned(String purchaseToken) {
        Map<String, Object> purchase = purchases.get(purchaseToken);
        return purchase != null && purchase.get("purchaseState").equals(Purchase.PurchaseState.PURCHASED) ? purchase : null;
    }

    private static BillingResult ownedResult(Map<String, Object> purchase) {
        return result(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
    }

    private static BillingResult result(int responseCode) {
        return new BillingResult(responseCode, "");
    }

    /** The purchase as the store hands it out: its JSON, signed with a digest of that JSON. */
    private static Purchase toPurchase(Map<String, Object> purchase) {
        String json = new JSONObject(purchase).toString();
        try {
            // The signature is a Base64 SHA-256 digest of the JSON, not an RSA signature from
            // Google Play.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return new Purchase(json, Base64.encodeToString(digest, Base64.NO_WRAP));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * These enable calls record nothing, and the client behaves the same whichever of them are
         * called.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder enableAutoServiceReconnection() {
            return this;
        }

        public Builder enableExternalOffer() {
            return this;
        }

        public Builder enableAlternativeBillingOnly() {
            return this;
        }

        public Builder enableUserChoiceBilling(UserChoiceBillingListener userChoiceBillingListener) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
