/*
 * Plays a "+N" tip badge that appears at the container's centre, scales up with a damped bounce,
 * then flies along a quadratic Bezier curve to a target point while shrinking away. show adds the
 * view and starts an AnimatorSet that runs the scale step and then the move step. The view removes
 * itself when the set ends. The latest view and animator are kept in fields so that cancel can
 * remove and stop them. The target is read when the move animator is built, so setTarget must come
 * before show to take effect.
 */
package com.minovex.business.pay;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.PointF;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import com.minovex.business.claim.DampedCosineInterpolator;
import com.minovex.common.animation.BezierEvaluator;
import com.tapgames.coloringtap.R;

public class TipFlyAnimator {

    private final ViewGroup container;

    private final int tipWidth;

    private final int tipHeight;

    private Handler handler;

    /**
     * Replaced on each show, so cancel only affects the most recent badge.
     */
    private View tipView;


    private int targetX;
    private int targetY;

    private Animator runningAnimator;

    public TipFlyAnimator(ViewGroup container, int targetX, int targetY) {
        this.container = container;

        this.targetX = targetX;
        this.targetY = targetY;

        // Handler() binds to the looper of the constructing thread, so the constructor must run on
        // a thread that has one, such as the main thread.
        handler = new Handler();

        Resources res = container.getResources();

        tipWidth = res.getDimensionPixelSize(R.dimen.s100);
        tipHeight = res.getDimensionPixelSize(R.dimen.s133);
    }

    public void setTarget(int targetX, int targetY) {
        this.targetX = targetX;
        this.targetY = targetY;
    }

    public void show(int tipCount, Animator.AnimatorListener listener) {
        showTip(tipCount, listener);
    }

    public void cancel() {
        removeTipView();
        if(runningAnimator != null){
            runningAnimator.cancel();
        }
    }

    private void showTip(int tipCount, Animator.AnimatorListener listener) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(tipWidth, tipHeight);
        // Centring uses the container's current size; before layout both are 0 and the badge sits
        // at minus half its own size. With a 1080×1920 container and a 300×400 badge, x = 540 -
        // 150 = 390 and y = 960 - 200 = 760.
        int x = container.getWidth();
        int y = container.getHeight();

        TipsImageView2 imageView = new TipsImageView2(container.getContext());
        imageView.setNumber("+" + tipCount);
        imageView.setLayoutParams(params);
        container.addView(imageView);
        imageView.setX(x / 2 - tipWidth / 2);
        imageView.setY(y / 2 - tipHeight / 2);
        imageView.setImageResId(R.drawable.img_electric_light_new);
        // Kept hidden until the animator starts, so the badge is never seen at full scale before
        // the scale-in begins.
        imageView.setVisibility(View.INVISIBLE);

        tipView = imageView;

        startAnimation(listener);
    }

    private void startAnimation(Animator.AnimatorListener listener) {
        // The view is captured here so that onAnimationEnd removes the badge this animation built,
        // even if a later show has replaced tipView.
        final View view = tipView;
        Animator animator = buildAnimator();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                tipView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.clearAnimation();
                container.removeView(view);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        if (listener != null) {
            // Added after the internal listener, so the caller's onAnimationEnd runs after the
            // badge has already been removed.
            animator.addListener(listener);

        }

        animator.start();

        runningAnimator = animator;
    }

    private void removeTipView() {
        if (tipView != null) {
            tipView.clearAnimation();
            container.removeView(tipView);
        }
    }

    private Animator buildAnimator() {
        View view = tipView;
        Animator scaleAnimator = createScaleAnimator(view);
        ValueAnimator pathAnimator = createMoveAnimator(view);
        AnimatorSet set = new AnimatorSet();
        // The scale step (750 ms) runs first and then the move step (600 ms), for about 1350 ms in
        // total.
        set.playSequentially(scaleAnimator, pathAnimator);
        set.setTarget(view);

        return set;
    }

    private ValueAnimator createMoveAnimator(View view) {
        PointF controlPoint = computeControlPoint((int) view.getX(), (int) view.getY(), targetX, targetY);
        ValueAnimator pointAnimator = ValueAnimator.ofObject(new BezierEvaluator(controlPoint),
                new PointF(view.getX(), view.getY()),
                new PointF(targetX, targetY));
        pointAnimator.addUpdateListener(new PointUpdateListener(view));
        pointAnimator.setTarget(view);
        pointAnimator.setInterpolator(new AccelerateInterpolator());
        pointAnimator.setDuration(600);
        return pointAnimator;
    }

    private PointF computeControlPoint(int startX, int startY, int endX, int endY) {
        PointF pointF = new PointF();
        // The control point sits 20% of the container width to the left of the start, and its y is
        // half the vertical distance, not the midpoint coordinate. With start (390,760), end
        // (100,100) and width 1080, the control point is (174, 330).
        pointF.x = startX - container.getWidth() * 0.20F;
        pointF.y = (startY - endY) / 2;
        return pointF;
    }

    private Animator createScaleAnimator(View view) {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, View.SCALE_X, 0.5F, 1F);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.5F, 1F);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleXAnimator, scaleYAnimator);
        set.setInterpolator(new DampedCosineInterpolator(0.2, 20));
        set.setDuration(750);
        set.setTarget(view);
        return set;
    }

    private static class PointUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private final View view;

        public PointUpdateListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            PointF pointF = (PointF) animation.getAnimatedValue();
            view.setX(pointF.x);
            view.setY(pointF.y);
            // The scale uses the interpolated fraction, so with AccelerateInterpolator it shrinks
            // slowly at first and reaches 0 at the target; the scale step has already left it at 1
            // when the move begins.
            view.setScaleX(1F - animation.getAnimatedFraction());
            view.setScaleY(1F - animation.getAnimatedFraction());
        }
    }
}
