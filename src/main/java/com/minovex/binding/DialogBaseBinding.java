/*
 * Abstract base that exposes a dialog layout's root RelativeLayout, an icon ImageView and three
 * TextViews as public final fields. Subclasses resolve the views and call the constructor. It
 * passes the binding component, root and local field count up to ViewDataBinding, then stores each
 * view under its parameter name; no other state is held.
 */
package com.minovex.binding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class DialogBaseBinding extends ViewDataBinding {

    // views
    public final android.widget.TextView btnGo;
    public final android.widget.ImageView ivIcon;
    public final android.widget.RelativeLayout rootLayout;
    public final android.widget.TextView tvContent;
    public final android.widget.TextView tvTitle;

    protected DialogBaseBinding(DataBindingComponent bindingComponent, android.view.View root_, int localFieldCount
        , android.widget.TextView btnGo
        , android.widget.ImageView ivIcon
        , android.widget.RelativeLayout rootLayout
        , android.widget.TextView tvContent
        , android.widget.TextView tvTitle
    ) {
        super(bindingComponent, root_, localFieldCount);
        this.btnGo = btnGo;
        this.ivIcon = ivIcon;
        this.rootLayout = rootLayout;
        this.tvContent = tvContent;
        this.tvTitle = tvTitle;
    }

}
