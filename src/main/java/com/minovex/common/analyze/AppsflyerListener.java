package com.minovex.common.analyze;

import java.util.Map;

/**
 * Receives the AppsFlyer install-conversion and app-open attribution results that
 * AppsflyerTracker forwards from the SDK callbacks. Set through AnalyzeConfig.AppsFlyer.setCallback.
 */
public interface AppsflyerListener {

    /**
     * Install conversion data, e.g. {media_source, af_status, campaign, af_siteid ...}.
     */
    void onConversionDataSuccess(Map<String, String> map);

    void onConversionDataFail(String error);

    void onAppOpenAttribution(Map<String, String> map);

    void onAttributionFail(String error);
}
