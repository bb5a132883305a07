/*
 * Finds owned hint-pack purchases and consumes them, crediting paid tips only after the store
 * confirms each consume. recoverPurchases queries the billing manager, and consumeItem starts an
 * asynchronous consume for each recognised purchase. onConsumeResult then adds the matching tip
 * amount through TipCounter.
 */
package com.minovex.business.pay;

import com.android.billingclient.api.Purchase;
import com.debug.log.Logger;
import com.minovex.purchase.PurchaseHelper;
import com.minovex.purchase.manager.BillingManager;

import java.util.List;

public class PurchaseRecovery {
    private static final String TAG = "PurchaseRecovery";

    public static void recoverPurchases() {
        Logger.debug(TAG, "check");
        PurchaseHelper
                .getInstance()
                .getBillingManager()
                .queryPurchasedList(new BillingManager.QueryCallback() {
                    @Override
                    public void onResult(List<Purchase> purchaseList) {
                        Logger.debug(TAG, "onResult");
                        // A null result ends the check without doing anything.
                        if (purchaseList == null) {
                            return;
                        }

                        for (Purchase purchase : purchaseList) {
                            // iap.1 is worth 5 tips and iap.2 is worth 12; any other SKU,
                            // including subscriptions, is left untouched.
                            if (("com.tapgames.coloringtap.iap.1".equals(purchase.getSku()))) {
                                Logger.warn(TAG, "SKU_HINTS_5 found");
                                consumeItem(purchase.getPurchaseToken(), 5);
                            } else if ("com.tapgames.coloringtap.iap.2".equals(purchase.getSku())) {
                                Logger.warn(TAG, "SKU_HINTS_12 found");
                                consumeItem(purchase.getPurchaseToken(), 12);
                            }
                        }
                    }
                });
    }

    private static void consumeItem(String token, int tipsId) {
        Logger.warn(TAG, "consumeItem " + token);
        int tips = tipsId;
        // The tip amount is captured by the lambda and reaches onConsumeResult only when the
        // consume callback fires.
        PurchaseHelper.getInstance().getBillingManager().consumeAsync(token, (s, i) -> onConsumeResult(tips, s, i));
    }

    private static void onConsumeResult(int tips, String token, int result) {
        // 0 means the consume call succeeded
        if (result == 0) {
            Logger.info(TAG, "consume success, receive tips " + tips);
            // Tips are added only on success, so a purchase whose consume fails stays unconsumed
            // and can be found again by a later recoverPurchases.
            TipCounter.addPaidTips(tips);
        } else {
            Logger.error(TAG, "consume err " + result);
        }
    }
}
