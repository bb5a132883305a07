/*
 * Bottom-anchored confirmation sheet for delete or restart, built only through its two factories.
 * The restart flag picks the analytics group for the show, close and confirm events, and whether a
 * description exists picks between two layouts. Back, outside taps and the close button dismiss
 * and log a close. The confirm button clears that dismiss listener first, so it logs only a
 * confirm, and then calls the caller's listener.
 */
package com.minovex.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.common.util.UiUtils;
import com.minovex.ui.widget.PressFeedbackListener;
import com.tapgames.coloringtap.R;

public class BottomConfirmDialog extends Dialog {

    /**
     * Never changed in this class, so both window helpers run whenever a window exists.
     */
    private boolean enabled = true;

    private final boolean hasDesc;
    private final int msgRes;
    private final int descRes;
    private final int btnRes;
    private final View.OnClickListener clickListener;
    private final String analyticsKey;
    private final boolean restart;

    /**
     * Passes -1 as the description, so hasDesc is false and the single-text layout is used.
     */
    public static BottomConfirmDialog createDeleteDialog(Context context, String analyticsKey,
                                                         View.OnClickListener clickListener) {
        return new BottomConfirmDialog(context, R.string.pbn_alert_msg_delete, -1,
                R.string.pbn_common_btn_delete, clickListener, analyticsKey, false);
    }

    /**
     * completed picks the message text; restart is true, so the restart analytics group and the
     * layout with a description are used.
     */
    public static BottomConfirmDialog createRestartDialog(Context context, boolean completed, String analyticsKey,
                                                          View.OnClickListener clickListener) {
        return new BottomConfirmDialog(context, completed ? R.string.pbn_alert_msg_restart_completed :
                R.string.pbn_alert_msg_restart_half, R.string.pbn_alert_desc_restart,
                R.string.pbn_common_btn_restart, clickListener, analyticsKey, true);
    }

    private BottomConfirmDialog(Context context, int msgRes, int descRes, int btnRes, View.OnClickListener clickListener,
                                String analyticsKey, boolean restart) {
        super(context, R.style.BottomComfirmDialog);
        this.descRes = descRes;
        this.msgRes = msgRes;
        this.btnRes = btnRes;
        this.clickListener = clickListener;
        // Resource ids are positive, so -1 or 0 means there is no description.
        this.hasDesc = descRes > 0;
        this.analyticsKey = analyticsKey;
        this.restart = restart;

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        this.setOnDismissListener(dialog -> reportDismissChoice(restart, analyticsKey, dialog));
    }

    private static void reportDismissChoice(boolean restart, String analyticsKey, DialogInterface dialog) {
        if (restart) {
            PbnAnalyze.PicDialogs.RestartDialog.logClose(analyticsKey);
        } else {
            PbnAnalyze.PicDialogs.DeleteDialog.logClose(analyticsKey);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the second layout has a description view, which is why tv_desc is filled only when
        // hasDesc is true.
        setContentView(hasDesc ? R.layout.dialog_bottom_confirm_2 : R.layout.dialog_bottom_confirm_1);

        TextView tvMsg = findViewById(R.id.tv_msg);
        assert tvMsg != null;
        tvMsg.setText(msgRes);

        if (hasDesc) {
            TextView tvDesc = findViewById(R.id.tv_desc);
            assert tvDesc != null;
            tvDesc.setText(descRes);
        }

        TextView tvBtn = findViewById(R.id.tv_btn);
        assert tvBtn != null;
        tvBtn.setText(btnRes);

        View cardBtn = findViewById(R.id.card_btn);
        assert cardBtn != null;
        cardBtn.setOnClickListener(this :: onConfirmClick);

        View f_close = findViewById(R.id.f_close);
        assert f_close != null;
        f_close.setOnClickListener(this :: onCloseClick);
        ImageView ivClose = findViewById(R.id.iv_close);
        f_close.setOnTouchListener(new PressFeedbackListener(ivClose));
    }

    /**
     * Clearing the listener before dismiss stops reportDismissChoice from also logging a close;
     * the caller's listener runs last, after the sheet is gone, and must be non-null.
     */
    private void onConfirmClick(View v) {
        this.setOnDismissListener(null);
        dismiss();
        if (restart) {
            PbnAnalyze.PicDialogs.RestartDialog.logConfirm(analyticsKey);
        } else {
            PbnAnalyze.PicDialogs.DeleteDialog.logConfirm(analyticsKey);
        }
        clickListener.onClick(v);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * Does nothing without a window. Flags go off before super.show and back on after, with system
     * UI hidden in between. The window is then set to full width, wrapped height and bottom
     * gravity with decor padding cleared, and the show event is logged to the group that restart
     * picks.
     */
    @Override
    public void show() {

        Window window = getWindow();

        if (window == null) {
            return;
        }

        setWindowStyle(false, window);
        super.show();

        applyBackground();


        setWindowStyle(true, window);

        WindowManager.LayoutParams params = window.getAttributes();

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.getDecorView().setPadding(0,0,0,0);
        window.setAttributes(params);

        if (restart) {
            PbnAnalyze.PicDialogs.RestartDialog.logShow(analyticsKey);
        } else {
            PbnAnalyze.PicDialogs.DeleteDialog.logShow(analyticsKey);
        }
    }

    protected void applyBackground() {
        if(this.enabled) {
            Window window = getWindow();
            if(window == null) {
                return;
            }
            UiUtils.hideSystemUi(window.getDecorView());
        }
    }

    public void setWindowStyle(boolean operate, Window window) {
        if(window == null) {
            return;
        }

        if(this.enabled) {
            UiUtils.setWindowFlag(operate, window);
        }
    }
}
