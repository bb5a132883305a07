/*
 * Binds a settings layout with a LinearLayout root to SettingsBaseBinding, turning 38 ids into 15
 * FrameLayouts, 14 ImageViews, 6 SwitchCompats and 3 RubikTextViews. The public constructor has
 * mapBindings fill 39 slots, with the root in slot 0. The private constructor casts slots 1 to 38
 * in the superclass's parameter order and keeps the root as mRoot. It then clears the root's tag,
 * attaches this binding to the root and calls invalidateAll so executeBindings runs. With no
 * variables or observed fields, mDirtyFlags is the only mutable state.
 */
package com.minovex.binding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tapgames.coloringtap.R;

public class SettingsBinding extends com.minovex.binding.SettingsBaseBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Entries are grouped by name as an item id, its iv id and sometimes an sw id, e.g. itemHidden
     * 3, ivHidden 4, swHidden 5. Slots run from 1 to 38 with no gaps, so a new id would take slot
     * 39 and raise the count passed to mapBindings to 40.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.btnBack, 1);
        sViewsWithIds.put(R.id.ivBack, 2);
        sViewsWithIds.put(R.id.itemHidden, 3);
        sViewsWithIds.put(R.id.ivHidden, 4);
        sViewsWithIds.put(R.id.swHidden, 5);
        sViewsWithIds.put(R.id.itemVibrate, 6);
        sViewsWithIds.put(R.id.ivVibrate, 7);
        sViewsWithIds.put(R.id.swVibrate, 8);
        sViewsWithIds.put(R.id.itemSounds, 9);
        sViewsWithIds.put(R.id.ivSounds, 10);
        sViewsWithIds.put(R.id.swSounds, 11);
        sViewsWithIds.put(R.id.itemSkin, 12);
        sViewsWithIds.put(R.id.ivSkin, 13);
        sViewsWithIds.put(R.id.tv_skin_hint, 14);
        sViewsWithIds.put(R.id.itemRateUs, 15);
        sViewsWithIds.put(R.id.ivRateUs, 16);
        sViewsWithIds.put(R.id.itemQQ, 17);
        sViewsWithIds.put(R.id.ivQQ, 18);
        sViewsWithIds.put(R.id.itemFeedBack, 19);
        sViewsWithIds.put(R.id.ivFeedBack, 20);
        sViewsWithIds.put(R.id.itemCommunityFollow, 21);
        sViewsWithIds.put(R.id.ivCommunityFollow, 22);
        sViewsWithIds.put(R.id.itemPolicy, 23);
        sViewsWithIds.put(R.id.ivPolicy, 24);
        sViewsWithIds.put(R.id.itemTermsOfUse, 25);
        sViewsWithIds.put(R.id.ivTermsOfUse, 26);
        sViewsWithIds.put(R.id.itemDebug, 27);
        sViewsWithIds.put(R.id.ivDebug, 28);
        sViewsWithIds.put(R.id.swDebug, 29);
        sViewsWithIds.put(R.id.itemCleanData, 30);
        sViewsWithIds.put(R.id.itemDebugAd, 31);
        sViewsWithIds.put(R.id.ivDebugAd, 32);
        sViewsWithIds.put(R.id.swDebugAd, 33);
        sViewsWithIds.put(R.id.itemDebugShow, 34);
        sViewsWithIds.put(R.id.ivDebugShow, 35);
        sViewsWithIds.put(R.id.swDebugShow, 36);
        sViewsWithIds.put(R.id.tvLogout, 37);
        sViewsWithIds.put(R.id.version, 38);
    }
    private final android.widget.LinearLayout mRoot;
    // non-zero while a rebind is pending
    private long mDirtyFlags = -1L;
    public SettingsBinding(DataBindingComponent bindingComponent, android.view.View root) {
        // 39 is one more than the highest slot in sViewsWithIds (38), leaving index 0 for the
        // root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 39,
                sIncludes, sViewsWithIds));
    }
    private SettingsBinding(DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // Arguments are grouped by type (FrameLayouts, then ImageViews, then SwitchCompats, then
        // RubikTextViews) and sorted by id name within each group, so slot numbers jump: btnBack
        // (1) is followed by itemCleanData (30). Each slot from 1 to 38 is used exactly once.
        // Moving an argument hands a different view to that superclass parameter, and a wrong type
        // throws ClassCastException here.
        super(bindingComponent, root, 0
                , (android.widget.FrameLayout) bindings[1]
                , (android.widget.FrameLayout) bindings[30]
                , (android.widget.FrameLayout) bindings[21]
                , (android.widget.FrameLayout) bindings[27]
                , (android.widget.FrameLayout) bindings[31]
                , (android.widget.FrameLayout) bindings[34]
                , (android.widget.FrameLayout) bindings[19]
                , (android.widget.FrameLayout) bindings[3]
                , (android.widget.FrameLayout) bindings[23]
                , (android.widget.FrameLayout) bindings[17]
                , (android.widget.FrameLayout) bindings[15]
                , (android.widget.FrameLayout) bindings[12]
                , (android.widget.FrameLayout) bindings[9]
                , (android.widget.FrameLayout) bindings[25]
                , (android.widget.FrameLayout) bindings[6]
                , (android.widget.ImageView) bindings[2]
                , (android.widget.ImageView) bindings[22]
                , (android.widget.ImageView) bindings[28]
                , (android.widget.ImageView) bindings[32]
                , (android.widget.ImageView) bindings[35]
                , (android.widget.ImageView) bindings[20]
                , (android.widget.ImageView) bindings[4]
                , (android.widget.ImageView) bindings[24]
                , (android.widget.ImageView) bindings[18]
                , (android.widget.ImageView) bindings[16]
                , (android.widget.ImageView) bindings[13]
                , (android.widget.ImageView) bindings[10]
                , (android.widget.ImageView) bindings[26]
                , (android.widget.ImageView) bindings[7]
                , (androidx.appcompat.widget.SwitchCompat) bindings[29]
                , (androidx.appcompat.widget.SwitchCompat) bindings[33]
                , (androidx.appcompat.widget.SwitchCompat) bindings[36]
                , (androidx.appcompat.widget.SwitchCompat) bindings[5]
                , (androidx.appcompat.widget.SwitchCompat) bindings[11]
                , (androidx.appcompat.widget.SwitchCompat) bindings[8]
                , (com.minovex.ui.widget.RubikTextView) bindings[37]
                , (com.minovex.ui.widget.RubikTextView) bindings[14]
                , (com.minovex.ui.widget.RubikTextView) bindings[38]
                );
        // Slot 0 is kept here because none of the superclass arguments above takes bindings[0].
        this.mRoot = (android.widget.LinearLayout) bindings[0];
        this.mRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 1 marks a rebind as needed; any non-zero value makes hasPendingBindings return
                // true until executeBindings runs.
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
        // The flags are read and zeroed in one synchronized block, so a concurrent invalidateAll
        // cannot slip in between the two steps and be lost.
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
