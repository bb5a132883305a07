/*
 * A LinearLayout that logs one debug line, under the tag "JPopLLayout" rather than the class name,
 * on its first touch event. All events still reach the superclass unchanged.
 */
package com.minovex.performance.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class JigPopLLayout extends LinearLayout {

    /**
     * Set per instance and never reset, so only the first event of this view's lifetime is logged.
     */
    private boolean firstTouchPending = true;

    public JigPopLLayout(Context context) {
        super(context);
    }

    public JigPopLLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JigPopLLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (firstTouchPending) {
            Log.d("JPopLLayout", "dispatchTouchEvent");
            firstTouchPending = false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
