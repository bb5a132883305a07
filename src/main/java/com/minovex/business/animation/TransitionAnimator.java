/*
 * Holds a process-wide pending tag and builds two horizontal sweep animators. takePendingTag
 * returns the stored tag and can reset it to an empty string. createSlideInAnimator adds an image
 * to the parent when it starts, sweeps it fully across and removes it when it ends;
 * createShakeAnimator moves an existing image past both its edges.
 */
package com.minovex.business.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import com.tapgames.coloringtap.R;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class TransitionAnimator {

    private static TransitionAnimator instance;
    private String pendingTag;

    public static TransitionAnimator getInstance() {
        if (instance == null) {
            synchronized (TransitionAnimator.class) {
                if (instance == null) {
                    instance = new TransitionAnimator();
                }
            }
        }
        return instance;
    }


    public void setPendingTag(String tag) {
        this.pendingTag = tag;
    }


    public String takePendingTag(boolean clear) {
        String tag = pendingTag;
        if (clear) {
            setPendingTag("");
        }
        return tag;
    }

    public static Animator createSlideInAnimator(Context context, FrameLayout parent, long duration) {

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // 180dp converted to pixels and rounded (density 2 gives 360). The negative margin starts
        // the image off the left edge, and the end value takes it off the right edge; the parent
        // width is read now, so the parent must already be laid out.
        int p40 = (int) (context.getResources().getDisplayMetrics().density * 180 + 0.5f);
        params.setMargins(-p40, 0, 0, 0);

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.notification_bg);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, View.TRANSLATION_X, 0, parent.getWidth() + p40);
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The image stays in the parent only while the animation runs; a cancel also
                // reaches onAnimationEnd, so the image is removed then too.
                parent.addView(imageView, params);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                parent.removeView(imageView);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        return animator;
    }

    public static Animator createShakeAnimator(Context context, ImageView imageView, long duration) {
        // 280dp in pixels, used as the distance past each edge; the image width is read at
        // creation. RESTART only takes effect if the caller sets a repeat count.
        int p70 = (int) (context.getResources().getDisplayMetrics().density * 280 + 0.5f);
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, View.TRANSLATION_X, -p70, imageView.getWidth() + p70);
        animator.setDuration(duration);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        return animator;
    }


}
