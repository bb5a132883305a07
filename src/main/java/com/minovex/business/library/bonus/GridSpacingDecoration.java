/*
 * Sets spacing around each RecyclerView item. Position 0 gets only bottom spacing. Every other
 * position gets top and bottom spacing plus one horizontal side, chosen by position parity and
 * layout direction.
 */
package com.minovex.business.library.bonus;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.App;
import com.tapgames.coloringtap.R;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing = App
        .getInstance().getApplicationContext()
        .getResources().getDimensionPixelSize(R.dimen.s5);

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
        @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int pos = parent.getChildAdapterPosition(view);
        final boolean isRtl = App.getInstance().isRtl();

        if (pos == 0) {
            outRect.bottom = spacing;
            return;
        }

        // In left-to-right layouts, odd positions pad the right side and even positions pad the
        // left; right-to-left swaps them. For example, position 3 in LTR gets right = spacing and
        // left = 0.
        if (pos % 2 == 1) {
            outRect.right = isRtl ? 0 : spacing;
            outRect.left = isRtl ? spacing : 0;
        } else {
            outRect.right = isRtl ? spacing : 0;
            outRect.left = isRtl ? 0 : spacing;
        }

        outRect.top = spacing;
        outRect.bottom = spacing;
    }

}
