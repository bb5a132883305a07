/*
 * Builds a full-width loading row: a FrameLayout with an indeterminate ProgressBar centered in it.
 * The spinner is sized by the s30 dimension, gets a third of that as top and bottom margin, and is
 * tinted colorPink where the platform allows.
 */
package com.minovex.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.tapgames.coloringtap.R;

public class LoadingViewFactory {

    public static View createLoadingView(Context context){
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ProgressBar progressBar = new ProgressBar(context);
        int margin = context.getResources().getDimensionPixelSize(R.dimen.s30);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(margin, margin);
        layoutParams.gravity = Gravity.CENTER;
        // If s30 is 90 px, the spinner is 90 by 90 with 30 px above and below, so the row is 150
        // px tall.
        layoutParams.topMargin = layoutParams.bottomMargin = margin / 3;
        ColorStateList colorStateList = ColorStateList.valueOf(context.getResources().getColor(R.color.colorPink));
        // The indeterminate tint list needs Lollipop; on older devices the spinner keeps its
        // default color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar.setIndeterminateTintList(colorStateList);
        }
        frameLayout.addView(progressBar, layoutParams);
        return frameLayout;
    }
}
