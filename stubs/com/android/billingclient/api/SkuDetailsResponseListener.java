// Stand-in for the Google Play Billing client (not used from the registry here: billing is a service the host can't reach): answers unpaid —
// receives the listed products.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
