package com.minovex.binding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Views of the "hints collected" panel (layout_fb_hints_collected), which the Facebook hints
 * dialog inflates from a stub: the animated background (id hintsGifBg) and the count text (id
 * hintCount).
 */
public abstract class HintBinding extends ViewDataBinding {

    // views
    public final com.minovex.ui.widget.RubikTextView hintCount;
    public final android.widget.ImageView hintsGifBg;

    protected HintBinding(DataBindingComponent bindingComponent, android.view.View root_, int localFieldCount
        , com.minovex.ui.widget.RubikTextView hintCount
        , android.widget.ImageView hintsGifBg
    ) {
        super(bindingComponent, root_, localFieldCount);
        this.hintCount = hintCount;
        this.hintsGifBg = hintsGifBg;
    }

}
