/*
 * Immutable settings object made by its nested Builder. The builder collects a context, an
 * optional remote config client, an optional event reporter, a bundled asset name and a flag, and
 * build() copies them into final fields.
 */
package com.minovex.adsdk.core;

import android.content.Context;

import com.minovex.adsdk.api.AdConfigClient;

/**
 * How AdListener2.requestConfig gets its ad config: the remote client, the bundled asset used
 * until (or instead of) a remote answer, and where SDK events go.
 */
public class AdSdkConfig {

    private final Context context;
    private final AdConfigClient configClient;
    private final AdEventReporter eventReporter;
    private final String localConfigFile;
    private final boolean useLocalConfig;

    /**
     * Copies every value at build time, so later builder calls do not change an already built
     * config.
     */
    private AdSdkConfig(Builder builder) {
        this.context = builder.context;
        this.configClient = builder.configClient;
        this.eventReporter = builder.eventReporter;
        this.localConfigFile = builder.localConfigFile;
        this.useLocalConfig = builder.useLocalConfig;
    }

    public Context getContext() {
        return context;
    }

    public AdConfigClient getConfigClient() {
        return configClient;
    }

    public AdEventReporter getEventReporter() {
        return eventReporter;
    }

    public String getLocalConfigFile() {
        return localConfigFile;
    }

    public boolean isUseLocalConfig() {
        return useLocalConfig;
    }

    public static class Builder {
        private final Context context;
        private AdConfigClient configClient;
        private AdEventReporter eventReporter;
        private String localConfigFile;
        /**
         * Defaults to false, and the client, reporter and file name default to null when their
         * setters are not called.
         */
        private boolean useLocalConfig;

        /**
         * The context is the only value the builder requires; it is stored as given.
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Each setter returns the same builder, so calls can be chained before build().
         */
        public Builder setConfigClient(AdConfigClient configClient) {
            this.configClient = configClient;
            return this;
        }

        public Builder setEventReporter(AdEventReporter eventReporter) {
            this.eventReporter = eventReporter;
            return this;
        }

        /**
         * Asset file name of the bundled config.
         */
        public Builder setLocalConfigFile(String localConfigFile) {
            this.localConfigFile = localConfigFile;
            return this;
        }

        public Builder setUseLocalConfig(boolean useLocalConfig) {
            this.useLocalConfig = useLocalConfig;
            return this;
        }

        /**
         * Can be called more than once; each call gives a separate config with the builder's
         * values at that moment.
         */
        public AdSdkConfig build() {
            return new AdSdkConfig(this);
        }
    }
}
