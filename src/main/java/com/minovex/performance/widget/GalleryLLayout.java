/*
 * A LinearLayout that logs a single debug line, tagged "GalleryLLayout", when its first touch
 * event arrives. All events still go to the superclass unchanged.
 */
package com.minovex.performance.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class GalleryLLayout extends LinearLayout {

    /**
     * Set per instance and never reset, so only the first event in this view's lifetime produces
     * the log line.
     */
    private boolean firstTouchPending = true;

    public GalleryLLayout(Context context) {
        super(context);
    }

    public GalleryLLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryLLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (firstTouchPending) {
            Log.d("GalleryLLayout", "dispatchTouchEvent");
            firstTouchPending = false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
