/*
 * Keeps a chain of image request options typed as GlideOptions from start to finish, so calls such
 * as centerCrop() followed by priority(...) can be written in one expression. All option state
 * lives in RequestOptions, and the class adds no fields. Every method forwards its argument to the
 * parent and casts what comes back. The class is final, so no subclass can alter what the casts
 * receive.
 */
package com.minovex;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options whose chained calls keep returning GlideOptions; each inherited
 * option is overridden to cast the parent's result.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
    /**
     * Overrides call super, never the overridden method, so they cannot loop. Each cast succeeds
     * only while the parent returns a GlideOptions, and anything else throws ClassCastException.
     */
    @Override
    public GlideOptions sizeMultiplier(float multiplier) {
        return (GlideOptions) super.sizeMultiplier(multiplier);
    }

    @Override
    public GlideOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GlideOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    public GlideOptions useAnimationPool(boolean flag) {
        return (GlideOptions) super.useAnimationPool(flag);
    }

    @Override
    public GlideOptions onlyRetrieveFromCache(boolean flag) {
        return (GlideOptions) super.onlyRetrieveFromCache(flag);
    }

    @Override
    public GlideOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public GlideOptions priority(Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    @Override
    public GlideOptions placeholder(Drawable drawable) {
        // Only the Drawable form of placeholder and the resource-id form of error are overridden.
        // Any other inherited overload still returns the parent's declared type, so using one
        // breaks the GlideOptions chain.
        return (GlideOptions) super.placeholder(drawable);
    }

    @Override
    public GlideOptions error(int resourceId) {
        return (GlideOptions) super.error(resourceId);
    }

    @Override
    public GlideOptions skipMemoryCache(boolean skip) {
        return (GlideOptions) super.skipMemoryCache(skip);
    }

    @Override
    public GlideOptions override(int width, int height) {
        // Width and height go to the parent unchanged; no range check happens in this override.
        return (GlideOptions) super.override(width, height);
    }

    @Override
    public GlideOptions signature(Key key) {
        return (GlideOptions) super.signature(key);
    }

    /**
     * clone() never throws CloneNotSupportedException itself.
     */
    @Override
    public GlideOptions clone() {
        // The cast holds as long as the parent's clone keeps the runtime class, as Object.clone
        // does.
        return (GlideOptions) super.clone();
    }

    /**
     * Y binds the value type to the option, so a mismatched value fails to compile here.
     */
    @Override
    public <Y> GlideOptions set(Option<Y> option, Y value) {
        return (GlideOptions) super.set(option, value);
    }

    @Override
    public GlideOptions decode(Class<?> resourceClass) {
        // The Class<?> wildcard means nothing at compile time restricts which class is passed.
        return (GlideOptions) super.decode(resourceClass);
    }

    @Override
    public GlideOptions downsample(DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    @Override
    public GlideOptions centerCrop() {
        return (GlideOptions) super.centerCrop();
    }

    @Override
    public GlideOptions fitCenter() {
        return (GlideOptions) super.fitCenter();
    }

    @Override
    public GlideOptions centerInside() {
        return (GlideOptions) super.centerInside();
    }

    @Override
    public GlideOptions circleCrop() {
        return (GlideOptions) super.circleCrop();
    }

    @Override
    public GlideOptions dontAnimate() {
        return (GlideOptions) super.dontAnimate();
    }

    @Override
    public GlideOptions transform(Transformation<Bitmap> transformation) {
        // Only a Transformation<Bitmap> fits this signature, so a transformation for another
        // resource type fails to compile.
        return (GlideOptions) super.transform(transformation);
    }

    @Override
    public GlideOptions apply(BaseRequestOptions<?> options) {
        // BaseRequestOptions<?> accepts plain RequestOptions or any other subclass as the source,
        // yet the result is cast to GlideOptions like the rest.
        return (GlideOptions) super.apply(options);
    }
}
