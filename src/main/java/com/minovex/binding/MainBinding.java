/*
 * Binds the main layout to MainBaseBinding. mapBindings fills four slots. Slot 0, the root, is
 * itself the MainCoordLayout, so it goes to the superclass as coordLayout instead of into a
 * private root field. Slots 1 to 3 become the pager, the bottom bar and the image view. After
 * construction the root carries this binding and a rebind is pending.
 */
package com.minovex.binding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.minovex.performance.widget.MainCoordLayout;
import com.tapgames.coloringtap.R;

public class MainBinding extends com.minovex.binding.MainBaseBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.viewPager, 1);
        // The tabLayout id fills slot 2, which the constructor casts to CommonBottomBarView and
        // stores as bottomBar.
        sViewsWithIds.put(R.id.tabLayout, 2);
        sViewsWithIds.put(R.id.ivWelcome, 3);
    }
    // non-zero while a rebind is pending
    private long mDirtyFlags = -1L;
    public MainBinding(DataBindingComponent bindingComponent, android.view.View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4,
                sIncludes, sViewsWithIds));
    }
    private MainBinding(DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.ImageView) bindings[3]
                , (MainCoordLayout) bindings[0]
                , (com.minovex.ui.widget.CommonBottomBarView) bindings[2]
                , (com.minovex.common.widget.ScrollableViewPager) bindings[1]
                );
        // The root's tag is cleared through the inherited coordLayout field, which is already set
        // because super() has returned.
        this.coordLayout.setTag(null);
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
