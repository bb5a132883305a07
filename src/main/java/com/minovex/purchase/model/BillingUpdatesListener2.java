package com.minovex.purchase.model;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Billing events passed on by PurchaseHelper.
 */
public interface BillingUpdatesListener2 {

    /**
     * The billing service is connected.
     */
    void onBillingClientSetupFinished();

    /**
     * The SKU details query finished; result is true when every requested SKU answered.
     */
    void onBillingDetailsResponse(boolean result);

    /**
     * @param result billing response code (0 = OK)
     */
    void onConsumeFinished(Purchase purchase, String token, int result);

    /**
     * A purchase flow ended. purchases is null unless responseCode is OK.
     */
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
