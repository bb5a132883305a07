/*
 * Exposes the tile's six views as public fields, each filled once from the slot array that
 * mapBindings builds by id. The class extends ViewDataBinding directly, so it declares the fields
 * itself and assigns them from slots 1 to 6. The dirty flag only records whether the scheduled
 * pass has run.
 */
package com.minovex.binding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tapgames.coloringtap.R;

/**
 * My Works tile (item_self): a FrameLayout root with the square card, which holds the thumbnail,
 * the loading spinner, the frame overlay and the round colouring progress, and the finished flag
 * over the card. It stores no variables and watches no fields.
 */
public class ImageCardBindingImpl extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Each id's number is the slot the constructor reads it from; adding a view needs a new id
        // here, a larger slot count than 7 and a new field read at that index.
        sViewsWithIds.put(R.id.cardView, 1);
        sViewsWithIds.put(R.id.ivImage, 2);
        sViewsWithIds.put(R.id.progressBar, 3);
        sViewsWithIds.put(R.id.img_frame, 4);
        sViewsWithIds.put(R.id.roundProgressBar, 5);
        sViewsWithIds.put(R.id.img_flag, 6);
    }

    // views
    public final com.minovex.common.widget.SquareCardView cardView;
    /**
     * Field names differ from the ids: imageView is ivImage, frameView is img_frame and flagView
     * is img_flag.
     */
    public final android.widget.ImageView imageView;
    public final android.widget.ProgressBar progressBar;
    public final android.widget.ImageView frameView;
    public final com.minovex.ui.widget.RoundProgressBar roundProgressBar;
    public final android.widget.ImageView flagView;
    private final android.widget.FrameLayout mRoot;
    // non-zero while a rebind is pending
    private long mDirtyFlags = -1L;

    public ImageCardBindingImpl(DataBindingComponent bindingComponent, android.view.View root) {
        // Seven slots: the root at 0 and the views at 1 to 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7,
                sIncludes, sViewsWithIds));
    }
    private ImageCardBindingImpl(DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        // Each cast throws ClassCastException if the layout puts a view of another type under that
        // id.
        this.cardView = (com.minovex.common.widget.SquareCardView) bindings[1];
        this.imageView = (android.widget.ImageView) bindings[2];
        this.progressBar = (android.widget.ProgressBar) bindings[3];
        this.frameView = (android.widget.ImageView) bindings[4];
        this.roundProgressBar = (com.minovex.ui.widget.RoundProgressBar) bindings[5];
        this.flagView = (android.widget.ImageView) bindings[6];
        this.mRoot = (android.widget.FrameLayout) bindings[0];
        this.mRoot.setTag(null);
        setRootTag(root);
        // Requests the first pass; the flag is already non-zero from its -1 start, so
        // hasPendingBindings is true even before this call.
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
        // Reading and clearing under the lock means an invalidateAll that sets the flag afterwards
        // is not lost and stays pending for the next pass; no view is changed.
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
