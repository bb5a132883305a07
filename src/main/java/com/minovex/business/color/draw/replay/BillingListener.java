package com.minovex.business.color.draw.replay;

import com.android.billingclient.api.Purchase;
import com.minovex.purchase.model.BillingUpdatesListener2;

import java.util.List;

/**
 * Billing listener of the colouring page: it only cares about a completed purchase, after which
 * it runs the given action (the page turns its ads off). Other billing events are ignored.
 */
public class BillingListener implements BillingUpdatesListener2 {

    private final Runnable onPurchased;

    public BillingListener(Runnable onPurchased) {
        this.onPurchased = onPurchased;
    }

    @Override
    public void onBillingClientSetupFinished() {
    }

    @Override
    public void onBillingDetailsResponse(boolean result) {
    }

    @Override
    public void onConsumeFinished(Purchase purchase, String token, int result) {
    }

    /**
     * Runs the action when the flow ended OK (code 0) with at least one purchase.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode == 0 && purchases != null && !purchases.isEmpty() && onPurchased != null) {
            onPurchased.run();
        }
    }
}
