package com.minovex.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Types a picture's quote into a text view, one character at a time, after fading in the head
 * image beside it. Used by the finish page and the continue dialog; both call release() when
 * they go away, which stops the typing where it is.
 */
public class QuoteTyper {

    /** Delay before the first character, while the head image fades in. */
    static final long START_DELAY_MS = 300;
    /** Delay between two typed characters. */
    static final long CHAR_DELAY_MS = 50;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView textView;
    private ImageView headView;
    private CharSequence quote;
    private int typed;
    private boolean released;

    private final Runnable typeNext = new Runnable() {
        @Override
        public void run() {
            if (released || textView == null || quote == null) {
                return;
            }
            typed++;
            textView.setText(quote.subSequence(0, typed));
            if (typed < quote.length()) {
                handler.postDelayed(this, CHAR_DELAY_MS);
            }
        }
    };

    /**
     * Shows the container and head image and starts typing quote into textView from empty. An
     * empty quote only clears the text. A second call restarts with the new quote.
     */
    public void start(TextView textView, String quote, ImageView head, ViewGroup container, Context context) {
        handler.removeCallbacks(typeNext);
        released = false;
        this.textView = textView;
        this.headView = head;
        this.quote = quote;
        this.typed = 0;
        if (textView == null) {
            return;
        }
        textView.setText("");
        if (TextUtils.isEmpty(quote)) {
            return;
        }
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
        textView.setVisibility(View.VISIBLE);
        if (head != null) {
            head.setVisibility(View.VISIBLE);
            head.setAlpha(0f);
            head.animate().alpha(1f).setDuration(START_DELAY_MS).start();
        }
        handler.postDelayed(typeNext, START_DELAY_MS);
    }

    /**
     * Stops typing and the head fade. The text typed so far stays on screen. Safe to call more
     * than once.
     */
    public void release() {
        released = true;
        handler.removeCallbacks(typeNext);
        if (headView != null) {
            headView.animate().cancel();
        }
        textView = null;
        headView = null;
    }
}
