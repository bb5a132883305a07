/*
 * Decides whether this platform may be used: it needs a non-empty SDK key and, on Android M and
 * above, three runtime permissions. A true result is cached in a static flag and never checked
 * again. A false result is worked out again on the next call, so granting a permission later can
 * turn it true.
 */
package com.minovex.adsdk.adsdk_lib.impl;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.minovex.adsdk.adsdk_lib.AdListener2;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

class GsdkPlatform extends AdEventDispatcher {

    public GsdkPlatform(ADPlatform adPlatform) {
        super(adPlatform);
    }

    @Override
    protected String[] getActivityClasses() {
        return new String[]{"com.qq.e.ads.ADActivity"};
    }

    /**
     * Static, so one successful check covers every GsdkPlatform instance.
     */
    static boolean permissionsChecked = false;

    @Override
    public boolean isReady(AdPlatformRegistry registry) {
        if (permissionsChecked == false) {
            permissionsChecked = true;

            // With an empty key the result is false and no permissions are checked.
            if (getSdkKey().length() <= 0) {
                permissionsChecked = false;
                return permissionsChecked;
            }

            permissionsChecked = true;
            // Below M, permissions are granted at install time, so only the key decides.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permissionsChecked = hasRequiredPermissions(AdListener2.getContext());
            }
        }

        return permissionsChecked;
    }

    /**
     * Checks in a fixed order and logs only the first missing permission, e.g. if storage and
     * location are both denied only the storage message appears.
     */
    private boolean hasRequiredPermissions(Context context) {
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            AdLog.log("init fail: no permission of READ_PHONE_STATE");
            return false;
        }

        if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            AdLog.log("init fail: no permission of WRITE_EXTERNAL_STORAGE");
            return false;
        }

        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            AdLog.log("init fail: no permission of ACCESS_FINE_LOCATION");
            return false;
        }

        return true;
    }


}
