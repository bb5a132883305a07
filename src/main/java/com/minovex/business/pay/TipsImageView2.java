/*
 * Vertical layout built entirely in code: a square icon of the s100 size above a number label with
 * white centered text on a background drawable, sized s60 by s28, horizontally centered and s5
 * below the icon. Both constructors call init, which creates the two child views that setNumber
 * and setImageResId update later.
 */
package com.minovex.business.pay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minovex.ui.widget.RubikTextView;
import com.tapgames.coloringtap.R;

public class TipsImageView2 extends LinearLayout {

    private ImageView icon;
    private TextView numberView;


    public TipsImageView2(Context context) {
        super(context);

        init(context);
    }

    public TipsImageView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * Any string is shown as is; the fixed s60 by s28 label size does not grow to fit longer text.
     */
    public void setNumber(String text) {
        numberView.setText(text);
    }

    public void setImageResId(int id) {
        icon.setImageResource(id);
    }

    /**
     * The sizes are read as whole pixels from dimension resources; is is the icon side, sw and sh
     * the label width and height.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        Resources res = getResources();
        int is = res.getDimensionPixelSize(R.dimen.s100);
        int sw = res.getDimensionPixelSize(R.dimen.s60);
        int sh = res.getDimensionPixelSize(R.dimen.s28);

        icon = new ImageView(context);
        LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(is, is);
        addView(icon, l1);

        RubikTextView tv = new RubikTextView(context);
        tv.setFontType(1);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundResource(R.drawable.bg_tips_anim_text);
        numberView = tv;
        LinearLayout.LayoutParams l2 = new LinearLayout.LayoutParams(sw, sh);
        // Centers the label under the icon along the vertical layout.
        l2.gravity = Gravity.CENTER_HORIZONTAL;
        l2.topMargin = res.getDimensionPixelSize(R.dimen.s5);
        addView(numberView, l2);
    }
}
