package com.minovex.common.widget;

import android.view.View;

/**
 * Contract for views that can be shown, dismissed and given a click listener.
 */
public interface Clickable {
    void show();
    void dismiss();
    void setClickListener(View.OnClickListener clickListener);
}
