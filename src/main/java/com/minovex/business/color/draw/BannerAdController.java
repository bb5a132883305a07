package com.minovex.business.color.draw;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.notify.ADType;
import com.minovex.business.ads.AdManager;
import com.minovex.business.ads.BaseAdHandler;
import com.minovex.business.ads.RewardedAd;

/**
 * The banner ad under the colouring page, shown in the given container.
 * <ul>
 * <li>showBanner puts a loaded banner into the container, or asks for one when none is ready.</li>
 * <li>hideBanner only hides the container (after a purchase); removeBanner closes the ad and
 * empties the container for good.</li>
 * <li>In mode {@link #MODE_REPLAY} (the replay at the end of a picture) and for a subscriber no banner is shown.</li>
 * </ul>
 */
public class BannerAdController {

    static final String BANNER_ID = "banner01";
    static final int MODE_REPLAY = 4;

    private final Activity activity;
    private final ViewGroup container;
    private final BannerHandler handler = new BannerHandler();
    private int mode;
    private boolean hidden;
    private boolean removed;

    public BannerAdController(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
        // a banner requested by showBanner goes into the container once it has loaded
        handler.groupLoadCallback = id -> showBanner();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void showBanner() {
        if (container == null || hidden || removed || mode == MODE_REPLAY
                || activity == null || activity.isFinishing() || AdManager.isAdFree()) {
            return;
        }
        container.setVisibility(View.VISIBLE);
        // A banner that is not ready yet is requested; it shows once it has loaded.
        handler.tryShow(activity, container, true);
    }

    public void hideBanner() {
        hidden = true;
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    public void removeBanner() {
        if (removed) {
            return;
        }
        removed = true;
        // RewardedAd.release closes whatever ad group has this id.
        RewardedAd.release(BANNER_ID);
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
    }

    /**
     * The banner ad group; the Banner type makes the group place the ad into the container.
     */
    private static class BannerHandler extends BaseAdHandler {

        BannerHandler() {
            super(BANNER_ID);
            setAdType(ADType.Banner.ordinal());
        }

        @Override
        public boolean showAd(Activity activity, ViewGroup viewGroup) {
            return tryShow(activity, viewGroup, true);
        }
    }
}
