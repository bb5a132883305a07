/*
 * Binds a root LinearLayout that includes the common title layout and holds a RecyclerView. The
 * static tables give three slots: 0 for the root, 1 for the included title binding and 2 for the
 * list. That included binding is the one observed local field. Its changes set bit 0x1,
 * invalidateAll sets bit 0x2 and also invalidates it, and executeBindings runs its pending work so
 * the title is bound in the same pass.
 */
package com.minovex.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.tapgames.coloringtap.R;

public class RecyclerWithTitleBinding extends RecyclerWithTitleBindingBase  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes;
    @Nullable
    private static final SparseIntArray viewIds;
    static {
        includes = new ViewDataBinding.IncludedLayouts(3);
        // Index 0 says the include sits directly inside the root; its binding is stored at slot 1,
        // which together with the list in slot 2 is why the array size is 3.
        includes.setIncludes(0, 
            new String[] {"common_title"},
            new int[] {1},
            new int[] {R.layout.common_title});
        viewIds = new SparseIntArray();
        viewIds.put(R.id.recyclerView, 2);
    }
    // views
    @NonNull
    private final LinearLayout rootLayout;

    public RecyclerWithTitleBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includes, viewIds));
    }
    private RecyclerWithTitleBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves local field 0 for the included title, matching the single case in
        // onFieldChange.
        super(bindingComponent, root, 1
            , (com.minovex.binding.CommonTitleBinding) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                pendingFlags = 0x2L;
        }
        // The title keeps its own flags, so invalidating only this binding would leave the title's
        // views unbound.
        commonTitle.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (pendingFlags != 0) {
                return true;
            }
        }
        // The title's own pending work also makes this binding pending, since executeBindings runs
        // it.
        if (commonTitle.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwards the owner so the included title uses the same lifecycle as this binding.
        commonTitle.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onCommonTitleChanged((com.minovex.binding.CommonTitleBinding) object, fieldId);
        }
        return false;
    }
    private boolean onCommonTitleChanged(com.minovex.binding.CommonTitleBinding CommonTitle, int fieldId) {
        // field id 0 means the whole included binding changed
        if (fieldId == 0) {
            synchronized (this) {
                    // Bit 0x1 records a change in the included title, separate from the
                    // full-rebind bit 0x2.
                    pendingFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = pendingFlags;
            pendingFlags = 0;
        }
        executeBindingsOn(commonTitle);
    }
    // dirty flag
    private  long pendingFlags = 0xffffffffffffffffL;
}
