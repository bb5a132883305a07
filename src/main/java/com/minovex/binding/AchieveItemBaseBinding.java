/*
 * Abstract base that exposes five views of an achievement item as public final fields, so callers
 * reach them directly after binding. A subclass looks the views up and passes them to the
 * constructor. The constructor forwards the binding component, root and local field count to
 * ViewDataBinding and then stores each view.
 */
package com.minovex.binding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class AchieveItemBaseBinding extends ViewDataBinding {

    // views
    public final com.minovex.ui.widget.RubikTextView achieveLevel;
    public final com.minovex.ui.widget.RubikTextView achieveName;
    public final android.widget.ImageView badge;
    public final android.widget.ImageView bottomContainer;
    public final com.minovex.ui.widget.RubikTextView tvLevel;

    /**
     * Each view is stored under its parameter's name, so subclasses must pass the views in exactly
     * this order.
     */
    protected AchieveItemBaseBinding(DataBindingComponent bindingComponent, android.view.View root_, int localFieldCount
        , com.minovex.ui.widget.RubikTextView achieveLevel
        , com.minovex.ui.widget.RubikTextView achieveName
        , android.widget.ImageView badge
        , android.widget.ImageView bottomContainer
        , com.minovex.ui.widget.RubikTextView tvLevel
    ) {
        super(bindingComponent, root_, localFieldCount);
        this.achieveLevel = achieveLevel;
        this.achieveName = achieveName;
        this.badge = badge;
        this.bottomContainer = bottomContainer;
        this.tvLevel = tvLevel;
    }

}
