package com.minovex.business.color.draw.replay;

import android.view.MotionEvent;
import android.view.View;

/**
 * First-touch listener of the colouring picture, set while the first-fill help is open (see
 * FtfohTracker). FillColorImageView hands every event to it until it accepts one; it accepts the
 * first ACTION_DOWN and answers it with a short press pulse of the picture, so a new user sees
 * that the picture reacts. From the next gesture on the picture handles touches itself.
 */
public class FirstTouchListener implements View.OnTouchListener {

    static final float PULSE_SCALE = 0.97f;
    static final long PULSE_HALF_MS = 90;

    private final View target;

    public FirstTouchListener(View target) {
        this.target = target;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        View view = target != null ? target : v;
        if (view != null) {
            view.animate().cancel();
            view.animate().scaleX(PULSE_SCALE).scaleY(PULSE_SCALE).setDuration(PULSE_HALF_MS)
                    .withEndAction(() -> view.animate().scaleX(1f).scaleY(1f).setDuration(PULSE_HALF_MS).start())
                    .start();
        }
        return true;
    }
}
