package com.minovex.adsdk.adsdk_lib.impl.adtask.splash;

import android.content.Context;

import com.minovex.adsdk.adsdk_lib.impl.AdPlatformRegistry;

import org.json.JSONObject;

/**
 * Splash task of SplashTask: the splash view task, built once a splash activity is registered.
 * It keeps the registry and the Gsdk platform config it was built with.
 */
class SplashLoaderTask extends SplashViewTask {

    private final AdPlatformRegistry registry;
    private final JSONObject config;

    SplashLoaderTask(AdPlatformRegistry registry, Context context, JSONObject config, String unitId) {
        super(context, unitId);
        this.registry = registry;
        this.config = config;
    }

    AdPlatformRegistry getRegistry() {
        return registry;
    }

    JSONObject getConfig() {
        return config;
    }
}
