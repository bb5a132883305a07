/*
 * Holds the settings page's view references so callers reach each row, its icon and its switch as
 * fields. The class is abstract, so a subclass supplies the views through the protected
 * constructor. That constructor assigns each field once, after the base ViewDataBinding
 * constructor has run. Nothing here binds data; the fields are all the class provides.
 */
package com.minovex.binding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Views of the settings page (activity_setting) as public final fields. Each entry row is a
 * FrameLayout item with an icon (the "label" the press feedback shrinks) and, for the toggles, a
 * switch. The four debug rows (itemCleanData, itemDebug, itemDebugAd, itemDebugShow) are the
 * inactive, retired, disabled and unused items, which the page hides.
 */
public abstract class SettingsBaseBinding extends ViewDataBinding {

    // views
    public final android.widget.FrameLayout backButton; // btnBack
    /**
     * The only row with no icon or switch field of its own.
     */
    public final android.widget.FrameLayout inactiveItem; // itemCleanData
    /**
     * Field names do not always follow the ids: aboutItem and aboutLabel sit on the
     * itemCommunityFollow row, and privacyItem and privacyLabel sit on itemPolicy.
     */
    public final android.widget.FrameLayout aboutItem; // itemCommunityFollow
    /**
     * Fields sharing a prefix belong to one row: retiredItem, retiredIcon and retiredSwitch form
     * one row, and likewise disabled, unused, hidden, sounds and vibrate, which are the six rows
     * with a switch.
     */
    public final android.widget.FrameLayout retiredItem; // itemDebug
    public final android.widget.FrameLayout disabledItem; // itemDebugAd
    public final android.widget.FrameLayout unusedItem; // itemDebugShow
    public final android.widget.FrameLayout feedbackItem; // itemFeedBack
    public final android.widget.FrameLayout hiddenItem; // itemHidden
    public final android.widget.FrameLayout privacyItem; // itemPolicy
    public final android.widget.FrameLayout qqItem; // itemQQ
    public final android.widget.FrameLayout rateItem; // itemRateUs
    /**
     * The skin row also has skinTipsDot, a text view declared with the other text fields further
     * down.
     */
    public final android.widget.FrameLayout skinItem; // itemSkin
    public final android.widget.FrameLayout soundsItem; // itemSounds
    public final android.widget.FrameLayout termsItem; // itemTermsOfUse
    public final android.widget.FrameLayout vibrateItem; // itemVibrate
    /**
     * Belongs to the back button row. It is named Icon like the debug rows' images, while the
     * other rows' images are named Label.
     */
    public final android.widget.ImageView backIcon; // ivBack
    public final android.widget.ImageView aboutLabel; // ivCommunityFollow
    public final android.widget.ImageView retiredIcon; // ivDebug
    public final android.widget.ImageView disabledIcon; // ivDebugAd
    public final android.widget.ImageView unusedIcon; // ivDebugShow
    public final android.widget.ImageView feedbackLabel; // ivFeedBack
    public final android.widget.ImageView hiddenLabel; // ivHidden
    public final android.widget.ImageView privacyLabel; // ivPolicy
    public final android.widget.ImageView qqLabel; // ivQQ
    public final android.widget.ImageView rateLabel; // ivRateUs
    public final android.widget.ImageView skinLabel; // ivSkin
    public final android.widget.ImageView soundsLabel; // ivSounds
    public final android.widget.ImageView termsLabel; // ivTermsOfUse
    public final android.widget.ImageView vibrateLabel; // ivVibrate
    /**
     * Each switch belongs to the row with the same prefix. The rows without a switch are
     * backButton, inactiveItem, aboutItem, feedbackItem, privacyItem, qqItem, rateItem, skinItem
     * and termsItem.
     */
    public final androidx.appcompat.widget.SwitchCompat retiredSwitch; // swDebug
    public final androidx.appcompat.widget.SwitchCompat disabledSwitch; // swDebugAd
    public final androidx.appcompat.widget.SwitchCompat unusedSwitch; // swDebugShow
    public final androidx.appcompat.widget.SwitchCompat hiddenSwitch; // swHidden
    public final androidx.appcompat.widget.SwitchCompat soundsSwitch; // swSounds
    public final androidx.appcompat.widget.SwitchCompat vibrateSwitch; // swVibrate
    /**
     * tvLogout is a text view rather than a FrameLayout row like the other entries.
     */
    public final com.minovex.ui.widget.RubikTextView logoutButton; // tvLogout
    public final com.minovex.ui.widget.RubikTextView skinTipsDot; // tv_skin_hint
    /**
     * versionText is the last parameter; a subclass must pass 38 views in total.
     */
    public final com.minovex.ui.widget.RubikTextView versionText; // version

