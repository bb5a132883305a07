package com.minovex.business.color.draw;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.minovex.business.color.draw.guide.GuideViewHelper;
import com.minovex.business.color.tips.TipsView;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.library.base.PrefUtils;

/**
 * Introduces the hint button to a user who has not met it yet. Until then the button is hidden
 * when the page starts; the first filled block shows the "tap a colour" bubble, and after
 * {@link #BLOCKS_BEFORE_TIPS} filled blocks the button slides in with its own bubble (both from
 * GuideViewHelper). From then on, or once a hint has been spent, the button shows normally.
 */
public class HintController implements ColorDrawTipsController.TipsCountListener {

    static final String KEY_TIPS_INTRODUCED = "hint_button_introduced";
    /** GuideViewHelper slides the button in at this block count. */
    static final int BLOCKS_BEFORE_TIPS = 7;

    private final Activity activity;
    private final RelativeLayout root;
    private final FillColorImageView colorView;
    private final TipsView tipsView;
    private GuideViewHelper guide;
    private int filledBlocks;
    private int lastCount = -1;
    private boolean released;

    public HintController(Activity activity, RelativeLayout root, FillColorImageView colorView,
                          LinearLayout colorPanel, TipsView tipsView) {
        this.activity = activity;
        this.root = root;
        this.colorView = colorView;
        this.tipsView = tipsView;
    }

    public void start() {
        if (released || tipsView == null || root == null || isIntroduced()) {
            return;
        }
        tipsView.setVisibility(View.INVISIBLE);
        guide = new GuideViewHelper(activity, root, colorView, tipsView);
    }

    /**
     * Counts the blocks filled on this page and moves the introduction on.
     */
    public void onBlockFilled(int blockId) {
        if (released || guide == null) {
            return;
        }
        filledBlocks++;
        guide.onPageChanged(filledBlocks);
        if (filledBlocks >= BLOCKS_BEFORE_TIPS) {
            markIntroduced();
        }
    }

    /**
     * A drop in the count means a hint was spent, so the user knows the button.
     */
    @Override
    public void onTipsCountChanged(int count) {
        if (lastCount >= 0 && count < lastCount) {
            markIntroduced();
            if (guide != null && tipsView != null && tipsView.getVisibility() != View.VISIBLE) {
                tipsView.setVisibility(View.VISIBLE);
            }
        }
        lastCount = count;
    }

    public void release() {
        released = true;
        if (guide != null) {
            guide.cancelHints();
            guide = null;
        }
    }

    static boolean isIntroduced() {
        return PrefUtils.getBoolean(KEY_TIPS_INTRODUCED, false);
    }

    private static void markIntroduced() {
        PrefUtils.putBoolean(KEY_TIPS_INTRODUCED, true);
    }
}
