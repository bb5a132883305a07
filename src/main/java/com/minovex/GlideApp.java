/*
 * Hands out Glide's shared instance and request managers bound to a Context, View,
 * FragmentActivity or Fragment; each with overload forwards to the matching Glide.with call, and
 * the getGlideRequests pair forwards to with. The cast to GlideRequests throws ClassCastException
 * whenever Glide returns some other RequestManager type.
 */
package com.minovex;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

/**
 * Static entry points that hand out the app's typed request managers.
 */
public final class GlideApp {
    public static Glide get(Context context) {
        // No cast is needed here, since Glide.get already returns Glide.
        return Glide.get(context);
    }

    public static GlideRequests with(Context context) {
        return (GlideRequests) Glide.with(context);
    }

    /**
     * Same as with(Context) and with(View).
     */
    public static GlideRequests getGlideRequests(Context context) {
        return with(context);
    }

    public static GlideRequests getGlideRequests(View view) {
        return with(view);
    }

    public static GlideRequests with(FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    public static GlideRequests with(Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    public static GlideRequests with(View view) {
        return (GlideRequests) Glide.with(view);
    }
}
