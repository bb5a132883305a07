/*
 * Decides when the rate prompt appears and handles its results. checkEligibility records each
 * distinct finished item in a preference list and raises a static flag once enough finishes and
 * active days add up, unless rate was already tapped or the prompt has appeared twice.
 * createIfEligible consumes the flag, shows the dialog through a new manager and counts the alert.
 * Dialog actions return through an anonymous RateUsListener. Close, back and not-now log a not-now
 * event and run any pending runnable, while rate marks the click, logs it, opens the store via
 * StoreHintHelper and drops the dialog.
 */
package com.minovex.business.stats;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.debug.log.Logger;
import com.minovex.abtest.ABTestManager;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.data.time.ActiveDays;
import com.minovex.library.base.PrefUtils;

/**
 * A rate-us dialog supports all the logics about rate.
 * <p>
 * Handling the dialog and it's actions.
 * Control criteria.
 */
public class RateUsManager {
    /**
     * Held in memory only and shared by all instances, so a raised flag is lost if the process
     * restarts before createIfEligible runs.
     */
    private static boolean shouldShow;
    private RateUsDialog dialog;
    private StoreHintHelper notifier;
    private Handler handler;
    private Runnable pendingRunnable;
    private final String sourceTag;

    public RateUsManager(Handler handler, String source) {
        this.handler = handler;
        sourceTag = source;
        notifier = new StoreHintHelper();
    }

    public boolean showDialog(Activity activity, String source) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        // An existing dialog is dismissed and shown again with the listener and source it was
        // first built with.
        ensureDialog(activity, source);
        dialog.show();
        if (!TextUtils.isEmpty(source)) {
            PbnAnalyze.RateDialog.logShow(source);
        }
        return true;
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the field makes the next showDialog build a fresh dialog.
            dialog = null;
        }
    }

    public static void markClicked() {
        PrefUtils.putInt("rateus_click_write_view", 1);
    }

    public static boolean hasClicked() {
        return PrefUtils.getInt("rateus_click_write_view", 0) != 0;
    }

    public void cancelPending() {
        pendingRunnable = null;
        if (null != dialog) {
            dialog.dismiss();
        }
        notifier.cancel(handler);
    }

    public void onDialogDismissed(String source) {
        if (!TextUtils.isEmpty(source)) {
            PbnAnalyze.RateDialog.clickNotNow(source);
        }
        runPendingAction();
    }

    /**
     * Marking the click first stops checkEligibility from recording finishes or raising the flag
     * again; stars arrives as -1, and StoreHintHelper does not use it.
     */
    public void onRateClicked(Context context, String source, int stars) {
        markClicked();
        if (!TextUtils.isEmpty(source)) {
            PbnAnalyze.RateDialog.clickWriteReview(source);
        }
        launchStorePrompt(context, stars);
        dismissDialog();
    }

    private void ensureDialog(Context context, String source) {
        if (null != dialog) {
            dialog.dismiss();
            return;
        }
        dialog = new RateUsDialog(context, new RateUsListener() {
            @Override
            public void onCloseClick() {
                onDialogDismissed(source);
            }

            @Override
            public void onBackPress() {
                onDialogDismissed(source);
            }

            @Override
            public void onNotNow() {
                onDialogDismissed(source);
            }

            @Override
            public void onRateUs(int stars) {
                onRateClicked(context, source, stars);
            }
        });
    }

    public void launchStorePrompt(Context context, int stars) {
        notifier.showStoreHint(context, stars, handler);
    }

    protected void runPendingAction() {
        if (null != pendingRunnable) {
            pendingRunnable.run();
        }
    }

    // region Time to show rate us.

    public static void checkEligibility(String finishedSource) {
        if (hasClicked()) {
            return;
        }

        if (getAlertCount() >= 2) {
            return;
        }

        boolean eligible = false;
        int recordCount = recordFinish(finishedSource);
        if (shouldShow) {
            return;
        }

        // With the default limits of 10 finishes and 5 days, the second distinct finish raises the
        // flag. After that, the flag is raised when the count reaches the limit with enough active
        // days, or when an item repeats while exactly two are recorded, since recordFinish then
        // returns 2 again.
        if (recordCount == 2) {
            // the second recorded finish shows the prompt right away
            eligible = true;
        } else {
            int activeDays = ActiveDays.getCount(true);
            if (recordCount >= getMaxRecordCount() && activeDays >= getRetentionDays()) {
                eligible = true;
            }
        }
        if (eligible) {
            shouldShow = true;
        }
    }

    public static RateUsManager createIfEligible(String source, Handler handler, Fragment fragment) {
        String tag;
        if (!shouldShow) {
            return null;
        }

        shouldShow = false;
        // The count is read before incrementAlertCount, so the first prompt is logged as "rate1"
        // and the second as "rate2".
        tag = (getAlertCount() == 1 ? "rate2" : "rate1");
        RateUsManager rateUsManager = new RateUsManager(handler, source);
        rateUsManager.showDialog(fragment.getActivity(), tag);
        incrementAlertCount();
        return rateUsManager;
    }

    private static int getMaxRecordCount() {
        int maxRecordCnt = ABTestManager.getInstance().getInt("finishedPics", 10);
        Logger.log("[rateus] maxRecordCnt == " + maxRecordCnt);

        // A zero from the A/B config is treated as unset and replaced by the default, as
        // getRetentionDays does with 5.
        if (maxRecordCnt == 0) {
            maxRecordCnt = 10;
        }
        return maxRecordCnt;
    }

    private static int getRetentionDays() {
        int retentionDays = ABTestManager.getInstance().getInt("retentionDays", 5);
        Logger.log("[rateus] retentionDays == " + retentionDays);
        return retentionDays == 0 ? 5 : retentionDays;
    }

    /**
     * Keeps finished ids as one ";"-joined string. A repeated id returns the current length and
     * changes nothing, and a new id is appended and the new length returned. Once the list is
     * longer than the maximum it stops growing: with a maximum of 10, ten entries grow to eleven
     * and the call returns 11, and every later call returns 10.
     */
    public static int recordFinish(String ele) {
        final String key = "rateus_finish_detail";
        String result = PrefUtils.getString(key, "");
        int count = 0;
        if (!TextUtils.isEmpty(result)) {
            String[] eles = result.split(";");
            count = eles.length;
            if (eles.length > getMaxRecordCount()) {
                return getMaxRecordCount();
            }

            for (String e : eles) {
                if (e.equals(ele)) {
                    return eles.length;
                }
            }
        }
        String newVal;
        if (!TextUtils.isEmpty(result)) {
            newVal = result + ";" + ele;
        } else {
            newVal = ele;
        }
        count += 1;
        PrefUtils.putString(key, newVal);
        return count;
    }

    //endregion

    private static int getAlertCount() {
        return (int) PrefUtils.getLong("rateus_alert_cnt", 0L);
    }

    public static int incrementAlertCount() {
        int i = getAlertCount() + 1;
        PrefUtils.putLong("rateus_alert_cnt", (long) i);
        return i;
    }
}
