/*
 * Binds the wide-screen daily list. mapBindings finds the list and spinner by id, and the root
 * fills the base class's rootLayout field instead of a private mRoot. Beyond that the binding
 * holds only a dirty flag, raised on construction and cleared by the binding pass, which has no
 * expression to apply.
 */
package com.minovex.binding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.minovex.performance.widget.DailyFrameLayout;
import com.tapgames.coloringtap.R;

/**
 * Mirrors SurpriseListBindingImpl for the layout-w600dp variant of layout_daily2, with the same
 * root type, ids, slots and base class.
 */
public class SurpriseListAltBindingImpl extends com.minovex.binding.SurpriseListBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.recyclerView, 1);
        sViewsWithIds.put(R.id.loading_more_progress, 2);
    }
    // non-zero while a rebind is pending
    private long mDirtyFlags = -1L;

    public SurpriseListAltBindingImpl(DataBindingComponent bindingComponent, android.view.View root) {
        // Three slots: the root at 0 and the views at 1 and 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3,
                sIncludes, sViewsWithIds));
    }
    private SurpriseListAltBindingImpl(DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // The argument order follows SurpriseListBinding's parameters: the spinner from slot 2,
        // the list from slot 1, then the root from slot 0. The root is cast to DailyFrameLayout,
        // which fails if the layout's root is another type.
        super(bindingComponent, root, 0
                , (android.widget.ProgressBar) bindings[2]
                , (androidx.recyclerview.widget.RecyclerView) bindings[1]
                , (DailyFrameLayout) bindings[0]
                );
        // rootLayout is bindings[0], the root itself.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        return true;
    }


    @Override
    protected void executeBindings() {
        // Clearing the flag is the whole pass; afterwards hasPendingBindings returns false until
        // invalidateAll runs again.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false, as no observable is watched.
        return false;
    }

}
