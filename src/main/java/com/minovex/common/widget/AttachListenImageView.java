/*
 * Image view that tells a listener whether it lies fully inside the screen's horizontal bounds. A
 * global layout listener is added on attach and removed on detach. It compares the view's window x
 * position and width with a display width read once at construction. It calls the listener only
 * when that state flips. Window focus changes also report, combining the stored state with focus,
 * and they do so on every change.
 */
package com.minovex.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.util.Consumer;

public class AttachListenImageView extends AppCompatImageView {

    /**
     * Starts false, so the first layout that finds the view fully inside reports true. A view that
     * starts outside reports nothing until it first enters.
     */
    private boolean attached;
    private int screenWidth;
    /**
     * Reused buffer for getLocationInWindow, so no array is allocated on each layout pass.
     */
    private int[] location = new int[2];

    public AttachListenImageView(Context context) {
        super(context);
        initScreenWidth();
    }

    public AttachListenImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScreenWidth();
    }

    public AttachListenImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScreenWidth();
    }

    public void setAttachListener(Consumer<Boolean> attachListener) {
        this.attachListener = attachListener;
    }

    private Consumer<Boolean> attachListener;

    private void initScreenWidth() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Set only here, so each later layout check compares against the width read at
        // construction.
        screenWidth = metrics.widthPixels;
    }

    // Reports whether the view lies fully within the screen width horizontally.
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            int width = getWidth();
            // A zero width means the view is not laid out yet, and skipping it keeps an unmeasured
            // view from being reported as inside.
            if (width == 0) {
                return;
            }
            getLocationInWindow(location);
            // With a screen of 1080 px and a width of 300: x = 800 gives 1100 > 1080, so outside;
            // x = 780 gives exactly 1080, so inside.
            if (location[0] < 0 || location[0] + width > screenWidth) {
                if (attached) {
                    attached = false;
                    if (attachListener != null) {
                        attachListener.accept(false);
                    }
                }
            } else {
                if (!attached) {
                    attached = true;
                    if (attachListener != null) {
                        attachListener.accept(true);
                    }
                }
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (attachListener != null) {
            // Fires on every focus change, even without a flip. Losing focus reports false but
            // leaves attached unchanged.
            attachListener.accept(attached && hasWindowFocus);
        }
    }
}
