/*
 * Has the same view structure as AchieveEmptyListBinding: a SelfFrameLayout root plus a
 * RecyclerView, a LinearLayout, a FrameLayout, two ImageViews and two RubikTextViews handed to
 * AchieveListBaseBinding. The public constructor asks mapBindings for eight slots, and the private
 * constructor gives slots 1 to 7 to the superclass and keeps slot 0. Its last step, invalidateAll,
 * schedules the first executeBindings. mDirtyFlags starts at -1, so the binding counts as pending
 * even before that call.
 */
package com.minovex.binding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tapgames.coloringtap.R;

public class AchieveListBinding extends com.minovex.binding.AchieveListBaseBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.recyclerView, 1);
        sViewsWithIds.put(R.id.emptyFrame, 2);
        sViewsWithIds.put(R.id.emptyImg, 3);
        sViewsWithIds.put(R.id.emptyText, 4);
        sViewsWithIds.put(R.id.progressBar, 5);
        sViewsWithIds.put(R.id.achieve, 6);
        sViewsWithIds.put(R.id.achieveNum, 7);
    }
    private final com.minovex.performance.widget.SelfFrameLayout mRoot;
    // non-zero while a rebind is pending
    private long mDirtyFlags = -1L;

    public AchieveListBinding(DataBindingComponent bindingComponent, android.view.View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8,
                sIncludes, sViewsWithIds));
    }
    private AchieveListBinding(DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // The casts run in superclass parameter order: bindings[6] (achieve) comes first and
        // bindings[1] (recyclerView) comes last. Passing 0 as the local field count means nothing
        // is observed.
        super(bindingComponent, root, 0
                , (android.widget.ImageView) bindings[6]
                , (com.minovex.ui.widget.RubikTextView) bindings[7]
                , (android.widget.LinearLayout) bindings[2]
                , (android.widget.ImageView) bindings[3]
                , (com.minovex.ui.widget.RubikTextView) bindings[4]
                , (android.widget.FrameLayout) bindings[5]
                , (androidx.recyclerview.widget.RecyclerView) bindings[1]
                );
        this.mRoot = (com.minovex.performance.widget.SelfFrameLayout) bindings[0];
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
