package com.minovex.ui.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for a button area: while a finger is down the target view (usually the icon
 * inside the touched frame) shrinks a little, and it springs back on release or cancel. The event
 * is never consumed, so the touched view's own click handling still runs.
 */
public class PressFeedbackListener implements View.OnTouchListener {

    private static final float PRESSED_SCALE = 0.9f;
    private static final long DURATION_MS = 100L;

    private final View target;

    public PressFeedbackListener(View target) {
        this.target = target;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (target == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                animateTo(PRESSED_SCALE);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                animateTo(1f);
                break;
            default:
                break;
        }
        return false;
    }

    private void animateTo(float scale) {
        target.animate().cancel();
        target.animate().scaleX(scale).scaleY(scale).setDuration(DURATION_MS).start();
    }
}
