/*
 * Wraps the footer's root alone. With no id map, mapBindings fills only slot 0, so there is no
 * view field. The only state is the dirty flag, which construction sets and the first binding pass
 * clears.
 */
package com.minovex.binding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * List footer (item_footer): a FrameLayout root holding a loading spinner; no view is mapped, and
 * it stores no variables and watches no fields.
 */
public class ItemFooterBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null means no child is looked up by id; the root still lands in slot 0.
     */
    private static final android.util.SparseIntArray sViewsWithIds = null;

    private final android.widget.FrameLayout mRoot;
    // non-zero while a rebind is pending
    private long mDirtyFlags = -1L;

    public ItemFooterBinding(DataBindingComponent bindingComponent, android.view.View root) {
        // One slot: the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1,
                sIncludes, sViewsWithIds));
    }
    private ItemFooterBinding(DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.mRoot = (android.widget.FrameLayout) bindings[0];
        // Drops the plain tag left on the root before setRootTag records this binding on it.
        this.mRoot.setTag(null);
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
        // Returns true for every id without storing the value, as the layout has no variable.
        return true;
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

}
