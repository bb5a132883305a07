package com.minovex.restful.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.minovex.library.base.DeviceUtil;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.Request;

/**
 * Headers sent with every request to the app's servers. getCommonHeaders is read once when a
 * client is built (app, build and device); applyHeaders is called for each request and sets the
 * values that can change while the app runs (locale, time zone). The two sets use
 * different names, so adding both never sends a name twice.
 */
public final class NetworkHeaders
{
    private NetworkHeaders() {
    }

    public static Map<String, String> getCommonHeaders(Context context) {
        Map<String, String> headers = new LinkedHashMap<>();
        String versionName = "";
        long versionCode = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info != null) {
                versionName = info.versionName == null ? "" : info.versionName;
                versionCode = info.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        headers.put("X-App-Package", clean(context.getPackageName()));
        headers.put("X-App-Version", clean(versionName));
        headers.put("X-App-Build", String.valueOf(versionCode));
        headers.put("X-App-Channel", clean(DeviceUtil.getChannel(context)));
        headers.put("X-Platform", "android");
        headers.put("X-Os-Version", String.valueOf(Build.VERSION.SDK_INT));
        headers.put("X-Device-Model", clean(Build.MANUFACTURER + " " + Build.MODEL));
        headers.put("X-Device-Id", clean(DeviceUtil.getDeviceId(context)));
        return headers;
    }

    public static void applyHeaders(Request.Builder builder) {
        Locale locale = Locale.getDefault();
        builder.header("X-Language", clean(locale.getLanguage()));
        builder.header("X-Country", clean(locale.getCountry()));
        builder.header("X-Timezone", clean(TimeZone.getDefault().getID()));
    }

    /**
     * OkHttp refuses header values outside printable ASCII; such characters become '_'.
     */
    private static String clean(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            sb.append(c >= 0x20 && c < 0x7f ? c : '_');
        }
        return sb.toString().trim();
    }
}
