package com.minovex.library.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class DeviceUtil {

    /**
     * The distribution channel from the manifest meta-data "UMENG_CHANNEL", trimmed; "" when it is
     * missing or cannot be read.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo == null || appInfo.metaData == null) {
                return "";
            }
            Object value = appInfo.metaData.get("UMENG_CHANNEL");
            return value == null ? "" : value.toString().trim();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The ANDROID_ID of this device and signing key; "" when it cannot be read.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }
}
