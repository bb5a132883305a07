/*
 * Reads a two-letter country from telephony, preferring the SIM's country over the registered
 * network's, and upper-cases it.
 */
package com.minovex.adsdk.api;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Country of the user from the SIM, then the mobile network; "" when neither is known.
 */
public class CountryHelper {

    public static String getCountry(Context context) {
        if (context == null) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String country = tm.getSimCountryIso();
                if (TextUtils.isEmpty(country)) {
                    // Falls back to the network only when the SIM reports nothing, for example
                    // when no SIM is inserted.
                    country = tm.getNetworkCountryIso();
                }
                if (!TextUtils.isEmpty(country)) {
                    // Locale.US keeps upper-casing independent of the device language, so "us"
                    // always becomes "US".
                    return country.toUpperCase(Locale.US);
                }
            }
        } catch (RuntimeException e) {
            // no telephony
        }
        // Reached with no telephony service, no country, or a runtime exception from telephony.
        return "";
    }
}
