package com.minovex.business.daily.fragment;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tapgames.coloringtap.R;

/**
 * Views of the daily tab (layout_daily2_a): the list, the loading cover shown while the first
 * page loads (contentLayout), the overlay the claim animations draw on (overlayLayout) and the
 * holder of the retry view (retryLayout).
 */
public class DailyViews {

    public final View root;
    public final RecyclerView recyclerView;
    public final FrameLayout overlayLayout;
    public final FrameLayout contentLayout;
    public final FrameLayout retryLayout;

    public DailyViews(View root) {
        this.root = root;
        this.recyclerView = root.findViewById(R.id.recyclerView);
        this.overlayLayout = root.findViewById(R.id.overlayLayout);
        this.contentLayout = root.findViewById(R.id.contentLayout);
        this.retryLayout = root.findViewById(R.id.retryLayout);
    }
}
