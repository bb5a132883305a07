/*
 * Binds a layout with a SelfFrameLayout root, exposing a RecyclerView, a LinearLayout, a
 * FrameLayout, two ImageViews and two RubikTextViews through AchieveListBaseBinding. mapBindings
 * builds an eight-slot array, and the private constructor casts slots 1 to 7 into the superclass
 * and keeps slot 0 as mRoot. It then clears the root's tag, attaches this binding to the root and
 * requests a first rebind. Rebind state is the single mDirtyFlags word.
 */
package com.minovex.binding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tapgames.coloringtap.R;

public class AchieveEmptyListBinding extends com.minovex.binding.AchieveListBaseBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Seven ids map to slots 1 to 7; adding the root in slot 0 gives the count of 8 passed to
     * mapBindings.
     */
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

    public AchieveEmptyListBinding(DataBindingComponent bindingComponent, android.view.View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8,
                sIncludes, sViewsWithIds));
    }
    private AchieveEmptyListBinding(DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.ImageView) bindings[6]
                , (com.minovex.ui.widget.RubikTextView) bindings[7]
                , (android.widget.LinearLayout) bindings[2]
                , (android.widget.ImageView) bindings[3]
                , (com.minovex.ui.widget.RubikTextView) bindings[4]
                , (android.widget.FrameLayout) bindings[5]
                , (androidx.recyclerview.widget.RecyclerView) bindings[1]
                );
        // Slot 0 must be a SelfFrameLayout or this cast throws ClassCastException; its tag is then
        // cleared before setRootTag stores this binding against the root view.
        this.mRoot = (com.minovex.performance.widget.SelfFrameLayout) bindings[0];
        this.mRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Any non-zero value makes hasPendingBindings return true, and requestRebind below
        // schedules executeBindings, which sets the flags back to 0.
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
