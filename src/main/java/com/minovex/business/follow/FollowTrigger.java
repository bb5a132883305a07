/*
 * Decides when to show the follow dialog after a picture is completed, and shows it. It keeps a
 * comma-separated list of distinct completed picture ids in preferences. Once enough ids are
 * recorded, tryPrompt marks the prompt as used for good, clears the list and shows the dialog. The
 * completion runnable runs only when the dialog is cancelled; dismiss clears it before closing the
 * dialog.
 */
package com.minovex.business.follow;

import android.app.Activity;
import android.text.TextUtils;

import com.minovex.abtest.ABTestManager;
import com.minovex.library.base.PrefUtils;

public class FollowTrigger {

    FollowHelper helper = new FollowHelper();
    private Runnable onComplete;
    private BaseFollowDialog dialog;

    public void setOnComplete(Runnable listener) {
        onComplete = listener;
    }

    public boolean shouldPrompt(String pic) {
        if (!helper.shouldShowFollow()) {
            return false;
        }

        // 已经完成过的图片要排除
        String str = PrefUtils.getString("key_complete_pics", "");
        // The first completion only starts the list and never prompts.
        if (TextUtils.isEmpty(str)) {
            str += pic;
            PrefUtils.putString("key_complete_pics", str);
            return false;
        }

        // Wrapping both sides in commas makes the match exact: "1" does not match inside "11,12".
        if (("," + str + ",").contains("," + pic + ",")) {
            return false;
        } else {
            String[] arr = str.split(",");
            // With a threshold of 5, ids a, b, c and d fill the list to 4 entries; a fifth new id
            // then gives 4 >= 4 and returns true, without being stored.
            if (arr.length >= getThreshold() - 1) {
                return true;
            } else {
                str += ("," + pic);
                PrefUtils.putString("key_complete_pics", str);
                return false;
            }
        }
    }

    private int getThreshold() {
        int threshold = ABTestManager.getInstance().getInt("followdlg", 5);
        // A zero or negative value from the A/B test falls back to 5.
        if (threshold <= 0) {
            threshold = 5;
        }
        return threshold;
    }


    public boolean tryPrompt(Activity activity, String pictureId) {
        boolean tag = shouldPrompt(pictureId);
        if (tag) {
            // The flag is saved and the list cleared before showing, so even if the activity can't
            // host the dialog, the prompt will not come back.
            helper.markFollowed();
            PrefUtils.remove("key_complete_pics");
            showDialog(activity);
        }
        return tag;
    }

    private void showDialog(Activity activity) {
        // A missing, finishing or destroyed activity cannot host a dialog, so the method returns
        // quietly.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        dialog = helper.createDialog(activity);
        // Only the cancel path leads to onComplete; the action button dismisses without it.
        dialog.setCancelListener(this::onDialogDone);
        dialog.show();
    }

    private void onDialogDone() {
        runCallback();
    }

    private void runCallback() {
        if (onComplete != null) {
            onComplete.run();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            onComplete = null;
            dialog.dismiss();
            dialog = null;
        }
    }
}
