/*
 * Wraps the inflated hints-collected panel and hands the background image and count text, found by
 * id, to HintBinding's fields. Construction maps the views, tags the root with this binding and
 * schedules a first pass. With nothing to bind, that pass only resets the dirty flag that
 * hasPendingBindings reads.
 */
package com.minovex.binding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tapgames.coloringtap.R;

/**
 * Hints collected panel (layout_fb_hints_collected): a FrameLayout root with the background
 * image and the count over it. It stores no variables and watches no fields.
 */
public class HintBindingImpl extends com.minovex.binding.HintBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.hintsGifBg, 1);
        sViewsWithIds.put(R.id.hintCount, 2);
    }
    private final android.widget.FrameLayout mRoot;
    // non-zero while a rebind is pending
    private long mDirtyFlags = -1L;

    public HintBindingImpl(DataBindingComponent bindingComponent, android.view.View root) {
        // Three slots: the root at 0 and the views at 1 and 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3,
                sIncludes, sViewsWithIds));
    }
    private HintBindingImpl(DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // The count view in slot 2 is passed before the image in slot 1 because HintBinding's
        // constructor takes hintCount first; a view of another type in either slot makes its cast
        // throw.
        super(bindingComponent, root, 0
                , (com.minovex.ui.widget.RubikTextView) bindings[2]
                , (android.widget.ImageView) bindings[1]
                );
        this.mRoot = (android.widget.FrameLayout) bindings[0];
        this.mRoot.setTag(null);
        setRootTag(root);
        // Sets the flag to 1 and requests a rebind, so hasPendingBindings stays true until
        // executeBindings has run.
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
        // No observable field is registered, so no field change ever triggers a rebind.
        return false;
    }

}
