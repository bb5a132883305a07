// Stand-in for the Google Play Billing client (not used from the registry here: billing is a service the host can't reach): answers unpaid —
// setup succeeds, every sku asked for is listed (title and a fixed price text), nothing is owned,
// and a buy ends USER_CANCELED with no purchases. Results reach the listeners on the main thread,
// as with the real client. Only test code may make it paid, through BillingClient.StubControl;
// production code never calls that.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    /** Price text of every listed product (the stand-in has no store prices). */
    public static final String STUB_PRICE = "$0.99";
    private static final long STUB_PRICE_MICROS = 990000L;
    private static final String STUB_CURRENCY = "USD";

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        BillingResult ok = result(BillingResponseCode.OK, "");
        post(() -> listener.onBillingSetupFinished(ok));
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!ready) {
            BillingResult disconnected = disconnected();
            post(() -> listener.onSkuDetailsResponse(disconnected, null));
            return;
        }
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            list.add(stubDetails(sku, params.getSkuType()));
        }
        BillingResult ok = result(BillingResponseCode.OK, "");
        post(() -> listener.onSkuDetailsResponse(ok, list));
    }

    /** Starts a buy; it ends on the PurchasesUpdatedListener, unpurchased (USER_CANCELED, no purchases). */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        String sku = params.getSkuDetails().getSku();
        String type = params.getSkuDetails().getType();
        BillingResult updateResult;
        List<Purchase> updated;
        if (!StubControl.paidBuys) {
            updateResult = result(BillingResponseCode.USER_CANCELED, "User canceled");
            updated = null;
        } else if (StubControl.find(type, sku) != null) {
            updateResult = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned");
            updated = null;
        } else {
            Purchase purchase = StubControl.newPurchase(sku, context.getPackageName(), SkuType.SUBS.equals(type), false);
            StubControl.owned(type).add(purchase);
            updateResult = result(BillingResponseCode.OK, "");
            updated = Collections.singletonList(purchase);
        }
        post(() -> purchasesUpdatedListener.onPurchasesUpdated(updateResult, updated));
        return result(BillingResponseCode.OK, "");
    }

    /** The owned purchases of one type: none (OK, empty list), unless test code set some. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(disconnected(), null);
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), StubControl.ownedCopy(skuType));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        BillingResult consumeResult;
        if (!ready) {
            consumeResult = disconnected();
        } else if (StubControl.remove(token)) {
            consumeResult = result(BillingResponseCode.OK, "");
        } else {
            consumeResult = result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user");
        }
        post(() -> listener.onConsumeResponse(consumeResult, token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult ackResult;
        if (!ready) {
            ackResult = disconnected();
        } else if (StubControl.acknowledge(params.getPurchaseToken())) {
            ackResult = result(BillingResponseCode.OK, "");
        } else {
            ackResult = result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user");
        }
        post(() -> listener.onAcknowledgePurchaseResponse(ackResult));
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private SkuDetails stubDetails(String sku, String type) {
        String prefix = context.getPackageName() + ".";
        String title = (sku.startsWith(prefix) ? sku.substring(prefix.length()) : sku).replace('.', ' ');
        try {
            JSONObject json = new JSONObject();
            json.put("productId", sku);
            json.put("type", type);
            json.put("title", title);
            json.put("description", title);
            json.put("price", STUB_PRICE);
            json.put("price_amount_micros", STUB_PRICE_MICROS);
            json.put("price_currency_code", STUB_CURRENCY);
            return new SkuDetails(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing client is not ready");
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context, listener);
        }
    }

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /**
     * TEST HOOK ONLY — production code never calls this. It makes the stand-in "paid":
     * {@link #setPurchases} sets what queryPurchases / queryPurchasesAsync report as owned, and
     * {@link #setPaidBuys} makes launchBillingFlow end with OK and a new owned purchase instead of
     * USER_CANCELED. Consume removes an owned purchase; {@link #reset} goes back to unpaid.
     */
    public static final class StubControl {
        private static final Map<String, List<Purchase>> OWNED = new LinkedHashMap<>();
        private static volatile boolean paidBuys;
        private static int tokenCounter;

        private StubControl() {
        }

        /** Sets the owned purchases of one sku type (BillingClient.SkuType.INAPP or SUBS). */
        public static synchronized void setPurchases(String skuType, List<Purchase> purchases) {
            OWNED.put(skuType, purchases == null ? new ArrayList<>() : new ArrayList<>(purchases));
        }

        /** When true, a buy ends with OK and a new purchase of the sku (owned from then on). */
        public static void setPaidBuys(boolean paid) {
            paidBuys = paid;
        }

        /** Back to unpaid: nothing owned, buys are cancelled. */
        public static synchronized void reset() {
            OWNED.clear();
            paidBuys = false;
        }

        /** Builds a purchased, acknowledged Purchase of a sku, for setPurchases. */
        public static Purchase purchase(String sku, String packageName, boolean autoRenewing) {
            return newPurchase(sku, packageName, autoRenewing, true);
        }

        static synchronized Purchase newPurchase(String sku, String packageName, boolean autoRenewing,
                                                 boolean acknowledged) {
            tokenCounter++;
            try {
                JSONObject json = new JSONObject();
                json.put("orderId", "GPA.STUB-" + tokenCounter);
                json.put("packageName", packageName);
                json.put("productId", sku);
                json.put("purchaseTime", System.currentTimeMillis());
                json.put("purchaseState", 0);
                json.put("purchaseToken", "stub-token-" + tokenCounter + "-" + sku);
                json.put("autoRenewing", autoRenewing);
                json.put("acknowledged", acknowledged);
                return new Purchase(json.toString(), "stub-signature");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        static synchronized List<Purchase> owned(String skuType) {
            List<Purchase> list = OWNED.get(skuType);
            if (list == null) {
                list = new ArrayList<>();
                OWNED.put(skuType, list);
            }
            return list;
        }

        static synchronized List<Purchase> ownedCopy(String skuType) {
            return new ArrayList<>(owned(skuType));
        }

        static synchronized Purchase find(String skuType, String sku) {
            for (Purchase purchase : owned(skuType)) {
                if (sku.equals(purchase.getSku())) {
                    return purchase;
                }
            }
            return null;
        }

        static synchronized boolean remove(String token) {
            for (List<Purchase> list : OWNED.values()) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getPurchaseToken().equals(token)) {
                        list.remove(i);
                        return true;
                    }
                }
            }
            return false;
        }

        static synchronized boolean acknowledge(String token) {
            for (List<Purchase> list : OWNED.values()) {
                for (int i = 0; i < list.size(); i++) {
                    Purchase purchase = list.get(i);
                    if (purchase.getPurchaseToken().equals(token)) {
                        try {
                            JSONObject json = new JSONObject(purchase.getOriginalJson());
                            json.put("acknowledged", true);
                            list.set(i, new Purchase(json.toString(), purchase.getSignature()));
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
