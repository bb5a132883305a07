// Stand-in for the Google Play Billing client (not used from the registry here: billing is a service the host can't reach): answers unpaid —
// setup succeeds, every sku asked for is listed (title and a fixed price text), nothing is owned,
// and a buy ends USER_CANCELED with no purchases. Results reach the listeners on the main thread,
// as with the real client. It answers purchase queries from OWNED, which stays empty unless test code fills it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Imitates the Play Billing client without any store: startConnection sets ready and endConnection
 * clears it, and calls made while it is false answer SERVICE_DISCONNECTED. Listener results are
 * posted to the main looper, and consume and acknowledge succeed only for tokens found in OWNED.
 */
public class BillingClient {
    /** Price text of every listed product (the stand-in has no store prices). */
    public static final String STUB_PRICE = "$0.99";
    private static final long STUB_PRICE_MICROS = 990000L;
    private static final String STUB_CURRENCY = "USD";
    /** The owned purchases by sku type: none here; only test code adds any. */
    static final Map<String, List<Purchase>> OWNED = new HashMap<>();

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

    /**
     * Reports OK without binding to any billing service, so setup here never fails.
     */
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
        BillingResult canceled = result(BillingResponseCode.USER_CANCELED, "User canceled");
        post(() -> purchasesUpdatedListener.onPurchasesUpdated(canceled, null));
        return result(BillingResponseCode.OK, "");
    }

    /** The owned purchases of one type: none (OK, empty list), unless test code added some. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(disconnected(), null);
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""),
                new ArrayList<>(OWNED.getOrDefault(skuType, new ArrayList<>())));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        BillingResult consumeResult;
        if (!ready) {
            consumeResult = disconnected();
        } else if (removeOwned(token)) {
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
        } else if (isOwned(params.getPurchaseToken())) {
            ackResult = result(BillingResponseCode.OK, "");
        } else {
            ackResult = result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user");
        }
        post(() -> listener.onAcknowledgePurchaseResponse(ackResult));
    }

    private static synchronized boolean isOwned(String token) {
        for (List<Purchase> list : OWNED.values()) {
            if (list.stream().anyMatch(purchase -> purchase.getPurchaseToken().equals(token))) {
                return true;
            }
        }
        return false;
    }

    private static synchronized boolean removeOwned(String token) {
        boolean removed = false;
        for (List<Purchase> list : OWNED.values()) {
            removed |= list.removeIf(purchase -> purchase.getPurchaseToken().equals(token));
        }
        return removed;
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * The details come from the sku itself, not from store data. With package com.example, sku
     * com.example.gold.pack gets the title "gold pack", and every product gets the same fixed
     * price.
     */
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

        /**
         * This does nothing, and build() does not check for it, whereas the real client's build()
         * throws IllegalArgumentException when pending purchases were not enabled.
         */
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
}
