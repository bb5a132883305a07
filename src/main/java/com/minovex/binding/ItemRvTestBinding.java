package com.minovex.binding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.minovex.common.binding.TestItem;

/**
 * Test row of the binding adapter (item_rv_test): a FrameLayout root and the layout variable
 * "item" (BR id 1, see BaseBindingItem.getVariableId), which the adapter sets to its TestItem. No
 * view is mapped.
 */
public class ItemRvTestBinding extends ViewDataBinding {

    /** BR id of the "item" variable. */
    private static final int BR_ITEM = 1;

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;

    private final android.widget.FrameLayout mRoot;
    private TestItem mItem;
    // 0x1: item changed, 0x2: rebind everything
    private long mDirtyFlags = -1L;

    public ItemRvTestBinding(DataBindingComponent bindingComponent, android.view.View root) {
        // One slot: the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1,
                sIncludes, sViewsWithIds));
    }
    private ItemRvTestBinding(DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.mRoot = (android.widget.FrameLayout) bindings[0];
        this.mRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public TestItem getItem() {
        return mItem;
    }

    public void setItem(TestItem item) {
        this.mItem = item;
        synchronized(this) {
                mDirtyFlags |= 0x1L;
        }
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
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

    /** Takes the "item" variable (a TestItem); any other id is not a variable of this layout. */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        if (variableId == BR_ITEM) {
            setItem((TestItem) variable);
            return true;
        }
        return false;
    }


    @Override
    protected void executeBindings() {
        // The layout has no expression on item, so a pass only clears the flags.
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
