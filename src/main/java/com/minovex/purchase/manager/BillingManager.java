package com.minovex.purchase.manager;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.debug.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Thin layer over the Play billing client: connection (with reconnect on demand), SKU details,
 * purchase flow, purchase list, consume and acknowledge.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";

    public interface QueryCallback {
        /**
         * The owned purchases (in-app and subscriptions), or null when the query failed.
         */
        void onResult(List<Purchase> purchaseList);
    }

    public interface ConsumeCallback {
        void onResult(String purchaseToken, int responseCode);
    }

    public interface SkuDetailsCallback {
        void onResult(int responseCode, List<SkuDetails> details);
    }

    /**
     * Receives the client's events.
     */
    public interface Listener {
        void onSetupFinished(boolean success);

        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    private final BillingClient billingClient;
    private final Listener listener;
    private boolean connected = false;
    private boolean connecting = false;
    private final List<Runnable> pending = new ArrayList<>();

    public BillingManager(Context context, Listener listener) {
        this.listener = listener;
        billingClient = BillingClient.newBuilder(context.getApplicationContext())
                .setListener(this)
                .enablePendingPurchases()
                .build();
    }

    public boolean isReady() {
        return connected;
    }

    /**
     * Runs the work once connected, connecting first when needed.
     */
    public void startConnection(final Runnable work) {
        synchronized (pending) {
            if (connected) {
                if (work != null) {
                    work.run();
                }
                return;
            }
            if (work != null) {
                pending.add(work);
            }
            if (connecting) {
                return;
            }
            connecting = true;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                boolean ok = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                Logger.debug(TAG, "setup finished " + billingResult.getResponseCode());
                List<Runnable> toRun;
                synchronized (pending) {
                    connecting = false;
                    connected = ok;
                    toRun = new ArrayList<>(pending);
                    pending.clear();
                }
                if (listener != null) {
                    listener.onSetupFinished(ok);
                }
                if (ok) {
                    for (Runnable r : toRun) {
                        r.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Logger.debug(TAG, "service disconnected");
                synchronized (pending) {
                    connecting = false;
                    connected = false;
                }
            }
        });
    }

    public void querySkuDetails(final String skuType, final List<String> skus, final SkuDetailsCallback callback) {
        if (skus == null || skus.isEmpty()) {
            callback.onResult(BillingClient.BillingResponseCode.OK, new ArrayList<SkuDetails>());
            return;
        }
        startConnection(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(skus)
                        .setType(skuType)
                        .build();
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                        callback.onResult(billingResult.getResponseCode(), list);
                    }
                });
            }
        });
    }

    /**
     * The owned in-app purchases and subscriptions.
     */
    public void queryPurchasedList(final QueryCallback callback) {
        startConnection(new Runnable() {
            @Override
            public void run() {
                Purchase.PurchasesResult inApp = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                Purchase.PurchasesResult subs = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                if (inApp == null || inApp.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    callback.onResult(null);
                    return;
                }
                List<Purchase> result = new ArrayList<>();
                if (inApp.getPurchasesList() != null) {
                    result.addAll(inApp.getPurchasesList());
                }
                if (subs != null && subs.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && subs.getPurchasesList() != null) {
                    result.addAll(subs.getPurchasesList());
                }
                callback.onResult(result);
            }
        });
    }

    public void launchBillingFlow(final Activity activity, final SkuDetails skuDetails) {
        startConnection(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams params = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();
                billingClient.launchBillingFlow(activity, params);
            }
        });
    }

    public void consumeAsync(final String purchaseToken, final ConsumeCallback callback) {
        startConnection(new Runnable() {
            @Override
            public void run() {
                ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                billingClient.consumeAsync(params, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String token) {
                        if (callback != null) {
                            callback.onResult(token, billingResult.getResponseCode());
                        }
                    }
                });
            }
        });
    }

    /**
     * Subscriptions must be acknowledged within three days or Play refunds them.
     */
    public void acknowledge(final Purchase purchase) {
        if (purchase == null || purchase.isAcknowledged()
                || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        startConnection(new Runnable() {
            @Override
            public void run() {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        Logger.debug(TAG, "acknowledge " + billingResult.getResponseCode());
                    }
                });
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (listener != null) {
            listener.onPurchasesUpdated(billingResult.getResponseCode(), purchases);
        }
    }

    public void destroy() {
        synchronized (pending) {
            pending.clear();
            connected = false;
            connecting = false;
        }
        billingClient.endConnection();
    }
}
