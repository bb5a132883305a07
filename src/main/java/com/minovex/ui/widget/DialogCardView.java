package com.minovex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

/**
 * Rounded card that frames the app's dialogs. It draws no shadow of its own, since the dialog
 * window already sits on a dimmed background.
 */
public class DialogCardView extends CardView {

    public DialogCardView(Context context) {
        super(context);
        init();
    }

    public DialogCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DialogCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setCardElevation(0f);
        setMaxCardElevation(0f);
        setUseCompatPadding(false);
        setPreventCornerOverlap(false);
    }
}
