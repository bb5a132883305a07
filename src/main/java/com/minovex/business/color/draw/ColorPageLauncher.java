/*
 * Routes a request to open a coloring page for an image through one of two ad flows and reports
 * the outcome through ColorPageCallback.realToColorPage. openPage picks between two paths.
 * openWithAd may show an entry ad before entering the page. loadAndOpen drives a rewarded
 * placeholder whose load results come back to handleLoadResult as integer codes. The singleton
 * keeps the placeholder, the reward controller, the extra data and the last callback between
 * calls, so onActivityResult and the resume, pause and release methods act on whatever loadAndOpen
 * last set up. Both paths start preloading the image.
 */
package com.minovex.business.color.draw;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.minovex.analyze.EventCounter;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.ads.AdManager;
import com.minovex.business.ads.AdPlaceholder;
import com.minovex.business.ads.InterstitialAd;
import com.minovex.business.ads.RewardAdManager;
import com.minovex.business.color.draw.ImageResource.ImageResourcePreloader;
import com.minovex.business.color.draw.interstitial.ColoringAdHelper;
import com.minovex.business.color.draw.interstitial.EnterColoringAd;
import com.minovex.business.library.reward.RewardControllerImpl;
import com.minovex.business.pay.PbnBilling;
import com.minovex.library.base.NetworkUtils;
import com.minovex.ui.dialog.ErrorToast;

public class ColorPageLauncher {
    private static volatile ColorPageLauncher instance;
    private AdPlaceholder interstitial;
    private RewardControllerImpl libraryHelper;
    private Object extra;
    private ColorPageCallback callback;

    /**
     * Lazily builds the single shared instance; the volatile field plus the second null check
     * under the class lock keep two first callers from each creating one.
     */
    public static ColorPageLauncher getInstance() {
        if (instance == null) {
            synchronized (ColorPageLauncher.class) {
                if (instance == null) {
                    instance = new ColorPageLauncher();
                }
            }
        }
        return instance;
    }

    /**
     * Has effect only after loadAndOpen has created the placeholder; the lambda enters the page
     * with both flags true, using the callback stored by the most recent loadAndOpen call.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (interstitial != null) {
            interstitial.onAdResult(requestCode, resultCode, data, () -> {
                if (callback != null) {
                    callback.realToColorPage(true, true);
                }
            });
        }

    }


    public void setExtra(Object extra) {
        this.extra = extra;
    }

    /**
     * Passes true for withAdIfPossible, so this entry always takes the openWithAd path.
     */
    public void open(Activity activity, String imgId, ColorPageCallback callback) {
        openPage(activity, true, imgId, callback);

    }

    public void openPage(Activity activity, boolean withAdIfPossible, String imgId, ColorPageCallback callback) {
        // The ad path is taken when the caller asks for it or when the ad config is ready; only a
        // false flag with an unready config reaches loadAndOpen.
        if (withAdIfPossible || AdManager.isConfigReady()) {
            openWithAd(activity, imgId, callback);
        } else {
            loadAndOpen(activity, imgId, callback);
        }

        EventCounter.getInstance().flush();
    }


    private void openWithAd(Activity activity, String imgId, ColorPageCallback callback) {
        boolean vip = PbnBilling.isVip();
        boolean showInterstitial = false;

        boolean multiStartupReward = ColoringAdHelper.canShowInterstitial();
        if (multiStartupReward) {
            InterstitialAd ad = new InterstitialAd("inter01");
            if (ad.tryShow(true)) {
                showInterstitial = true;
            }
        }

        // An entry ad is tried only when an interstitial was shown here and the user is not VIP.
        // If showEnterAd reports no loading screen, the page opens at once with (false, false);
        // otherwise notifyReady opens it later with (true, false).
        if (showInterstitial && !vip) {
            boolean loadingShown = EnterColoringAd.showEnterAd(activity, () -> notifyReady(callback));
            if (!loadingShown && callback != null) {
                callback.realToColorPage(false, false);
            }
        } else if (callback != null) {
            callback.realToColorPage(false, false);
        }
        // Preloading starts after the callback has already been invoked, so the page may open
        // before the image is cached.
        ImageResourcePreloader.getInstance().load(imgId);
    }

