package com.minovex.business.packs;

import android.view.View;
import android.widget.TextView;

/**
 * The views an {@link UnlockCountdown} writes to: the timer's container, shown while the countdown
 * runs, and the text that shows the time left.
 */
public class CategoryDataSource {

    final View timerLayout;
    final TextView timerText;

    public CategoryDataSource(View timerLayout, TextView timerText) {
        this.timerLayout = timerLayout;
        this.timerText = timerText;
    }
}
