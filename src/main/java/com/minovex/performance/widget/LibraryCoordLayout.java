/*
 * A CoordinatorLayout that logs one debug line, under the tag "LCoordLayout", when its first touch
 * event arrives. Every event still goes to the superclass, so coordinated behaviors receive
 * touches as usual.
 */
package com.minovex.performance.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class LibraryCoordLayout extends CoordinatorLayout {

    /**
     * Set per instance and never reset, so only the first event in this view's lifetime is logged.
     */
    private boolean firstTouchPending = true;

    public LibraryCoordLayout(Context context) {
        super(context);
    }

    public LibraryCoordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LibraryCoordLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (firstTouchPending) {
            Log.d("LCoordLayout", "dispatchTouchEvent");
            firstTouchPending = false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
