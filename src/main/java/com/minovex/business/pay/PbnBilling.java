/*
 * Wraps the shared PurchaseHelper so the app can buy products, consume them and learn about
 * subscription status. init2 registers a forwarder for billing callbacks and supplies the
 * subscription and one-time product IDs. The forwarder updates the setup and details flags that
 * gate buy2, then passes each callback on to every registered listener under one shared lock. VIP
 * status is worked out from the helper's current purchase list by matching either subscription ID,
 * and it is written to preferences whenever details arrive or purchases change. init2 must run
 * before buy2 can return true.
 */
package com.minovex.business.pay;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.library.base.PrefUtils;
import com.minovex.purchase.PurchaseHelper;
import com.minovex.purchase.model.BillingUpdatesListener2;
import com.minovex.purchase.model.InitCallback;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PbnBilling {
    /**
     * Set only by the forwarder once the billing client reports setup; buy2 refuses while it is
     * false.
     */
    private boolean setupFinished;

    /**
     * Turns true only when the helper holds four product details, matching the two subscription
     * and two in-app IDs from SkuListCallback; nothing in this class sets it back to false.
     */
    private boolean detailsLoaded;

    /**
     * Guarded by lock, because addListener and removeListener can run while the forwarder is
     * iterating the list to deliver callbacks.
     */
    private LinkedList<BillingUpdatesListener2> listeners = new LinkedList<>();

    /**
     * Reset by init2; while it is true, buy2 rejects every request.
     */
    private boolean purchasing;

    private final Object lock = new Object();

    public void init2(Context context) {
        Logger.debug("PBNBilling", "init");
        // The forwarder is installed before init starts, so any callback that init triggers can
        // already be routed to this instance.
        PurchaseHelper.getInstance().setForeignUpdateListener(new ListenerForwarder());
        PurchaseHelper.getInstance().init(context, new SkuListCallback());
        purchasing = false;
    }

    public boolean isSetupFinished() {
        return setupFinished;
    }

    public boolean isDetailsLoaded() {
        return detailsLoaded;
    }

    /**
     * Returns false without launching anything unless setup has finished, details are loaded and
     * no purchase is flagged in progress; true only means the purchase flow was requested, and the
     * outcome arrives later through onPurchasesUpdated.
     */
    public boolean buy2(Activity activity, String sku) {
        if (!setupFinished || purchasing || !detailsLoaded) {
            return false;
        }

        PurchaseHelper.getInstance().buy(activity, sku);

        return true;
    }

    public boolean consume(String token) {
        return PurchaseHelper.getInstance().consumeAsync(token);
    }

    /**
     * Null is ignored and duplicates are not checked, so a listener added twice receives each
     * callback twice.
     */
    public void addListener(BillingUpdatesListener2 listener) {
        if (listener == null) {
            return;
        }
        synchronized (lock) {
            if (listeners == null) {
                return;
            }
            listeners.add(listener);
        }
    }

    /**
     * Compares by identity, not equals, and removes every matching entry, so a listener added
     * twice is fully removed by one call.
     */
    public void removeListener(BillingUpdatesListener2 listener) {
        if (listener == null) {
            return;
        }
        synchronized (lock) {
            if (listeners == null) {
                return;
            }
            Iterator<BillingUpdatesListener2> it = listeners.iterator();
            while (it.hasNext()) {
                BillingUpdatesListener2 item = it.next();
                if (item == null || item != listener) {
                    continue;
                }
                it.remove();
            }
        }
    }

    /**
     * For example, a list holding one monthly subscription purchase and one in-app purchase
     * returns true on the monthly entry; a null list or entries with null SKUs give false.
     */
    public boolean hasVipPurchase() {
        List<Purchase> purchaseList = PurchaseHelper.getInstance().getPurchaseList();

        if (purchaseList != null) {
            for (Purchase purchase : purchaseList) {
                String sku = purchase.getSku();
                if (sku != null) {
                    if (sku.equals("com.tapgames.coloringtap.weekly.premium")) {
                        return true;
                    }
                    if (sku.equals("com.tapgames.coloringtap.monthly.premium")) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public boolean hasMonthlyPurchase() {
        List<Purchase> purchaseList = PurchaseHelper.getInstance().getPurchaseList();

        if (purchaseList != null) {
            for (Purchase purchase : purchaseList) {
                String sku = purchase.getSku();
                if (sku != null) {
                    if (sku.equals("com.tapgames.coloringtap.monthly.premium")) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public boolean hasWeeklyPurchase() {
        List<Purchase> purchaseList = PurchaseHelper.getInstance().getPurchaseList();

        if (purchaseList != null) {
            for (Purchase purchase : purchaseList) {
                String sku = purchase.getSku();
                if (sku != null) {
                    if (sku.equals("com.tapgames.coloringtap.weekly.premium")) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Overwritten on every details response and purchase update, so the stored value reflects the
     * most recent check.
     */
    private void cacheVipFlag(boolean isVip) {
        Logger.debug("PBNBilling", "cacheVipFlag " + isVip);
        PrefUtils.putBoolean("cache_is_vip", isVip);
    }

    /**
     * Goes through the App's pay manager and returns false when none is registered, rather than
     * failing.
     */
    public static boolean isVip() {
        PbnBilling pbnBilling = App.getInstance().getPayManager();
        if (pbnBilling == null) {
            return false;
        }
        return pbnBilling.hasVipPurchase();
    }

    /**
     * An inner class so that its callbacks can set this instance's flags and reach its listener
     * list.
     */
    private class ListenerForwarder implements BillingUpdatesListener2 {
        @Override
        public void onBillingClientSetupFinished() {
            // The flag is set before listeners are notified, so a listener that calls
            // isSetupFinished inside the callback already sees true.
            setupFinished = true;
            synchronized (lock) {
                for (BillingUpdatesListener2 l : listeners) {
                    l.onBillingClientSetupFinished();
                }
            }
        }


        @Override
        public void onBillingDetailsResponse(boolean result) {

            if (PurchaseHelper.getInstance().getSkuManager().getGoodsSkuList().size() == 4) {
                // 现在需要有4个 skuDetial 才算成功
                detailsLoaded = true;
                Logger.info("PBNBilling", "detail fetch success");
            }

            // The VIP cache is written before listeners hear about the response, so a listener
            // reading the cached flag gets the fresh value.
            boolean isVip = hasVipPurchase();
            Logger.info("PBNBilling", "set cache vip = " + isVip);
            cacheVipFlag(isVip);

            synchronized (lock) {
                for (BillingUpdatesListener2 l : listeners) {
                    if (l != null) {
                        l.onBillingDetailsResponse(result);
                    }
                }
            }
        }

        @Override
        public void onConsumeFinished(Purchase purchase, String token, int result) {
            synchronized (lock) {
                for (BillingUpdatesListener2 l : listeners) {
                    if (l != null) {
                        l.onConsumeFinished(purchase, token, result);
                    }
                }
            }
        }

        @Override
        public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
            // The purchases argument is not used for the VIP check; hasVipPurchase reads the
            // helper's own purchase list instead.
            boolean isVip = hasVipPurchase();
            Logger.info("PBNBilling", "set cache vip = " + isVip);
            cacheVipFlag(isVip);

            synchronized (lock) {
                for (BillingUpdatesListener2 l : listeners) {
                    if (l != null) {
                        l.onPurchasesUpdated(responseCode, purchases);
                    }
                }
            }
        }
    }

    /**
     * Static because it uses no instance state; these IDs are what init2 hands to the helper.
     */
    private static class SkuListCallback implements InitCallback {
        @Override
        public List<String> getSubscribeSkuList() {
            return Arrays.asList("com.tapgames.coloringtap.weekly.premium",
                    "com.tapgames.coloringtap.monthly.premium");
        }

        @Override
        public List<String> getInAppSkuList() {
            return Arrays.asList("com.tapgames.coloringtap.iap.1", "com.tapgames.coloringtap.iap.2");
        }
    }

    /**
     * Only constructs the object; init2 must still be called before billing works.
     */
    public static PbnBilling create() {
        return new PbnBilling();
    }

    public static boolean isSupported() {
        return true;
    }

    public static boolean isDisabled() {
        return false;
    }
}
