package com.minovex.purchase;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.debug.log.Logger;
import com.minovex.purchase.manager.BillingManager;
import com.minovex.purchase.manager.SkuManager;
import com.minovex.purchase.model.BillingUpdatesListener2;
import com.minovex.purchase.model.InitCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's billing front: connects, loads the SKU details of the products InitCallback names,
 * keeps the list of owned purchases and passes every billing event to the update listener
 * (PbnBilling). Nothing is owned until the store says so, so the purchase list starts empty.
 */
public class PurchaseHelper {

    private static final String TAG = "PurchaseHelper";
    private static PurchaseHelper instance;

    private final SkuManager skuManager = new SkuManager();
    private final List<Purchase> purchaseList = new ArrayList<>();
    private BillingManager billingManager;
    private BillingUpdatesListener2 updateListener;

    public static synchronized PurchaseHelper getInstance() {
        if (instance == null) {
            instance = new PurchaseHelper();
        }
        return instance;
    }

    public void setForeignUpdateListener(BillingUpdatesListener2 listener) {
        updateListener = listener;
    }

    public SkuManager getSkuManager() {
        return skuManager;
    }

    public BillingManager getBillingManager() {
        return billingManager;
    }

    /**
     * Connects the billing client, then loads the owned purchases and the SKU details.
     */
    public void init(Context context, InitCallback callback) {
        final List<String> subs = callback == null ? new ArrayList<String>() : callback.getSubscribeSkuList();
        final List<String> inApp = callback == null ? new ArrayList<String>() : callback.getInAppSkuList();
        if (billingManager != null) {
            // Set up already (App.initPayment made a new PbnBilling): the new update listener
            // learns the setup and the details it missed, and the owned purchases are read again.
            billingManager.startConnection(new Runnable() {
                @Override
                public void run() {
                    if (updateListener != null) {
                        updateListener.onBillingClientSetupFinished();
                    }
                    refreshPurchases();
                    loadSkuDetails(subs, inApp);
                }
            });
            return;
        }
        skuManager.setSkus(subs, inApp);
        billingManager = new BillingManager(context, new BillingManager.Listener() {
            @Override
            public void onSetupFinished(boolean success) {
                if (success && updateListener != null) {
                    updateListener.onBillingClientSetupFinished();
                }
            }

            @Override
            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                handlePurchasesUpdated(responseCode, purchases);
            }
        });
        billingManager.startConnection(new Runnable() {
            @Override
            public void run() {
                refreshPurchases();
                loadSkuDetails(subs, inApp);
            }
        });
    }

    private void refreshPurchases() {
        billingManager.queryPurchasedList(new BillingManager.QueryCallback() {
            @Override
            public void onResult(List<Purchase> purchases) {
                if (purchases == null) {
                    return;
                }
                synchronized (purchaseList) {
                    purchaseList.clear();
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            purchaseList.add(purchase);
                        }
                    }
                }
                for (Purchase purchase : purchases) {
                    if (skuManager.isSubscription(purchase.getSku())) {
                        billingManager.acknowledge(purchase);
                    }
                }
            }
        });
    }

    private void loadSkuDetails(final List<String> subs, final List<String> inApp) {
        final int expected = subs.size() + inApp.size();
        billingManager.querySkuDetails(BillingClient.SkuType.SUBS, subs, new BillingManager.SkuDetailsCallback() {
            @Override
            public void onResult(int subsCode, List<SkuDetails> subsDetails) {
                skuManager.addSkuDetails(subsDetails);
                final boolean subsOk = subsCode == BillingClient.BillingResponseCode.OK;
                billingManager.querySkuDetails(BillingClient.SkuType.INAPP, inApp, new BillingManager.SkuDetailsCallback() {
                    @Override
                    public void onResult(int inAppCode, List<SkuDetails> inAppDetails) {
                        skuManager.addSkuDetails(inAppDetails);
                        boolean ok = subsOk && inAppCode == BillingClient.BillingResponseCode.OK
                                && skuManager.getGoodsSkuList().size() >= expected;
                        Logger.debug(TAG, "sku details " + skuManager.getGoodsSkuList().size() + "/" + expected);
                        if (updateListener != null) {
                            updateListener.onBillingDetailsResponse(ok);
                        }
                    }
                });
            }
        });
    }

    private void handlePurchasesUpdated(int responseCode, List<Purchase> purchases) {
        List<Purchase> result = null;
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            result = new ArrayList<>();
            synchronized (purchaseList) {
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        // pending payments are owned only once they complete
                        continue;
                    }
                    removeByToken(purchase.getPurchaseToken());
                    purchaseList.add(purchase);
                    result.add(purchase);
                }
            }
            for (Purchase purchase : result) {
                if (skuManager.isSubscription(purchase.getSku())) {
                    billingManager.acknowledge(purchase);
                }
            }
        }
        if (updateListener != null) {
            updateListener.onPurchasesUpdated(responseCode, result);
        }
    }

    private void removeByToken(String token) {
        for (int i = purchaseList.size() - 1; i >= 0; i--) {
            if (purchaseList.get(i).getPurchaseToken().equals(token)) {
                purchaseList.remove(i);
            }
        }
    }

    /**
     * Starts the store's purchase flow; the result arrives as onPurchasesUpdated. Does nothing
     * while the SKU has no details.
     */
    public void buy(Activity activity, String sku) {
        SkuDetails details = skuManager.getSkuDetails(sku);
        if (billingManager == null || details == null || activity == null) {
            Logger.debug(TAG, "buy " + sku + ": not available");
            if (updateListener != null) {
                updateListener.onPurchasesUpdated(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, null);
            }
            return;
        }
        billingManager.launchBillingFlow(activity, details);
    }

    /**
     * Consumes an owned in-app product so it can be bought again; the result arrives as
     * onConsumeFinished. Takes the purchase token, or the product's SKU. False when nothing owned
     * matches.
     */
    public boolean consumeAsync(String tokenOrSku) {
        if (billingManager == null || TextUtils.isEmpty(tokenOrSku)) {
            return false;
        }
        Purchase found = null;
        synchronized (purchaseList) {
            for (Purchase purchase : purchaseList) {
                if (tokenOrSku.equals(purchase.getPurchaseToken())) {
                    found = purchase;
                    break;
                }
            }
            if (found == null) {
                for (Purchase purchase : purchaseList) {
                    if (tokenOrSku.equals(purchase.getSku())) {
                        found = purchase;
                        break;
                    }
                }
            }
        }
        if (found == null) {
            return false;
        }
        final Purchase purchase = found;
        billingManager.consumeAsync(purchase.getPurchaseToken(), new BillingManager.ConsumeCallback() {
            @Override
            public void onResult(String purchaseToken, int responseCode) {
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    synchronized (purchaseList) {
                        removeByToken(purchase.getPurchaseToken());
                    }
                }
                if (updateListener != null) {
                    updateListener.onConsumeFinished(purchase, purchaseToken, responseCode);
                }
            }
        });
        return true;
    }

    /**
     * The purchases owned now (a copy).
     */
    public List<Purchase> getPurchaseList() {
        synchronized (purchaseList) {
            return new ArrayList<>(purchaseList);
        }
    }
}
