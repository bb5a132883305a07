/*
 * Binds a title bar with a back button, its icon and a centered text, and builds on the abstract
 * CommonTitleBinding so callers reach these views through its backButton, backIcon and titleText
 * fields. mapBindings fills a four-entry array with the root RelativeLayout in slot 0, and the
 * private constructor casts slots 1 to 3 in that order. With no variables or observed fields,
 * invalidateAll, hasPendingBindings and executeBindings only set, test and clear the pending flag.
 */
package com.minovex.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tapgames.coloringtap.R;

public class CenterTitleBinding extends CommonTitleBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewIds = new SparseIntArray();
    static {

        viewIds.put(R.id.btnBack, 1);

        viewIds.put(R.id.ivBack, 2);

        viewIds.put(R.id.tv_center, 3);

    }
    // views
    @NonNull
    private final RelativeLayout rootLayout;

    public CenterTitleBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 4 is one more than the highest slot in viewIds, 3, since slot 0 holds the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, includes, viewIds));
    }
    private CenterTitleBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (com.minovex.ui.widget.RubikTextView) bindings[3]
            );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial value of pendingFlags with 0x1 and schedules the first
        // bind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                pendingFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts as pending, including the all-ones initial value.
            if (pendingFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    @SuppressWarnings("unchecked")
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = pendingFlags;
            pendingFlags = 0;
        }
    }
    // dirty flag
    private  long pendingFlags = 0xffffffffffffffffL;
}
