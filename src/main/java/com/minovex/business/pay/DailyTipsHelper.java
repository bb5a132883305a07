/*
 * Decides whether the daily free tips dialog appears and claims the day's tips. It returns false,
 * claiming nothing, for a non-VIP user or tips already claimed today. A suppressed user gets the
 * tips claimed silently and the listener hears false at once. Otherwise the dialog is shown, the
 * tips are claimed, and the listener hears true when the dialog is dismissed.
 */
package com.minovex.business.pay;

import android.content.Context;
import android.content.DialogInterface;

import com.debug.log.Logger;

public class DailyTipsHelper {
    private final Context context;
    private DailyHintsDialog dialog;

    public DailyTipsHelper(Context context) {
        this.context = context;
    }

    /**
     * A true result means today's tips were claimed by this call; listener may be null.
     */
    public boolean tryShowDialog(TipsResultListener listener) {
        if ("cn".equals("gp")) {
            return false;
        }
        // 首先判断是不是vip
        Logger.debug("DailyFreeTipsUI", " tryToShowDialog");
        if (!PbnBilling.isVip()) {
            Logger.info("DailyFreeTipsUI", "not vip");
            return false;
        }

        if (TipCounter.isFreeTipClaimedToday()) {
            Logger.info("DailyFreeTipsUI", "already received");
            return false;
        }

        if (TipCounter.isTipDialogSuppressed()) {
            Logger.info("DailyFreeTipsUI", "not remind is true");
            // With the dialog suppressed, tips are still claimed, only without any UI.
            TipCounter.claimDailyFreeTips();
            if (listener != null) {
                listener.onResult(false);
            }
            return true;
        }

        // show
        Logger.info("DailyFreeTipsUI", "show dialog");
        dialog = new DailyHintsDialog(this.context);
        dialog.setOnDismissListener(d -> notifyDismissed(listener, d));
        dialog.show();
        // Claiming follows show, not the claim button, so closing the dialog still uses up today's
        // tips.
        TipCounter.claimDailyFreeTips();
        return true;
    }

    /**
     * Reports true on any dismissal, whether by claim, close or back.
     */
    private static void notifyDismissed(TipsResultListener listener, DialogInterface dialog) {
        if (listener != null) {
            listener.onResult(true);
        }
    }

    public interface TipsResultListener {
        void onResult(boolean isFirst);
    }
}
