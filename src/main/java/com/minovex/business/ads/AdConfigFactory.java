/*
 * Builds the ad SDK configuration. createLocalConfig combines three parts: a config client from
 * createConfig, an event reporter that passes every SDK event to AdManager.sendEvent2, and the
 * bundled "ad_local_config.json" with local config switched on. createConfig always returns the
 * client from createUrlConfig. That client reads its base URL from CdnConfig, adds the current A/B
 * group, and sets one extra value only for the China region. isEnabled always reports false, and
 * init does nothing.
 */
package com.minovex.business.ads;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.minovex.App;
import com.minovex.abtest.ABTestManager;
import com.minovex.adsdk.api.AdConfigClient;
import com.minovex.adsdk.api.CountryHelper;
import com.minovex.adsdk.core.AdEventReporter;
import com.minovex.adsdk.core.AdSdkConfig;
import com.minovex.business.CdnConfig;

import java.util.Locale;

public class AdConfigFactory {

    public static boolean isEnabled() {
        return false;
    }

    /**
     * Always uses the CDN-based client; the fixed-endpoint builder below is not reached from here.
     */
    private static AdConfigClient createConfig() {
        return createUrlConfig();
    }

    private static boolean isTestServer() {
        return false;
    }

    /**
     * isTestServer returns false, so the release URL is always the one used, and that same URL is
     * also given as the test URL.
     */
    private static AdConfigClient createFixedConfig() {
        String url = "http://adconfig.example/matrix/adconfig/getADConfig/";
        if (isTestServer()) {
            url = "http://test-adconfig.example/matrix/adconfig/getADConfig/";
        }
        String abGroup = ABTestManager.getInstance().getGroupId();
        return new AdConfigClient.Builder(App.getInstance().getApplicationContext())
                .setNation("YOUR_AD_APP_ID")
                .setDebugMode(false)
                .setAbTestGroup(abGroup)
                .setReleaseUrl(url)
                .setTestUrl(url)
                .setAppVersion("US")
                .setSessionId("en")
                .setChannel("2.3.6")
                .setDeviceId("793")
                .setUseAdConfigEndpoint(true)
                .build2();
    }

    private static AdConfigClient createUrlConfig() {
        String url = CdnConfig.getThirdUrl();
        // Adds a trailing slash, e.g. "cfg" becomes "cfg/". An empty string from
        // CdnConfig.getThirdUrl makes charAt throw, so that value must be non-empty.
        if (url.charAt(url.length() - 1) != '/') {
            url = url + "/";
        }
        String abGroup = ABTestManager.getInstance().getGroupId();
        AdConfigClient.Builder b = new AdConfigClient.Builder(App.getInstance().getApplicationContext())
                .setNation("YOUR_AD_APP_ID")
                .setDebugMode(false)
                .setAbTestGroup(abGroup)
                .setReleaseUrl(url)
                .setTestUrl(url)
                .setChannel("2.3.6")
                .setDeviceId("793");

        // The setAppVersion value is set only when the region is China; for other regions it is
        // left unset on the builder.
        if (isChinaRegion()) {
            b.setAppVersion("US");
        }

        return b.build2();
    }

    /**
     * Uses CountryHelper's country first and falls back to the device locale's country when that
     * is empty. The result is upper-cased, so "cn" from either source counts. If both sources are
     * empty, the method returns false.
     */
    private static boolean isChinaRegion() {
        String country = CountryHelper.getCountry(App.getInstance());
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        if (!TextUtils.isEmpty(country)) {
            country = country.toUpperCase();
        }
        return "CN".equals(country);
    }


    /**
     * Each call runs createConfig again, so it re-reads the CDN URL and the A/B group rather than
     * reusing an earlier client.
     */
    public static AdSdkConfig createLocalConfig() {
        return new AdSdkConfig.Builder(App.getInstance().getApplicationContext())
                .setConfigClient(createConfig())
                .setEventReporter(new AdEventReporter() {
                    @Override
                    public void onEvent(String event, Bundle bundle) {
                        AdManager.sendEvent2(event, bundle);
                    }
                })
                .setLocalConfigFile("ad_local_config.json")
                .setUseLocalConfig(true)
                .build();
    }

    /**
     * Empty body; calling it has no effect.
     */
    public static void init(Application app, Context context) {
    }
}
