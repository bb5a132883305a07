/*
 * Turns attribution conversion data into analytics calls and stores the media source in
 * preferences; the other callbacks ignore their input.
 */
package com.minovex.analyze;

import android.text.TextUtils;

import com.minovex.common.analyze.AppsflyerListener;
import com.minovex.library.base.PrefUtils;

import java.util.Map;

public class AppsFlyerCallback implements AppsflyerListener {

    @Override
    public void onConversionDataSuccess(Map<String, String> map) {
        if (map == null) {
            return;
        }

        // Example: with media_source absent and af_status "Organic", "Organic" is sent and stored.
        // If it is absent with any other status, "OTHER" is sent and nothing is stored. An empty
        // string is sent as is but not stored.
        String mediaSource = map.get("media_source");

        if (TextUtils.isEmpty(mediaSource)) {
            String status = map.get("af_status");

            if ("Organic".equals(status)) {
                mediaSource = "Organic";
            }
        }

        AttributionAnalyze.sendMediaSource(mediaSource == null ? "OTHER" : mediaSource);

        if (!TextUtils.isEmpty(mediaSource)) {
            PrefUtils.putString("pref_media_source",  mediaSource);
        }

        String siteId = map.get("af_siteid");

        if (siteId != null) {
            AttributionAnalyze.sendSiteId(siteId);
        }

        String campaign = map.get("campaign");

        if (campaign != null) {
            AttributionAnalyze.sendCampaign(campaign);
        }

        // Sent on every non-null callback; absent keys are passed as null.
        AttributionAnalyze.sendAttribution(map.get("af_status"), map.get("campaign_id"),
                map.get("adset_id"), map.get("ad_id"), map.get("cost_cents_USD"), map.get("af_channel"));
    }

    @Override
    public void onConversionDataFail(String s) {

    }

    @Override
    public void onAttributionFail(String s) {

    }

    @Override
    public void onAppOpenAttribution(Map<String, String> map) {

    }
}
