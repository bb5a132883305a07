// Stand-in for the Google Play Billing client (not used from the registry here: billing is a service the host can't reach): answers unpaid —
// the stand-in always finishes setup with OK.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
