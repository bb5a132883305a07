/*
 * Abstract data-binding base for the achievement dialog. It receives the inflated root plus
 * fourteen views from a generated subclass and exposes them as final fields, assigned once in the
 * constructor and named for their role rather than their layout id.
 */
package com.minovex.binding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Views of the achievement dialog (dialog_achieve) as public final fields. The parameters follow
 * the layout ids in alphabetical order: achieveLevel, achieveName, badge, beatNum, claim,
 * claimTxt, close, dotLine, nextTarget, radialLottie, share, spreadLottie, titleNextLevel,
 * tvLevel.
 */
public abstract class AchievementBindingBase extends ViewDataBinding {

    // views
    public final com.minovex.ui.widget.RubikTextView tvAchieveLevel;
    /**
     * Bound to layout id achieveName.
     */
    public final com.minovex.ui.widget.RubikTextView tvAchieveName;
    /**
     * Bound to layout id badge.
     */
    public final android.widget.ImageView ivBadge;
    /**
     * Bound to layout id beatNum.
     */
    public final android.widget.TextView tvBeatPercent;
    /**
     * Bound to layout id claim.
     */
    public final com.minovex.common.widget.ShapeConstraintLayout btnClaim;
    /**
     * Bound to layout id claimTxt.
     */
    public final com.minovex.ui.widget.RubikTextView tvClaim;
    /**
     * Bound to layout id close.
     */
    public final android.widget.ImageView btnContinue;
    /**
     * Bound to layout id dotLine.
     */
    public final android.view.View nextLevelDecor;
    /**
     * Bound to layout id nextTarget.
     */
    public final android.widget.TextView tvNextLevel;
    /**
     * Bound to layout id radialLottie.
     */
    public final com.airbnb.lottie.LottieAnimationView lottieRadial;
    /**
     * Bound to layout id share.
     */
    public final android.widget.ImageView btnShare;
    /**
     * Bound to layout id spreadLottie.
     */
    public final com.airbnb.lottie.LottieAnimationView lottieSpread;
    /**
     * Bound to layout id titleNextLevel.
     */
    public final com.minovex.ui.widget.RubikTextView nextLevelTitle;
    public final com.minovex.ui.widget.RubikTextView tvLevel;

    /**
     * Views are matched by position, not name. Swapping two parameters of the same type, such as
     * two RubikTextViews, still compiles but binds the wrong view, so the order must match the
     * subclass call.
     */
    protected AchievementBindingBase(DataBindingComponent bindingComponent, android.view.View root_, int localFieldCount
        , com.minovex.ui.widget.RubikTextView tvAchieveLevel
        , com.minovex.ui.widget.RubikTextView tvAchieveName
        , android.widget.ImageView ivBadge
        , android.widget.TextView tvBeatPercent
        , com.minovex.common.widget.ShapeConstraintLayout btnClaim
        , com.minovex.ui.widget.RubikTextView tvClaim
        , android.widget.ImageView btnContinue
        , android.view.View nextLevelDecor
        , android.widget.TextView tvNextLevel
        , com.airbnb.lottie.LottieAnimationView lottieRadial
        , android.widget.ImageView btnShare
        , com.airbnb.lottie.LottieAnimationView lottieSpread
        , com.minovex.ui.widget.RubikTextView nextLevelTitle
        , com.minovex.ui.widget.RubikTextView tvLevel
    ) {
        // Hands the root view and local field count to ViewDataBinding before the fields are set.
        super(bindingComponent, root_, localFieldCount);
        this.tvAchieveLevel = tvAchieveLevel;
        this.tvAchieveName = tvAchieveName;
        this.ivBadge = ivBadge;
        this.tvBeatPercent = tvBeatPercent;
        this.btnClaim = btnClaim;
        this.tvClaim = tvClaim;
        this.btnContinue = btnContinue;
        this.nextLevelDecor = nextLevelDecor;
        this.tvNextLevel = tvNextLevel;
        this.lottieRadial = lottieRadial;
        this.btnShare = btnShare;
        this.lottieSpread = lottieSpread;
        this.nextLevelTitle = nextLevelTitle;
        this.tvLevel = tvLevel;
    }

}