    /**
     * Parameters come grouped by view type (15 FrameLayouts, 14 ImageViews, 6 SwitchCompats, 3
     * RubikTextViews), each group in alphabetical order of the layout ids.
     */
    protected SettingsBaseBinding(DataBindingComponent bindingComponent, android.view.View root_, int localFieldCount
        , android.widget.FrameLayout backButton
        , android.widget.FrameLayout inactiveItem
        , android.widget.FrameLayout aboutItem
        , android.widget.FrameLayout retiredItem
        , android.widget.FrameLayout disabledItem
        , android.widget.FrameLayout unusedItem
        , android.widget.FrameLayout feedbackItem
        , android.widget.FrameLayout hiddenItem
        , android.widget.FrameLayout privacyItem
        , android.widget.FrameLayout qqItem
        , android.widget.FrameLayout rateItem
        , android.widget.FrameLayout skinItem
        , android.widget.FrameLayout soundsItem
        , android.widget.FrameLayout termsItem
        , android.widget.FrameLayout vibrateItem
        , android.widget.ImageView backIcon
        , android.widget.ImageView aboutLabel
        , android.widget.ImageView retiredIcon
        , android.widget.ImageView disabledIcon
        , android.widget.ImageView unusedIcon
        , android.widget.ImageView feedbackLabel
        , android.widget.ImageView hiddenLabel
        , android.widget.ImageView privacyLabel
        , android.widget.ImageView qqLabel
        , android.widget.ImageView rateLabel
        , android.widget.ImageView skinLabel
        , android.widget.ImageView soundsLabel
        , android.widget.ImageView termsLabel
        , android.widget.ImageView vibrateLabel
        , androidx.appcompat.widget.SwitchCompat retiredSwitch
        , androidx.appcompat.widget.SwitchCompat disabledSwitch
        , androidx.appcompat.widget.SwitchCompat unusedSwitch
        , androidx.appcompat.widget.SwitchCompat hiddenSwitch
        , androidx.appcompat.widget.SwitchCompat soundsSwitch
        , androidx.appcompat.widget.SwitchCompat vibrateSwitch
        , com.minovex.ui.widget.RubikTextView logoutButton
        , com.minovex.ui.widget.RubikTextView skinTipsDot
        , com.minovex.ui.widget.RubikTextView versionText
    ) {
        // Runs first, as Java requires, so these final fields are still null while the base
        // constructor executes; nothing the base constructor calls can rely on them.
        super(bindingComponent, root_, localFieldCount);
        // Assignments follow the parameter order. Neighbouring parameters share a type, so a
        // subclass that passes two views in swapped order still compiles and silently wires each
        // field to the wrong view.
        this.backButton = backButton;
        this.inactiveItem = inactiveItem;
        this.aboutItem = aboutItem;
        this.retiredItem = retiredItem;
        this.disabledItem = disabledItem;
        this.unusedItem = unusedItem;
        this.feedbackItem = feedbackItem;
        this.hiddenItem = hiddenItem;
        this.privacyItem = privacyItem;
        this.qqItem = qqItem;
        this.rateItem = rateItem;
        this.skinItem = skinItem;
        this.soundsItem = soundsItem;
        this.termsItem = termsItem;
        this.vibrateItem = vibrateItem;
        this.backIcon = backIcon;
        this.aboutLabel = aboutLabel;
        this.retiredIcon = retiredIcon;
        this.disabledIcon = disabledIcon;
        this.unusedIcon = unusedIcon;
        this.feedbackLabel = feedbackLabel;
        this.hiddenLabel = hiddenLabel;
        this.privacyLabel = privacyLabel;
        this.qqLabel = qqLabel;
        this.rateLabel = rateLabel;
        this.skinLabel = skinLabel;
        this.soundsLabel = soundsLabel;
        this.termsLabel = termsLabel;
        this.vibrateLabel = vibrateLabel;
        this.retiredSwitch = retiredSwitch;
        this.disabledSwitch = disabledSwitch;
        this.unusedSwitch = unusedSwitch;
        this.hiddenSwitch = hiddenSwitch;
        this.soundsSwitch = soundsSwitch;
        this.vibrateSwitch = vibrateSwitch;
        // These three are RubikTextViews, the project's own text view type, so a subclass must
        // cast its views to that type before passing them.
        this.logoutButton = logoutButton;
        this.skinTipsDot = skinTipsDot;
        this.versionText = versionText;
    }

}
