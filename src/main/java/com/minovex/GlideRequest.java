package com.minovex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.c;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

/**
 * Request builder whose chained calls keep returning GlideRequest; each inherited
 * call forwards to a typed counterpart that casts the parent's result.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder implements Cloneable {
    /**
     * a(), d() and clone() all end in typedClone, which calls the parent's a(). The parent's
     * no-argument d() is never reached from this class.
     */
    @Override
    public RequestBuilder a() {
        return typedClone();
    }

    /**
     * a(Drawable) and b(Drawable) reach different parent methods, through typedRequestDrawable and
     * typedDrawable.
     */
    @Override
    public RequestBuilder a(Drawable drawable) {
        return typedRequestDrawable(drawable);
    }

    /**
     * a(BaseRequestOptions) and apply both go to typedApply, which calls the parent's a(options).
     * GlideOptions.typedApply calls apply instead.
     */
    @Override
    public RequestBuilder a(BaseRequestOptions options) {
        return typedApply(options);
    }

    /**
     * The a and b listener entry points forward to typedFirstListener and typedSecondListener. The
     * typed forms require RequestListener<TranscodeType>, while the raw overrides take any
     * listener.
     */
    @Override
    public RequestBuilder a(RequestListener listener) {
        return typedFirstListener(listener);
    }

    /**
     * Each load overload is chosen by the argument's static type. a(Object) covers other models
     * through typedModel.
     */
    @Override
    public RequestBuilder load(File file) {
        return typedLoad(file);
    }

    @Override
    public RequestBuilder load(Integer resourceId) {
        return typedLoad(resourceId);
    }

    @Override
    public RequestBuilder a(Object model) {
        return typedModel(model);
    }

    @Override
    public RequestBuilder load(String string) {
        return typedLoad(string);
    }

    @Override
    public BaseRequestOptions sizeMultiplier(float multiplier) {
        return typedSizeMultiplier(multiplier);
    }

    @Override
    public BaseRequestOptions a(int value) {
        return typedIntValue(value);
    }

    @Override
    public BaseRequestOptions priority(Priority priority) {
        return typedPriority(priority);
    }

    @Override
    public BaseRequestOptions a(c value) {
        return typedLoadValue(value);
    }

    @Override
    public BaseRequestOptions set(Option option, Object value) {
        return typedSet(option, value);
    }

    @Override
    public BaseRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return typedDiskCacheStrategy(strategy);
    }

    @Override
    public BaseRequestOptions a(Transformation transformation) {
        return typedTransformation(transformation);
    }

    @Override
    public BaseRequestOptions downsample(DownsampleStrategy strategy) {
        return typedDownsample(strategy);
    }

    @Override
    public BaseRequestOptions decode(Class resourceClass) {
        return typedDecode(resourceClass);
    }

    @Override
    public BaseRequestOptions a(boolean flag) {
        return typedFirstFlag(flag);
    }

    @Override
    public RequestBuilder b(RequestListener listener) {
        return typedSecondListener(listener);
    }

    @Override
    public BaseRequestOptions b(Drawable drawable) {
        return typedDrawable(drawable);
    }

    @Override
    public BaseRequestOptions apply(BaseRequestOptions options) {
        return typedApply(options);
    }

    @Override
    public BaseRequestOptions b(boolean flag) {
        return typedSecondFlag(flag);
    }

    @Override
    public BaseRequestOptions override(int width, int height) {
        return typedOverride(width, height);
    }

    @Override
    public BaseRequestOptions c(boolean flag) {
        return typedThirdFlag(flag);
    }

    /**
     * No CloneNotSupportedException comes from here, because typedClone declares none.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return typedClone();
    }

    @Override
    public BaseRequestOptions d() {
        return typedClone();
    }

    @Override
    public BaseRequestOptions d(boolean flag) {
        return typedFourthFlag(flag);
    }

    @Override
    public BaseRequestOptions g() {
        return typedFirstPreset();
    }

    @Override
    public BaseRequestOptions h() {
        return typedSecondPreset();
    }

    @Override
    public BaseRequestOptions i() {
        return typedThirdPreset();
    }

    /**
     * Package-private, so only code in com.minovex can create a GlideRequest. The parent receives
     * no TranscodeType.
     */
    GlideRequest(Glide glide, RequestManager requestManager, Class transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Casts check only the raw GlideRequest class. TranscodeType is erased and never verified at
     * runtime, and a parent result of another class throws ClassCastException. Calls go to super,
     * so the overrides above cannot recurse.
     */
    public GlideRequest<TranscodeType> typedSizeMultiplier(float multiplier) {
        return (GlideRequest) super.sizeMultiplier(multiplier);
    }

    public GlideRequest<TranscodeType> typedFirstFlag(boolean flag) {
        return (GlideRequest) super.a(flag);
    }

    public GlideRequest<TranscodeType> typedSecondFlag(boolean flag) {
        return (GlideRequest) super.b(flag);
    }

    public GlideRequest<TranscodeType> typedThirdFlag(boolean flag) {
        return (GlideRequest) super.c(flag);
    }

    public GlideRequest<TranscodeType> typedDiskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideRequest) super.diskCacheStrategy(strategy);
    }

    public GlideRequest<TranscodeType> typedPriority(Priority priority) {
        return (GlideRequest) super.priority(priority);
    }

    public GlideRequest<TranscodeType> typedDrawable(Drawable drawable) {
        return (GlideRequest) super.b(drawable);
    }

    public GlideRequest<TranscodeType> typedIntValue(int value) {
        return (GlideRequest) super.a(value);
    }

    public GlideRequest<TranscodeType> typedFourthFlag(boolean flag) {
        return (GlideRequest) super.d(flag);
    }

    public GlideRequest<TranscodeType> typedOverride(int width, int height) {
        return (GlideRequest) super.override(width, height);
    }

    public GlideRequest<TranscodeType> typedLoadValue(c value) {
        return (GlideRequest) super.a(value);
    }

    /**
     * Y ties the value to the option at compile time. The raw set override skips that check.
     */
    public <Y> GlideRequest<TranscodeType> typedSet(Option<Y> option, Y value) {
        return (GlideRequest) super.set(option, value);
    }

    public GlideRequest<TranscodeType> typedDecode(Class<?> resourceClass) {
        return (GlideRequest) super.decode(resourceClass);
    }

    public GlideRequest<TranscodeType> typedDownsample(DownsampleStrategy strategy) {
        return (GlideRequest) super.downsample(strategy);
    }

    public GlideRequest<TranscodeType> typedFirstPreset() {
        return (GlideRequest) super.g();
    }

    public GlideRequest<TranscodeType> typedSecondPreset() {
        return (GlideRequest) super.h();
    }

    public GlideRequest<TranscodeType> typedThirdPreset() {
        return (GlideRequest) super.i();
    }

    /**
     * Narrows the override's raw Transformation to Transformation<Bitmap>. The bound holds at
     * compile time only.
     */
    public GlideRequest<TranscodeType> typedTransformation(Transformation<Bitmap> transformation) {
        return (GlideRequest) super.a(transformation);
    }

    public GlideRequest<TranscodeType> typedApply(BaseRequestOptions<?> options) {
        return (GlideRequest) super.a(options);
    }

    public GlideRequest<TranscodeType> typedFirstListener(RequestListener<TranscodeType> listener) {
        return (GlideRequest) super.a(listener);
    }

    public GlideRequest<TranscodeType> typedSecondListener(RequestListener<TranscodeType> listener) {
        return (GlideRequest) super.b(listener);
    }

    public GlideRequest<TranscodeType> typedModel(Object model) {
        return (GlideRequest) super.a(model);
    }

    public GlideRequest<TranscodeType> typedRequestDrawable(Drawable drawable) {
        return (GlideRequest) super.a(drawable);
    }

    public GlideRequest<TranscodeType> typedLoad(String string) {
        return (GlideRequest) super.load(string);
    }

    public GlideRequest<TranscodeType> typedLoad(File file) {
        return (GlideRequest) super.load(file);
    }

    public GlideRequest<TranscodeType> typedLoad(Integer resourceId) {
        return (GlideRequest) super.load(resourceId);
    }

    public GlideRequest<TranscodeType> typedClone() {
        return (GlideRequest) super.a();
    }
}
