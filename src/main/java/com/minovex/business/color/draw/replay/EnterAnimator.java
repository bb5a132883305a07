package com.minovex.business.color.draw.replay;

import android.app.Activity;
import android.view.View;

import com.minovex.business.color.draw.ColorDrawViews;

/**
 * The colouring page's entrance once the picture is ready: the colour panel slides up from the
 * bottom while the visible buttons fade in. The callback runs when the panel is in place, or at once
 * when the activity is already going away.
 */
public final class EnterAnimator {

    static final long DURATION_MS = 300;

    private EnterAnimator() {
    }

    public static void play(Activity activity, ColorDrawViews views, Runnable onEnd) {
        if (activity == null || activity.isFinishing() || views == null) {
            if (onEnd != null) {
                onEnd.run();
            }
            return;
        }
        fadeIn(views.exitButton);
        fadeIn(views.moreHintButton);
        fadeIn(views.tipsView);
        View panel = views.colorPanel;
        if (panel == null) {
            if (onEnd != null) {
                onEnd.run();
            }
            return;
        }
        panel.setVisibility(View.VISIBLE);
        // Before layout the height is 0; the panel then starts a screen edge's worth lower.
        float offset = panel.getHeight() > 0 ? panel.getHeight()
                : activity.getResources().getDisplayMetrics().heightPixels / 4f;
        panel.setTranslationY(offset);
        panel.animate().translationY(0f).setDuration(DURATION_MS).withEndAction(() -> {
            if (onEnd != null && !activity.isFinishing()) {
                onEnd.run();
            }
        }).start();
    }

    private static void fadeIn(View view) {
        // Views hidden on purpose (tips, hint button) stay hidden.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(DURATION_MS).start();
    }
}
