/*
 * A FrameLayout that places each view added through single-argument addView at full width and
 * wrap-content height, below a top margin sized for the screen. removeView ignores views that are
 * null or have no parent.
 */
package com.minovex.performance.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.minovex.common.util.DeviceUtils;
import com.tapgames.coloringtap.R;

public class LoadStatusView extends FrameLayout {

    @SuppressWarnings("unused")
    public interface RetryListener {
    }

    private RetryListener retryListener;

    public LoadStatusView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRetryListener(RetryListener listener) {
        retryListener = listener;
    }

    @Override
    public void addView(View view) {
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the child spans the width and takes its
        // own height.
        LayoutParams layoutParams = new LayoutParams(-1, -2);
        // Large screens get the s220 dimension and others get s90; getDimensionPixelSize converts
        // it to pixels for this display.
        layoutParams.topMargin = getResources().getDimensionPixelSize(
                DeviceUtils.isLargeScreen(getContext()) ? R.dimen.s220 : R.dimen.s90
        );
        // Calls the two-argument overload, so this override is not entered again.
        this.addView(view, layoutParams);
    }

    @Override
    public void removeView(View view) {
        // A null view, or one with no parent, is skipped; any other view goes on to the
        // superclass.
        if (view != null && view.getParent() != null) {
            super.removeView(view);
        }
    }
}
