/*
 * Builds the list's header view: a black RubikTextView showing the given string, with its size and
 * insets read from dimension resources. It is wrapped in a FrameLayout so the start, top and
 * bottom margins take effect.
 */
package com.minovex.business.news;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.StringRes;

import com.minovex.ui.widget.RubikTextView;
import com.tapgames.coloringtap.R;

class NewsTipFactory {
    static View createTipView(Context context, @StringRes int res) {
        Resources resources = context.getResources();
        String text = resources.getString(res);

        int textSize = resources.getDimensionPixelSize(R.dimen.s24);
        int marginTop = resources.getDimensionPixelSize(R.dimen.s21);
        int marginStart = resources.getDimensionPixelSize(R.dimen.s18);
        int marginBottom = resources.getDimensionPixelSize(R.dimen.s11);

        RubikTextView tipText = new RubikTextView(context);
        // getDimensionPixelSize already returns pixels, so COMPLEX_UNIT_PX keeps the size from
        // being scaled a second time.
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tipText.setText(text);
        tipText.setTextColor(resources.getColor(R.color.colorBlack));
        tipText.setFontType(1);

        FrameLayout frameLayout = new FrameLayout(context);
        // -2 is WRAP_CONTENT for both width and height, so the frame only sizes the text plus its
        // margins.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
        layoutParams.setMarginStart(marginStart);
        layoutParams.topMargin = marginTop;
        layoutParams.bottomMargin = marginBottom;
        frameLayout.addView(tipText, layoutParams);

        return frameLayout;
    }
}
