/*
 * Keeps one process-wide instance that holds the application context, follows activity resumes and
 * destructions through lifecycle callbacks, and owns a map from ad id to group set built from the
 * installed config. requestConfig drives loading: it tries the cached server text, then a bundled
 * asset, then subscribes to the config client and passes the answer through onRemoteConfig, with
 * each step ending in loadConfig. loadConfig releases the old group sets and platform registry
 * before installing new text, so group sets never mix two configs. The map is guarded by its own
 * monitor, and snapshot copies it so that group set calls run outside the lock.
 */
package com.minovex.adsdk.adsdk_lib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.minovex.adsdk.adsdk_lib.impl.ADGroupSet;
import com.minovex.adsdk.adsdk_lib.impl.AdConfigReader;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.AdPlatformRegistry;
import com.minovex.adsdk.adsdk_lib.notify.ADConfigUtils;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;
import com.minovex.adsdk.adsdk_lib.notify.IADGroupSet;
import com.minovex.adsdk.adsdk_lib.notify.SendADEventListener;
import com.minovex.adsdk.analytics.EventLogger;
import com.minovex.adsdk.core.AdEventReporter;
import com.minovex.adsdk.core.AdSdkConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * Front of the ad SDK: holds the application context, tracks the activities ads are shown from,
 * loads the ad config and keeps one group set per configured ad id.
 */
public class AdListener2 {

    /**
     * Preferences file that holds the last server config text under KEY_REMOTE_CONFIG; the text is
     * written only after it installed, and it is read first on the next requestConfig.
     */
    private static final String PREFS = "adsdk_config";
    private static final String KEY_REMOTE_CONFIG = "remote_config";

    private static AdListener2 instance;
    private static Application application;
    /**
     * Set by init to the application context, falling back to the Application itself, and filled
     * by loadConfig or requestConfig when still null.
     */
    private static Context context;
    private static SendADEventListener eventListener;
    /**
     * Taken from the AdSdkConfig on every requestConfig; when set, sendEvent prefers it over
     * eventListener.
     */
    private static AdEventReporter eventReporter;

    private final AdPlatformRegistry platformRegistry = new AdPlatformRegistry();
    /**
     * Insertion-ordered, so snapshot and release visit placements in config order; every access
     * synchronizes on this map, which getState also uses as its lock.
     */
    private final Map<String, ADGroupSet> groupSets = new LinkedHashMap<>();
    /**
     * Weak references let a destroyed activity be collected; activity is the one the UI
     * registered, and currentActivity is the last resumed one.
     */
    private WeakReference<Activity> activity = new WeakReference<>(null);
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    /**
     * Stops the callbacks from being registered twice when init runs again.
     */
    private boolean lifecycleRegistered = false;

    public interface ConfigCallback {
        /**
         * @param configChanged true when a config was installed (the group sets are new)
         */
        void onResult(boolean configChanged);

        /**
         * The server's config has the version already in use.
         */
        void onUnchanged();
    }

    /**
     * Creates the single instance lazily; synchronized so that concurrent first calls share one
     * object.
     */
    public static synchronized AdListener2 getInstance() {
        if (instance == null) {
            instance = new AdListener2();
        }
        return instance;
    }

    /**
     * Called once from Application.onCreate.
     */
    public static void init(Application app, Context ctx) {
        application = app;
        // Prefers the application context of ctx, so a passed Activity is not held statically; the
        // next check covers ctx returning a null application context.
        context = ctx != null ? ctx.getApplicationContext() : app;
        if (context == null) {
            context = app;
        }
        getInstance().registerLifecycle(app);
    }

    public static Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        if (application != null) {
            return application;
        }
        return context == null ? null : context.getApplicationContext();
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * 1 when ads are on, 0 when off. A null id asks for the SDK as a whole (on once a config is
     * loaded), otherwise for the ad id's placement.
     */
    public static int getState(String adId) {
        AdListener2 sdk = getInstance();
        synchronized (sdk.groupSets) {
            if (adId == null) {
                // With no id, the answer depends only on whether a config is loaded, not on any
                // placement.
                return AdConfigReader.isLoaded() ? 1 : 0;
            }
            ADGroupSet groupSet = sdk.groupSets.get(adId);
            // An unknown ad id counts as off, the same as a disabled group set.
            return groupSet != null && groupSet.isEnabled() ? 1 : 0;
        }
    }

    public static void setEventListener(SendADEventListener listener) {
        eventListener = listener;
    }

    /**
     * Hands an SDK event to the reporter of the config in use or, without one, to the event
     * listener (both forward to the same place).
     */
    public static void sendEvent(String event, Bundle params) {
        // A null params becomes an empty Bundle, so receivers never get null.
        Bundle bundle = params == null ? new Bundle() : params;
        if (eventReporter != null) {
            eventReporter.onEvent(event, bundle);
        } else if (eventListener != null) {
            eventListener.sendEvent(event, bundle);
        }
    }

