package com.minovex;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.c;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options whose chained calls keep returning GlideOptions; each inherited
 * option forwards to a typed counterpart that casts the parent's result.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
    /**
     * Each override delegates to its typed twin, so a chain that starts from a BaseRequestOptions
     * reference runs the same path and gets a GlideOptions back.
     */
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

    /**
     * This raw override accepts any Object. typedSet ties the value type to the option only for
     * callers who use it directly.
     */
    @Override
    public BaseRequestOptions set(Option option, Object value) {
        return typedSet(option, value);
    }

    @Override
    public BaseRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return typedDiskCacheStrategy(strategy);
    }

    /**
     * This override takes a raw Transformation. typedTransformation narrows it to
     * Transformation<Bitmap>, but only at compile time.
     */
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
     * clone() and d() share typedClone. clone() never throws CloneNotSupportedException itself,
     * despite the throws clause.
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

    /**
     * g, h, i, j and k map in order to typedFirstPreset through typedFifthPreset.
     */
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

    @Override
    public BaseRequestOptions j() {
        return typedFourthPreset();
    }

    @Override
    public BaseRequestOptions k() {
        return typedFifthPreset();
    }

    /**
     * Typed methods call super, never the overridden method. Calling this.sizeMultiplier here
     * would loop back into typedSizeMultiplier. Each cast succeeds only while the parent returns a
     * GlideOptions, and anything else throws ClassCastException.
     */
    public GlideOptions typedSizeMultiplier(float multiplier) {
        return (GlideOptions) super.sizeMultiplier(multiplier);
    }

    public GlideOptions typedFirstFlag(boolean flag) {
        return (GlideOptions) super.a(flag);
    }

    public GlideOptions typedSecondFlag(boolean flag) {
        return (GlideOptions) super.b(flag);
    }

    public GlideOptions typedThirdFlag(boolean flag) {
        return (GlideOptions) super.c(flag);
    }

    public GlideOptions typedDiskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }

    public GlideOptions typedPriority(Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    public GlideOptions typedDrawable(Drawable drawable) {
        return (GlideOptions) super.b(drawable);
    }

    public GlideOptions typedIntValue(int value) {
        return (GlideOptions) super.a(value);
    }

    public GlideOptions typedFourthFlag(boolean flag) {
        return (GlideOptions) super.d(flag);
    }

    public GlideOptions typedOverride(int width, int height) {
        return (GlideOptions) super.override(width, height);
    }

    public GlideOptions typedLoadValue(c value) {
        return (GlideOptions) super.a(value);
    }

    public GlideOptions typedClone() {
        return (GlideOptions) super.d();
    }

    /**
     * Y binds the value type to the option, so a mismatched value fails to compile here. The raw
     * set override has no such check.
     */
    public <Y> GlideOptions typedSet(Option<Y> option, Y value) {
        return (GlideOptions) super.set(option, value);
    }

    public GlideOptions typedDecode(Class<?> resourceClass) {
        return (GlideOptions) super.decode(resourceClass);
    }

    public GlideOptions typedDownsample(DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    public GlideOptions typedFirstPreset() {
        return (GlideOptions) super.g();
    }

    public GlideOptions typedSecondPreset() {
        return (GlideOptions) super.h();
    }

    public GlideOptions typedThirdPreset() {
        return (GlideOptions) super.i();
    }

    public GlideOptions typedTransformation(Transformation<Bitmap> transformation) {
        return (GlideOptions) super.a(transformation);
    }

    public GlideOptions typedApply(BaseRequestOptions<?> options) {
        return (GlideOptions) super.apply(options);
    }

    public GlideOptions typedFourthPreset() {
        return (GlideOptions) super.j();
    }

    public GlideOptions typedFifthPreset() {
        return (GlideOptions) super.k();
    }
}
