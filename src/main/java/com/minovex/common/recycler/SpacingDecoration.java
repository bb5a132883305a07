/*
 * Pads list items: only the first itemCount positions get top spacing when enabled; every item
 * gets side spacing on both sides and bottom spacing equal to the top spacing.
 */
package com.minovex.common.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.minovex.App;

public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private int mTopSpacing;


    private int mSideSpacing;


    private int mTopItemCount;


    private boolean topEnabled;

    public SpacingDecoration(Context context, int itemCount, boolean topEnabled, int topSpacing, int sideSpacing) {
        this.topEnabled = topEnabled;
        this.mTopItemCount = itemCount;
        this.mTopSpacing = topSpacing;
        this.mSideSpacing = sideSpacing;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int pos = parent.getChildAdapterPosition(view);
        App.getInstance().isRtl();
        // With count 2 and spacing 16, positions 0 and 1 get top 16 and later ones 0; NO_POSITION
        // (-1) also counts as a top item.
        if (topEnabled && pos < mTopItemCount) {
            outRect.top = mTopSpacing;
        } else {
            outRect.top = 0;
        }
        outRect.left = mSideSpacing;
        outRect.right = mSideSpacing;
        // Every item gets bottom spacing, so the gap between rows equals the top spacing.
        outRect.bottom = mTopSpacing;
    }

}
