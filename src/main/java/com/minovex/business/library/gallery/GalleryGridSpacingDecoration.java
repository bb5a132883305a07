/*
 * Sets item offsets for a two-column RecyclerView grid, optionally led by one header at adapter
 * position 0. All gaps come from one dimension resource, and the sides are swapped in
 * right-to-left layouts.
 */
package com.minovex.business.library.gallery;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.minovex.App;
import com.tapgames.coloringtap.R;

public class GalleryGridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int itemSpacing;
    private final boolean hasHeader;

    public GalleryGridSpacingDecoration() {
        this(false);
    }

    public GalleryGridSpacingDecoration(boolean hasHeader) {
        this.itemSpacing = App.getInstance().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.s5);
        this.hasHeader = hasHeader;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int pos = parent.getChildAdapterPosition(view);
        if (hasHeader) {
            if (pos == 0) {
                // The header gets only a bottom gap of 1.5 spacings, e.g. 10px gives 15px, and
                // returning here leaves its other sides at zero.
                outRect.bottom = (int) (itemSpacing * 1.5d);
                return;
            }
            // Shifts the index so the first grid item counts as 0 and the column parity ignores
            // the header.
            pos--;
        }
        boolean isRtl = App.getInstance().isRtl();
        if (pos % 2 == 1) {
            //right column
            outRect.right = isRtl ? itemSpacing : 0;
            outRect.left = isRtl ? 0 : itemSpacing;
        } else {
            //left column
            outRect.right = isRtl ? 0 : itemSpacing;
            outRect.left = isRtl ? itemSpacing : 0;
        }

        //top
        if (pos > 1) {
            outRect.top = itemSpacing / 2;
            outRect.bottom = itemSpacing / 2;
        } else {
            outRect.top = 0;
            outRect.bottom = itemSpacing;
        }
    }
}
