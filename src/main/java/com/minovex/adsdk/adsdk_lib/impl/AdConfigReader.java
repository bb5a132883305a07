package com.minovex.adsdk.adsdk_lib.impl;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds the ad config currently in use. Format (the server may wrap it as {"status":..,"data":{..}}):
 * <pre>
 * {"configVersion":"1",
 *  "platforms":[{"name":"admob","appKey":"..","sdkKey":"..","placementId":"..","testDeviceId":".."}],
 *  "placements":[{"id":"reward01","type":"reward","enable":1,"muted":0,
 *                 "tasks":[{"platform":"admob","unitId":".."}]}]}
 * </pre>
 */
public class AdConfigReader {

    private static JSONObject config = null;

    /**
     * Parses and installs a config. Returns false (keeping the previous one) when the text is not
     * a config object.
     */
    public static synchronized boolean load(String json) {
        JSONObject parsed = parse(json);
        if (parsed == null) {
            return false;
        }
        config = parsed;
        return true;
    }

    /**
     * Returns the config object inside json, or null when json is empty or malformed.
     */
    public static JSONObject parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(json);
            JSONObject data = root.optJSONObject("data");
            if (data != null && !root.has("placements")) {
                root = data;
            }
            if (!root.has("placements") && !root.has("platforms")) {
                return null;
            }
            return root;
        } catch (JSONException e) {
            AdLog.log("ad config parse error: " + e.getMessage());
            return null;
        }
    }

    public static synchronized void clear() {
        config = null;
    }

    public static synchronized boolean isLoaded() {
        return config != null;
    }

    public static synchronized JSONObject getConfig() {
        return config;
    }

    /**
     * A top-level value of the config as text (arrays and objects as JSON), or "" when absent.
     */
    public static synchronized String getConfigValue(String key) {
        if (config == null || key == null) {
            return "";
        }
        Object value = config.opt(key);
        return value == null || value == JSONObject.NULL ? "" : value.toString();
    }

    public static String getVersion() {
        return getConfigValue("configVersion");
    }

    /**
     * Version of a config text that has not been installed, or "" for none.
     */
    public static String getVersionOf(String json) {
        JSONObject parsed = parse(json);
        return parsed == null ? "" : parsed.optString("configVersion", "");
    }

    public static synchronized JSONArray getPlacements() {
        if (config == null) {
            return new JSONArray();
        }
        JSONArray array = config.optJSONArray("placements");
        return array == null ? new JSONArray() : array;
    }

    public static synchronized JSONObject getPlacement(String id) {
        JSONArray placements = getPlacements();
        for (int i = 0; i < placements.length(); i++) {
            JSONObject placement = placements.optJSONObject(i);
            if (placement != null && id != null && id.equals(placement.optString("id"))) {
                return placement;
            }
        }
        return null;
    }

    /**
     * The entry of "platforms" whose name matches (case-insensitive), or null.
     */
    public static synchronized JSONObject getPlatformConfig(String name) {
        if (config == null || name == null) {
            return null;
        }
        JSONArray platforms = config.optJSONArray("platforms");
        if (platforms == null) {
            return null;
        }
        for (int i = 0; i < platforms.length(); i++) {
            JSONObject platform = platforms.optJSONObject(i);
            if (platform != null && name.equalsIgnoreCase(platform.optString("name"))) {
                return platform;
            }
        }
        return null;
    }

    /**
     * The UTF-8 text of an asset file, or "" when it cannot be read.
     */
    public static String readAsset(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return "";
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            AdLog.log("read asset " + name + " failed: " + e.getMessage());
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
