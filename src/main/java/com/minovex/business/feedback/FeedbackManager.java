/*
 * Decides whether to offer a feedback dialog and shows it. checkCanShow runs shouldShow on an IO
 * thread, because it queries the database, and delivers the answer on the main thread. The caller
 * then calls show, which records today so later checks that day fail. Only one pending check and
 * one dialog are kept: starting either replaces the previous one, and hide cancels the check and
 * dismisses a showing dialog.
 */
package com.minovex.business.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.core.util.Consumer;

import com.debug.log.Logger;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.data.repository.ColorImageRepo;
import com.minovex.data.time.ActiveDays;
import com.minovex.library.base.PrefUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class FeedbackManager {

    private static final String TAG = "FeedbackManager";

    private static final int MIN_SHOW_COUNT = 16;
    private static final int SHOW_PROBABILITY = 1;

    public static final String FEEDBACK_URL = PbnAnalyze.ScoreLabelDialog.randomSource;
    public static final String FEEDBACK_CHANNEL = PbnAnalyze.ScoreLabelDialog.fixedSource;

    private final Activity activity;
    private Dialog dialog;

    private Disposable disposable;

    public FeedbackManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Passes only when at least MIN_SHOW_COUNT works are finished, the clock value mod 100 is
     * below SHOW_PROBABILITY, and show has not been recorded today. Example: count 20 and time
     * 12300 give 12300 % 100 = 0, which passes unless today is already stored; count 15 fails at
     * once.
     */
    private static boolean shouldShow() {
        int count = ColorImageRepo.getInstance().getDatabase().myWorkDao().countFinished();
        if (count < MIN_SHOW_COUNT) {
            Logger.debug(TAG, "checkCanShow false count=" + count);
            return false;
        }

        Logger.debug(TAG, "checkCanShow count=" + count);

        // roughly SHOW_PROBABILITY in 100 checks pass, and at most once per day
        long time = System.currentTimeMillis();
        if (time % 100 < SHOW_PROBABILITY) {

            Logger.debug(TAG, "checkCanShow time " + time);

            // Defaults to -1 when show has never stored a day.
            int showed = PrefUtils.getInt("feedback_last_showed_day", -1);
            int today = ActiveDays.getToday();
            if (showed == today) {
                Logger.debug(TAG, "checkCanShow false showed=" + today);
            } else {
                return true;
            }

        } else {
            Logger.debug(TAG, "checkCanShow false time=" + time);
        }

        return false;

    }

    /**
     * Dismisses any earlier dialog first so only one is on screen; dismissCallback may be null and
     * otherwise runs whenever this dialog is dismissed, including through hide.
     */
    public void show(String imgId, Runnable dismissCallback, String from) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new FeedbackDialog(activity, imgId, from);
        dialog.setOnDismissListener(di -> {
            runDismissCallback(dismissCallback, di);
        });
        dialog.show();

        // Recorded when shown, not when dismissed, so the day counts even if the dialog is closed
        // at once.
        markShownToday();
    }

    private static void runDismissCallback(Runnable dismissCallback, DialogInterface di) {
        if (dismissCallback != null) {
            dismissCallback.run();
        }
    }

    private void markShownToday() {
        PrefUtils.putInt("feedback_last_showed_day", ActiveDays.getToday());
    }

    public void checkCanShow(Consumer<Boolean> callback) {
        // Cancels an earlier unfinished check so only the latest callback can fire.
        if (disposable != null) {
            disposable.dispose();
        }

        Observable.fromCallable(FeedbackManager::shouldShow)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        callback.accept(aBoolean);
                    }

                    // Errors are dropped, so the callback is not called at all when the check
                    // fails.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    public void hide() {
        if (disposable != null) {
            disposable.dispose();
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
