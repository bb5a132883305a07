/*
 * Binds the achievement screen's views. A static table gives each of fourteen view ids a slot in a
 * fifteen-entry array, with slot 0 holding the root ConstraintLayout. The public constructor has
 * that array filled from the inflated tree, and the private one casts each slot and passes it to
 * AchievementBindingBase. No variables or observed fields exist, so the flag cycle is only
 * bookkeeping: invalidateAll marks a full rebind and schedules it, hasPendingBindings reports the
 * mark, and executeBindings clears it.
 */
package com.minovex.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tapgames.coloringtap.R;

public class AchievementBinding extends AchievementBindingBase {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewIds = new SparseIntArray();
    static {

        // Slots begin at 1 because slot 0 belongs to the tagged root; the top slot, 14, is why 15
        // is passed to mapBindings.
        viewIds.put(R.id.close, 1);

        viewIds.put(R.id.radialLottie, 2);

        viewIds.put(R.id.badge, 3);

        viewIds.put(R.id.tvLevel, 4);

        viewIds.put(R.id.spreadLottie, 5);

        viewIds.put(R.id.beatNum, 6);

        viewIds.put(R.id.achieveName, 7);

        viewIds.put(R.id.achieveLevel, 8);

        viewIds.put(R.id.dotLine, 9);

        viewIds.put(R.id.titleNextLevel, 10);

        viewIds.put(R.id.nextTarget, 11);

        viewIds.put(R.id.claim, 12);

        viewIds.put(R.id.claimTxt, 13);

        viewIds.put(R.id.share, 14);

    }
    // views
    @NonNull
    private final ConstraintLayout rootLayout;

    public AchievementBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the tree once and returns the views indexed by slot, so every cast in
        // the private constructor depends on the numbers in viewIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, includes, viewIds));
    }
    private AchievementBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the number of observed local fields. Arguments follow the base constructor's
        // parameter order, not slot order: slot 8, achieveLevel, comes first and slot 4, tvLevel,
        // comes last.
        super(bindingComponent, root, 0
            , (com.minovex.ui.widget.RubikTextView) bindings[8]
            , (com.minovex.ui.widget.RubikTextView) bindings[7]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[6]
            , (com.minovex.common.widget.ShapeConstraintLayout) bindings[12]
            , (com.minovex.ui.widget.RubikTextView) bindings[13]
            , (android.widget.ImageView) bindings[1]
            , (android.view.View) bindings[9]
            , (android.widget.TextView) bindings[11]
            , (com.airbnb.lottie.LottieAnimationView) bindings[2]
            , (android.widget.ImageView) bindings[14]
            , (com.airbnb.lottie.LottieAnimationView) bindings[5]
            , (com.minovex.ui.widget.RubikTextView) bindings[10]
            , (com.minovex.ui.widget.RubikTextView) bindings[4]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // The field initializer set every flag bit; this call replaces them with the single
        // full-rebind bit 0x1 and schedules the first bind.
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
        // Copying and zeroing the flags in one locked step keeps a rebind request made in between
        // from being erased.
        synchronized(this) {
            dirtyFlags = pendingFlags;
            pendingFlags = 0;
        }
    }
    // dirty flag
    private  long pendingFlags = 0xffffffffffffffffL;
}
