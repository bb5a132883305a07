package com.minovex.adsdk.adsdk_lib.impl;

import android.app.Activity;
import android.content.Context;

import com.minovex.adsdk.adsdk_lib.AdListener2;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

import java.util.EnumMap;
import java.util.Map;

/**
 * Per-SDK state shared by all group sets: the dispatcher and channel of each platform and the
 * activities ads may be shown from.
 */
public class AdPlatformRegistry {

    private final Map<ADPlatform, AdEventDispatcher> dispatchers = new EnumMap<>(ADPlatform.class);
    private final Map<ADPlatform, ADPlatformChannel> channels = new EnumMap<>(ADPlatform.class);
    private Activity splashActivity;

    /**
     * The activity the UI registered with AdListener2.setActivity.
     */
    public Activity getActivity() {
        return AdListener2.getInstance().getActivity();
    }

    /**
     * The activity currently in front (falls back to the registered one).
     */
    public Activity getCurrentActivity() {
        return AdListener2.getInstance().getCurrentActivity();
    }

    /**
     * The activity in front when there is one (SDKs such as MoPub set up rewarded video only when
     * initialized with an Activity), else the application context.
     */
    public Context getContext() {
        Activity activity = getCurrentActivity();
        if (activity != null && !activity.isFinishing()) {
            return activity;
        }
        return AdListener2.getContext();
    }

    public Activity getSplashActivity() {
        return splashActivity;
    }

    public void setSplashActivity(Activity activity) {
        splashActivity = activity;
    }

    /**
     * The platform's dispatcher, created on first use when create is set. Null for a platform
     * without one.
     */
    public synchronized AdEventDispatcher getDispatcher(ADPlatform platform, boolean create) {
        AdEventDispatcher dispatcher = dispatchers.get(platform);
        if (dispatcher == null && create && platform != null) {
            try {
                dispatcher = AdPlatformFactory.createPlatform(platform);
            } catch (ClassCastException e) {
                // AdPlatformFactory has no dispatcher class for FaceBook
                AdLog.log("no dispatcher for " + platform);
                dispatcher = null;
            }
            if (dispatcher != null) {
                dispatchers.put(platform, dispatcher);
            }
        }
        return dispatcher;
    }

    public synchronized ADPlatformChannel getChannel(ADPlatform platform, boolean create) {
        ADPlatformChannel channel = channels.get(platform);
        if (channel == null && create && platform != null) {
            AdEventDispatcher dispatcher = getDispatcher(platform, true);
            channel = new ADPlatformChannel(platform, dispatcher == null ? null : dispatcher.getConfig());
            channels.put(platform, channel);
        }
        return channel;
    }

    /**
     * Drops the cached channels (their values come from the config, which has changed).
     */
    public synchronized void reset() {
        channels.clear();
    }
}
