package com.minovex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Text view that shows a quote while it is being typed out (QuoteTyper feeds it the text a few
 * characters at a time). It uses the app's Rubik font like the other text views.
 */
public class PrintTextView extends RubikTextView {

    public PrintTextView(Context context) {
        super(context);
    }

    public PrintTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrintTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
