/*
 * Connects a uni-app page to the Play Billing Library: doInit builds the one BillingClient that
 * every other method uses, and it must run first. doQuerySku fetches product details and caches
 * them in two lists. doPay, doPayAll and doUpdateSubs look up a product in those caches by id and
 * launch the purchase sheet. The purchase outcome arrives later in purchasesUpdatedListener, which
 * answers whichever callback the latest launch stored in payCallback or payAllCallback.
 * doAcknowledgePurchase and doConsume finalize a purchase, doQueryPurchases lists owned items, and
 * doShowInAppMessages and getConnectionState work directly on the client.
 */
package com.google.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.InAppMessageResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UserChoiceBillingListener;
import com.android.billingclient.api.UserChoiceDetails;
import com.google.pay.utils.CallbackUtil;
import com.google.pay.utils.LogUtil;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.List;

/**
 * Each JS method answers through the UniJSCallback it receives. The three purchase methods also
 * keep their callback in a field, because launchBillingFlow returns before the purchase finishes
 * and the final answer comes from the client's listener.
 */
public class GooglePayModule extends UniModule {
    private static final String TAG = "GooglePayModule";
    /**
     * Null until doInit runs, and null again after onBillingServiceDisconnected; every method
     * except getConnectionState checks it first and answers 400 with an init hint when it is null.
     */
    private BillingClient mBillingClient;
    /**
     * Holds the callback of the latest doPay or doUpdateSubs launch, and the purchase listener
     * tries it before payAllCallback. Each launch method sets one of the two fields and clears the
     * other, so only the latest launch gets the outcome.
     */
    private UniJSCallback payCallback;
    private UniJSCallback payAllCallback;


    /**
     * Filled only by doQuerySku. The pay methods search this list first and then the subscription
     * list, and take the first entry whose product id matches.
     */
    private List<ProductDetails> mInappListProductDetails = new ArrayList<>();
    private List<ProductDetails> mSubsListProductDetails = new ArrayList<>();

    /**
     * 谷歌支付成功的回调
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(final BillingResult billingResult, List<Purchase> purchasesList) {
            LogUtil.e("*** onPurchasesUpdated code ***" + billingResult.getResponseCode());
            LogUtil.e("*** onPurchasesUpdated DebugMessage ***" + billingResult.getDebugMessage());
            // Success needs both OK and a non-null list. OK with a null list is neither this case
            // nor the cancel case, so it falls to the last branch and answers 400 with response
            // code OK.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchasesList != null) {

                handlePurchase(purchasesList);

            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                // Handle an error caused by a user cancelling the purchase flow.
                if (payCallback != null) {
                    // Cancellation and other errors give the same 400 answer, and only the billing
                    // response code passed with it tells them apart. At most one callback is
                    // answered, and payCallback wins when both are set.
                    CallbackUtil.handleCallback(payCallback, 400, billingResult.getResponseCode(), "pay failed: " + billingResult.getDebugMessage());
                } else if (payAllCallback != null) {
                    CallbackUtil.handleCallback(payAllCallback, 400, billingResult.getResponseCode(), "pay failed: " + billingResult.getDebugMessage());
                }

            } else {
                // Handle any other error codes.
                if (payCallback != null) {
                    CallbackUtil.handleCallback(payCallback, 400, billingResult.getResponseCode(), "pay failed: " + billingResult.getDebugMessage());
                } else if (payAllCallback != null) {
                    CallbackUtil.handleCallback(payAllCallback, 400, billingResult.getResponseCode(), "pay failed: " + billingResult.getDebugMessage());
                }
            }
        }

        // Puts the purchase list into 'data' unchanged with code 200. Nothing here acknowledges or
        // consumes the purchases, so the caller must still call doAcknowledgePurchase or
        // doConsume.
        private void handlePurchase(final List<Purchase> purchasedList) {

            LogUtil.e("*** handlePurchase ***");

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("code", 200);
            jsonObject.put("data", purchasedList);

            LogUtil.e("pay success jSONObject: " + jsonObject.toJSONString());

            if (payCallback != null) {
                CallbackUtil.handleCallback(payCallback, jsonObject);
            } else if (payAllCallback != null) {
                CallbackUtil.handleCallback(payAllCallback, jsonObject);
            }
        }
    };

    /**
     * get connection state
     *
     * @param callback Query success.
     */
    @UniJSMethod
    public void getConnectionState(UniJSCallback callback) {
        // Readiness needs a client and a live connection. A client that doInit built but that is
        // still connecting also answers 400.
        if (mBillingClient != null && mBillingClient.isReady()) {
            CallbackUtil.handleCallback(callback, 200, "");
        } else {
            CallbackUtil.handleCallback(callback, 400, "");
        }
    }

