package com.minovex.consent;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.minovex.library.base.AppContext;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Decides whether the user must be asked for consent (GDPR) before analytics runs: true when the
 * user appears to be in the European Economic Area, the UK or Switzerland. The country comes from
 * the SIM, then the mobile network, then the locale; when none is known, a European time zone
 * counts.
 */
public class ConsentChecker {

    private static final String[] CONSENT_COUNTRIES = {
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO", "GB", "UK", "CH"
    };

    public static boolean isRequired() {
        String country = getCountry();
        if (!TextUtils.isEmpty(country)) {
            return isConsentCountry(country);
        }
        String zone = TimeZone.getDefault().getID();
        return zone != null && zone.startsWith("Europe/");
    }

    static boolean isConsentCountry(String country) {
        if (country == null) {
            return false;
        }
        String code = country.trim().toUpperCase(Locale.US);
        for (String c : CONSENT_COUNTRIES) {
            if (c.equals(code)) {
                return true;
            }
        }
        return false;
    }

    private static String getCountry() {
        Context context = AppContext.get();
        if (context != null) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    String sim = tm.getSimCountryIso();
                    if (!TextUtils.isEmpty(sim)) {
                        return sim;
                    }
                    String network = tm.getNetworkCountryIso();
                    if (!TextUtils.isEmpty(network)) {
                        return network;
                    }
                }
            } catch (Exception e) {
                // no telephony: fall back to the locale
            }
        }
        return Locale.getDefault().getCountry();
    }
}
