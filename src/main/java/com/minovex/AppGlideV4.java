/*
 * Registers the app's Glide loaders. Registry.replace drops any loaders already registered for the
 * same model and data pair. GlideUrl-to-InputStream loads then go through ColoredModelLoader, and
 * ColoredImageModel-to-ByteBuffer loads go through ColoredUrlLoaderFactory.
 */
package com.minovex;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.minovex.glide.ColoredImageModel;
import com.minovex.glide.ColoredModelLoader;
import com.minovex.glide.ColoredUrlLoaderFactory;

import java.io.InputStream;
import java.nio.ByteBuffer;

public class AppGlideV4 extends AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        super.registerComponents(context, glide, registry);
        registry.replace(GlideUrl.class, InputStream.class, new ColoredModelLoader.Factory());
        registry.replace(ColoredImageModel.class, ByteBuffer.class,
            new ColoredUrlLoaderFactory());
    }
}