    public static void setUserProperty(String key, String value) {
        if (eventListener != null) {
            eventListener.setUserProperties(key, value);
        }
    }

    // ---------------------------------------------------------------- activities

    private void registerLifecycle(Application app) {
        if (app == null || lifecycleRegistered) {
            return;
        }
        lifecycleRegistered = true;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
                // The latest resumed activity becomes current; returning from another screen makes
                // that activity current again.
                currentActivity = new WeakReference<>(a);
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                // Identity comparison keeps an unrelated destroyed activity from clearing either
                // reference.
                if (currentActivity.get() == a) {
                    currentActivity = new WeakReference<>(null);
                }
                if (activity.get() == a) {
                    activity = new WeakReference<>(null);
                }
            }
        });
    }

    /**
     * The activity the UI registered for showing ads (AdManager.attachActivity).
     */
    public Activity getActivity() {
        return activity.get();
    }

    public void setActivity(Activity a) {
        activity = new WeakReference<>(a);
        // Seeds the current activity when none has resumed yet, so getCurrentActivity has an
        // answer right after attaching.
        if (a != null && currentActivity.get() == null) {
            currentActivity = new WeakReference<>(a);
        }
    }

    /**
     * The activity in front, else the registered one.
     */
    public Activity getCurrentActivity() {
        Activity a = currentActivity.get();
        // A finishing activity is skipped in favour of the registered one, which may itself be
        // null.
        if (a == null || a.isFinishing()) {
            a = activity.get();
        }
        return a;
    }

    /**
     * Passes the activity's pause/resume to the ads (view ads pause their refresh).
     */
    public void setActivityPaused(Activity a, boolean paused) {
        if (!paused && a != null) {
            // Resuming also marks the activity as current; pausing leaves currentActivity
            // unchanged.
            currentActivity = new WeakReference<>(a);
        }
        // Works on a copy, so setPaused runs without holding the map lock.
        for (ADGroupSet groupSet : snapshot()) {
            groupSet.setPaused(paused);
        }
    }

    public AdPlatformRegistry getPlatformRegistry() {
        return platformRegistry;
    }

    // ---------------------------------------------------------------- group sets

    /**
     * The group set of an ad id, or null when the config has no such placement.
     */
    public IADGroupSet getGroupSet(String adId) {
        if (adId == null) {
            return null;
        }
        synchronized (groupSets) {
            return groupSets.get(adId);
        }
    }

    private ADGroupSet[] snapshot() {
        synchronized (groupSets) {
            // Copies the values under the lock; callers then iterate the array while loadConfig or
            // release may change the map.
            return groupSets.values().toArray(new ADGroupSet[0]);
        }
    }

    /**
     * Destroys all group sets and forgets the config.
     */
    public void release() {
        // The copy is taken before clearing, so destroy runs outside the lock on exactly the group
        // sets removed.
        ADGroupSet[] old = snapshot();
        synchronized (groupSets) {
            groupSets.clear();
        }
        for (ADGroupSet groupSet : old) {
            groupSet.destroy();
        }
        // Clearing the reader makes getState(null) report 0 until the next load.
        AdConfigReader.clear();
        platformRegistry.reset();
    }

    /**
     * Installs a config text and builds its group sets. Returns false (keeping what was there)
     * when the text is not a valid config.
     */
    public boolean loadConfig(Context ctx, String json) {
        if (context == null && ctx != null) {
            context = ctx.getApplicationContext();
        }
        // The text is validated before release, so an invalid config leaves the current group sets
        // running.
        JSONObject parsed = AdConfigReader.parse(json);
        if (parsed == null) {
            AdLog.log("loadConfig: invalid config");
            return false;
        }
        release();
        // Order matters: the reader must hold the new text before platforms are enabled and
        // placements are read.
        AdConfigReader.load(json);
        enableConfiguredPlatforms(parsed);
        JSONArray placements = AdConfigReader.getPlacements();
        Map<String, ADGroupSet> built = new LinkedHashMap<>();
        for (int i = 0; i < placements.length(); i++) {
            JSONObject placement = placements.optJSONObject(i);
            if (placement == null) {
                continue;
            }
            // Non-object entries and placements without an id are skipped; a repeated id keeps
            // only the last placement, because put replaces the earlier one.
            String id = placement.optString("id", "");
            if (TextUtils.isEmpty(id)) {
                continue;
            }
            built.put(id, new ADGroupSet(id, placement, platformRegistry));
        }
        synchronized (groupSets) {
            // Group sets are built outside the lock and published in one putAll, so readers see
            // either none or all of them.
            groupSets.putAll(built);
        }
        AdLog.log("loadConfig: version " + AdConfigReader.getVersion() + ", " + built.size() + " placements");
        return true;
    }

    /**
     * Platforms listed in the config are switched on (ADConfigUtils only enables AdMob and
     * FaceBook by default).
     */
    private static void enableConfiguredPlatforms(JSONObject config) {
        JSONArray platforms = config.optJSONArray("platforms");
        if (platforms == null) {
            return;
        }
        for (int i = 0; i < platforms.length(); i++) {
            JSONObject platform = platforms.optJSONObject(i);
            if (platform == null) {
                continue;
            }
            String name = platform.optString("name", "");
            // rows of ADConfigSettings are (platform, name, enabled)
            Object[] table = ADConfigUtils.ADConfigSettings;
            // Walks the flat table in steps of three; the j + 2 bound stops at the last complete
            // row, so a length of 7 visits j = 0 and 3 only.
            for (int j = 0; j + 2 < table.length; j += 3) {
                if (name.equalsIgnoreCase((String) table[j + 1])) {
                    // A missing enable field defaults to on, and 0 switches the platform off;
                    // every row whose name matches, ignoring case, is updated.
                    ADConfigUtils.EnableADPlatform((ADPlatform) table[j], platform.optInt("enable", 1) != 0);
                }
            }
        }
    }

    /**
     * Loads the config: first the last server config, else the bundled asset (when the config asks
     * for it), answered at once; then the server's, answered when it arrives (onUnchanged when
     * its version is the one in use).
     */
    public void requestConfig(final Context ctx, final AdSdkConfig config, final ConfigCallback callback) {
        if (context == null && ctx != null) {
            context = ctx.getApplicationContext();
        }
        // Replaced on every call, including with null, which sends events to the listener instead.
        eventReporter = config.getEventReporter();
        final SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);

        boolean loaded = false;
        String cached = prefs.getString(KEY_REMOTE_CONFIG, "");
        if (!TextUtils.isEmpty(cached)) {
            // The cached server text is tried first; the asset is read only when that text is
            // empty or fails to load.
            loaded = loadConfig(ctx, cached);
        }
        if (!loaded && config.isUseLocalConfig() && !TextUtils.isEmpty(config.getLocalConfigFile())) {
            loaded = loadConfig(ctx, AdConfigReader.readAsset(ctx, config.getLocalConfigFile()));
        }
        final boolean localLoaded = loaded;
        // A local load is reported at once with true, before the network answer arrives.
        if (localLoaded && callback != null) {
            callback.onResult(true);
        }

        if (config.getConfigClient() == null) {
            // Without a client, the only answer is false when nothing local loaded, since a local
            // success was already reported.
            if (!localLoaded && callback != null) {
                callback.onResult(false);
            }
            return;
        }
        EventLogger logger = new EventLogger() {
            @Override
            public void logEvent(String event, Bundle params) {
                sendEvent(event, params);
            }
        };
        // Captured before the fetch, so the answer is compared with the version in use at request
        // time.
        final String version = AdConfigReader.getVersion();
        try {
            config.getConfigClient().fetchAdConfig(version, logger)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String json) {
                            // Runs on the main thread because of observeOn.
                            onRemoteConfig(ctx, prefs, json, version, localLoaded, callback);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable error) {
                            AdLog.log("requestConfig failed: " + error);
                            // A failure after a local load stays silent, since the caller already
                            // received onResult(true).
                            if (!localLoaded && callback != null) {
                                callback.onResult(false);
                            }
                        }
                    });
        } catch (RuntimeException e) {
            // Covers fetchAdConfig or subscribe throwing directly instead of through the error
            // consumer.
            AdLog.log("requestConfig failed: " + e);
            if (!localLoaded && callback != null) {
                callback.onResult(false);
            }
        }
    }

    private void onRemoteConfig(Context ctx, SharedPreferences prefs, String json, String usedVersion,
                                boolean localLoaded, ConfigCallback callback) {
        // Read before validation; an empty version never matches below, which forces a reload.
        String remoteVersion = AdConfigReader.getVersionOf(json);
        if (AdConfigReader.parse(json) == null) {
            AdLog.log("requestConfig: server answered no config");
            if (!localLoaded && callback != null) {
                callback.onResult(false);
            }
            return;
        }
        // Unchanged is reported only when a local config is loaded and the versions match exactly:
        // used "5" and remote "5" skips the reload, while an empty remote version always reloads.
        if (localLoaded && !TextUtils.isEmpty(remoteVersion) && remoteVersion.equals(usedVersion)) {
            if (callback != null) {
                callback.onUnchanged();
            }
            return;
        }
        boolean ok = loadConfig(ctx, json);
        if (ok) {
            // Only a config that installed is cached, so an invalid answer never replaces the
            // stored one.
            prefs.edit().putString(KEY_REMOTE_CONFIG, json).apply();
        }
        // A failed install after a local load is not reported; on success, onResult(true) can
        // arrive twice, once for the local config and once for the server config.
        if (callback != null && (ok || !localLoaded)) {
            callback.onResult(ok);
        }
    }
}
