package com.minovex.library.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Static access to the app's general SharedPreferences file. Needs {@link BaseInit#init} to have
 * run. Writes use apply(), so they are asynchronous but visible to later reads at once.
 */
public class PrefUtils {

    private static final String PREF_NAME = "pref_utils";

    private static SharedPreferences prefs() {
        // The framework caches the instance per file name, so this is cheap after the first call.
        return AppContext.get().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * Returns null when the key is missing.
     */
    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    /**
     * A null value removes the key.
     */
    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * Returns a copy the caller may change, or null when the key is missing.
     */
    public static Set<String> getStringSet(String key) {
        Set<String> set = prefs().getStringSet(key, null);
        return set == null ? null : new HashSet<>(set);
    }

    /**
     * The set is copied, so later changes by the caller do not touch the stored value.
     */
    public static void putStringSet(String key, Set<String> value) {
        prefs().edit().putStringSet(key, value == null ? null : new HashSet<>(value)).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    /**
     * The preferences keep only a weak reference to the listener, so the caller must hold it.
     */
    public static void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs().registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs().unregisterOnSharedPreferenceChangeListener(listener);
    }
}
