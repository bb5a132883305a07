package com.minovex.binding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Views of the achievement page (activity_achieve) as public final fields: the achieved-count
 * line (id achievedNum), the description (des), the back icon (ivBack), the list (recycle) and the
 * page title (title).
 */
public abstract class PageListBinding extends ViewDataBinding {

    // views
    public final android.widget.TextView titleText;
    public final com.minovex.ui.widget.RubikTextView descText;
    public final android.widget.ImageView iconImage;
    public final androidx.recyclerview.widget.RecyclerView recyclerView;
    public final com.minovex.ui.widget.RubikTextView headerText;

    /**
     * Parameters follow the ids in alphabetical order: achievedNum, des, ivBack, recycle, title.
     */
    protected PageListBinding(DataBindingComponent bindingComponent, android.view.View root_, int localFieldCount
        , android.widget.TextView titleText
        , com.minovex.ui.widget.RubikTextView descText
        , android.widget.ImageView iconImage
        , androidx.recyclerview.widget.RecyclerView recyclerView
        , com.minovex.ui.widget.RubikTextView headerText
    ) {
        super(bindingComponent, root_, localFieldCount);
        this.titleText = titleText;
        this.descText = descText;
        this.iconImage = iconImage;
        this.recyclerView = recyclerView;
        this.headerText = headerText;
    }

}
