package com.minovex.binding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Views of the older My Works page (layout_self) as public final fields: the achievement entry
 * and its count badge (ids achieve, achieveNum), the empty state (emptyFrame, emptyImg, emptyText),
 * the loading frame (progressBar) and the list (recyclerView).
 */
public abstract class AchieveListBaseBinding extends ViewDataBinding {

    // views
    public final android.widget.ImageView achieveEntry;
    public final com.minovex.ui.widget.RubikTextView achieveCount;
    public final android.widget.LinearLayout emptyView;
    public final android.widget.ImageView emptyImage;
    public final com.minovex.ui.widget.RubikTextView emptyText;
    public final android.widget.FrameLayout loadingView;
    public final androidx.recyclerview.widget.RecyclerView recyclerView;

    protected AchieveListBaseBinding(DataBindingComponent bindingComponent, android.view.View root_, int localFieldCount
        , android.widget.ImageView achieveEntry
        , com.minovex.ui.widget.RubikTextView achieveCount
        , android.widget.LinearLayout emptyView
        , android.widget.ImageView emptyImage
        , com.minovex.ui.widget.RubikTextView emptyText
        , android.widget.FrameLayout loadingView
        , androidx.recyclerview.widget.RecyclerView recyclerView
    ) {
        super(bindingComponent, root_, localFieldCount);
        this.achieveEntry = achieveEntry;
        this.achieveCount = achieveCount;
        this.emptyView = emptyView;
        this.emptyImage = emptyImage;
        this.emptyText = emptyText;
        this.loadingView = loadingView;
        this.recyclerView = recyclerView;
    }

}
