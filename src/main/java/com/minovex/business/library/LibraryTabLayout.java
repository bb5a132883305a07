/*
 * SmartTabLayout that gives each default tab title the app's typeface and s15 top and bottom
 * margins. In right-to-left layouts it scrolls the strip once, on the first layout that has tabs.
 */
package com.minovex.business.library;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.debug.log.Logger;
import com.minovex.App;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.tapgames.coloringtap.R;

public class LibraryTabLayout extends SmartTabLayout {
    private Context context;
    /**
     * Also acts as a one-shot flag: onLayout clears it on the first layout with tabs, and later
     * layouts do not scroll again.
     */
    private boolean rtl = false;

    public LibraryTabLayout(Context context) {
        super(context);
        initRtl();
        this.context = context;
    }

    public LibraryTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRtl();
        this.context = context;
    }

    public LibraryTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRtl();
        this.context = context;
    }

    private void initRtl() {
        rtl = App.getInstance().isRtl();
    }

    @Override
    protected TextView createDefaultTabView(CharSequence title) {
        TextView textView = super.createDefaultTabView(title);
        Typeface typeface = App.getInstance().getOldTypeface();
        // With no app typeface, setTypeface(null, BOLD) falls back to the default family in bold.
        if (typeface != null) {
            textView.setTypeface(typeface);
        } else {
            textView.setTypeface(typeface, Typeface.BOLD);
        }

        // The cast assumes the tab strip gave the view LinearLayout params.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
        layoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.s15);
        layoutParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.s15);
        return textView;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (rtl) {
            if (tabStrip != null && ((ViewGroup) tabStrip).getChildCount() > 0) {
                try {
                    // Cleared before scrolling, so a failure below is not retried on the next
                    // layout.
                    rtl = false;
                    // Assumes equal tab widths: the first tab's width times the tab count. For
                    // example, 5 tabs of 120 px scroll to x = 600.
                    int width = ((ViewGroup) tabStrip).getChildAt(0).getWidth() * ((ViewGroup) tabStrip).getChildCount();
                    scrollTo(width, 0);
                    Logger.log("LibraryTabLayout", "l:" + l + " t:" + t + " r:" + r + " b:" + b + " width:" + width);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
