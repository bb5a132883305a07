package com.minovex.binding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.minovex.performance.widget.DailyFrameLayout;

/**
 * Views of the daily list page (layout_daily2) as public final fields. The root DailyFrameLayout
 * is exposed as rootLayout; it holds the list and the spinner shown while more items load.
 */
public abstract class SurpriseListBinding extends ViewDataBinding {

    // views
    public final android.widget.ProgressBar loadingMoreProgress;
    public final androidx.recyclerview.widget.RecyclerView recyclerView;
    public final DailyFrameLayout rootLayout;

    /**
     * Parameters follow the ids in alphabetical order: loading_more_progress, recyclerView, then
     * the root.
     */
    protected SurpriseListBinding(DataBindingComponent bindingComponent, android.view.View root_, int localFieldCount
        , android.widget.ProgressBar loadingMoreProgress
        , androidx.recyclerview.widget.RecyclerView recyclerView
        , DailyFrameLayout rootLayout
    ) {
        super(bindingComponent, root_, localFieldCount);
        this.loadingMoreProgress = loadingMoreProgress;
        this.recyclerView = recyclerView;
        this.rootLayout = rootLayout;
    }

}
