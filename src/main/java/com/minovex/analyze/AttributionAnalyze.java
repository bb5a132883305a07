/*
 * Forwards A/B-test and install-attribution values to analytics. Every public method wraps its
 * work in a Runnable handed to PbnAnalyze.runWhenReady instead of logging directly, and captures
 * its arguments as final values. The single-value methods log PbnAnalyze events, while
 * sendAttribution stores its values as Firebase user properties through Analytics.
 */
package com.minovex.analyze;

import android.text.TextUtils;

import com.minovex.common.analyze.Analytics;

public class AttributionAnalyze {

    public static void sendAbTest(final String scenario, final String tag) {
        PbnAnalyze.runWhenReady(new Runnable() {
            @Override
            public void run() {
                // Logged as two separate events: the scenario as the group id and the tag as the
                // language.
                PbnAnalyze.logEvent("abTestGroupId", scenario);
                PbnAnalyze.logEvent("abTestLanguage", tag);
            }
        });
    }

    public static void sendMediaSource(final String source) {
        PbnAnalyze.runWhenReady(new Runnable() {
            @Override
            public void run() {
                PbnAnalyze.logEvent("media_source", source);
            }
        });
    }

    public static void sendCampaign(final String campaign) {
        PbnAnalyze.runWhenReady(new Runnable() {
            @Override
            public void run() {
                // Prefixed value: for example, campaign "123" is logged as "c_123".
                PbnAnalyze.logEvent("campaign", "c_" + campaign);
            }
        });
    }

    public static void sendSiteId(final String siteId) {
        PbnAnalyze.runWhenReady(new Runnable() {
            @Override
            public void run() {
                // Likewise, site id "42" is logged as "s_42".
                PbnAnalyze.logEvent("af_siteid", "s_" + siteId);
            }
        });
    }

    public static void sendAttribution(final String afStatus, final String campaign, final String adset, final String adId, final String costCents, final String afChannel) {
        PbnAnalyze.runWhenReady(() ->
                postAttribution(afStatus, campaign, adset, adId, costCents, afChannel));
    }

    /**
     * Each property is set only when its value is neither null nor empty, since TextUtils.isEmpty
     * returns true for both; a missing value sets no property.
     */
    private static void postAttribution(String afStatus, String campaign, String adset, String ad_id,
                                        String costCents, String afChannel) {
        if (!TextUtils.isEmpty(afStatus)) {
            Analytics.trackFirebaseUserProperty("af_status", afStatus);
        }
        if (!TextUtils.isEmpty(campaign)) {
            Analytics.trackFirebaseUserProperty("campaign_id", campaign);
        }
        if (!TextUtils.isEmpty(adset)) {
            Analytics.trackFirebaseUserProperty("adset_id", adset);
        }
        if (!TextUtils.isEmpty(ad_id)) {
            Analytics.trackFirebaseUserProperty("ad_id", ad_id);
        }
        if (!TextUtils.isEmpty(costCents)) {
            Analytics.trackFirebaseUserProperty("cost_cents_USD", costCents);
        }
        if (!TextUtils.isEmpty(afChannel)) {
            Analytics.trackFirebaseUserProperty("af_channel", afChannel);
        }
    }
}
