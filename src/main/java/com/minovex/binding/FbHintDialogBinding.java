/*
 * Binds a dialog whose root card holds a content layout with an included loading layout and two
 * ViewStubs, together with close, background, title, count, action and animation views. The static
 * tables map ids to thirteen slots: slot 0 is the DialogCardView root, slot 1 the content layout,
 * slot 2 the included ProgressBinding, and slots 8 and 10 the stubs. The one observed local field
 * is the included binding. Its changes set bit 0x1, while invalidateAll sets bit 0x2 and also
 * invalidates it. executeBindings then runs the included binding and any stub that has been
 * inflated.
 */
package com.minovex.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.tapgames.coloringtap.R;

public class FbHintDialogBinding extends FbHintDialogBindingBase  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes;
    @Nullable
    private static final SparseIntArray viewIds;
    static {
        includes = new ViewDataBinding.IncludedLayouts(13);
        // Index 1 names the content layout as the view that contains the include; the included
        // binding lands in slot 2, and the array size 13 covers slots 0 to 12.
        includes.setIncludes(1, 
            new String[] {"layout_fb_hints_loading"},
            new int[] {2},
            new int[] {R.layout.layout_fb_hints_loading});
        viewIds = new SparseIntArray();
        viewIds.put(R.id.frame_close, 3);
        viewIds.put(R.id.iv_close, 4);
        viewIds.put(R.id.leftBg, 5);
        viewIds.put(R.id.rightBg, 6);
        viewIds.put(R.id.titleImg, 7);
        viewIds.put(R.id.fbHintCollected, 8);
        viewIds.put(R.id.fbHintCount, 9);
        viewIds.put(R.id.fbHintError, 10);
        viewIds.put(R.id.action, 11);
        viewIds.put(R.id.openGif, 12);
    }

    public FbHintDialogBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, includes, viewIds));
    }
    private FbHintDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves one observed local field, index 0, for the included loading binding,
        // which onFieldChange routes to onLoadingChanged. Each stub is wrapped in a ViewStubProxy
        // so its layout can be bound once it is inflated.
        super(bindingComponent, root, 1
            , (com.minovex.ui.widget.RubikTextView) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (com.minovex.ui.widget.DialogCardView) bindings[0]
            , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[8])
            , (com.minovex.ui.widget.RubikTextView) bindings[9]
            , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[10])
            , (android.widget.FrameLayout) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (com.minovex.binding.ProgressBinding) bindings[2]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[7]
            );
        this.contentLayout.setTag(null);
        this.dialogCard.setTag(null);
        // Registering this binding with each proxy ties a stub's layout binding to this one when
        // the stub inflates; until then getBinding returns null.
        this.fbHintCollected.setContainingBinding(this);
        this.fbHintError.setContainingBinding(this);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 marks a full rebind; bit 0x1 is left for changes of the included
                // binding.
                pendingFlags = 0x2L;
        }
        // The included binding keeps its own flags, so it has to be invalidated separately or its
        // views would not be rebound.
        loading.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (pendingFlags != 0) {
                return true;
            }
        }
        // Pending work in the included binding counts as pending here, because this binding runs
        // it from executeBindings.
        if (loading.hasPendingBindings()) {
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
        // Forwards the owner so the included binding observes with the same lifecycle as this one.
        loading.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onLoadingChanged((com.minovex.binding.ProgressBinding) object, fieldId);
        }
        return false;
    }
    private boolean onLoadingChanged(com.minovex.binding.ProgressBinding Loading, int fieldId) {
        // field id 0 means the whole included binding changed
        if (fieldId == 0) {
            synchronized (this) {
                    // Bit 0x1 records that the included binding changed, separate from the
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
        // Runs the included binding's pending work as part of this pass; each stub is skipped
        // until it has been inflated.
        executeBindingsOn(loading);
        if (this.fbHintCollected.getBinding() != null) {
            executeBindingsOn(this.fbHintCollected.getBinding());
        }
        if (this.fbHintError.getBinding() != null) {
            executeBindingsOn(this.fbHintError.getBinding());
        }
    }
    // dirty flag
    private  long pendingFlags = 0xffffffffffffffffL;
}
