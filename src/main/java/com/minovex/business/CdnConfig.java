package com.minovex.business;

import android.text.TextUtils;

import com.minovex.EncodedStrings;
import com.minovex.abtest.ABTestManager;

public class CdnConfig {

    public static String getFirstUrl() {
        return EncodedStrings.encodedSixth;
    }

    public static String getSecondUrl() {
        return EncodedStrings.encodedSecond;
    }

    public static String getThirdUrl() {
        return EncodedStrings.encodedFirst;
    }

    /**
     * cdnId is fixed, so this always returns the "cdn" A/B value, or "" when that is empty.
     */
    public static String getCdnUrl() {
        final String cdnId = "gp";
        if ("gp".equals(cdnId)) {
            String url = ABTestManager.getInstance().getString("cdn", "");
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        }
        return "";
    }
}
