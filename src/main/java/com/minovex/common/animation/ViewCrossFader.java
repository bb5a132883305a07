/*
 * Runs a two-stage fade. One animation fades a view out, and its end callback swaps which views
 * are visible and starts a fade-in; the fade-in's end callback then runs the caller's Runnable.
 * Each stage lasts the given duration, so a duration of 300 gives about 600 ms before the Runnable
 * runs. Both overloads build the same pair of animations from the fade_out and fade_in resources.
 */
package com.minovex.common.animation;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import com.tapgames.coloringtap.R;

public class ViewCrossFader {

    /**
     * Visibility is reset first, so the out view is shown and the in view hidden even if an
     * earlier run left them otherwise. The Runnable must be non-null; it runs when the fade-in
     * ends.
     */
    public static void crossFade(final Activity activity, final View outView, final View inView, long duration, final Runnable runnable) {
        outView.setVisibility(View.VISIBLE);
        inView.setVisibility(View.GONE);

        final Animation anim = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
        anim.setDuration(duration);
        // The fade-out accelerates and the fade-in decelerates, so the motion is quickest around
        // the swap and eases at both ends.
        anim.setInterpolator(new AccelerateInterpolator(1.5f));

        final Animation anim1 = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        anim1.setInterpolator(new DecelerateInterpolator(1.5f));
        anim1.setDuration(duration);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                outView.setVisibility(View.GONE);
                inView.setVisibility(View.VISIBLE);
                // The fade-in is started only from this callback, once the fade-out has finished
                // and the out view is gone.
                inView.startAnimation(anim1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        outView.startAnimation(anim);
        anim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                runnable.run();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * A single view fades out and back in while two groups change visibility at the midpoint.
     * During the fade-out, inViews are shown and outViews hidden; before the fade-in, inViews are
     * hidden and outViews shown. Neither array may be null, since setViewsVisibility iterates them
     * directly.
     */
    public static void crossFade(Context activity, View animView, View[] inViews, View[] outViews, long duration, final Runnable runnable) {

        setViewsVisibility(inViews, View.VISIBLE);
        setViewsVisibility(outViews, View.GONE);

        final Animation anim = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
        anim.setDuration(duration);
        anim.setInterpolator(new AccelerateInterpolator(1.5f));

        final Animation anim1 = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        anim1.setInterpolator(new DecelerateInterpolator(1.5f));
        anim1.setDuration(duration);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setViewsVisibility(inViews, View.GONE);
                setViewsVisibility(outViews, View.VISIBLE);
                animView.startAnimation(anim1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animView.startAnimation(anim);
        anim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                runnable.run();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Applies one visibility value to each view in turn; an empty array changes nothing.
     */
    private static void setViewsVisibility(View[] views, int visibility) {
        for (View v : views) {
            v.setVisibility(visibility);
        }
    }
}
