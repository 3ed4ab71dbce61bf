/*
 * Tests the Google Pay module end to end through the example host against the billing stub. Each
 * test initializes, queries products from the stub's catalog and buys, then checks the code and
 * data of the JSON reply. Purchases stay pending unless a test switches the store to paid. The
 * store's purchase record is static, so purchases from earlier tests in the same run can still be
 * listed.
 */
package com.google.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.jallavel.snplugin.example.HostTest;

import org.junit.Test;

import java.util.Arrays;

public class GooglePayModuleTest extends HostTest {

    /**
     * The whole reply is the message of the code check, so a failure shows it; data is compared as
     * a string.
     */
    private void assertReply(int code, String data, String line) {
        JSONObject reply = reply(line);
        assertEquals(reply.toJSONString(), code, reply.getIntValue("code"));
        assertEquals(data, reply.getString("data"));
    }

    /** Initializes, queries the product and buys it; hands back the purchase. */
    private JSONObject buy(String type, String productId) {
        // The init reply is dropped. doPay needs the product details fetched by the query: without
        // them it answers 403, as payAnswersAnUnpaidPurchase shows.
        host.run("GooglePayModule.doInit [{}]");
        // The product type is the key; for example the query becomes [{"inapp":["coins_100"]}].
        host.run("GooglePayModule.doQuerySku [{\"" + type + "\":[\"" + productId + "\"]}]");
        JSONObject reply = reply("GooglePayModule.doPay [{\"productId\":\"" + productId + "\"}]");
        assertEquals(200, reply.getIntValue("code"));
        // doPay answers with a data array of purchases, and the first is the one just bought.
        return reply.getJSONArray("data").getJSONObject(0);
    }

    private String acknowledge(JSONObject purchase) {
        // Sends the purchase's raw JSON and signature as the module's original and signature
        // fields; fastjson escapes that JSON inside the argument string.
        return "GooglePayModule.doAcknowledgePurchase [" + new JSONObject()
                .fluentPut("original", purchase.getString("originalJson"))
                .fluentPut("signature", purchase.getString("signature")) + "]";
    }

    @Test
    public void initConnectsTheClient() {
        String notInit = "billingClient is empty, please init plugin.";
        // Before init the connection state answers 400 with empty data, and every job below
        // answers 400 with the not-init message. doQueryPurchases is called with no argument.
        assertReply(400, "", "GooglePayModule.getConnectionState");
        for (String job : Arrays.asList("doQuerySku [{}]", "doPay [{}]", "doPayAll [{}]", "doUpdateSubs [{}]",
                "doAcknowledgePurchase [{}]", "doConsume [{}]", "doShowInAppMessages [{}]", "doQueryPurchases")) {
            assertReply(400, notInit, "GooglePayModule." + job);
        }
        assertReply(200, "init success.", "GooglePayModule.doInit [{}]");
        assertReply(200, "", "GooglePayModule.getConnectionState");
    }

    @Test
    public void querySkuAnswersTheCatalogsProducts() {
        host.run("GooglePayModule.doInit [{}]");
        // Only the two known ids are expected back and nope is dropped; the last line below shows
        // that a query made only of unknown ids answers 402.
        JSONObject reply = reply("GooglePayModule.doQuerySku [{\"inapp\":[\"coins_100\",\"nope\"],\"subs\":[\"vip_month\"]}]");
        assertEquals(200, reply.getIntValue("code"));
        JSONArray list = reply.getJSONArray("list");
        assertEquals(Arrays.asList("coins_100", "vip_month"),
                Arrays.asList(list.getJSONObject(0).getString("productId"), list.getJSONObject(1).getString("productId")));
        // An empty object means no ids at all (401), unlike ids that match nothing (402).
        assertReply(401, "product id is empty.", "GooglePayModule.doQuerySku [{}]");
        assertReply(402, "query sku is empty.", "GooglePayModule.doQuerySku [{\"inapp\":[\"nope\"]}]");
    }

    @Test
    public void payAnswersAnUnpaidPurchase() {
        host.run("GooglePayModule.doInit [{}]");
        // No doQuerySku has run yet, so the module knows no product and paying answers 403.
        assertReply(403, "the product cannot be found according to the product id.",
                "GooglePayModule.doPay [{\"productId\":\"coins_100\"}]");
        assertReply(401, "productId is empty.", "GooglePayModule.doPay [{}]");
        JSONObject purchase = buy("inapp", "coins_100");
        // The store answers unpaid by default, so the purchase comes back with state 2.
        assertEquals(2, purchase.getIntValue("purchaseState"));
        assertFalse(purchase.getString("signature").isEmpty());
        // The signed JSON repeats the product id and token, and it is this JSON that acknowledge
        // later sends back.
        JSONObject original = JSON.parseObject(purchase.getString("originalJson"));
        assertEquals("coins_100", original.getString("productId"));
        assertEquals(purchase.getString("purchaseToken"), original.getString("purchaseToken"));
    }

