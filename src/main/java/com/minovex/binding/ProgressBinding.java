package com.minovex.binding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.minovex.common.widget.FixedGifProgressBar;

/**
 * The loading layout (layout_fb_hints_loading): its one view is the GIF progress bar (id
 * loadingGif).
 */
public abstract class ProgressBinding extends ViewDataBinding {

    // views
    public final FixedGifProgressBar loadingGif;

    protected ProgressBinding(DataBindingComponent bindingComponent, android.view.View root_, int localFieldCount
        , FixedGifProgressBar loadingGif
    ) {
        super(bindingComponent, root_, localFieldCount);
        this.loadingGif = loadingGif;
    }

}
