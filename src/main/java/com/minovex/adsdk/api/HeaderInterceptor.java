/*
 * An OkHttp interceptor that copies each outgoing request and sets nine headers from values fixed
 * at construction, then continues the chain. The string values may be missing; the two ints are
 * always present.
 */
package com.minovex.adsdk.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the user and device values to every ad config request as headers.
 */
class HeaderInterceptor implements Interceptor {

    private final String nation;
    private final String channel;
    private final String deviceId;
    private final String appVersion;
    private final String sessionId;
    private final String custom;
    private final String userChannel;
    private final int liveDays;
    private final int sysVersion;

    HeaderInterceptor(String nation, String channel, String deviceId, String appVersion, String sessionId,
                      String custom, String userChannel, int liveDays, int sysVersion) {
        this.nation = nation;
        this.channel = channel;
        this.deviceId = deviceId;
        this.appVersion = appVersion;
        this.sessionId = sessionId;
        this.custom = custom;
        this.userChannel = userChannel;
        this.liveDays = liveDays;
        this.sysVersion = sysVersion;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // newBuilder copies the original URL, method, body and headers, and header() below
        // replaces any header already set with the same name.
        Request.Builder builder = chain.request().newBuilder();
        add(builder, "nation", nation);
        add(builder, "channel", channel);
        add(builder, "deviceId", deviceId);
        add(builder, "appVersion", appVersion);
        add(builder, "sessionId", sessionId);
        add(builder, "custom", custom);
        add(builder, "userChannel", userChannel);
        // The int values are never empty, so liveDays and sysVersion are always sent, even as "0".
        add(builder, "liveDays", String.valueOf(liveDays));
        add(builder, "sysVersion", String.valueOf(sysVersion));
        // Hands the rebuilt request to the next interceptor or the network, and returns its
        // response unchanged.
        return chain.proceed(builder.build());
    }

    /**
     * Empty values are left out; header values must be printable ASCII, so others are dropped too.
     */
    private static void add(Request.Builder builder, String name, String value) {
        if (value == null || value.length() == 0) {
            return;
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // One character outside printable ASCII, including a tab or "é", drops the whole
            // header instead of sending a trimmed value.
            if (c < 0x20 || c > 0x7e) {
                return;
            }
        }
        builder.header(name, value);
    }
}
