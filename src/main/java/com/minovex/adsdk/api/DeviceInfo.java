/*
 * Supplies fallback header values, each of which returns a string and never null: country, install
 * channel, Android id, app version name and a per-process session id.
 */
package com.minovex.adsdk.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.minovex.adsdk.AdUserInfo;

import java.util.Locale;
import java.util.UUID;

/**
 * Device values AdConfigClient.Builder fills in when the caller did not set them.
 */
class DeviceInfo {

    /**
     * Generated once when the class loads and reused until the process ends.
     */
    private static final String SESSION_ID = UUID.randomUUID().toString();

    /**
     * Country from the SIM or network, else the locale's country.
     */
    static String getNation(Context context) {
        String country = CountryHelper.getCountry(context);
        if (TextUtils.isEmpty(country)) {
            // The locale's country may itself be empty, in which case the result is "".
            country = Locale.getDefault().getCountry();
        }
        return country == null ? "" : country.toUpperCase(Locale.US);
    }

    static String getChannel(Context context) {
        String channel = AdUserInfo.getChannel(context);
        // Empty or null channels become "unknown", so the header is always sent.
        return TextUtils.isEmpty(channel) ? "unknown" : channel;
    }

    static String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null, which becomes "" and so leaves the deviceId header unsent.
        return id == null ? "" : id;
    }

    static String getAppVersion(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * One id per process run.
     */
    static String getSessionId() {
        return SESSION_ID;
    }
}
