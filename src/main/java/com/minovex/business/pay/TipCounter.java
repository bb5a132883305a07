/*
 * Keeps two tip balances in preferences: a free balance refilled once per active day and a paid
 * balance. consumeTip spends free tips first. Changes to the paid balance are sent to
 * BonusSyncManager unless the caller asks otherwise.
 */
package com.minovex.business.pay;

import com.minovex.account.sync.BonusSyncManager;
import com.minovex.data.time.ActiveDays;
import com.minovex.library.base.PrefUtils;

public class TipCounter {
    private static final String KEY_FREE_TIP_COUNT = "free_tip_count";
    private static final String KEY_PAYED_TIP_COUNT = "payed_tip_count";
    private static final String KEY_FREE_TIP_AWARD_DAY = "last_free_tip_get_day";

    private static final String KEY_TIP_DIALOG_NOT_REMIND = "tip_receive_dialog_not_remind";

    public static boolean isFreeTipClaimedToday() {
        // Defaults to -1 when no claim has ever been stored, so the result is false until
        // claimDailyFreeTips has run on the current day.
        int day = PrefUtils.getInt(KEY_FREE_TIP_AWARD_DAY, -1);
        return ActiveDays.getCurrentDay() == day;
    }

    public static void claimDailyFreeTips() {
        // Overwrites the free balance rather than adding to it, so 2 leftover free tips become 5,
        // not 7.
        PrefUtils.putInt(KEY_FREE_TIP_COUNT, 5);
        PrefUtils.putInt(KEY_FREE_TIP_AWARD_DAY, ActiveDays.getCurrentDay());
    }

    /**
     * For example, with free 0 and paid 3, paid drops to 2, 2 is synced and true is returned; with
     * free 1, free drops to 0 and nothing is synced; with both at 0, nothing changes and false is
     * returned.
     */
    public static boolean consumeTip() {
        int freeAmount = getFreeTipCount();
        if (freeAmount > 0) {
            PrefUtils.putInt(KEY_FREE_TIP_COUNT, freeAmount - 1);
            return true;
        } else {
            int payAmount = getPaidTipCount();

            if (payAmount > 0) {
                PrefUtils.putInt(KEY_PAYED_TIP_COUNT, payAmount - 1);
                BonusSyncManager.getInstance().syncPaidTipCount(payAmount - 1);
                return true;
            } else {
                return false;
            }
        }
    }

    public static void addPaidTips(int count) {
        addTips(count, true);
    }

    /**
     * The count is added without bounds checks; with upload false, only the local preference is
     * changed.
     */
    public static void addTips(int count, boolean upload) {
        int newPayedCount = getPaidTipCount() + count;
        PrefUtils.putInt(KEY_PAYED_TIP_COUNT, newPayedCount);

        if (upload) {
            BonusSyncManager.getInstance().syncPaidTipCount(newPayedCount);
        }
    }

    public static int getFreeTipCount() {
        return PrefUtils.getInt(KEY_FREE_TIP_COUNT, 0);
    }

    public static int getPaidTipCount() {
        return PrefUtils.getInt(KEY_PAYED_TIP_COUNT, 0);
    }

    /**
     * The sum of both balances, for example 5 free plus 12 paid gives 17.
     */
    public static int getTotalTipCount() {
        return getFreeTipCount() + getPaidTipCount();
    }

    public static boolean isTipDialogSuppressed() {
        return PrefUtils.getBoolean(KEY_TIP_DIALOG_NOT_REMIND, false);
    }

    public static void setTipDialogSuppressed(boolean suppressed) {
        PrefUtils.putBoolean(KEY_TIP_DIALOG_NOT_REMIND, suppressed);
    }


}
