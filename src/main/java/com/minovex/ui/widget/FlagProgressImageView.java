package com.minovex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Flag thumb that rides on a horizontal progress bar: it sits in the same parent as the bar and is
 * shifted right by progress / max of the room its parent leaves it (parent width minus padding
 * minus its own width).
 */
public class FlagProgressImageView extends AppCompatImageView {

    private int max = 100;
    private int progress;

    public FlagProgressImageView(Context context) {
        super(context);
    }

    public FlagProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlagProgressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getMax() {
        return max;
    }

    /** A max below 1 is taken as 1. */
    public void setMax(int max) {
        this.max = Math.max(1, max);
        this.progress = Math.min(progress, this.max);
        updatePosition();
    }

    public int getProgress() {
        return progress;
    }

    /** Clamped to 0..max. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        updatePosition();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updatePosition();
    }

    private void updatePosition() {
        if (!(getParent() instanceof View)) {
            return;
        }
        View parent = (View) getParent();
        int room = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight() - getWidth();
        if (room <= 0) {
            setTranslationX(0f);
            return;
        }
        float offset = room * (progress / (float) max);
        // Measured from the parent's left padding, wherever the layout placed the view.
        setTranslationX(parent.getPaddingLeft() + offset - getLeft());
    }
}