    /**
     * init
     *
     * @param paramJSONObject paramMap object
     *                        enableAutoServiceReconnection
     *                        enableExternalOffer
     *                        enableAlternativeBillingOnly
     *                        enableUserChoiceBilling
     * @param callback        Query success.
     */
    @UniJSMethod
    public void doInit(JSONObject paramJSONObject, final UniJSCallback callback) {

        LogUtil.e("do init function.");

        paramJSONObject.getBooleanValue("isAutoConnect");
        try {

            // Ends the earlier client's connection before replacing it, so calling doInit again
            // does not leave a second client connected alongside the new one.
            if (mBillingClient != null) {
                // 关闭已有连接后重新创建
                mBillingClient.endConnection();
            }

            // The builder uses the uni-app instance context. The purchases listener is attached
            // only here, so purchase outcomes reach this module only through a client built by
            // this method.
            BillingClient.Builder builder = BillingClient.newBuilder(mUniSDKInstance.getContext());

            // Pending purchases are enabled for one-time products. A pending purchase can
            // therefore reach the listener and be reported with code 200, and
            // doAcknowledgePurchase checks the state before it acts.
            builder.setListener(purchasesUpdatedListener)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build());

            // Auto reconnection is on by default and is skipped only when the key is present and
            // false. For example, {} enables it, while {enableAutoServiceReconnection:false} does
            // not.
            if (!paramJSONObject.containsKey("enableAutoServiceReconnection")
                    || paramJSONObject.getBoolean("enableAutoServiceReconnection")) {
                builder.enableAutoServiceReconnection();
            }

            // Unlike auto reconnection, this option and the two below stay off unless their key is
            // present and true.
            if (paramJSONObject.containsKey("enableExternalOffer") && paramJSONObject.getBoolean("enableExternalOffer")) {
                builder.enableExternalOffer();
            }

            if (paramJSONObject.containsKey("enableAlternativeBillingOnly") && paramJSONObject.getBoolean("enableAlternativeBillingOnly")) {
                builder.enableAlternativeBillingOnly();
            }
            if (paramJSONObject.containsKey("enableUserChoiceBilling") && paramJSONObject.getBoolean("enableUserChoiceBilling")) {
                // The user-choice listener only logs, so no JS callback learns which billing
                // option the user picked.
                builder.enableUserChoiceBilling(new UserChoiceBillingListener() {
                    @Override
                    public void userSelectedAlternativeBilling(UserChoiceDetails userChoiceDetails) {
                        LogUtil.d("enableUserChoiceBilling:${JSON.toJSONString(userChoiceDetails)}");
                    }
                });
            }

            // The field is set before the connection finishes, so from here on the null checks in
            // other methods pass while setup may still be pending. getConnectionState reports
            // whether the client is actually ready.
            mBillingClient = builder.build();

            // The init callback is answered once, from onBillingSetupFinished: 200 on OK,
            // otherwise 400 with the setup response code.
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(final BillingResult billingResult) {

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        CallbackUtil.handleCallback(callback, 200, "init success.");
                    } else {
                        CallbackUtil.handleCallback(callback, 400, billingResult.getResponseCode(), "init failed.");
                    }
                }

