/*
 * Drives a loading dialog around a rewarded ad for one analytics tag. requestShow opens a
 * countdown dialog in the idle state. showAd runs when the ad is ready and either dismisses the
 * dialog and asks the reward controller to show, or hands the controller to the dialog. The
 * dialog's listener reports a timeout as no network or load failure. Its retry, or the countdown
 * ending, calls notifyReward, which moves to the closed state and runs the close listener. A
 * stored preference date limits the dialog path to once a day.
 */
package com.minovex.business.ads;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.minovex.abtest.ABTestManager;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.color.draw.bitmaptask.RewardAdLoadDialog;
import com.minovex.business.color.draw.bitmaptask.RewardLoadDialog;
import com.minovex.business.library.reward.RewardControllerImpl;
import com.minovex.library.base.DateUtil;
import com.minovex.library.base.NetworkUtils;
import com.minovex.library.base.PrefUtils;

public class RewardAdManager {
    public interface RewardCallback {
        void onDone();
    }

    public boolean shouldShow = true;
    /**
     * requestShow sets idle, showAd sets loaded and notifyReward sets closed. Only the idle state
     * lets the end of the countdown call notifyReward.
     */
    private final int STATE_IDLE = 0;
    private final int STATE_LOADED = 1;
    private final int STATE_CLOSED = 2;

    private int rewardState = STATE_IDLE;
    RewardLoadDialog adView;
    RewardCallback closeListener;

    private RewardControllerImpl rewardListener;
    private Object pendingData;
    /**
     * Compares two equal literals, so it is always true. showAd therefore takes its second branch
     * whenever a reward controller is set, and requestShow always builds the plain dialog.
     */
    private final boolean isGooglePlay = "gp".equalsIgnoreCase("gp");
    private final String LAST_WATCH_DATE_KEY = "lastWatchAdDate";
    private String analyticsTag;

    public RewardAdManager(String analyticsTag) {
        this.analyticsTag = analyticsTag;
    }

    public void setCloseListener(RewardCallback listener) {
        closeListener = listener;
    }

    public void showAd(Activity activity) {
        Log.i("cml", "广告准备ok");
        // Branches are tried in order: no controller, Google Play, first ready ad of the day, then
        // an open dialog or a direct show.
        if (rewardListener == null) {
            // 没有补偿广告源，直接丢弃
            dismissAd();
        } else if (isGooglePlay) {
            // GP环境下，Show，不弹窗
            dismissAd();
            rewardListener.tryShowAd();
        } else if (shouldShowToday()) {
            // 一天展示一次
            showAdInternal(activity, false);
            ((RewardAdLoadDialog) adView).onLibraryReady(rewardListener);
        } else {
            if (adView != null && adView.isShowing()) {
                // 刷新按钮出来
                ((RewardAdLoadDialog) adView).onLibraryReady(rewardListener);
            } else {
                // 直接点shwo
                dismissAd();
                rewardListener.tryShowAd();
            }
        }
        // Set on every branch, so a countdown that ends afterwards no longer calls notifyReward.
        rewardState = STATE_LOADED;
    }

    public void dismissAd() {
        if (adView != null) {
            adView.dismissWithProgress();
        }
    }

    public void showAd() {
        showAd(null);
    }

    public void onAdResult(int requestCode, int resultCode, Intent data, Runnable runnable) {
        // not used.
    }

    // close without getting reward
    public void onAdClosed() {
        Log.i("cml", "关闭广告并且没有获取reward");
    }

    /**
     * The reward ad closed without a reward (controller code 4).
     */
    public void showLoading() {
        onAdClosed();
    }

    /**
     * No ad is ready yet (controller code 3): the load dialog counts down and asks again at its
     * end (onTick2 -> notifyReward).
     */
    public void showNoAd(Activity activity) {
        requestShow(activity);
    }

