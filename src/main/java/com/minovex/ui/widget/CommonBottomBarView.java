/*
 * Builds a horizontal bar of tabs on demand. Each addTab call creates an icon-over-title item,
 * records its two icons in a Tab holder and wires a click to selectTab with that tab's index.
 * selectTab keeps a single selected index and repaints only the previous and the new tab through
 * applyState, which picks icon, colour and font by whether the index matches. The listener hears
 * about taps, and about calls from code only when notify is true.
 */
package com.minovex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's bottom tab bar: equal-width tabs, each an icon over a title. The selected tab
 * shows its checked icon and the accent text colour, the others their normal icon and grey text.
 * A tap selects the tab and reports its index to the listener.
 */
public class CommonBottomBarView extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(int index);
    }

    private static final int COLOR_CHECKED = 0xFFFF729F;
    private static final int COLOR_NORMAL = 0xFF9E9E9E;

    private final List<Tab> tabs = new ArrayList<>();
    /**
     * -1 until the first selectTab; selectTab stores only indexes inside tabs, so it stays below
     * the tab count.
     */
    private int selectedIndex = -1;
    private OnTabSelectedListener listener;

    public CommonBottomBarView(Context context) {
        super(context);
        init();
    }

    public CommonBottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommonBottomBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
    }

    /** Appends a tab; returns its index. */
    public int addTab(int titleRes, int checkedIconRes, int normalIconRes) {
        // The list size before this tab is added: the first tab gets 0, the third gets 2.
        final int index = tabs.size();
        Context context = getContext();
        float density = getResources().getDisplayMetrics().density;

        LinearLayout item = new LinearLayout(context);
        item.setOrientation(VERTICAL);
        item.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(context);
        // 24 dp truncated to pixels: at density 2.625 that is 63 px.
        int iconSize = (int) (24 * density);
        item.addView(icon, new LayoutParams(iconSize, iconSize));
        RubikTextView title = new RubikTextView(context);
        title.setText(titleRes);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        title.setGravity(Gravity.CENTER);
        item.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(index, true);
            }
        });
        // The listener returns false, so the item's click still runs alongside the press
        // animation.
        item.setOnTouchListener(new PressFeedbackListener(icon));
        // Width 0 with weight 1 splits the bar's width equally among the tabs.
        addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));

        tabs.add(new Tab(icon, title, checkedIconRes, normalIconRes));
        // Runs after tabs.add because applyState reads the list; a new tab starts unchecked, since
        // selectedIndex cannot yet equal its index.
        applyState(index);
        return index;
    }

    public int getTabCount() {
        return tabs.size();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    /** Marks the tab as selected; with notify the listener is told even if it was selected. */
    public void selectTab(int index, boolean notify) {
        // Out-of-range indexes, and any index while there are no tabs, change nothing and notify
        // nobody.
        if (index < 0 || index >= tabs.size()) {
            return;
        }
        int old = selectedIndex;
        selectedIndex = index;
        // Skipped when nothing was selected (-1) or the same tab is picked again, since
        // applyState(index) below repaints that tab anyway.
        if (old >= 0 && old != index) {
            applyState(old);
        }
        applyState(index);
        if (notify && listener != null) {
            listener.onTabSelected(index);
        }
    }

    private void applyState(int index) {
        Tab tab = tabs.get(index);
        boolean checked = index == selectedIndex;
        tab.icon.setImageResource(checked ? tab.checkedIconRes : tab.normalIconRes);
        tab.title.setTextColor(checked ? COLOR_CHECKED : COLOR_NORMAL);
        tab.title.setFontType(checked ? FontWidget.FONT_BOLD : FontWidget.FONT_REGULAR);
    }

    private static class Tab {
        final ImageView icon;
        final RubikTextView title;
        final int checkedIconRes;
        final int normalIconRes;

        Tab(ImageView icon, RubikTextView title, int checkedIconRes, int normalIconRes) {
            this.icon = icon;
            this.title = title;
            this.checkedIconRes = checkedIconRes;
            this.normalIconRes = normalIconRes;
        }
    }
}
