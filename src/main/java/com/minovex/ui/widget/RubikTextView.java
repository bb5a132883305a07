package com.minovex.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.minovex.App;

/**
 * TextView in the app's Rubik font. The face comes from the FontWidget that App attaches; where
 * there is none (other languages, or before App ran) the platform font stays, and type 1 still
 * turns bold.
 */
public class RubikTextView extends AppCompatTextView {

    private int fontType = FontWidget.FONT_REGULAR;

    public RubikTextView(Context context) {
        super(context);
        applyFont();
    }

    public RubikTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public RubikTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    /** 0 regular, 1 bold, 2 the display face (see FontWidget). */
    public void setFontType(int fontType) {
        this.fontType = fontType;
        applyFont();
    }

    public int getFontType() {
        return fontType;
    }

    /**
     * Turns a soft drop shadow under the text on or off; buttons use it in their active state.
     */
    public void setUseShadow(boolean useShadow) {
        if (useShadow) {
            float density = getResources().getDisplayMetrics().density;
            setShadowLayer(2 * density, 0, density, 0x40000000);
        } else {
            setShadowLayer(0, 0, 0, 0);
        }
    }

    private void applyFont() {
        if (isInEditMode()) {
            return;
        }
        Typeface face = null;
        App app = App.getInstance();
        FontWidget widget = app == null ? null : app.getWidget();
        if (widget != null) {
            face = widget.getTypeface(fontType);
        }
        if (face == null) {
            // The current face without its style, so a bold view can turn regular again.
            face = Typeface.create(getTypeface(), Typeface.NORMAL);
        }
        if (fontType == FontWidget.FONT_BOLD) {
            setTypeface(face, Typeface.BOLD);
        } else {
            setTypeface(face);
        }
    }
}
