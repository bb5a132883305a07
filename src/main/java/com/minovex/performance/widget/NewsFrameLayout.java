/*
 * A FrameLayout that logs one debug line, under the tag "NFrameLayout" rather than the class name,
 * the first time a touch event reaches it. Every event still goes to the superclass, so dispatch
 * and its return value stay the same.
 */
package com.minovex.performance.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NewsFrameLayout extends FrameLayout  {

    /**
     * Set per instance and never reset, so only the first event in this view's lifetime is logged.
     */
    private boolean firstTouchPending = true;

    public NewsFrameLayout(@NonNull Context context) {
        super(context);
    }

    public NewsFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (firstTouchPending) {
            Log.d("NFrameLayout", "dispatchTouchEvent");
            firstTouchPending = false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
