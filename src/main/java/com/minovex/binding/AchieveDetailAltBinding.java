/*
 * Wraps an inflated layout with a LinearLayout root and hands five of its views to the
 * PageListBinding superclass. The public constructor has mapBindings walk the view tree into a
 * six-slot array. The private constructor casts slots 1 to 5 in the superclass's parameter order
 * and keeps slot 0 as the root. No variables are bound, so mDirtyFlags is the only state:
 * invalidateAll sets it, executeBindings clears it and hasPendingBindings reads it, each under the
 * object's own lock.
 */
package com.minovex.binding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tapgames.coloringtap.R;

public class AchieveDetailAltBinding extends com.minovex.binding.PageListBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Slot numbers for mapBindings; slot 0 is reserved for the root, which is why six slots are
     * requested for these five ids.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.ivBack, 1);
        sViewsWithIds.put(R.id.title, 2);
        sViewsWithIds.put(R.id.des, 3);
        sViewsWithIds.put(R.id.achievedNum, 4);
        sViewsWithIds.put(R.id.recycle, 5);
    }
    private final android.widget.LinearLayout mRoot;
    // non-zero while a rebind is pending
    private long mDirtyFlags = -1L;
    public AchieveDetailAltBinding(DataBindingComponent bindingComponent, android.view.View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6,
                sIncludes, sViewsWithIds));
    }
    private AchieveDetailAltBinding(DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // Argument order decides which superclass parameter receives each view, so slot 4
        // (achievedNum) goes first and slot 2 (title) goes last; a new id here needs a matching
        // cast.
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[4]
                , (com.minovex.ui.widget.RubikTextView) bindings[3]
                , (android.widget.ImageView) bindings[1]
                , (androidx.recyclerview.widget.RecyclerView) bindings[5]
                , (com.minovex.ui.widget.RubikTextView) bindings[2]
                );
        this.mRoot = (android.widget.LinearLayout) bindings[0];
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