    @Test
    public void payAllCarriesTheAccountAndProfile() {
        host.run("GooglePayModule.doInit [{}]");
        host.run("GooglePayModule.doQuerySku [{\"inapp\":[\"coins_500\"]}]");
        JSONObject reply = reply("GooglePayModule.doPayAll [{\"productId\":\"coins_500\",\"accountId\":\"a1\",\"profileId\":\"p1\"}]");
        JSONObject original = JSON.parseObject(reply.getJSONArray("data").getJSONObject(0).getString("originalJson"));
        assertEquals("a1", original.getString("obfuscatedAccountId"));
        assertEquals("p1", original.getString("obfuscatedProfileId"));
    }

    @Test
    public void updateSubsBuysTheNewPlan() {
        host.run("GooglePayModule.doInit [{}]");
        // No subscription yet: the reply has no list at all.
        JSONObject none = reply("GooglePayModule.doQueryPurchases [\"subs\"]");
        assertEquals(200, none.getIntValue("code"));
        assertFalse(none.containsKey("purchasesList"));
        JSONObject month = buy("subs", "vip_month");
        host.run("GooglePayModule.doQuerySku [{\"subs\":[\"vip_year\"]}]");
        String token = month.getString("purchaseToken");
        // Each of the three fields is required, and leaving one out names it in a 401.
        assertReply(401, "productId is empty.", "GooglePayModule.doUpdateSubs [{\"oldPurchaseToken\":\"" + token + "\",\"replacementMode\":2}]");
        assertReply(401, "oldPurchaseToken is empty.", "GooglePayModule.doUpdateSubs [{\"productId\":\"vip_year\",\"replacementMode\":2}]");
        assertReply(401, "replacementMode is empty.", "GooglePayModule.doUpdateSubs [{\"productId\":\"vip_year\",\"oldPurchaseToken\":\"" + token + "\"}]");
        // With all three fields present, the test checks only that the new purchase is for
        // vip_year.
        JSONObject year = reply("GooglePayModule.doUpdateSubs [{\"productId\":\"vip_year\",\"oldPurchaseToken\":\"" + token + "\",\"replacementMode\":2}]");
        assertTrue(year.getJSONArray("data").getJSONObject(0).getString("originalJson").contains("\"productId\":\"vip_year\""));
    }

    @Test
    public void acknowledgeTakesOnlyAPaidPurchaseOnce() {
        // There is no explicit doInit here because buy runs it.
        JSONObject pending = buy("inapp", "coins_100");
        JSONObject reply = reply(acknowledge(pending));
        // The unpaid purchase is refused with code 400, errorCode 2 and the not-ready message.
        assertEquals(Arrays.asList(400, 2, "purchaseState no ready."),
                Arrays.asList(reply.get("code"), reply.get("errorCode"), reply.get("data")));
        assertReply(401, "original is empty.", "GooglePayModule.doAcknowledgePurchase [{\"signature\":\"s\"}]");
        assertReply(401, "signature is empty.", "GooglePayModule.doAcknowledgePurchase [{\"original\":\"{}\"}]");
        // Original text that does not parse as JSON also answers 400.
        assertEquals(400, reply("GooglePayModule.doAcknowledgePurchase [{\"original\":\"not json\",\"signature\":\"s\"}]").getIntValue("code"));
        // Switched back in finally because the flag is static and would make later tests'
        // purchases paid.
        BillingClient.storeAnswersPaid(true);
        try {
            JSONObject paid = buy("inapp", "coins_500");
            assertReply(200, "acknowledgePurchase success.", acknowledge(paid));
            JSONArray owned = reply("GooglePayModule.doQueryPurchases [\"inapp\"]").getJSONArray("purchasesList");
            // Takes the last purchase listed, since the store keeps insertion order and purchases
            // from earlier tests may come first.
            JSONObject acknowledged = owned.getJSONObject(owned.size() - 1);
            assertTrue(acknowledged.getBooleanValue("acknowledged"));
            // A second acknowledge of the same purchase answers 400.
            assertEquals(400, reply(acknowledge(acknowledged)).getIntValue("code"));
        } finally {
            BillingClient.storeAnswersPaid(false);
        }
    }

    @Test
    public void consumeNeedsAToken() {
        String token = buy("inapp", "coins_100").getString("purchaseToken");
        // The purchase just bought, still pending, is consumed with 200 by its token.
        assertReply(200, "consume success.", "GooglePayModule.doConsume [{\"purchaseToken\":\"" + token + "\"}]");
        assertReply(401, "purchaseToken is empty.", "GooglePayModule.doConsume [{}]");
    }

    @Test
    public void showInAppMessagesAnswersTheStore() {
        host.run("GooglePayModule.doInit [{}]");
        JSONObject reply = reply("GooglePayModule.doShowInAppMessages [{\"inAppMessageCategoryId\":2}]");
        // Compares the whole reply: data carries the store's response code 0.
        assertEquals(JSONObject.parseObject("{\"code\":200,\"data\":{\"responseCode\":0}}"), reply);
        assertReply(401, "inAppMessageCategoryId is empty.", "GooglePayModule.doShowInAppMessages [{}]");
    }

    @Test
    public void queryPurchasesListsTheOwnedOnes() {
        String token = buy("inapp", "coins_100").getString("purchaseToken");
        JSONObject reply = reply("GooglePayModule.doQueryPurchases [\"inapp\"]");
        assertEquals(200, reply.getIntValue("code"));
        // The bought purchase is still listed because nothing consumed it.
        assertTrue(reply.getJSONArray("purchasesList").toJSONString().contains(token));
    }
}
