/*
 * Shows short hint bubbles over the coloring screen during the guide. There are two: a guide hint
 * placed at the screen point of block 46 (or bottom-centre), and a tips hint shown after the tips
 * view slides in on page index 7. Each bubble fades in over 500 ms. A fade-out is posted on the
 * container 2000 ms later, and the bubble is removed when that fade-out ends. The hint view fields
 * double as "already shown" markers and are never cleared, so each bubble appears at most once per
 * helper.
 */
package com.minovex.business.color.draw.guide;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.minovex.App;
import com.minovex.business.color.draw.ColorDrawTipsController;
import com.minovex.business.color.tips.TipsView;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.library.base.ScreenUtils;
import com.minovex.ui.widget.RubikTextView;
import com.tapgames.coloringtap.R;

public class GuideViewHelper {

    private final RelativeLayout container;
    private final FillColorImageView colorView;
    private final Activity activity;
    private final TipsView tipsView;
    /**
     * Optional; told to showTips once the slide-in animation ends.
     */
    private ColorDrawTipsController drawListener;
    /**
     * Set when the bubble is created and never reset, which keeps onPageChanged from showing it
     * twice.
     */
    private RubikTextView guideHintView;
    private RubikTextView tipsHintView;

    public GuideViewHelper(Activity activity, RelativeLayout container, FillColorImageView colorView, TipsView tipsView) {
        this.container = container;
        this.colorView = colorView;
        this.activity = activity;
        this.tipsView = tipsView;
    }

    
    public void setDrawListener(ColorDrawTipsController drawListener) {
        this.drawListener = drawListener;
    }

    /**
     * Returns at once when there is no tips view or it is already visible; because the slide-in
     * makes it visible at start, later page changes stop here.
     */
    public void onPageChanged(int index) {
        if (tipsView == null || tipsView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (index == 7 && tipsHintView == null) {
            // show tips
            animateTipsIn();
        }
        if (guideHintView == null) {
            showGuideHint();
        }
    }

    
    /**
     * Only the posted fade-outs are removed; a cancelled bubble stays on screen, since removal
     * happens only at the end of a fade-out.
     */
    public void cancelHints() {
        if (container != null) {

            // The pending fade-outs of both the guide hint and the tips hint are removed.
            container.removeCallbacks(hideGuideRunnable);
            container.removeCallbacks(hideTipsRunnable);
        }
    }

    /**
     * Fades the guide bubble from 1 to 0 over 500 ms and removes it from the container when the
     * animation ends.
     */
    private Runnable hideGuideRunnable = new Runnable() {
        @Override
        public void run() {
            AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    container.removeView(guideHintView);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animation.setDuration(500);
            guideHintView.clearAnimation();
            guideHintView.setAnimation(animation);
        }
    };

    /**
     * Same fade-and-remove sequence as hideGuideRunnable, for the tips bubble.
     */
    private Runnable hideTipsRunnable = new Runnable() {
        @Override
        public void run() {
            AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    container.removeView(tipsHintView);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animation.setDuration(500);
            tipsHintView.clearAnimation();
            tipsHintView.setAnimation(animation);
        }
    };


    /**
     * Skipped while the activity is finishing or destroyed, so no bubble is added to a dead
     * screen.
     */
    private void showGuideHint() {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        guideHintView = new RubikTextView(activity);
        RelativeLayout.LayoutParams params = layoutHint(guideHintView, false);
        container.addView(guideHintView, params);
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(500);
        guideHintView.setAnimation(animation);
        container.postDelayed(hideGuideRunnable, 2000);
    }

    private void showTipsHint() {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        tipsHintView = new RubikTextView(activity);
        RelativeLayout.LayoutParams params = layoutHint(tipsHintView, true);
        container.addView(tipsHintView, params);
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(500);
        tipsHintView.setAnimation(animation);
        container.postDelayed(hideTipsRunnable, 2000);
    }

    /**
     * The tips variant sits at the end edge, pushed down by s57. The guide variant sits at block
     * 46's screen point: for p = (400, 600) and marginH = 20 px, the start margin is 400 − 80 =
     * 320 and the top margin is 620. When there is no point, it is bottom-centred with
     * bottomOffset.
     */
    private RelativeLayout.LayoutParams layoutHint(RubikTextView hintView, boolean forTips) {
        hintView.setBackground(null);
        hintView.setBackgroundResource(R.drawable.bg_guide_hint_drawable);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.s12);
        int marginH = activity.getResources().getDimensionPixelSize(R.dimen.s20);
        int marginTop = activity.getResources().getDimensionPixelSize(R.dimen.s22);
        if (forTips) {
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            params.topMargin += activity.getResources().getDimensionPixelSize(R.dimen.s57);
        } else {
            float[] p = colorView.getBlockScreenPoint(46);
            if (p == null) {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.bottomMargin += bottomOffset();
            } else {
                params.setMarginStart((int) p[0] - marginH * 4);
                params.topMargin = (int) p[1] + marginH;
            }
        }
        // Both variants get the same end margin of s5.
        params.setMarginEnd(activity.getResources().getDimensionPixelSize(R.dimen.s5));

        // Text padding uses the horizontal margin on the sides, s22 on top and s12 at the bottom.
        hintView.setPadding(marginH, marginTop, marginH, padding);
        hintView.setText(forTips ? R.string.pbn_draw_guide_hint_tips : R.string.pbn_draw_guide_tap_color);
        hintView.setTextColor(0xFFFFFFFF);
        hintView.setGravity(Gravity.CENTER);

        return params;
    }

    /**
     * For a 2000 px screen, s72 = 200 and a 100 px status bar: (2000 − 200 − 100) / 2 + 200 = 1050
     * px above the bottom edge.
     */
    private int bottomOffset() {
        int staticOffset = activity.getResources().getDimensionPixelSize(R.dimen.s72);
        return (ScreenUtils.getScreenHeight(activity) - staticOffset - ScreenUtils.getStatusBarHeight(activity)) / 2 + staticOffset;
    }

    /**
     * Slides the tips view in from width + end margin beyond the end side (width 120, margin 10
     * gives +130, or −130 in RTL) over 800 ms with an overshoot of tension 4. The view becomes
     * visible at the start, and at the end the listener is notified and the tips bubble shown.
     */
    public void animateTipsIn() {
        int width = tipsView.getWidth();
        int margin = ((RelativeLayout.LayoutParams) tipsView.getLayoutParams()).getMarginEnd();
        TranslateAnimation animation = new TranslateAnimation((width + margin) * (App.getInstance().isRtl() ? -1 : 1), 0, 0, 0);
        animation.setInterpolator(new OvershootInterpolator(4));
        animation.setDuration(800);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                tipsView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (drawListener != null) {
                    drawListener.showTips();
                }
                showTipsHint();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        tipsView.startAnimation(animation);
    }
}
