/*
 * Connects one activity to the app-wide PbnBilling manager. The constructor registers an inner
 * listener and release removes it; that listener routes purchase updates, errors and consume
 * results to a single PurchaseCallback. pendingSku holds the SKU of the last buy request: a
 * purchase update reports success only when its SKU matches, an error is reported against it, and
 * either case clears it. The buy, consume and isSubscribed calls expect the pay manager to exist.
 */
package com.minovex.business.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.minovex.App;
import com.minovex.purchase.model.BillingUpdatesListener2;

import java.util.List;

public class BillingManager2 {
    private final Activity activity;
    private BillingEventListener listener;
    /**
     * Set by both purchase methods and cleared by the next purchase update or error, so each buy
     * request yields at most one success or failure report.
     */
    private String pendingSku;
    private PurchaseCallback callback;

    public static final String SKU_WEEK = "com.tapgames.coloringtap.weekly.premium";
    public static final String SKU_MONTH = "com.tapgames.coloringtap.monthly.premium";
    public static final String SKU_TIPS_LEVEL_1 = "com.tapgames.coloringtap.iap.1";
    public static final String SKU_TIPS_LEVEL_2 = "com.tapgames.coloringtap.iap.2";

    public interface PurchaseCallback {
        void onPurchaseSuccess(String sku);
        void onPurchaseFailed(int errorCode, String sku);
        void onConsumeSuccess(String sku);
        void onConsumeFailed(int errorCode, String sku);
    }

    /**
     * The listener is registered only when the pay manager exists. Because it is an inner class it
     * holds this manager and its activity, so release must be called when the activity goes away.
     */
    public BillingManager2(Activity activity) {
        this.activity = activity;
        listener = new BillingEventListener();
        PbnBilling billing = App.getInstance().getPayManager();
        if (billing != null) {
            billing.addListener(listener);
        }
    }

    public void release() {
        PbnBilling billing = App.getInstance().getPayManager();
        if (billing != null) {
            billing.removeListener(listener);
        }
    }

    public boolean isBillingReady() {
        PbnBilling billing = App.getInstance().getPayManager();
        if (billing == null) {
            return false;
        }
        // Ready means setup has finished and the product details have loaded; a missing manager
        // counts as not ready.
        return billing.isSetupFinished() && billing.isDetailsLoaded();
    }

    public boolean isSubscribed() {
        return App.getInstance().getPayManager().hasVipPurchase();
    }

    public void setCallback(PurchaseCallback callback) {
        this.callback = callback;
    }

    public void purchaseInApp(String sku) {
        pendingSku = sku;
        PbnBilling billing = App.getInstance().getPayManager();
        // purchaseInApp and purchaseSubscription make the same buy2 call; the split only names the
        // kind of product for callers.
        billing.buy2(activity, sku);
    }


    public void purchaseSubscription(String sku) {
        pendingSku = sku;
        PbnBilling billing = App.getInstance().getPayManager();
        billing.buy2(activity, sku);
    }

    public void consume(String sku) {
        PbnBilling billing = App.getInstance().getPayManager();
        billing.consume(sku);
    }

    private void handlePurchase(Purchase purchase) {
        // pendingSku is cleared before the comparison, so only the first purchase handled after a
        // buy request can match it.
        String sku, cacheSku = pendingSku;
        pendingSku = null;
        sku = purchase.getSku();
        if (cacheSku != null && cacheSku.equals(sku)) {
            if (callback != null) {
                callback.onPurchaseSuccess(sku);
            }
        }
    }

    private void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // Purchases with a null or empty SKU are skipped and leave pendingSku untouched.
            if (!TextUtils.isEmpty(purchase.getSku())) {
                handlePurchase(purchase);
            }
        }
    }

    private void handlePurchaseError(int responseCode) {
        // The failure carries the pending SKU, which is null when no buy was pending.
        String cacheSku = pendingSku;
        pendingSku = null;
        if (callback != null) {
            callback.onPurchaseFailed(responseCode, cacheSku);
        }
    }

    private void handleConsumeResult(int resultCode, String result) {
        // 0: consume succeeded
        if (resultCode == 0) {
            if (callback != null) {
                callback.onConsumeSuccess(result);
            }
        } else {
            if (callback != null) {
                callback.onConsumeFailed(resultCode, result);
            }
        }
    }

    private class BillingEventListener implements BillingUpdatesListener2 {
        @Override
        public void onBillingClientSetupFinished() {

        }

        @Override
        public void onPurchasesUpdated(int code, List<Purchase> queryPurchases) {
            // A null purchase list is treated as a failed update and reported with its response
            // code.
            if (queryPurchases != null) {
                handlePurchases(queryPurchases);
            } else {
                handlePurchaseError(code);
            }
        }

        @Override
        public void onBillingDetailsResponse(boolean responseSuccess) {

        }

        @Override
        public void onConsumeFinished(Purchase purchase, String purchaseToken, int responseCode) {
            // Both branches pass the same arguments when purchase is non-null; with no purchase
            // the SKU reported is null.
            if (responseCode == 0 && purchase != null) {
                handleConsumeResult(responseCode, purchase.getSku());
            } else {
                handleConsumeResult(responseCode, purchase == null ? null : purchase.getSku());
            }
        }
    }
}
