/*
 * Binds a layout with a ConstraintLayout root to AchieveItemBaseBinding, turning five ids into
 * public fields. mapBindings fills six slots, and the private constructor casts slots 1 to 5 to
 * RubikTextView or ImageView and keeps slot 0. The root then gets this binding as its tag and a
 * first rebind is requested. With no variables or observed fields, rebinding only resets
 * mDirtyFlags.
 */
package com.minovex.binding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tapgames.coloringtap.R;

public class AchieveItemBinding extends com.minovex.binding.AchieveItemBaseBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.bottomContainer, 1);
        sViewsWithIds.put(R.id.badge, 2);
        sViewsWithIds.put(R.id.tvLevel, 3);
        sViewsWithIds.put(R.id.achieveName, 4);
        sViewsWithIds.put(R.id.achieveLevel, 5);
    }
    private final androidx.constraintlayout.widget.ConstraintLayout mRoot;
    // non-zero while a rebind is pending
    private long mDirtyFlags = -1L;

    public AchieveItemBinding(DataBindingComponent bindingComponent, android.view.View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6,
                sIncludes, sViewsWithIds));
    }
    private AchieveItemBinding(DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // The casts follow the base constructor's parameters. For example, R.id.badge maps to 2,
        // so bindings[2] is cast to ImageView and lands in the badge field. If an id is absent,
        // its slot stays null, the cast succeeds and the field is stored as null.
        super(bindingComponent, root, 0
                , (com.minovex.ui.widget.RubikTextView) bindings[5]
                , (com.minovex.ui.widget.RubikTextView) bindings[4]
                , (android.widget.ImageView) bindings[2]
                , (android.widget.ImageView) bindings[1]
                , (com.minovex.ui.widget.RubikTextView) bindings[3]
                );
        this.mRoot = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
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
