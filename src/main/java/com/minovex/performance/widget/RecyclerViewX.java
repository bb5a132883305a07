/*
 * A RecyclerView that logs one debug line, under the tag "RecyclerX", on its first touch event.
 * All events still reach the superclass, so scrolling and item touches behave normally.
 */
package com.minovex.performance.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewX extends RecyclerView {

    /**
     * Set per instance and never reset, so only the first event of this view's lifetime is logged.
     */
    private boolean firstTouchPending = true;

    public RecyclerViewX(@NonNull Context context) {
        super(context);
    }

    public RecyclerViewX(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (firstTouchPending) {
            Log.d("RecyclerX", "dispatchTouchEvent");
            firstTouchPending = false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