    private void showAdInternal(Activity activity, boolean firstTime) {
        // shouldShow is one-shot. After the first dialog, later calls do nothing until a caller
        // sets it back to true.
        if (shouldShow) {
            shouldShow = false;
            // Create and show dialog
            if (adView == null) {
                createAd(activity, firstTime);
                // Cancelling the dialog releases the controller's ad.
                adView.setOnCancelCallback(new Runnable() {
                    @Override
                    public void run() {
                        if (rewardListener != null) {
                            rewardListener.releaseAd();
                        }
                    }
                });
            }
            if (!adView.isShowing()) {
                adView.show();
            }
        }
    }

    private void createAd(Activity activity, boolean firstTime) {
        // The plain dialog serves a first request. The ad dialog also receives any source that
        // setExtraData stored before the dialog existed. Both dialogs read the rewardload A/B
        // value, with default "10".
        if (firstTime) {
            adView = new RewardLoadDialog(activity, ABTestManager.getInstance().getString("rewardload", "10"));
        } else {
            adView = new RewardAdLoadDialog(activity, ABTestManager.getInstance().getString("rewardload", "10"));
            if (pendingData != null) {
                ((RewardAdLoadDialog)adView).setAdSource(pendingData);
            }
        }
        adView.setListener(new RewardLoadDialog.RewardLoadListener() {
            @Override
            public void onTimeout() {
                // On countdown timeout, the dialog shows either its no-network state or its
                // load-failed state.
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    // 无网络
                    adView.onNoNetwork();
                } else {
                    // 广告加载失败
                    adView.onLoadFailed();
                }
            }

            @Override
            public void onRetry() {

                // A retry notifies the close listener at once. The try-to-show event is logged
                // only when a network is available.
                notifyReward();
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    PbnAnalyze.RewardedAd.logTryToShow(analyticsTag);
                }

            }

            @Override
            public void onTick2() {

                // 如果倒计时结束的时候视频还未加载完成
                // 那刷新按钮肯定出来了。默认用户肯定点了刷新
                // 自动唤醒广告库展示广告界面
                if (rewardState == STATE_IDLE) {
                    notifyReward();
                }
            }
        });
    }

    public void requestShow(Activity activity) {
        rewardState = STATE_IDLE;
        // firstTime is true under Google Play or when there is no controller, which selects the
        // plain dialog.
        showAdInternal(activity, isGooglePlay || rewardListener == null);
    }

    public void notifyReward() {
        // Without a close listener nothing happens, and the state stays as it was.
        if (closeListener != null) {
            rewardState = STATE_CLOSED;
            closeListener.onDone();
        }
    }

    public boolean isShowing() {
        return adView != null && adView.isShowing();
    }

    public void pauseAd() {
        if (adView != null) {
            adView.pauseCountDown();
        }
    }

    public void resumeAd() {
        if (adView != null) {
            adView.resumeCountDown();
        }
    }

    public void destroyAd() {
        // Forgets the dialog without dismissing it. showAdInternal builds a new one only while
        // shouldShow is true.
        if (adView != null) {
            adView = null;
        }
    }

    public void setRewardListener(RewardControllerImpl listener) {
        rewardListener = listener;
    }

    public void setExtraData(Object data) {
        // Kept for dialogs created later, and applied now if the current dialog is the ad kind.
        pendingData = data;
        if (adView instanceof RewardAdLoadDialog) {
            ((RewardAdLoadDialog)adView).setAdSource(data);
        }
    }

    boolean shouldShowToday() {
        // Writes today's date on a miss, so only the first call each day returns true. When the
        // stored date equals today, it returns false and writes nothing.
        String lastWatchDate = PrefUtils.getString(LAST_WATCH_DATE_KEY);
        String today = DateUtil.getToday();
        if (TextUtils.equals(lastWatchDate, today)) {
            return false;
        } else {
            PrefUtils.putString(LAST_WATCH_DATE_KEY, today);
            return true;
        }
    }
}