                // Dropping the reference makes every later call answer 'please init plugin' until
                // doInit runs again. The JS side is not told that the connection dropped.
                @Override
                public void onBillingServiceDisconnected() {
                    // 连接断开，需重新初始化
                    mBillingClient = null;
                }
            });

        } catch (Exception e) {
            // Any exception thrown while the client is built or started answers 400 with its
            // message.
            CallbackUtil.handleCallback(callback, 400, "init failed: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * query sku list
     *
     * @param paramJSONObject paramMap object
     * @param callback        Query success.
     */
    @UniJSMethod
    public void doQuerySku(JSONObject paramJSONObject, final UniJSCallback callback) {

        LogUtil.e("do querySku function.");
        LogUtil.e("paramJSONObject: " + paramJSONObject.toJSONString());

        if (mBillingClient == null) {
            CallbackUtil.handleCallback(callback, 400, "billingClient is empty, please init plugin.");
            return;
        }

        try {

            // Both id arrays go into one query, each id tagged with its product type. For example,
            // {inapp:['a','b'], subs:['c']} gives three products in a single request.
            List<QueryProductDetailsParams.Product> products = new ArrayList<>();

            if (paramJSONObject.containsKey("inapp")) {

                JSONArray inappArray = paramJSONObject.getJSONArray("inapp");

                for (int n = 0; n < inappArray.size(); n++) {
                    products.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(inappArray.getString(n))
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());
                }

            }

            if (paramJSONObject.containsKey("subs")) {

                JSONArray subsArray = paramJSONObject.getJSONArray("subs");

                for (int n = 0; n < subsArray.size(); n++) {
                    products.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(subsArray.getString(n))
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build());
                }
            }

            // Missing keys and empty arrays both end here with 401, before any billing call.
            if (products.isEmpty()) {
                LogUtil.e("找不到消耗类商品或订阅商品的Id。");
                CallbackUtil.handleCallback(callback, 401, "product id is empty.");
                return;
            }

            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(products)
                            .build();

            mBillingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult,
                                                             QueryProductDetailsResult queryProductDetailsResult) {

                            // A non-OK result answers 400 with the response code and leaves both
                            // caches unchanged.
                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                CallbackUtil.handleCallback(callback, 400, billingResult.getResponseCode(), "query sku failed.");
                                return;
                            }

                            List<ProductDetails> skuDetailsList = queryProductDetailsResult.getProductDetailsList();

                            // An empty result answers 402 and also leaves both caches as they
                            // were.
                            if (skuDetailsList.isEmpty()) {

                                CallbackUtil.handleCallback(callback, 402, "query sku is empty.");
                                return;
                            }

                            JSONObject jsonObject = new JSONObject();

                            // The request's keys pick the cache, not each product's type. When the
                            // request had an 'inapp' key, the whole result, subscriptions
                            // included, replaces the in-app cache; otherwise it replaces the
                            // subscription cache. Each call replaces a cache rather than adding to
                            // it, so ids from an earlier query drop out of it. The pay methods
                            // search both caches together, so they still find any product from the
                            // latest query into either cache.
                            if (paramJSONObject.containsKey("inapp")) {
                                mInappListProductDetails = skuDetailsList;

                            } else {
                                mSubsListProductDetails = skuDetailsList;

                            }

                            jsonObject.put("code", 200);
                            // The full ProductDetails objects go to JS under 'list', and the offer
                            // tokens that the pay methods accept are read from them.
                            jsonObject.put("list", skuDetailsList);

                            LogUtil.e("querySku result skuDetailsList size: " + skuDetailsList.size());
                            LogUtil.e("querySku result jsonObject: " + jsonObject.toJSONString());

                            CallbackUtil.handleCallback(callback, jsonObject);
                        }
                    }
            );
        } catch (Exception e) {

            // Covers exceptions thrown while building the request, such as a non-array value under
            // 'inapp' or 'subs'.
            CallbackUtil.handleCallback(callback, 400, "querySku failed: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 创建 ProductDetailsParams
     * An offer formatted string specifically grouping together a series of base plans
     */
    private ProductDetailsParams createProductDetailsParams(ProductDetails productDetail, String offerToken) {

        ProductDetailsParams.Builder productDetailsParamsBuilder = ProductDetailsParams.newBuilder();
        productDetailsParamsBuilder.setProductDetails(productDetail);

        // A null, empty or whitespace-only token counts as absent. An absent token becomes an
        // empty string for subscriptions and is not set at all for in-app products. A given token
        // is passed through unchanged for either type; for example, '  ' on a subs product sets
        // ''.
        if (TextUtils.isEmpty(offerToken) || TextUtils.isEmpty(offerToken.trim())) {
            if (productDetail.getProductType().equals(BillingClient.ProductType.SUBS)) {
                productDetailsParamsBuilder.setOfferToken("");
            }

        } else {
            productDetailsParamsBuilder.setOfferToken(offerToken);
        }


        LogUtil.e("getProductType： " + productDetail.getProductType());
        return productDetailsParamsBuilder.build();
    }


    /**
     * buy
     *
     * @param paramJSONObject paramMap object
     * @param callback        Query success.
     */
    @UniJSMethod
    public void doPay(JSONObject paramJSONObject, final UniJSCallback callback) {

        LogUtil.e("doPay function params: " + paramJSONObject.toJSONString());

        if (mBillingClient == null) {
            CallbackUtil.handleCallback(callback, 400, "billingClient is empty, please init plugin.");
            return;
        }

        // launchBillingFlow needs an Activity to show the purchase sheet, so the uni-app context
        // is cast to one.
        Activity activity = (Activity) mUniSDKInstance.getContext();

        String skuId = paramJSONObject.getString("productId");
        String offerToken = paramJSONObject.getString("offerToken");

        // Checked before the cache lookup; a missing or empty productId answers 401.
        if (TextUtils.isEmpty(skuId)) {

            CallbackUtil.handleCallback(callback, 401, "productId is empty.");

            return;
        }

        ProductDetails productDetails = null;

        // Searches a new combined list so the two caches stay unchanged. In-app entries come
        // first, so if an id is in both caches the in-app match is used.
        List<ProductDetails> productDetailsList = new ArrayList<>(mInappListProductDetails);
        productDetailsList.addAll(mSubsListProductDetails);

        for (int n = 0; n < productDetailsList.size(); n++) {

            if (productDetailsList.get(n).getProductId().equals(skuId)) {
                productDetails = productDetailsList.get(n);
                break;
            }
        }

        // 403 means the id is in neither cache, for example because doQuerySku was never called
        // with it.
        if (productDetails == null) {
            CallbackUtil.handleCallback(callback, 403, "the product cannot be found according to the product id.");
            return;
        }

        try {

            List<ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

            // Builds a list of one product, with its offer token handled by
            // createProductDetailsParams.
            productDetailsParamsList.add(createProductDetailsParams(productDetails, offerToken));

            BillingFlowParams billingFlowParams = BillingFlowParams
                    .newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            // The returned result only says whether the sheet could be launched. The purchase
            // itself is reported later to purchasesUpdatedListener.
            BillingResult billingResult = mBillingClient.launchBillingFlow(activity, billingFlowParams);

            // Routes that later report to this call's callback, and clearing payAllCallback keeps
            // an earlier doPayAll callback from getting it.
            payCallback = callback;
            payAllCallback = null;

            // A failed launch answers 400 at once with the launch response code. A successful
            // launch answers nothing here and waits for the listener.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {

                CallbackUtil.handleCallback(callback, 400, billingResult.getResponseCode(), "pay failed.");
            }
        } catch (Exception e) {
            // Exceptions from building the flow params or launching answer 400 with just the
            // exception message.
            CallbackUtil.handleCallback(callback, 400, e.getMessage());
            LogUtil.e("doPay error e: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * buy all export
     * support profileId
     *
     * @param paramJSONObject paramMap object
     * @param callback        Query success.
     */
    @UniJSMethod
    public void doPayAll(JSONObject paramJSONObject, final UniJSCallback callback) {

        LogUtil.e("do doPayAll function.");
        LogUtil.e("paramJSONObject: " + paramJSONObject.toJSONString());

        if (mBillingClient == null) {
            CallbackUtil.handleCallback(callback, 400, "billingClient is empty, please init plugin.");
            return;
        }

        Activity activity = (Activity) mUniSDKInstance.getContext();

        // Works like doPay, and adds optional accountId and profileId values to the flow so they
        // are attached to the resulting purchase.
        String offerToken = paramJSONObject.getString("offerToken");
        String skuId = paramJSONObject.getString("productId");
        String accountId = paramJSONObject.getString("accountId");
        String profileId = paramJSONObject.getString("profileId");

        try {

            // Unlike doPay, these checks run inside the try, so an exception during the lookup
            // also answers 400 with its message.
            if (TextUtils.isEmpty(skuId)) {
                CallbackUtil.handleCallback(callback, 401, "productId is empty.");

                return;
            }

            ProductDetails productDetails = null;

            List<ProductDetails> productDetailsList = new ArrayList<>(mInappListProductDetails);
            productDetailsList.addAll(mSubsListProductDetails);

            for (int n = 0; n < productDetailsList.size(); n++) {

                if (productDetailsList.get(n).getProductId().equals(skuId)) {
                    productDetails = productDetailsList.get(n);
                    break;
                }
            }

            if (productDetails == null) {
                CallbackUtil.handleCallback(callback, 403, "the product cannot be found according to the product id.");
                return;
            }

            List<ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

            productDetailsParamsList.add(createProductDetailsParams(productDetails, offerToken));

            BillingFlowParams.Builder builder = BillingFlowParams
                    .newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList);

            // An absent or empty id is left off the builder instead of being set to an empty
            // value.
            if (!TextUtils.isEmpty(accountId)) {
                builder.setObfuscatedAccountId(accountId);
            }

            if (!TextUtils.isEmpty(profileId)) {
                builder.setObfuscatedProfileId(profileId);
            }

            BillingFlowParams billingFlowParams = builder.build();

            BillingResult billingResult = mBillingClient.launchBillingFlow(activity, billingFlowParams);

            // The reverse of doPay: this callback becomes payAllCallback and payCallback is
            // cleared. This matters because the listener checks payCallback first.
            payAllCallback = callback;
            payCallback = null;

            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {

                CallbackUtil.handleCallback(callback, 400, billingResult.getResponseCode(), "payAll failed.");
            }
        } catch (Exception e) {
            e.printStackTrace();

            LogUtil.e("error: " + e.getMessage());

            CallbackUtil.handleCallback(callback, 400, e.getMessage());
        }
    }

    /**
     * buy update subscription
     *
     * @param paramJSONObject paramMap object
     * @param callback        Query success.
     */
    @UniJSMethod
    public void doUpdateSubs(JSONObject paramJSONObject, final UniJSCallback callback) {

        LogUtil.e("doUpdateSubs function params: " + paramJSONObject.toJSONString());

        if (mBillingClient == null) {
            CallbackUtil.handleCallback(callback, 400, "billingClient is empty, please init plugin.");
            return;
        }

        Activity activity = (Activity) mUniSDKInstance.getContext();

        // productId, oldPurchaseToken and replacementMode are each required, and they are checked
        // in that order. The first one missing answers 401 before the cache lookup.
        String skuId = paramJSONObject.getString("productId");
        String offerToken = paramJSONObject.getString("offerToken");
        String oldPurchaseToken = paramJSONObject.getString("oldPurchaseToken");
        // Read as an Integer so a missing key can be told apart from zero. The value is passed
        // straight to setSubscriptionReplacementMode, so it must be one of the billing library's
        // replacement mode constants.
        Integer replacementMode = paramJSONObject.getInteger("replacementMode");

        if (TextUtils.isEmpty(skuId)) {
            CallbackUtil.handleCallback(callback, 401, "productId is empty.");

            return;
        }

        if (TextUtils.isEmpty(oldPurchaseToken)) {
            CallbackUtil.handleCallback(callback, 401, "oldPurchaseToken is empty.");

            return;
        }

        if (replacementMode == null) {
            CallbackUtil.handleCallback(callback, 401, "replacementMode is empty.");

            return;
        }

        ProductDetails productDetails = null;

        List<ProductDetails> productDetailsList = new ArrayList<>(mInappListProductDetails);
        productDetailsList.addAll(mSubsListProductDetails);

        for (int n = 0; n < productDetailsList.size(); n++) {

            if (productDetailsList.get(n).getProductId().equals(skuId)) {
                productDetails = productDetailsList.get(n);
                break;
            }
        }

        if (productDetails == null) {
            CallbackUtil.handleCallback(callback, 403, "the product cannot be found according to the product id.");
            return;
        }

        try {

            List<ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

            // The new product goes through the same offer-token handling as a normal purchase, and
            // the update params below tie it to the subscription being replaced.
            productDetailsParamsList.add(createProductDetailsParams(productDetails, offerToken));

            BillingFlowParams billingFlowParams = BillingFlowParams
                    .newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .setSubscriptionUpdateParams(
                            BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                    .setOldPurchaseToken(oldPurchaseToken)//已经订阅了「skuA」，想升级为「skuB」，等 onQueryPurchasesResponse 获得
                                    .setSubscriptionReplacementMode(replacementMode)//upgrade, downgrade, or crossgrade subscription
                                    .build()
                    )
                    .build();

            BillingResult billingResult = mBillingClient.launchBillingFlow(activity, billingFlowParams);

            // Uses payCallback like doPay, so the listener's report of the changed subscription
            // answers this call's callback.
            payCallback = callback;
            payAllCallback = null;
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {

                CallbackUtil.handleCallback(callback, 400, billingResult.getResponseCode(), "pay failed.");
            }
        } catch (Exception e) {
            CallbackUtil.handleCallback(callback, 400, e.getMessage());
            LogUtil.e("doUpdateSubs error e: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 确认交易
     *
     * @param paramJSONObject paramMap object
     * @param callback        Consume success.
     */
    @UniJSMethod
    public void doAcknowledgePurchase(final JSONObject paramJSONObject, final UniJSCallback callback) {
        try {

            LogUtil.e("doAcknowledgePurchase function: " + paramJSONObject.toJSONString());

            if (mBillingClient == null) {
                CallbackUtil.handleCallback(callback, 400, "billingClient is empty, please init plugin.");
                return;
            }

            // original and signature are the purchase's JSON string and its signature, and the
            // Purchase is rebuilt from them here without asking the store. Malformed JSON makes
            // the constructor throw, which ends in the catch with 400.
            String original = paramJSONObject.getString("original");
            String signature = paramJSONObject.getString("signature");

            if (TextUtils.isEmpty(original)) {
                CallbackUtil.handleCallback(callback, 401, "original is empty.");
                return;
            }

            if (TextUtils.isEmpty(signature)) {
                CallbackUtil.handleCallback(callback, 401, "signature is empty.");
                return;
            }

            Purchase purchase = new Purchase(original, signature);

            // Only a PURCHASED purchase that is not yet acknowledged is sent for acknowledgement.
            // A pending purchase answers 400 with its state, and so does one already acknowledged.
            // Both checks read the state from the supplied JSON, not the store's current state.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                if (!purchase.isAcknowledged()) {

                    // Acknowledgement needs only the purchase token taken from the rebuilt
                    // purchase.
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(
                                            purchase.getPurchaseToken())
                                    .build();

                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult acknowledgePurchaseResponseResult) {

                            CallbackUtil.handleCallback(callback, 200, "acknowledgePurchase success.");

                        }
                    });
                } else {
                    CallbackUtil.handleCallback(callback, 400, purchase.getPurchaseState(), "purchase not a Acknowledged.");
                }
            } else {
                CallbackUtil.handleCallback(callback, 400, purchase.getPurchaseState(), "purchaseState no ready.");
            }

        } catch (Exception e) {
            e.printStackTrace();

            LogUtil.e("error: " + e.getMessage());

            CallbackUtil.handleCallback(callback, 400, e.getMessage());
        }
    }

    /**
     * 消耗类商品标记
     *
     * @param paramJSONObject paramMap object
     * @param callback        Consume success.
     */
    @UniJSMethod
    public void doConsume(JSONObject paramJSONObject, final UniJSCallback callback) {

        LogUtil.e("doConsume function.");

        if (mBillingClient == null) {
            CallbackUtil.handleCallback(callback, 400, "billingClient is empty, please init plugin.");
            return;
        }

        // Consuming needs only the purchase token, and it lets a one-time product be bought again.
        // The billing library also treats consumption as acknowledgement, so a consumable needs
        // just this call.
        String purchaseToken = paramJSONObject.getString("purchaseToken");

        if (TextUtils.isEmpty(purchaseToken)) {
            CallbackUtil.handleCallback(callback, 401, "purchaseToken is empty.");
            return;
        }
        try {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchaseToken)
                            .build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    // Handle the success of the consume operation.
                    LogUtil.e("Consume 交易成功。");
                    CallbackUtil.handleCallback(callback, 200, "consume success.");
                }
            };
            // Asynchronous: the callback is answered from the listener, not from this call.
            mBillingClient.consumeAsync(consumeParams, listener);
        } catch (Exception e) {
            CallbackUtil.handleCallback(callback, 400, "consume failed: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * show InApp message
     *
     * @param paramJSONObject paramMap object
     * @param callback        showInAppMessages success.
     */
    @UniJSMethod
    public void doShowInAppMessages(JSONObject paramJSONObject, final UniJSCallback callback) {

        LogUtil.e("do showInAppMessages function.");
        LogUtil.e("paramJSONObject: " + paramJSONObject.toJSONString());

        if (mBillingClient == null) {
            CallbackUtil.handleCallback(callback, 400, "billingClient is empty, please init plugin.");
            return;
        }

        try {
            // Read as an Integer so a missing value gives 401 rather than a default. It must be
            // one of the billing library's in-app message category constants.
            Integer inAppMessageCategoryId = paramJSONObject.getInteger("inAppMessageCategoryId");

            if (inAppMessageCategoryId == null) {
                CallbackUtil.handleCallback(callback, 401, "inAppMessageCategoryId is empty.");
                return;
            }

            LogUtil.e("inAppMessageCategoryId: " + inAppMessageCategoryId);

            InAppMessageParams inAppMessageParams = InAppMessageParams
                    .newBuilder()
                    .addInAppMessageCategoryToShow(inAppMessageCategoryId)
                    .build();

            // showInAppMessages needs an Activity to show its message, so the context is cast like
            // in the pay methods.
            Activity activity = (Activity) mUniSDKInstance.getContext();

            // The listener's outer code is 200 in every case, so JS must read data.responseCode to
            // learn what happened. data.purchaseToken holds the purchase token that the billing
            // library returns with that result.
            mBillingClient.showInAppMessages(activity, inAppMessageParams, new InAppMessageResponseListener() {
                @Override
                public void onInAppMessageResponse(InAppMessageResult inAppMessageResult) {

                    LogUtil.e("doShowInAppMessages ResponseCode: " + inAppMessageResult.getResponseCode());
                    LogUtil.e("doShowInAppMessages PurchaseToken: " + inAppMessageResult.getPurchaseToken());

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", 200);

                    JSONObject data = new JSONObject();

                    data.put("responseCode", inAppMessageResult.getResponseCode());
                    data.put("purchaseToken", inAppMessageResult.getPurchaseToken());

                    jsonObject.put("data", data);

                    CallbackUtil.handleCallback(callback, jsonObject);
                }
            });
        } catch (Exception e) {

            CallbackUtil.handleCallback(callback, 400, "showInAppMessages failed: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 查询指定类型已购商品(subs,inapp)
     *
     * @param queryType
     * @param callback
     */
    @UniJSMethod
    public void doQueryPurchases(String queryType, final UniJSCallback callback) {
        // queryType is passed through as the product type string, so it should be 'inapp' or
        // 'subs'. A null or empty value defaults to 'inapp', and this happens before the client
        // check.
        if (TextUtils.isEmpty(queryType)) {
            queryType = "inapp";
        }
        if (mBillingClient == null) {
            CallbackUtil.handleCallback(callback, 400, "billingClient is empty, please init plugin.");
            return;
        }
        try {
            mBillingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType(queryType).build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(final BillingResult billingResult, final List<Purchase> list) {
                            JSONObject jsonObject = new JSONObject();
                            // Failure is reported as code 400 inside the JSON object, with the
                            // billing response code under errorCode.
                            if (billingResult == null || billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                jsonObject.put("code", 400);
                                jsonObject.put("data", "queryPurchases failed.");
                                jsonObject.put("errorCode", billingResult.getResponseCode());
                            } else {
                                jsonObject.put("code", 200);
                                // On success the BillingResult itself is included, and
                                // 'purchasesList' is added only when there are purchases, so JS
                                // must treat a missing key as an empty list.
                                jsonObject.put("billingResult", billingResult);
                                if (list != null && !list.isEmpty()) {
                                    jsonObject.put("purchasesList", list);
                                }
                            }

                            LogUtil.e("doQueryPurchases result jSONObject： " + jsonObject.toJSONString());

                            CallbackUtil.handleCallback(callback, jsonObject);

                        }
                    }
            );
        } catch (Exception e) {
            // Exceptions thrown while building or sending the query answer 400 with their message.
            CallbackUtil.handleCallback(callback, 400, "queryPurchases failed: " + e.getMessage());
            e.printStackTrace();
        }

    }

}
