/*
 * Binds a layout with a ConstraintLayout root to ProgressBinding, handing over a single
 * FixedGifProgressBar. mapBindings fills two slots, with the root in 0 and the progress bar in 1.
 * The private constructor casts slot 1 for the superclass and keeps slot 0 as mRootLayout, then
 * clears its tag, stores this binding on the root and requests a rebind. Only mDirtyFlags changes
 * afterwards.
 */
package com.minovex.binding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.minovex.common.widget.FixedGifProgressBar;
import com.tapgames.coloringtap.R;

public class LoadingGifBinding extends com.minovex.binding.ProgressBinding {

    /**
     * Null because no included layouts are bound; it is passed to mapBindings as the includes
     * argument.
     */
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.loadingGif, 1);
    }
    private final androidx.constraintlayout.widget.ConstraintLayout mRootLayout;
    // non-zero while a rebind is pending
    private long mDirtyFlags = -1L;

    public LoadingGifBinding(DataBindingComponent bindingComponent, android.view.View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2,
                includedLayouts, sViewsWithIds));
    }
    private LoadingGifBinding(DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // If the layout has no view with R.id.loadingGif, slot 1 stays null and the superclass
        // receives null.
        super(bindingComponent, root, 0
                , (FixedGifProgressBar) bindings[1]
        );
        this.mRootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mRootLayout.setTag(null);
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
