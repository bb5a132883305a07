package com.minovex.business.color.draw.lottie;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Rebuilds a picture's dynamic Lottie animation (dynamic_lottie.json) so it shows only the
 * levels unlocked so far. Level layers are the top-level layers whose name ("nm") is a level
 * index ("3") or ends with "_" and the index ("level_3"); level i is the i-th entry of
 * dynamic_layer.json. Every other layer (background, frame, ...) is always kept, and the layer
 * order is unchanged.
 */
public class LottieJsonRebuilder {

    private final String json;

    /**
     * Parses json once to fail early; a malformed animation throws here.
     */
    public LottieJsonRebuilder(String json) throws JSONException {
        if (json == null) {
            throw new JSONException("no lottie json");
        }
        new JSONObject(json);
        this.json = json;
    }

    /**
     * The animation with only the given level layers (plus the non-level layers).
     */
    public String buildJson(Collection<Integer> unlockedLevels) throws JSONException {
        return filter(json, new HashSet<>(unlockedLevels));
    }

    /**
     * One-shot form of buildJson; null json gives null.
     */
    public static String rebuild(String json, int[] unlockedLevels) throws JSONException {
        if (json == null) {
            return null;
        }
        Set<Integer> levels = new HashSet<>();
        if (unlockedLevels != null) {
            for (int level : unlockedLevels) {
                levels.add(level);
            }
        }
        return filter(json, levels);
    }

    private static String filter(String json, Set<Integer> levels) throws JSONException {
        JSONObject root = new JSONObject(json);
        JSONArray layers = root.optJSONArray("layers");
        if (layers == null) {
            return root.toString();
        }
        JSONArray kept = new JSONArray();
        for (int i = 0; i < layers.length(); i++) {
            JSONObject layer = layers.optJSONObject(i);
            if (layer == null) {
                continue;
            }
            int level = levelOf(layer.optString("nm", ""));
            if (level < 0 || levels.contains(level)) {
                kept.put(layer);
            }
        }
        root.put("layers", kept);
        return root.toString();
    }

    /**
     * The level index named by a layer name, or -1 for a layer that is no level layer.
     */
    static int levelOf(String name) {
        if (name == null || name.isEmpty()) {
            return -1;
        }
        int underscore = name.lastIndexOf('_');
        String digits = underscore >= 0 ? name.substring(underscore + 1) : name;
        if (digits.isEmpty() || digits.length() > 6) {
            return -1;
        }
        for (int i = 0; i < digits.length(); i++) {
            if (!Character.isDigit(digits.charAt(i))) {
                return -1;
            }
        }
        return Integer.parseInt(digits);
    }
}
