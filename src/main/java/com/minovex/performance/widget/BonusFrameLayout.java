/*
 * A FrameLayout that logs one debug line, tagged "BonusFrameLayout", the first time a touch event
 * reaches it. Every event, including that first one, is still passed to the superclass, so touch
 * handling and the return value are unchanged.
 */
package com.minovex.performance.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BonusFrameLayout extends FrameLayout  {

    /**
     * Set per instance and never reset, so only the first event in this view's lifetime is logged.
     */
    private boolean firstTouchPending = true;

    public BonusFrameLayout(@NonNull Context context) {
        super(context);
    }

    public BonusFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BonusFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (firstTouchPending) {
            Log.d("BonusFrameLayout", "dispatchTouchEvent");
            firstTouchPending = false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
