/*
 * Shows a hint count as a small badge: every constructor inflates the layout and reads the two
 * badge widths, and setNumber then fills the text, shows the count card, hides the flag icon and
 * widens the card for large counts. setNumber relies on initViews having run, which every
 * constructor ensures.
 */
package com.minovex.business.color.tips;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tapgames.coloringtap.R;

public class FreeTipsViewA extends FrameLayout {
    private FrameLayout cardContainer;
    private TextView numberText;
    private ImageView flagIcon;
    private int smallWidth;
    private int largeWidth;

    public FreeTipsViewA(@NonNull Context context) {
        super(context);
        initViews();
    }

    public FreeTipsViewA(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FreeTipsViewA(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_tips_a, this);
        cardContainer = findViewById(R.id.card_num);
        numberText = findViewById(R.id.tv_num);
        flagIcon = findViewById(R.id.iv_flag);
        smallWidth = getResources().getDimensionPixelSize(R.dimen.s18);
        largeWidth = getResources().getDimensionPixelSize(R.dimen.s24);
    }

    /**
     * Counts below 1000 are shown as digits in the narrow card; 1000 or more switch to a fixed
     * string resource and the wider card, so 999 shows "999" but 1000 does not show its digits.
     * Negative counts take the digit branch.
     */
    public void setNumber(int num) {
        flagIcon.setVisibility(INVISIBLE);
        numberText.setVisibility(VISIBLE);
        cardContainer.setVisibility(VISIBLE);
        if (num < 1000) {
            numberText.setText(String.valueOf(num));
            setNumCardWith(smallWidth);
        } else {
            numberText.setText(R.string.pbn_draw_hints_num_more_than_999);
            setNumCardWith(largeWidth);
        }
        flagIcon.setImageDrawable(null);
    }

    private void setNumCardWith(int width) {
        // The cast needs the card to sit directly inside a FrameLayout in the inflated layout.
        FrameLayout.LayoutParams layoutParams = (LayoutParams) cardContainer.getLayoutParams();
        layoutParams.width = width;
        cardContainer.setLayoutParams(layoutParams);
    }


}
