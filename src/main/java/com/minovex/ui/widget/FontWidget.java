package com.minovex.ui.widget;

import android.graphics.Typeface;

import com.minovex.App;

/**
 * Font source for the app's text views, attached by App when the language uses the bundled fonts.
 * Font type 0 is the regular Rubik face, 1 is Rubik in bold and 2 is the Selphia display face.
 * A missing face gives null, and the view then keeps the platform font.
 */
public class FontWidget {

    public static final int FONT_REGULAR = 0;
    public static final int FONT_BOLD = 1;
    public static final int FONT_DISPLAY = 2;

    private App app;

    public void attach(App app) {
        this.app = app;
    }

    public Typeface getTypeface(int fontType) {
        if (app == null) {
            return null;
        }
        if (fontType == FONT_DISPLAY) {
            return app.getTypeface();
        }
        return app.getOldTypeface();
    }
}
