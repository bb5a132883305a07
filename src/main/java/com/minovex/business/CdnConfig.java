package com.minovex.business;

import android.text.TextUtils;

import com.minovex.EncodedStrings;
import com.minovex.abtest.ABTestManager;

public class CdnConfig {

    /**
     * System properties that point the app at other servers (e.g. the local stub server in
     * stubs/com/minovex/stubserver). Unset, each getter returns its built-in address.
     */
    public static final String PROP_CONTENT_URL  = "pbn.content.url";
    public static final String PROP_ABTEST_URL   = "pbn.abtest.url";
    public static final String PROP_ADCONFIG_URL = "pbn.adconfig.url";

    /**
     * Base of the content API (ColorImageRepo.baseUrl).
     */
    public static String getFirstUrl() {
        return System.getProperty(PROP_CONTENT_URL, EncodedStrings.encodedSixth);
    }

    /**
     * Full address of the A/B config request (ABTestManager).
     */
    public static String getSecondUrl() {
        return System.getProperty(PROP_ABTEST_URL, EncodedStrings.encodedSecond);
    }

    /**
     * Base of the ad config service (AdConfigFactory).
     */
    public static String getThirdUrl() {
        return System.getProperty(PROP_ADCONFIG_URL, EncodedStrings.encodedFirst);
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
