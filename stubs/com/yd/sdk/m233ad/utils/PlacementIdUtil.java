// Stand-in for the Royhook/YD ad SDK glue com.yd.sdk (vendored, not served by any registry): ad placement ids
// per network ("csj" Pangle, "m233" 233 Meta, "umeng") and the other ids ("game_id", "channel").
// They are read from the asset yd_placements.json ({"csj": {"ad_banner": "..."}, ..., "other": {...}})
// when the app ships one; otherwise fixed placeholder ids are used.
package com.yd.sdk.m233ad.utils;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PlacementIdUtil {
    public static final String ASSET = "yd_placements.json";
    private static final String OTHER = "other";

    private static Map<String, HashMap<String, String>> sPlacements;

    public static HashMap<String, String> getPlacements(Context context, String network) {
        HashMap<String, String> ids = load(context).get(network);
        return ids == null ? new HashMap<String, String>() : new HashMap<>(ids);
    }

    public static HashMap<String, String> getOtherPlacements(Context context) {
        return getPlacements(context, OTHER);
    }

    private static synchronized Map<String, HashMap<String, String>> load(Context context) {
        if (sPlacements != null) {
            return sPlacements;
        }
        Map<String, HashMap<String, String>> map = defaults();
        String json = readAsset(context);
        if (json != null) {
            try {
                JSONObject root = new JSONObject(json);
                Iterator<String> networks = root.keys();
                while (networks.hasNext()) {
                    String network = networks.next();
                    JSONObject ids = root.optJSONObject(network);
                    if (ids == null) {
                        continue;
                    }
                    HashMap<String, String> group = map.get(network);
                    if (group == null) {
                        group = new HashMap<>();
                        map.put(network, group);
                    }
                    Iterator<String> keys = ids.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        group.put(key, ids.optString(key));
                    }
                }
            } catch (Exception e) {
                LogUtils.d("bad " + ASSET + ": " + e);
            }
        }
        sPlacements = map;
        return map;
    }

    private static String readAsset(Context context) {
        if (context == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(ASSET);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static Map<String, HashMap<String, String>> defaults() {
        Map<String, HashMap<String, String>> map = new HashMap<>();
        HashMap<String, String> csj = new HashMap<>();
        csj.put("app_id", "csj-app-id");
        csj.put("ad_banner", "csj-banner");
        csj.put("ad_insert", "csj-insert");
        csj.put("ad_full_video", "csj-full-video");
        csj.put("ad_reward_video", "csj-reward-video");
        csj.put("ad_splash", "csj-splash");
        map.put("csj", csj);
        HashMap<String, String> m233 = new HashMap<>();
        m233.put("app_key", "m233-app-key");
        map.put("m233", m233);
        HashMap<String, String> umeng = new HashMap<>();
        umeng.put("app_key", "umeng-app-key");
        map.put("umeng", umeng);
        HashMap<String, String> other = new HashMap<>();
        other.put("game_id", "game-id");
        other.put("channel", "default");
        map.put(OTHER, other);
        return map;
    }
}
