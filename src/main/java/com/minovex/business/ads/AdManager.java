/*
 * Entry point for the ad SDK. initSdk sets up the SDK and the config factory, init registers a
 * bridge from SDK events to analytics and requests the online config, and attachActivity hands the
 * SDK its activity. Ad groups are requested only once both a config result and an activity are
 * present. Whichever arrives second triggers loadAllGroups, and the initialized flag carries the
 * config half. Other methods report the ad state, pause ads along with the activity and check VIP
 * status.
 */
package com.minovex.business.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.minovex.App;
import com.minovex.adsdk.adsdk_lib.AdListener2;
import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.impl.AdConfigReader;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.notify.SendADEventListener;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.pay.PbnBilling;
import com.minovex.common.analyze.Analytics;

public class AdManager {
    /**
     * True between a config result and the next loadAllGroups. attachActivity reads it to learn
     * whether the config has already arrived.
     */
    private static boolean initialized = false;
    public static boolean isTestMode() {
        return false;
    }

    private static void onConfigResult(boolean result) {
        AdLog.log(result ? "[adui] 在线配置请求成功" : "[adui] 在线配置请求失败");
        initialized = true;
        // If no activity is set yet, loading waits for attachActivity, which then sees initialized
        // as true and calls loadAllGroups.
        if (getSdk().getActivity() == null) {
            // activity not set up. waiting for activity.
            // setActivity should trigger loadAllGroups.
            AdLog.log("[adui] wait for UI set activity!");
        } else {
            loadAllGroups();
        }
    }

    static void onConfigLoaded(boolean result) {
        onConfigResult(result);
    }

    public static AdListener2 getSdk() {
        return AdListener2.getInstance();
    }

    public static boolean isAdEnabled() {
        // A null id asks for the overall SDK state, where 0 means ads are off.
        return getAdState(null) != 0;
    }

    public static int getAdState(String adId) {

        return AdListener2.getState(adId);
    }

    public static void releaseAds(AdListener2 sdk) {
        getSdk().release();
    }

    private static String loadConfigJson(Context context) {
        return AdConfigReader.readAsset(context, "ad_local_config.json");
    }

    public static void init() {
        // Once the config factory reports enabled, init does nothing more.
        if (isConfigReady()) {
            return;
        }
        initialized = false;
        AdListener2.setEventListener(new SendADEventListener() {
            @Override
            public void sendEvent(String event, Bundle params) {
                sendEvent2(event, params);
            }

            @Override
            public void setUserProperties(String key, String value) {
                setUserProperty(key, value);
            }
        });
        // isTestMode returns false, so init takes the online config request. The local branch
        // releases any running ads before loading the bundled json synchronously.
        if (isTestMode()) {
            String configJson = loadConfigJson(App.getInstance().getApplicationContext());
            if (isAdEnabled()) {
                releaseAds(null);
            }
            onConfigResult(getSdk().loadConfig(App.getInstance().getApplicationContext(), configJson));
        } else {
            getSdk()
                    .requestConfig(App.getInstance().getApplicationContext(), AdConfigFactory.createLocalConfig(), new AdListener2.ConfigCallback() {
                        @Override
                        public void onResult(boolean configChanged) {
                            // Only onResult reaches onConfigLoaded. onUnchanged only logs, so that
                            // path requests no groups.
                            onConfigLoaded(configChanged);
                        }

                        @Override
                        public void onUnchanged() {
                            AdLog.log("[adui] noConfigChange");
                        }
                    });
        }
    }

    private static void loadAllGroups() {
        AdLog.log("RequestAllADGroupSets begin");
        BaseAdHandler.startRequest("banner01");
        BaseAdHandler.startRequest("inter01");
        BaseAdHandler.startRequest("reward01");

        // REWARD_ID resolves to reward01, so this extra request does not run with the current
        // AdType.
        if (!AdType.REWARD_ID.equals("reward01")) {
            BaseAdHandler.startRequest(AdType.REWARD_ID);
        }
        // Clearing the flag stops a later attachActivity from requesting the groups a second time.
        initialized = false;
    }

    public static void attachActivity(AdListener2 sdk, Activity activity) {
        AdLog.log("setActivity");
        // Same guard as init: once the config factory reports enabled, no activity is attached.
        if (isConfigReady()) {
            return;
        }

        getSdk().setActivity(activity);

        if (initialized) {
            loadAllGroups();
        }
    }

    public static void initSdk(Application application, Context context) {
        AdSdkManager.setLogDisabled(true);
        AdSdkManager.setDebugMode(true);
        AdListener2.init(application, context);
        AdConfigFactory.init(application, context);
    }

    public static void showAds(Activity activity, boolean value) {
        // The pause state is passed on only when the SDK state is 1. BaseAdActivity passes true on
        // pause and false on resume.
        if (AdListener2.getState(null) == 1) {
            getSdk().setActivityPaused(activity, value);
        }
    }

    /**
     * Subscribers (VIP) see no ads.
     */
    public static boolean isAdFree() {
        return PbnBilling.isVip();
    }

    public static boolean isConfigReady() {
        return AdConfigFactory.isEnabled();
    }

    public static void sendEvent2(String event, Bundle params) {
        // Forwards SDK events to Analytics. params must not be null, because its size is logged
        // first.
        AdLog.log("[adui] helpSend ==> event: " + event + ", size: " + params.size());
        Analytics.trackEvents(event, params);
    }

    public static void setUserProperty(final String key , String val) {
        // SDK user properties are logged as PbnAnalyze events, with the key as the event name.
        AdLog.log("[adui] helpSend ==> UserProperty key: " + key + ", value: " + val);
        PbnAnalyze.logEvent(key, val);
    }
}
