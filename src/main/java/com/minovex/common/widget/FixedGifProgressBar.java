/*
 * ProgressBar subclass that adds no behavior of its own and passes each of its three constructors
 * straight to ProgressBar.
 */
package com.minovex.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class FixedGifProgressBar extends ProgressBar {

    private boolean enabled = false;

    public FixedGifProgressBar(Context context) {
        super(context);
    }

    public FixedGifProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedGifProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
