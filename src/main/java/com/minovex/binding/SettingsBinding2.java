/*
 * Binds the settings screen. A static table assigns thirty-eight view ids to slots 1 to 38, with
 * the root LinearLayout in slot 0; they cover the back button, item frames with their icons and
 * switches, a skin hint, and logout and version texts. The public constructor has mapBindings fill
 * a thirty-nine-entry array, and the private one casts each slot and passes it to
 * SettingsBaseBinding. There are no variables or observed fields, so invalidateAll,
 * hasPendingBindings and executeBindings only set, test and clear one pending flag.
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

public class SettingsBinding2 extends SettingsBaseBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewIds = new SparseIntArray();
    static {

        // Ids are listed item by item, so an item and the views after it take adjacent slots: for
        // example, slots 3, 4 and 5 go to itemHidden, ivHidden and swHidden.
        viewIds.put(R.id.btnBack, 1);

        viewIds.put(R.id.ivBack, 2);

        viewIds.put(R.id.itemHidden, 3);

        viewIds.put(R.id.ivHidden, 4);

        viewIds.put(R.id.swHidden, 5);

        viewIds.put(R.id.itemVibrate, 6);

        viewIds.put(R.id.ivVibrate, 7);

        viewIds.put(R.id.swVibrate, 8);

        viewIds.put(R.id.itemSounds, 9);

        viewIds.put(R.id.ivSounds, 10);

        viewIds.put(R.id.swSounds, 11);

        viewIds.put(R.id.itemSkin, 12);

        viewIds.put(R.id.ivSkin, 13);

        viewIds.put(R.id.tv_skin_hint, 14);

        viewIds.put(R.id.itemRateUs, 15);

        viewIds.put(R.id.ivRateUs, 16);

        viewIds.put(R.id.itemQQ, 17);

        viewIds.put(R.id.ivQQ, 18);

        viewIds.put(R.id.itemFeedBack, 19);

        viewIds.put(R.id.ivFeedBack, 20);

        viewIds.put(R.id.itemCommunityFollow, 21);

        viewIds.put(R.id.ivCommunityFollow, 22);

        viewIds.put(R.id.itemPolicy, 23);

        viewIds.put(R.id.ivPolicy, 24);

        viewIds.put(R.id.itemTermsOfUse, 25);

        viewIds.put(R.id.ivTermsOfUse, 26);

        viewIds.put(R.id.itemDebug, 27);

        viewIds.put(R.id.ivDebug, 28);

        viewIds.put(R.id.swDebug, 29);

        // itemCleanData has no icon or switch id after it, so the next item starts at slot 31.
        viewIds.put(R.id.itemCleanData, 30);

        viewIds.put(R.id.itemDebugAd, 31);

        viewIds.put(R.id.ivDebugAd, 32);

        viewIds.put(R.id.swDebugAd, 33);

        viewIds.put(R.id.itemDebugShow, 34);

        viewIds.put(R.id.ivDebugShow, 35);

        viewIds.put(R.id.swDebugShow, 36);

        viewIds.put(R.id.tvLogout, 37);

        viewIds.put(R.id.version, 38);

    }
    // views
    @NonNull
    private final LinearLayout rootLayout;

    public SettingsBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 39 is the highest slot, 38 for the version text, plus one for the root in slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 39, includes, viewIds));
    }
    private SettingsBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter order, grouped by type, not slot
        // order: after the back frame from slot 1 comes itemCleanData from slot 30, then
        // itemCommunityFollow from slot 21. A cast that does not match the view's class at that
        // slot throws ClassCastException during construction.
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
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // The field initializer set all sixty-four flag bits; this call replaces them with the
        // single full-rebind bit 0x1 and schedules the first bind.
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
            // This stays true until executeBindings runs, because the constructor leaves 0x1 set.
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
        // Reading and clearing under the same lock keeps a concurrent invalidateAll from being
        // lost between the two steps.
        synchronized(this) {
            dirtyFlags = pendingFlags;
            pendingFlags = 0;
        }
    }
    // dirty flag
    private  long pendingFlags = 0xffffffffffffffffL;
}
