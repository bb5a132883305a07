package com.minovex.color.fill.touch;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.minovex.color.fill.FillColorImageView;

/**
 * Turns a tap on the colouring view into a fill: a single finger going down and up again within
 * the touch slop and before a long press, with no second finger in between. The tap point is
 * mapped from the view to the source and on to the region map, and handed to
 * FillColorImageView.onClickPoint. Zoom and pan are left to the view's own gesture handling.
 */
public class TouchHandler implements View.OnTouchListener {

    private final FillColorImageView view;
    private final int touchSlop;
    private final int tapTimeout;
    private float downX;
    private float downY;
    private long downTime;
    private boolean candidate;

    public TouchHandler(FillColorImageView view) {
        this.view = view;
        ViewConfiguration configuration = ViewConfiguration.get(view.getContext());
        this.touchSlop = configuration.getScaledTouchSlop();
        this.tapTimeout = ViewConfiguration.getLongPressTimeout();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downTime = event.getEventTime();
                candidate = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                candidate = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (candidate && (Math.abs(event.getX() - downX) > touchSlop
                        || Math.abs(event.getY() - downY) > touchSlop)) {
                    candidate = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                candidate = false;
                break;
            case MotionEvent.ACTION_UP:
                boolean tap = candidate && event.getEventTime() - downTime < tapTimeout;
                candidate = false;
                if (tap) {
                    return onTap(event.getX(), event.getY());
                }
                break;
            default:
                break;
        }
        return false;
    }

    private boolean onTap(float x, float y) {
        if (!view.isReady() || !view.isBaseParamSet()) {
            return false;
        }
        PointF source = view.viewToSourceCoord(x, y);
        float[] factor = view.getSource2regionFactor();
        if (source == null || factor == null) {
            return false;
        }
        int rx = (int) (source.x * factor[0]);
        int ry = (int) (source.y * factor[1]);
        if (rx < 0 || ry < 0) {
            return false;
        }
        return view.onClickPoint(rx, ry);
    }
}
