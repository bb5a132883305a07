package com.minovex.binding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Views of the error panel (layout_fb_hints_error), which the Facebook hints dialog inflates from
 * a stub: the picture (id errorImg) and the message (id errorDesc).
 */
public abstract class ErrorBinding extends ViewDataBinding {

    // views
    public final com.minovex.ui.widget.RubikTextView errorDesc;
    public final android.widget.ImageView errorImg;

    protected ErrorBinding(DataBindingComponent bindingComponent, android.view.View root_, int localFieldCount
        , com.minovex.ui.widget.RubikTextView errorDesc
        , android.widget.ImageView errorImg
    ) {
        super(bindingComponent, root_, localFieldCount);
        this.errorDesc = errorDesc;
        this.errorImg = errorImg;
    }

}
