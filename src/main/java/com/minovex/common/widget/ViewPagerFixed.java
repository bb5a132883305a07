/*
 * ViewPager that catches any exception thrown by the pager's own touch or intercept handling, logs
 * it, and reports false instead of letting it spread. It also logs the first touch dispatch once.
 */
package com.minovex.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerFixed extends ViewPager {
    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean firstDispatch = true;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (firstDispatch) {
            Log.d("ViewPagerFixed", "dispatchTouchEvent");
            firstDispatch = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // r stays false when the super call throws, so the event is reported as not consumed.
        boolean r = false;
        try {
            r = super.onTouchEvent(ev);
        } catch (Exception e) {
            Log.e("ViewPagerFixed", "onTouch err " + e);
        }
        return r;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // False after an exception means the pager does not intercept, which leaves the gesture
        // with its child views.
        boolean r = false;

        try {
            r = super.onInterceptTouchEvent(ev);
        } catch (Exception e) {

            Log.e("ViewPagerFixed", "onInterTouch err " + e.getMessage());
        }
        return r;
    }
}
