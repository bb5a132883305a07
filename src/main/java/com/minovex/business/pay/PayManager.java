package com.minovex.business.pay;

import com.debug.log.Logger;
import com.minovex.App;

/**
 * Payment start-up run by the splash screen: makes sure the billing manager exists (App creates
 * it, but creation can have failed) and gives back hint packs that were bought but never
 * credited (PurchaseRecovery). Runs once per process.
 */
public class PayManager {

    private static final String TAG = "PayManager";

    private static volatile PayManager instance;

    private boolean initialized;

    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    public synchronized void init() {
        if (initialized || !PbnBilling.isSupported()) {
            return;
        }
        App app = App.getInstance();
        if (app == null) {
            return;
        }
        if (app.getPayManager() == null) {
            app.initPayment();
        }
        if (app.getPayManager() == null) {
            Logger.warn(TAG, "billing not available");
            return;
        }
        initialized = true;
        PurchaseRecovery.recoverPurchases();
    }
}
