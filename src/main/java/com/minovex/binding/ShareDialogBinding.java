/*
 * Binds a dialog layout with the same ids and slot layout as ShareDialogAltBinding, feeding
 * DialogBaseBinding a RelativeLayout root, an ImageView and three TextViews. The public
 * constructor has mapBindings walk the tree into five slots. The private one casts them, tags the
 * root with this binding and requests the first rebind. Afterwards only mDirtyFlags changes,
 * guarded by synchronized(this).
 */
package com.minovex.binding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tapgames.coloringtap.R;

public class ShareDialogBinding extends com.minovex.binding.DialogBaseBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Four ids in slots 1 to 4, plus the root at 0, give the count of 5 below; for example, btn_go
     * in slot 4 becomes btnGo.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.iv_icon, 1);
        sViewsWithIds.put(R.id.tv_title, 2);
        sViewsWithIds.put(R.id.tv_content, 3);
        sViewsWithIds.put(R.id.btn_go, 4);
    }
    // non-zero while a rebind is pending
    private long mDirtyFlags = -1L;
    public ShareDialogBinding(DataBindingComponent bindingComponent, android.view.View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5,
                sIncludes, sViewsWithIds));
    }
    private ShareDialogBinding(DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[4]
                , (android.widget.ImageView) bindings[1]
                , (android.widget.RelativeLayout) bindings[0]
                , (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[2]
                );
        this.rootLayout.setTag(null);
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