    private static void notifyReady(ColorPageCallback callback) {
        if (callback != null) {
            callback.realToColorPage(true, false);
        }
    }


    private void loadAndOpen(Activity activity, String imgId, ColorPageCallback callback) {
        // The controller is created once and its host is set only then, so later calls keep the
        // first activity as host.
        if (libraryHelper == null) {
            libraryHelper = (RewardControllerImpl) RewardControllerImpl.create();
            libraryHelper.setHost(activity);
        }

        if (NetworkUtils.isNetworkAvailable(activity)) {
            PbnAnalyze.RewardedAd.logTryToShow("pic");
        }

        if (interstitial == null) {
            interstitial = new AdPlaceholder("pic");
            interstitial.setRewardListener(libraryHelper);
        }

        // Stored so that onActivityResult can reach the callback of the most recent request.
        this.callback = callback;
        interstitial.setExtraData(extra);
        interstitial.shouldShow = true;
        // Closing the ad starts the reward for this imgId; the listener is replaced on every call,
        // so only the latest image is rewarded.
        interstitial.setCloseListener(new RewardAdManager.RewardCallback() {
            @Override
            public void onDone() {
                libraryHelper.startReward(imgId, activity);
            }
        });

        // Load results from the controller arrive as integers and are dispatched in
        // handleLoadResult with this call's activity, image and callback.
        libraryHelper.setCallback(integer -> this.handleLoadResult(activity, imgId, callback, integer));
        interstitial.requestShow(activity);
    }

    /**
     * Without a network it ignores the code and only shows a network error toast, and only while
     * the placeholder is not showing. Otherwise each code maps to one action: 2 preloads the
     * image; 1 reloads the coloring ad, logs and enters with (true, true); 6 preloads and enters
     * with (false, true); 7 shows the ad; 4 shows loading; 3 shows the no-ad state; 5 only logs.
     * Any other code does nothing.
     */
    private void handleLoadResult(Activity activity, String imgId, ColorPageCallback callback, Integer integer) {

        if (!NetworkUtils.isNetworkAvailable(activity)) {
            if (!interstitial.isShowing()) {
                ErrorToast.showNetworkError(activity).show(activity);
            }
            return;
        }

        if (integer.intValue() == 2) {
            ImageResourcePreloader.getInstance().load(imgId);
        } else if (integer.intValue() == 1) {
            ColoringAdHelper.loadAd();
            PbnAnalyze.RewardedAd.logGetPic("pic");
            if (callback != null) {
                callback.realToColorPage(true, true);
            }
        } else if (integer.intValue() == 6) {
            ImageResourcePreloader.getInstance().load(imgId);
            if (callback != null) {
                callback.realToColorPage(false, true);
            }
        } else if (integer.intValue() == 7) {
            interstitial.showAd(activity);
        } else if (integer.intValue() == 5) {
            Log.i("cml", "上一个都还没有处理完");
        } else if (integer.intValue() == 4) {
            interstitial.showLoading();
        } else if (integer.intValue() == 3) {
            interstitial.showNoAd(activity);
        }
    }

    public void resumeAd() {
        if (interstitial != null) {
            interstitial.resumeAd();
        }
    }

    public void pauseAd() {
        if (interstitial != null) {
            interstitial.pauseAd();
        }
    }

    /**
     * Resets the controller and destroys the placeholder but keeps both references, so the next
     * loadAndOpen reuses these same objects instead of creating new ones.
     */
    public void releaseAd() {
        if (libraryHelper != null) {
            libraryHelper.reset();
        }

        if (interstitial != null) {
            interstitial.destroyAd();
        }
    }

    public interface ColorPageCallback {
        /**
         * Invoked with (false, false) on direct entry, (true, false) after the entry ad, (true,
         * true) from onActivityResult or code 1, and (false, true) from code 6.
         */
        void realToColorPage(boolean reward, boolean hasProcessReward);
    }


}
