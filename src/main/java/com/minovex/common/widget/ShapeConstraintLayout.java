/*
 * ConstraintLayout that, after the standard setup, passes itself, its context and its XML
 * attributes to ShapeBackgroundHelper.applyShapeAttrs. Only the XML constructor exists, so it must
 * be inflated with attributes.
 */
package com.minovex.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

public class ShapeConstraintLayout extends ConstraintLayout {

    public ShapeConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ShapeBackgroundHelper.applyShapeAttrs(this, context, attrs);
    }
}
