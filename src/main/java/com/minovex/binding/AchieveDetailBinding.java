/*
 * Binds the same five views as AchieveDetailAltBinding to PageListBinding, with a LinearLayout
 * root that it keeps privately. mapBindings fills a six-slot array from the view tree, the private
 * constructor casts each slot to the type its superclass parameter needs, and the constructor ends
 * by marking the binding dirty. mDirtyFlags, guarded by synchronized(this), is shared by
 * invalidateAll, hasPendingBindings and executeBindings.
 */
package com.minovex.binding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tapgames.coloringtap.R;

public class AchieveDetailBinding extends com.minovex.binding.PageListBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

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
    public AchieveDetailBinding(DataBindingComponent bindingComponent, android.view.View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6,
                sIncludes, sViewsWithIds));
    }
    private AchieveDetailBinding(DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // A local field count of 0 means no observable fields are tracked, which matches
        // onFieldChange returning false. The casts follow the superclass parameters rather than
        // slot order: bindings[1] (ivBack) is the third view.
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
        // The flags are read and zeroed inside one lock, so an invalidateAll racing with this pass
        // either lands first and is consumed, or lands after and leaves work pending.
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
