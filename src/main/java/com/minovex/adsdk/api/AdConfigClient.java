/*
 * Builds a Retrofit client that fetches ad configuration as raw strings, then fetches it.
 * Builder.build fills unset values from DeviceInfo, AdUserInfo or the platform and hands them to
 * an OkHttp client through HeaderInterceptor. It picks the test or release base URL from the debug
 * flag. The client keeps only the values it later logs: fetchAdConfig logs an init event and
 * returns the Observable for one of the two AdConfigService endpoints. build also writes
 * AdSdkSettings.debug, a process-wide flag.
 */
package com.minovex.adsdk.api;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import com.minovex.adsdk.AdSdkSettings;
import com.minovex.adsdk.AdUserInfo;
import com.minovex.adsdk.analytics.EventLogger;

public class AdConfigClient {

    private Retrofit retrofit;
    private boolean useConfigApi;
    private String nation;
    /**
     * Holds the builder's userChannel, not Builder.channel, because build passes userChannel here;
     * so the init event's user_channel is the AdUserInfo channel or "unknown".
     */
    private String channel;
    private int liveDays;
    private int sysVersion;

    private AdConfigClient(Retrofit retrofit, boolean useConfigApi, String nation, String channel, int liveDays,
                           int sysVersion) {
        this.retrofit = retrofit;
        this.useConfigApi = useConfigApi;
        this.nation = nation;
        this.channel = channel;
        this.liveDays = liveDays;
        this.sysVersion = sysVersion;
    }

    /**
     * Creates the service proxy on every call. When logger is non-null, the init event is logged
     * right away, whether or not the returned Observable is ever subscribed. The HTTP request
     * itself runs only on subscription. Both endpoints send version as the configVersion query
     * parameter.
     */
    public Observable<String> fetchAdConfig(String version, EventLogger logger) {
        AdConfigService service = retrofit.create(AdConfigService.class);
        if (logger != null) {
            Bundle bundle = new Bundle();
            bundle.putString("user_nation", nation);
            bundle.putString("user_live_days", "" + liveDays);
            bundle.putString("user_channel", channel);
            bundle.putString("user_sys_version", "" + sysVersion);
            logger.logEvent("adsdk_init", bundle);
        }
        // True selects the dynamic getAdConfig endpoint; false selects the static JSON file.
        if (useConfigApi) {
            return service.getAdConfig(version);
        }
        return service.getStaticConfig(version);
    }

    /**
     * Collects optional overrides; build fills in any value left empty, zero or negative
     * (depending on the field) from device or user info.
     */
    public static class Builder {
        private Context context;
        private String releaseUrl;
        private String testUrl;
        private String nation;
        private String channel;
        private String deviceId;
        private String appVersion;
        private String sessionId;
        private boolean debugMode;
        /**
         * Used for connect, read and write timeouts alike; 0 means the 15 second default applies.
         */
        private long timeoutSeconds;
        private String customValue;
        private boolean useConfigApi;
        /**
         * Separate from channel: it comes from AdUserInfo, falls back to "unknown", and is the
         * value the built client stores and logs as its channel.
         */
        private String userChannel;
        private int sysVersion;
        private int liveDays;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setReleaseUrl(String releaseUrl) {
            this.releaseUrl = releaseUrl;
            return this;
        }

        public Builder setTestUrl(String testUrl) {
            this.testUrl = testUrl;
            return this;
        }

        public Builder setNation(String nation) {
            this.nation = nation;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public Builder setCustomValue(String customValue) {
            this.customValue = customValue;
            return this;
        }

        public Builder setUseConfigApi(boolean useConfigApi) {
            this.useConfigApi = useConfigApi;
            return this;
        }

        /**
         * The A/B test group goes to the server as the custom header value.
         */
        public Builder setAbTestGroup(String abTestGroup) {
            return setCustomValue(abTestGroup);
        }

        public Builder setUseAdConfigEndpoint(boolean useAdConfigEndpoint) {
            return setUseConfigApi(useAdConfigEndpoint);
        }

        public AdConfigClient build2() {
            return build();
        }

        /**
         * context must be usable by DeviceInfo and AdUserInfo. Each fallback is written back into
         * the builder field before HeaderInterceptor receives the values as constructor arguments,
         * so a second build reuses them rather than querying again.
         */
        public AdConfigClient build() {
            // Set before anything else; it is a global static, so a later build overwrites it.
            AdSdkSettings.debug = debugMode;
            if (TextUtils.isEmpty(nation)) {
                nation = DeviceInfo.getNation(context);
            }
            if (TextUtils.isEmpty(channel)) {
                channel = DeviceInfo.getChannel(context);
            }
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = DeviceInfo.getDeviceId(context);
            }
            if (TextUtils.isEmpty(appVersion)) {
                appVersion = DeviceInfo.getAppVersion(context);
            }
            if (TextUtils.isEmpty(sessionId)) {
                sessionId = DeviceInfo.getSessionId();
            }
            if (TextUtils.isEmpty(releaseUrl)) {
                releaseUrl = "http://release.config.example/";
            }
            if (TextUtils.isEmpty(testUrl)) {
                testUrl = "http://test.config.example/";
            }
            if (timeoutSeconds == 0) {
                timeoutSeconds = 15;
            }
            // Values of zero or below count as unset, here and for liveDays below.
            if (sysVersion <= 0) {
                sysVersion = Build.VERSION.SDK_INT;
            }
            AdUserInfo.init(context);
            if (liveDays <= 0) {
                liveDays = AdUserInfo.getLiveDays(context);
            }
            if (TextUtils.isEmpty(userChannel)) {
                userChannel = AdUserInfo.getChannel(context);
                if (TextUtils.isEmpty(userChannel)) {
                    userChannel = "unknown";
                }
            }
            // BODY logs full request and response bodies in debug mode; NONE turns logging off
            // otherwise.
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            if (debugMode) {
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            } else {
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            }
            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
            // Application interceptors run in the order added, so the logging interceptor logs the
            // request before HeaderInterceptor sees it, and anything HeaderInterceptor changes is
            // not in the logged request.
            okHttpClientBuilder.retryOnConnectionFailure(true)
                    .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .addInterceptor(loggingInterceptor)
                    .addInterceptor(new HeaderInterceptor(nation, channel, deviceId, appVersion, sessionId,
                            customValue, userChannel, liveDays, sysVersion));
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            // debugMode picks testUrl, otherwise releaseUrl; Retrofit requires the base URL to end
            // in '/', which both defaults do. The call adapter subscribes calls on
            // Schedulers.io(), and the scalars converter hands back the body as a String.
            Retrofit retrofit = retrofitBuilder
                    .baseUrl(debugMode ? testUrl : releaseUrl)
                    .client(okHttpClientBuilder.build())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();
            return new AdConfigClient(retrofit, useConfigApi, nation, userChannel, liveDays, sysVersion);
        }
    }
}
