package com.minovex.business.color.draw;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.debug.log.Logger;
import com.minovex.business.ads.AdType;
import com.minovex.business.ads.RewardedAd;
import com.minovex.business.color.tips.TipsView;
import com.minovex.business.pay.TipCounter;
import com.minovex.library.base.NetworkUtils;

/**
 * The hint ("tips") button of the colouring page.
 * <ul>
 * <li>The badge shows the hints left (free plus bought); with none left it shows "AD", or the
 * network error icon when offline.</li>
 * <li>A tap first asks the interceptor (the page says whether a hint can be used now: a colour
 * must be picked and still have areas left). Then one hint is spent and the callback's
 * isAlive() applies it; with no hint left a rewarded video is offered, whose reward adds one hint
 * and applies it at once. When no video can be shown the callback gets onRewardRequest: 5 when
 * offline, 4 when the video is not ready.</li>
 * <li>While the user works on a colour (markNeedsRefresh(true)) and stops filling for
 * {@link #IDLE_REMIND_MS}, the button plays its animation as a reminder, at most
 * {@link #MAX_REMINDERS} times per page.</li>
 * </ul>
 */
public class ColorDrawTipsController {

    private static final String TAG = "ColorDrawTips";

    static final long IDLE_REMIND_MS = 15000;
    static final int MAX_REMINDERS = 3;
    static final int TAG_VIDEO_NOT_READY = 4;
    static final int TAG_NETWORK_ERROR = 5;

    /**
     * The page's side of a hint.
     */
    public interface TipsCallback {
        /**
         * A hint was granted: apply it to the selected colour.
         */
        void isAlive();

        /**
         * No hint could be granted; tag 5 = offline, 4 = video not ready.
         */
        void onRewardRequest(int tag);
    }

    /**
     * Asked before a tap is handled; true blocks the tap (nothing to hint right now).
     */
    public interface TipClickInterceptor {
        boolean interceptTipClick();
    }

    /**
     * Told the number of hints left whenever the badge is refreshed.
     */
    public interface TipsCountListener {
        void onTipsCountChanged(int count);
    }

    private final Activity activity;
    private final TipsView tipsView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private TipsCallback callback;
    private TipClickInterceptor interceptor;
    private TipsCountListener countListener;
    private RewardedAd rewardAd;

    private boolean active;
    private boolean resumed;
    private boolean destroyed;
    private boolean waitingReward;
    private int remindersShown;

    private final Runnable reminder = new Runnable() {
        @Override
        public void run() {
            if (destroyed || !resumed || !active || remindersShown >= MAX_REMINDERS) {
                return;
            }
            if (tipsView != null && tipsView.getVisibility() == View.VISIBLE) {
                remindersShown++;
                tipsView.startAnimation();
            }
            handler.postDelayed(this, IDLE_REMIND_MS);
        }
    };

    /**
     * Only the activity and the tips button are used; the panel, exit button and root are the
     * page's layout around the button.
     */
    public ColorDrawTipsController(Activity activity, ViewGroup colorPanel, TipsView tipsView,
                                   View exitButton, ViewGroup rootLayout) {
        this.activity = activity;
        this.tipsView = tipsView;
    }

    public void setTipsCountListener(TipsCountListener listener) {
        this.countListener = listener;
    }

    /**
     * Wires the button. Both arguments may be null; without an interceptor every tap counts.
     */
    public void bindTips(TipsCallback callback, TipClickInterceptor interceptor) {
        this.callback = callback;
        this.interceptor = interceptor;
        if (tipsView != null) {
            tipsView.setOnClickListener(this::onTipsClick);
        }
        refreshCount();
    }

    private void onTipsClick(View view) {
        if (destroyed || waitingReward) {
            return;
        }
        if (interceptor != null && interceptor.interceptTipClick()) {
            return;
        }
        if (TipCounter.consumeTip()) {
            refreshCount();
            restartTimer(true);
            if (callback != null) {
                callback.isAlive();
            }
            return;
        }
        requestReward();
    }

    private void requestReward() {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            refreshCount();
            if (callback != null) {
                callback.onRewardRequest(TAG_NETWORK_ERROR);
            }
            return;
        }
        RewardedAd ad = rewardAd();
        if (!ad.isAdReady()) {
            // Nothing loaded: ask for one for the next tap.
            ad.tryShow(true);
            if (callback != null) {
                callback.onRewardRequest(TAG_VIDEO_NOT_READY);
            }
            return;
        }
        waitingReward = true;
        if (!ad.showAd(activity)) {
            waitingReward = false;
            if (callback != null) {
                callback.onRewardRequest(TAG_VIDEO_NOT_READY);
            }
        }
    }

    private RewardedAd rewardAd() {
        if (rewardAd == null) {
            rewardAd = new RewardedAd(AdType.REWARD_ID);
            rewardAd.resultCallback = this::onRewardClosed;
            rewardAd.attachNotify();
        }
        return rewardAd;
    }

    /**
     * A video that ended with its reward adds one hint and spends it on the selected colour.
     */
    private void onRewardClosed(String adId, Boolean rewarded) {
        waitingReward = false;
        if (destroyed) {
            return;
        }
        if (Boolean.TRUE.equals(rewarded)) {
            TipCounter.addTips(1, false);
            if (TipCounter.consumeTip() && callback != null) {
                callback.isAlive();
            }
        }
        refreshCount();
    }

    /**
     * Shows the hints left on the badge and tells the count listener.
     */
    private void refreshCount() {
        if (destroyed) {
            return;
        }
        int count = TipCounter.getTotalTipCount();
        if (tipsView != null) {
            if (count > 0) {
                tipsView.setNumber(count);
            } else if (NetworkUtils.isNetworkAvailable(activity)) {
                tipsView.showAd();
            } else {
                tipsView.showError();
            }
        }
        if (countListener != null) {
            countListener.onTipsCountChanged(count);
        }
    }

    /**
     * Called when the button slid in (GuideViewHelper): the badge is brought up to date.
     */
    public void showTips() {
        refreshCount();
    }

    /**
     * Whether the user is working on a colour; the idle reminder only fires while true.
     */
    public void markNeedsRefresh(boolean active) {
        this.active = active;
        if (!active) {
            handler.removeCallbacks(reminder);
        }
    }

    /**
     * A colour was picked: the badge is refreshed and the idle time starts again.
     */
    public void flagNeedsRefresh() {
        active = true;
        refreshCount();
        restartTimer(true);
    }

    /**
     * Cancels the pending reminder; when schedule is true a new one is due
     * {@link #IDLE_REMIND_MS} from now.
     */
    public void restartTimer(boolean schedule) {
        handler.removeCallbacks(reminder);
        if (schedule && resumed && !destroyed) {
            handler.postDelayed(reminder, IDLE_REMIND_MS);
        }
    }

    /**
     * The picture is on screen: a rewarded video is requested so one is ready for the first tap
     * without hints.
     */
    public void onStop() {
        if (destroyed) {
            return;
        }
        rewardAd().tryShow(true);
        refreshCount();
    }

    public void onResume() {
        resumed = true;
        refreshCount();
        restartTimer(active);
    }

    public void onPause() {
        resumed = false;
        handler.removeCallbacks(reminder);
    }

    /**
     * Back from another screen (shop, full-screen ad): hints may have been bought or granted.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "activity result", requestCode, resultCode);
        refreshCount();
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacks(reminder);
        if (tipsView != null) {
            tipsView.setOnClickListener(null);
        }
        if (rewardAd != null) {
            rewardAd.resultCallback = null;
            rewardAd.detachNotify();
            rewardAd = null;
        }
        callback = null;
        countListener = null;
    }
}
