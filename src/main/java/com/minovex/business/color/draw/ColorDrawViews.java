/*
 * Holds the coloring screen's views, looked up once from the activity's current layout. Only
 * create can build an instance, and it binds all the views before returning. On tablets the banner
 * container is taken from a different id. Whichever container is chosen is then given the adBanner
 * id, so it can be found by that id later.
 */
package com.minovex.business.color.draw;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minovex.adsdk.adsdk_lib.impl.thread.DeviceChecker;
import com.minovex.business.color.tips.TipsView;
import com.minovex.business.color.widget.ColorSelectionView;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.common.widget.GridProgressBar;
import com.tapgames.coloringtap.R;

public class ColorDrawViews {
    public RelativeLayout rootLayout;
    public RelativeLayout loadingContainer;

    public ImageView exitButton;
    public FillColorImageView fillColorImageView;
    public View foreMask;
    public LinearLayout colorPanel;
    public ProgressBar imageProgressBar;
    public TipsView tipsView;
    public ImageView moreHintButton;
    public ImageView tempImage;
    public ColorSelectionView colorSelectionView;
    public ProgressBar loadingProgressBar;
    public ImageView zoomBackButton;


    public ImageView replayButton;

    /**
     * These progress and feedback views are package-private and are reached only from classes in
     * this package.
     */
    TextView percentText;
    ProgressBar percentProgress;
    GridProgressBar percentGrid;
    View feedbackView;

    public ViewGroup bannerContainer;

    /**
     * Private so instances are built only through create, which always binds the views.
     */
    private ColorDrawViews() {

    }

    /**
     * findViewById searches the activity's current content view, so this must run after
     * setContentView; any id missing from that layout leaves its field null.
     */
    private void bindViews(Activity activity) {
        exitButton = activity.findViewById(R.id.btnExit);
        foreMask = activity.findViewById(R.id.fore_mask);
        fillColorImageView = activity.findViewById(R.id.fillColorImageView);
        loadingContainer = activity.findViewById(R.id.loadingContainer);
        colorPanel = activity.findViewById(R.id.colorPanel);
        imageProgressBar = activity.findViewById(R.id.imageProgressBar);
        tipsView = activity.findViewById(R.id.tipsView);
        moreHintButton = activity.findViewById(R.id.btnMoreHint);
        rootLayout = activity.findViewById(R.id.rootLayout);
        tempImage = activity.findViewById(R.id.tempImg);
        colorSelectionView = activity.findViewById(R.id.colorSelectionView);
        loadingProgressBar = activity.findViewById(R.id.loadingProgressBar);
        zoomBackButton = activity.findViewById(R.id.ivZoomBack);
        percentText = activity.findViewById(R.id.tv_percent);
        percentProgress = activity.findViewById(R.id.pb_percent);
        feedbackView = activity.findViewById(R.id.v_feedback);
        percentGrid = activity.findViewById(R.id.pbPercentGrid);

        // Tablets use the large banner container, and other devices use the regular one.
        if (DeviceChecker.isTablet(activity)) {
            bannerContainer = activity.findViewById(R.id.large_bannerContainer);
        } else {
            bannerContainer = activity.findViewById(R.id.bannerContainer);
        }

        // Reassigning the id makes the chosen container findable as adBanner, and it stops
        // matching its original layout id.
        bannerContainer.setId(R.id.adBanner);
        replayButton = activity.findViewById(R.id.ivReplay);
    }

    /**
     * Entry point used by the activity to build and bind all views in a single call.
     */
    static ColorDrawViews create(Activity activity) {
        ColorDrawViews views = new ColorDrawViews();
        views.bindViews(activity);
        return views;
    }
}
