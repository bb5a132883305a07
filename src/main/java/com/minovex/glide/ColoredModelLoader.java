/*
 * Each Factory hands every loader it builds the same OkHttpClient, and each buildLoadData call
 * makes a new OkHttpStreamFetcher for that one url and its options. The no-argument Factory uses
 * one client for the whole process. That client is built lazily on first use, with a 15 second
 * connect timeout and a 30 second read timeout, and teardown leaves it in place for later
 * registrations.
 */
package com.minovex.glide;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Glide loader that fetches GlideUrl models with OkHttp (through OkHttpStreamFetcher), in place
 * of Glide's HttpURLConnection loader. AppGlideV4 registers its Factory.
 */
public class ColoredModelLoader implements ModelLoader<GlideUrl, InputStream> {
    private final OkHttpClient client;

    public ColoredModelLoader(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull GlideUrl model, int width, int height,
                                               @NonNull Options options) {
        // The url (with its headers' cache key) is the cache key.
        return new LoadData<>(model, new OkHttpStreamFetcher(client, model, options));
    }

    @Override
    public boolean handles(@NonNull GlideUrl model) {
        // Every GlideUrl is accepted, with no check on scheme or host.
        return true;
    }

    /**
     * Builds loaders that share one OkHttpClient.
     */
    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        private static volatile OkHttpClient internalClient;
        private final OkHttpClient client;

        public Factory() {
            this(getInternalClient());
        }

        /**
         * The given client is stored as is and is not checked for null.
         */
        public Factory(OkHttpClient client) {
            this.client = client;
        }

        private static OkHttpClient getInternalClient() {
            // This is double-checked locking. The volatile field makes a fully built client
            // visible to other threads, and the second check inside the lock keeps two racing
            // threads from each building their own client.
            if (internalClient == null) {
                synchronized (Factory.class) {
                    if (internalClient == null) {
                        internalClient = new OkHttpClient.Builder()
                                .connectTimeout(15, TimeUnit.SECONDS)
                                .readTimeout(30, TimeUnit.SECONDS)
                                .build();
                    }
                }
            }
            return internalClient;
        }

        @NonNull
        @Override
        public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new ColoredModelLoader(client);
        }

        @Override
        public void teardown() {
            // The shared client is kept for the next registration.
        }
    }
}
