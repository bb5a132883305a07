/*
 * Binds a layout of an icon and two texts under a root LinearLayout. mapBindings fills a
 * four-entry array from the static id table, and the private constructor casts slots 1 to 3 and
 * passes them to IconTextsBindingBase. Nothing is observed and no variables exist, so the binding
 * lifecycle comes down to setting, testing and clearing a single pending flag.
 */
package com.minovex.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tapgames.coloringtap.R;

public class IconTextsBinding extends IconTextsBindingBase  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewIds = new SparseIntArray();
    static {

        viewIds.put(R.id.iv_icon, 1);

        viewIds.put(R.id.tv_cancel, 2);

        viewIds.put(R.id.tv_setting_skin, 3);

    }
    // views
    @NonNull
    private final LinearLayout rootLayout;

    public IconTextsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Passing 4 leaves slot 0 for the root, which is tagged rather than listed in viewIds, and
        // slots 1 to 3 for the ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, includes, viewIds));
    }
    private IconTextsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (com.minovex.ui.widget.RubikTextView) bindings[2]
            , (com.minovex.ui.widget.RubikTextView) bindings[3]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Overwrites the all-ones initial flags with 0x1 and schedules the first bind pass, which
        // only clears the flag.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                pendingFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (pendingFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    @SuppressWarnings("unchecked")
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags under the lock means a request made during the pass sets a
        // fresh flag instead of being erased.
        synchronized(this) {
            dirtyFlags = pendingFlags;
            pendingFlags = 0;
        }
    }
    // dirty flag
    private  long pendingFlags = 0xffffffffffffffffL;
}
