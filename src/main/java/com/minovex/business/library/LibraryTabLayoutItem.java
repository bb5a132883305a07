/*
 * Tab item that holds a normal and a highlighted copy of the same title plus an indicator.
 * Selection swaps which views are visible instead of restyling one view. The layout must contain
 * the normal_tv, highlight_tv and indicator children.
 */
package com.minovex.business.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tapgames.coloringtap.R;

public class LibraryTabLayoutItem extends ConstraintLayout {
    public LibraryTabLayoutItem(Context context) {
        super(context);
    }

    public LibraryTabLayoutItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LibraryTabLayoutItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both copies get the title, so a change of selection still shows the same text.
     */
    public void setText(CharSequence title) {
        ((TextView) findViewById(R.id.normal_tv)).setText(title);
        ((TextView) findViewById(R.id.highlight_tv)).setText(title);
    }

    @Override
    public void setSelected(boolean selected) {
        // INVISIBLE keeps each view's space, so toggling selection does not shift the layout.
        findViewById(R.id.normal_tv).setVisibility(selected ? INVISIBLE : VISIBLE);
        findViewById(R.id.highlight_tv).setVisibility(selected ? VISIBLE : INVISIBLE);
        findViewById(R.id.indicator).setVisibility(selected ? VISIBLE : INVISIBLE);
        super.setSelected(selected);
    }

    /**
     * Applies the same left icon to both copies so that the icon stays put when selection toggles.
     */
    public void setDrawableLeft(int resId) {
        TextView normalTv = ((TextView) findViewById(R.id.normal_tv));
        TextView heightTv = ((TextView) findViewById(R.id.highlight_tv));
        setDrawable(normalTv, resId);
        setDrawable(heightTv, resId);
    }

    /**
     * setCompoundDrawables draws nothing useful without bounds. Here they are s17 wide and s16
     * high, with s4 padding between the icon and the text.
     */
    private void setDrawable(TextView tv, int resId){
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, (int) getContext().getResources().getDimension(R.dimen.s17),(int)getContext().getResources().getDimension(R.dimen.s16));
        tv.setCompoundDrawables(drawable,null,null,null);
        tv.setCompoundDrawablePadding((int)getContext().getResources().getDimension(R.dimen.s4));
    }
}
