/*
 * Holds shared app constants: the fixed category keys, the permission snackbar text, and a
 * country-code lookup from the default locale.
 */
package com.minovex.business;

import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

public class BusinessDefaults {

    public static final String PLACEHOLDER_A = null;
    public static final String PLACEHOLDER_B = null;
    public static final String PLACEHOLDER_C = null;
    public static final String PLACEHOLDER_D = null;
    public static final String PLACEHOLDER_E = null;

    public static final String[] CATEGORIES = new String[]{"bonus", "coloring", "hints"};

    /** Snackbar text shown when a startup permission was denied (channel builds that ask for them). */
    public static final String permissionTip = "The app needs these permissions to save your pictures.";

    public static String getCountryCode() {
        String code = Locale.getDefault().getCountry();
        // An empty locale country and "CN" both yield "US"; any other code is returned as the
        // locale gives it, e.g. "DE".
        if (TextUtils.isEmpty(code)) return "US";
        if ("CN".equalsIgnoreCase(code)) {
            return "US";
        }
        return code;
    }

    public static List<String> getCategoryList() {
        return null;
    }

}
