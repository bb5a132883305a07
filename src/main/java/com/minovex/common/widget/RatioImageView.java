/*
 * Image view whose height follows its width by a ratio read from attributes, 1:1 by default.
 * onMeasure takes the width size from the parent spec and forces an exact height of width *
 * heightRatio / widthRatio.
 */
package com.minovex.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.minovex.AppResources;

public class RatioImageView extends AppCompatImageView {

    private int widthRatio;
    private int heightRatio;

    public RatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray a = context.obtainStyledAttributes(attrs, AppResources.ShapeViewStyleable.RatioImageView);
        try {
            widthRatio = a.getInteger(1, 1);
            heightRatio = a.getInteger(0, 1);
            // A zero in either attribute resets both to 1, so onMeasure never divides by zero from
            // XML values.
            if (widthRatio == 0 || heightRatio == 0) {
                widthRatio = 1;
                heightRatio = 1;
            }
        } finally {
            a.recycle();
        }
    }

    /**
     * The setters skip the zero check and request no layout. Callers must pass non-zero values,
     * which take effect at the next measure.
     */
    public void setWidthRatio(int widthRatio) {
        this.widthRatio = widthRatio;
    }

    public void setHeightRatio(int heightRatio) {
        this.heightRatio = heightRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        // For 1080 px wide with widthRatio 16 and heightRatio 9: 9720 / 16 = 607 px, because
        // integer division drops the half.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(parentWidth * heightRatio / widthRatio, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
