/*
 * Keeps the product ids the app sells, split into subscription and in-app lists, plus the store's
 * details for those products, at most one entry per SKU. setSkus replaces both id lists at once,
 * while addSkuDetails merges new details into what is already held. Every method locks the
 * instance, and the list getters return copies, so callers never change the stored lists.
 */
package com.minovex.purchase.manager;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * The SKU details the store returned, and which SKUs are subscriptions.
 */
public class SkuManager {

    private final List<SkuDetails> goodsSkuList = new ArrayList<>();
    private final List<String> subscriptionSkus = new ArrayList<>();
    private final List<String> inAppSkus = new ArrayList<>();

    /**
     * A null list leaves that kind empty, because both lists are cleared first.
     */
    public synchronized void setSkus(List<String> subscriptions, List<String> inApp) {
        subscriptionSkus.clear();
        inAppSkus.clear();
        if (subscriptions != null) {
            subscriptionSkus.addAll(subscriptions);
        }
        if (inApp != null) {
            inAppSkus.addAll(inApp);
        }
    }

    public synchronized List<String> getSubscriptionSkus() {
        return new ArrayList<>(subscriptionSkus);
    }

    public synchronized List<String> getInAppSkus() {
        return new ArrayList<>(inAppSkus);
    }

    public synchronized boolean isSubscription(String sku) {
        return subscriptionSkus.contains(sku);
    }

    /**
     * Adds details, replacing earlier details of the same SKU.
     */
    public synchronized void addSkuDetails(List<SkuDetails> details) {
        if (details == null) {
            return;
        }
        for (SkuDetails detail : details) {
            if (detail == null) {
                continue;
            }
            // Walking backwards keeps the indexes of entries not yet checked valid after a
            // removal, and it drops every older entry with the same SKU.
            for (int i = goodsSkuList.size() - 1; i >= 0; i--) {
                if (goodsSkuList.get(i).getSku().equals(detail.getSku())) {
                    goodsSkuList.remove(i);
                }
            }
            // The newest detail goes to the end: holding [A, B] and adding [A'] leaves [B, A'].
            goodsSkuList.add(detail);
        }
    }

    public synchronized List<SkuDetails> getGoodsSkuList() {
        return new ArrayList<>(goodsSkuList);
    }

    /**
     * Returns the first detail whose SKU equals sku, or null when none does.
     */
    public synchronized SkuDetails getSkuDetails(String sku) {
        for (SkuDetails detail : goodsSkuList) {
            if (detail.getSku().equals(sku)) {
                return detail;
            }
        }
        return null;
    }
}
