package com.minovex.common.util;

import android.content.Context;
import android.util.TypedValue;

public class DimenUtil {

    /**
     * Converts dp to whole pixels with the display density of context, rounding to the nearest
     * pixel. For example, 18 dp on a density of 2.0 gives 36 px.
     */
    public static int dpToPx(Context context, float dp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
        return Math.round(px);
    }
}
