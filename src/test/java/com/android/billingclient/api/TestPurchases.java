package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.ArrayList;

/** Test code only: makes the billing stand-in's user a subscriber by giving them an owned, acknowledged subscription. */
public final class TestPurchases {
    private TestPurchases() {
    }

    public static void subscribe(String sku) throws Exception {
        JSONObject json = new JSONObject();
        json.put("orderId", "GPA.TEST-" + sku);
        json.put("packageName", "com.tapgames.coloringtap");
        json.put("productId", sku);
        json.put("purchaseTime", System.currentTimeMillis());
        json.put("purchaseToken", "test-token-" + sku);
        json.put("autoRenewing", true);
        json.put("acknowledged", true);
        BillingClient.OWNED.computeIfAbsent(BillingClient.SkuType.SUBS, type -> new ArrayList<>())
                .add(new Purchase(json.toString(), "test-signature"));
    }

    /** Back to unpaid: nothing owned. */
    public static void reset() {
        BillingClient.OWNED.clear();
    }
}
