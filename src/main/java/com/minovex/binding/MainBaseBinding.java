/*
 * Abstract base that exposes four views of a main layout as public final fields: a
 * MainCoordLayout, a ScrollableViewPager, a CommonBottomBarView and an ImageView. The constructor
 * forwards the binding component, root and local field count to ViewDataBinding and then stores
 * each view.
 */
package com.minovex.binding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.minovex.performance.widget.MainCoordLayout;

public abstract class MainBaseBinding extends ViewDataBinding {

    // views
    public final com.minovex.ui.widget.CommonBottomBarView bottomBar;
    public final MainCoordLayout coordLayout;
    public final android.widget.ImageView ivWelcome;
    public final com.minovex.common.widget.ScrollableViewPager viewPager;

    /**
     * The parameter order differs from the field order. Assignment is by name, so subclasses must
     * follow this signature, not the field list.
     */
    protected MainBaseBinding(DataBindingComponent bindingComponent, android.view.View root_, int localFieldCount
        , android.widget.ImageView ivWelcome
        , MainCoordLayout coordLayout
        , com.minovex.ui.widget.CommonBottomBarView bottomBar
        , com.minovex.common.widget.ScrollableViewPager viewPager
    ) {
        super(bindingComponent, root_, localFieldCount);
        this.bottomBar = bottomBar;
        this.coordLayout = coordLayout;
        this.ivWelcome = ivWelcome;
        this.viewPager = viewPager;
    }

}
