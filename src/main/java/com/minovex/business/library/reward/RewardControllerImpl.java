/*
 * Runs one rewarded-ad unlock at a time for an image id. startReward marks the id pending and
 * checks on an io thread whether the repository already has image detail. Back on the main thread
 * it either reports code 6 or tries to show the ad. Ad callbacks log analytics, and on a
 * successful reward the image is marked accessed and code 1 is reported. pendingImgId serves as
 * the busy flag: while it is set, new requests get code 5, and the result paths clear it. setHost
 * must come before showReward, or the request is dropped.
 */
package com.minovex.business.library.reward;

import android.app.Activity;
import android.util.Log;

import androidx.core.util.Consumer;

import com.debug.log.Logger;
import com.minovex.analyze.AdEventBundle;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.ads.AdType;
import com.minovex.business.ads.RewardedAd;
import com.minovex.data.repository.ColorImageRepo;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class RewardControllerImpl  implements RewardController {
    private Activity activity;
    private Consumer<Integer> callback;
    private String pendingImgId;
    private RewardedAd rewardAd;
    private AdEventBundle analyzeRecord;
    /**
     * Picture kind passed to every analytics call; it defaults to "pic".
     */
    private String picType = "pic";

    public static RewardController create() {
        return new RewardControllerImpl();
    }
    private RewardControllerImpl() {
    }

    public void setPicType(String picType) {
        this.picType = picType;
    }

    @Override
    public void setHost(Activity host) {
        this.activity = host;
    }

    @Override
    public void setCallback(Consumer<Integer> callback) {
        this.callback = callback;
    }

    @Override
    public void showReward(String imgId) {
        startReward(imgId, null);
    }

    /**
     * showReward passes a null host, so only a direct caller that passes a different non-null host
     * can replace a finishing or destroyed activity. That switch also clears any pending id.
     */
    public void startReward(String imgId, Activity host) {
        // With no host or no id, the request is dropped and the callback is not told.
        if (activity == null || imgId == null) {
            Logger.d("[reward] mHost or imgId is null : " + activity + ", " + imgId);
            return;
        }

        if (activity.isFinishing() || activity.isDestroyed()) {
            Logger.d("[reward] mHost isFinishing or Destroyed");
            if (host != activity && host != null) {
                pendingImgId = null;
                activity = host;
            } else {
                return;
            }
        }

        if (pendingImgId != null) {
            Logger.d("[reward] RESULT_REWARD_BUSY.......");
            if (callback != null) {
                // busy
                callback.accept(5);
            }
            return;
        }
        // Set before the async lookup, so a second request made during the lookup is rejected as
        // busy.
        pendingImgId = imgId;

        // The lookup runs off the main thread and the result is delivered on the main thread.
        // pendingImgId is cleared by a result path, releaseAd, a host switch or onError.
        Observable.fromCallable(() -> hasImage(imgId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {}
                    @Override
                    public void onNext(Boolean hasImg) {
                        onImageChecked(hasImg);
                    }
                    @Override
                    public void onError(Throwable e) {
                        pendingImgId = null;
                    }
                    @Override
                    public void onComplete() {}
                });
    }

    /**
     * True when the repository returns non-null detail; an exception from the lookup reaches
     * onError, which only clears the busy flag.
     */
    private static Boolean hasImage(String imgId) throws Exception {
        return ColorImageRepo.getInstance().getImgDetail(imgId) != null;
    }

    private void onImageChecked(Boolean hasImg) {
        // If the image detail already exists, no ad is shown: the flag is cleared and code 6 is
        // reported.
        if(hasImg) {
            pendingImgId = null;
            if (callback != null) {
                callback.accept(6);
            }
        } else {
            checkAndShow();
        }
    }

    private void checkAndShow() {
        // A fresh analytics bundle is created for each attempt; onAdShown later replaces it with
        // one that carries the show event.
        analyzeRecord = new AdEventBundle();
        initAd();
        // If tryShow(true) fails, the flag is cleared and code 3 is reported; on success, code 7
        // is reported and the id stays pending until the ad callbacks finish.
        if(!rewardAd.tryShow(true)) {
            pendingImgId = null;
            if (callback != null) {
                Logger.d("[reward] RESULT_REWARD_NOT_READY!");
                // not ready
                callback.accept(3);
            }
            return;
        }

        if (callback != null) {
            callback.accept(7);
        }
    }

    public void tryShowAd() {
        // rewardAd is created only in initAd, so this needs a prior checkAndShow. Notifications
        // are attached before showing and detached again if showAd fails.
        rewardAd.attachNotify();

        System.out.println("[reward] tryShowAd!");
        boolean success = rewardAd.showAd(activity);
        if(!success) {
            rewardAd.detachNotify();
        }
    }

    private void recordAndCallback(String imgId) {
        Log.i("rewardlog"," recordAndCallback imgId:"+imgId);
        // A null id, for example after releaseAd cleared pendingImgId, records nothing and reports
        // nothing.
        if (imgId == null) return;
        // markImgAccessed runs on io, and onAdRewarded then reports code 1 on the main thread; a
        // failure in the save clears the flag and reports code 4.
        Observable.fromCallable(() -> saveImage(imgId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::onAdRewarded)
                .subscribe(ok -> {}, e -> {
                    pendingImgId = null;
                    if (callback != null) {
                        callback.accept(4);
                    }
                });
    }

    private static Boolean saveImage(String imgId) throws Exception {
        ColorImageRepo.getInstance().markImgAccessed(imgId);
        return true;
    }


    private void onAdRewarded(Boolean ok) throws Exception {
        pendingImgId = null;
        Log.i("rewardlog","ad mCallback"+callback);
        if (callback != null) {
            callback.accept(1);
        }
    }

    public void releaseAd() {
        // The rewardAd reference is kept after release, so initAd will not rebuild it or its
        // callbacks.
        pendingImgId = null;
        if(rewardAd != null) {
            RewardedAd.release(rewardAd.adId);
        }
    }

    @Override
    public void reset() {
        releaseAd();
        // After reset, later ad results still clear state but reach no callback.
        callback = null;
    }

    private void initAd() {
        // Built once and reused, with its four callbacks bound to this instance.
        if(rewardAd == null) {
            rewardAd = new RewardedAd(AdType.REWARD_ID);
            rewardAd.showCallback = this::onAdShown;
            rewardAd.clickCallback = this::onAdClicked;
            rewardAd.closeCallback = this::onAdClosed;
            rewardAd.resultCallback = this::onRewardResult;
        }
    }

    private void onAdShown(String tag) {
        if (callback != null) {
            callback.accept(2);
        }
        // The record is rebuilt only while one exists, that is after checkAndShow and before
        // onAdClosed nulls it.
        if (analyzeRecord != null) {
            String platform = RewardedAd.getPlatform(AdType.REWARD_ID, tag);
            analyzeRecord = new AdEventBundle();
            analyzeRecord.putShow(picType, platform);
        }
    }

    private void onAdClicked(String tag) {
        if (analyzeRecord != null) {
            String platform = RewardedAd.getPlatform(AdType.REWARD_ID, tag);
            analyzeRecord.putClick(picType, platform);
        }
    }
    /**
     * Sends the record at most once and then nulls it, so a click after close is not recorded.
     */
    private void onAdClosed(String tag) {
        PbnAnalyze.RewardedAd.logCloseAd(picType);
        if (analyzeRecord != null) {
            analyzeRecord.send();
            analyzeRecord = null;
        }
    }

    private void onRewardResult(String tag, Boolean success) {
        // Detaches notifications before handling the result, whether the reward succeeded or not.
        if(rewardAd != null) {
            rewardAd.detachNotify();
        }

        if (success) {
            PbnAnalyze.RewardedAd.logGetReward(picType);
            // On a reward, the still-pending id is the one saved; on failure, the flag is cleared
            // and code 4 is reported.
            recordAndCallback(pendingImgId);
        } else {
            pendingImgId = null;
            if (callback != null) {
                callback.accept(4);
            }
        }
    }
}
