/*
 * Fills a FrameLayout with small star images that scale and fade in a loop forever. At
 * construction it reads the drawable, star count, cycle duration and an area size from attributes.
 * Each star is an ImageView of random size, placed by margins given as fractions of the area, and
 * its animation starts after a staggered delay. Exactly five stars use fixed positions; any other
 * count places stars at random. readAttributes returns early without attributes, so no stars are
 * created then.
 */
package com.minovex.common.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.minovex.AppResources;
import com.tapgames.coloringtap.R;

import java.util.Random;

public class ShineStarLayout extends FrameLayout{
    private Context context;
    private int starDrawableResId;
    private int starCount;
    private long duration;
    private int starSize;

    public ShineStarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShineStarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null)
            return;
        // addStar builds its ImageViews from this field, so it must be set before startStars runs.
        this.context = context;
        final TypedArray a = context.obtainStyledAttributes(attrs, AppResources.ShapeViewStyleable.ShineStarLayout, 0, 0);
        starDrawableResId = a.getResourceId(2, R.drawable.icon_stars);
        starCount = a.getInt(0, 5);
        // Length in ms of one grow-and-fade cycle of each star, 2500 by default.
        duration = a.getInt(3, 2500);
        // The attribute holds a dimension resource id, s100 by default, resolved to pixels. It
        // gives the side of the square area in which star margins are placed.
        starSize = context.getResources().getDimensionPixelSize(a.getResourceId(4, R.dimen.s100));

        a.recycle();
        startStars(context);
    }

    private void startStars(Context context){
        if (context == null)
            return;

        // Only a count of exactly 5 uses the hand-placed layout; every other count, including 0,
        // goes to the random path.
        if (starCount == 5) {
            addFixedStars();
        }else {
            addRandomStars();
        }
    }

    private void addRandomStars(){
        Random random = new Random();
        for (int i = 0; i < starCount; i++) {
            // Delays step by 500 ms from 0, so three stars start at 0, 500 and 1000 ms. Both
            // position fractions fall in [0, 1).
            addStar(random, i * 500, random.nextFloat(), random.nextFloat());
        }
    }

    private void addFixedStars(){
        Random random = new Random();
        // The fixed delays run from 500 to 2500 ms, which spreads the starts over one default 2500
        // ms cycle.
        addStar(random, 500, 0.2f,0.8f);
        addStar(random, 1000, 0.1f,0.3f);
        addStar(random, 1500, 0.3f,0.5f);
        addStar(random, 2000, 0.6f,0.1f);
        addStar(random, 2500, 0.9f,0.7f);
    }

    private void addStar(Random random, long delay, float leftPercent, float topPercent){
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(starDrawableResId);

        // The width lies between one and two times s8: with s8 at 24 px, a factor in [1, 2) gives
        // 24 to 47 px after truncation.
        int width = (int) ((random.nextFloat() + 1) * context.getResources().getDimensionPixelSize(R.dimen.s8));
        // Margins scale the starSize minus the star width. If starSize is 300 and the width 20, the
        // offset is 280, so a percent of 0.5 gives a margin of 140.
        int offsetDis = starSize - width;

        LayoutParams layoutParams = new LayoutParams(width, width);
        layoutParams.setMargins((int) (leftPercent * offsetDis), (int) (topPercent * offsetDis), 0, 0);
        addView(imageView, layoutParams);

        AnimatorSet animatorSet = createStarAnimator(imageView, delay);
        // The same delay also sets the length of the hold-invisible animation in
        // createStarAnimator, so the star stays hidden exactly until this set starts.
        animatorSet.setStartDelay(delay);
        animatorSet.start();
    }

    private AnimatorSet createStarAnimator(ImageView target, long entireDuration){

        // Keeps the star invisible until its animator starts.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0,0);
        alphaAnimation.setFillBefore(true);
        alphaAnimation.setDuration(entireDuration);
        target.startAnimation(alphaAnimation);

        // Each cycle grows from 0.6 to 1 and back while fading 0 to 1 to 0. RESTART makes every
        // loop begin small and transparent again.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, View.SCALE_X, 0.6f,1,0.6f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, View.SCALE_Y, 0.6f,1,0.6f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(target, View.ALPHA, 0f,1f,0f);


        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY, alpha);
        scaleX.setRepeatCount(ValueAnimator.INFINITE);
        scaleY.setRepeatCount(ValueAnimator.INFINITE);
        alpha.setRepeatCount(ValueAnimator.INFINITE);

        scaleX.setRepeatMode(ObjectAnimator.RESTART);
        scaleY.setRepeatMode(ObjectAnimator.RESTART);
        alpha.setRepeatMode(ObjectAnimator.RESTART);
        scaleX.setDuration(duration);
        scaleY.setDuration(duration);
        alpha.setDuration(duration);
        scaleX.setInterpolator(new DecelerateInterpolator());
        scaleY.setInterpolator(new DecelerateInterpolator());
        alpha.setInterpolator(new DecelerateInterpolator());

        animatorSet.setTarget(target);

        return animatorSet;
    }
}
