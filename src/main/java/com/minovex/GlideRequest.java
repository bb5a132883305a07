/*
 * Builds one image load for a result of type TranscodeType and keeps every chained call typed as
 * GlideRequest, whether the call sets an option, a listener or the model to load. The Glide
 * instance, RequestManager, transcode class and Context are fixed at construction. RequestBuilder
 * holds them, along with all state that later calls change. Option calls and load calls can be
 * mixed in any order in one chain, and clone() copies a configured request under the same type.
 */
package com.minovex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

/**
 * Request builder whose chained calls keep returning GlideRequest; each inherited
 * call is overridden to cast the parent's result.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private, so only code in com.minovex can create a GlideRequest.
     */
    GlideRequest(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        // All four arguments pass straight to RequestBuilder; this constructor checks none of them
        // for null.
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Casts check only the raw GlideRequest class. TranscodeType is erased and never verified at
     * runtime, and a parent result of another class throws ClassCastException. Calls go to super,
     * so the overrides cannot recurse.
     */
    @Override
    public GlideRequest<TranscodeType> sizeMultiplier(float multiplier) {
        return (GlideRequest<TranscodeType>) super.sizeMultiplier(multiplier);
    }

    @Override
    public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GlideRequest<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    public GlideRequest<TranscodeType> useAnimationPool(boolean flag) {
        return (GlideRequest<TranscodeType>) super.useAnimationPool(flag);
    }

    @Override
    public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean flag) {
        return (GlideRequest<TranscodeType>) super.onlyRetrieveFromCache(flag);
    }

    @Override
    public GlideRequest<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideRequest<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @Override
    public GlideRequest<TranscodeType> priority(Priority priority) {
        return (GlideRequest<TranscodeType>) super.priority(priority);
    }

    @Override
    public GlideRequest<TranscodeType> placeholder(Drawable drawable) {
        // placeholder is overridden only for a Drawable and error only for a resource id. Any
        // other inherited overload returns the parent's declared type and ends the GlideRequest
        // chain.
        return (GlideRequest<TranscodeType>) super.placeholder(drawable);
    }

    @Override
    public GlideRequest<TranscodeType> error(int resourceId) {
        return (GlideRequest<TranscodeType>) super.error(resourceId);
    }

    @Override
    public GlideRequest<TranscodeType> skipMemoryCache(boolean skip) {
        return (GlideRequest<TranscodeType>) super.skipMemoryCache(skip);
    }

    @Override
    public GlideRequest<TranscodeType> override(int width, int height) {
        // Width and height go to the parent unchanged, without a range check in this class.
        return (GlideRequest<TranscodeType>) super.override(width, height);
    }

    @Override
    public GlideRequest<TranscodeType> signature(Key key) {
        return (GlideRequest<TranscodeType>) super.signature(key);
    }

    /**
     * Y ties the value to the option at compile time.
     */
    @Override
    public <Y> GlideRequest<TranscodeType> set(Option<Y> option, Y value) {
        return (GlideRequest<TranscodeType>) super.set(option, value);
    }

    @Override
    public GlideRequest<TranscodeType> decode(Class<?> resourceClass) {
        // The Class<?> wildcard means the compiler places no limit on which class is passed.
        return (GlideRequest<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    public GlideRequest<TranscodeType> downsample(DownsampleStrategy strategy) {
        return (GlideRequest<TranscodeType>) super.downsample(strategy);
    }

    @Override
    public GlideRequest<TranscodeType> centerCrop() {
        return (GlideRequest<TranscodeType>) super.centerCrop();
    }

    @Override
    public GlideRequest<TranscodeType> fitCenter() {
        return (GlideRequest<TranscodeType>) super.fitCenter();
    }

    @Override
    public GlideRequest<TranscodeType> centerInside() {
        return (GlideRequest<TranscodeType>) super.centerInside();
    }

    @Override
    public GlideRequest<TranscodeType> transform(Transformation<Bitmap> transformation) {
        // Only a Transformation<Bitmap> matches, so transformations for other resource types fail
        // to compile here.
        return (GlideRequest<TranscodeType>) super.transform(transformation);
    }

    @Override
    public GlideRequest<TranscodeType> apply(BaseRequestOptions<?> options) {
        // Takes options of any BaseRequestOptions subclass, including a GlideOptions from this
        // package.
        return (GlideRequest<TranscodeType>) super.apply(options);
    }

    /**
     * listener replaces any listeners set before; addListener keeps them.
     */
    @Override
    public GlideRequest<TranscodeType> listener(RequestListener<TranscodeType> listener) {
        return (GlideRequest<TranscodeType>) super.listener(listener);
    }

    @Override
    public GlideRequest<TranscodeType> addListener(RequestListener<TranscodeType> listener) {
        // The listener's type argument must equal TranscodeType at compile time, so a
        // RequestListener<Bitmap> cannot be added to a GlideRequest<Drawable>.
        return (GlideRequest<TranscodeType>) super.addListener(listener);
    }

    /**
     * Each load overload is chosen by the argument's static type. load(Object) covers other
     * models.
     */
    @Override
    public GlideRequest<TranscodeType> load(Object model) {
        // A model whose static type is Object binds here even if it is a String at run time; e.g.
        // with Object m = "a.png", load(m) skips load(String).
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    @Override
    public GlideRequest<TranscodeType> load(Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.load(drawable);
    }

    @Override
    public GlideRequest<TranscodeType> load(String string) {
        return (GlideRequest<TranscodeType>) super.load(string);
    }

    @Override
    public GlideRequest<TranscodeType> load(File file) {
        return (GlideRequest<TranscodeType>) super.load(file);
    }

    @Override
    public GlideRequest<TranscodeType> load(Integer resourceId) {
        // An int argument such as load(5) boxes to Integer and picks this overload over
        // load(Object) as the more specific match. A bare load(null) matches String, File, Integer
        // and Drawable alike and does not compile.
        return (GlideRequest<TranscodeType>) super.load(resourceId);
    }

    @Override
    public GlideRequest<TranscodeType> clone() {
        // The cast holds as long as the parent's clone keeps the runtime class, as Object.clone
        // does; the copy's type argument is not checked.
        return (GlideRequest<TranscodeType>) super.clone();
    }
}
