/*
 * Dialog with claim, close and "not remind" controls. onCreate inflates the layout, wires the
 * three clicks and logs the show. Claim logs and dismisses, close only dismisses, and the
 * not-remind row flips its checkbox and stores the new state through TipCounter at once. show
 * replaces the window background with transparent after the dialog appears.
 */
package com.minovex.business.pay;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.ui.dialog.BaseScaleDialog;
import com.minovex.ui.widget.PressFeedbackListener;
import com.tapgames.coloringtap.R;

public class DailyHintsDialog extends BaseScaleDialog {

    private CheckBox notRemindCheck;

    public DailyHintsDialog(Context context) {
        super(context, R.style.ColorImgPrepareDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_daily_hints);
        notRemindCheck = findViewById(R.id.cb_not_remind);
        findViewById(R.id.btn_ok).setOnClickListener(v -> onOkClicked(v));
        // The whole row is clickable, not just the checkbox, so onNotRemindClicked toggles the
        // checkbox itself.
        findViewById(R.id.container_not_remind).setOnClickListener(v -> onNotRemindClicked(v));
        View frameClose = findViewById(R.id.frame_close);
        ImageView iconFrame = findViewById(R.id.iv_close);
        frameClose.setOnClickListener(v -> onCloseClicked(v));
        // Touches on the larger close frame drive the press feedback of the smaller close icon.
        frameClose.setOnTouchListener(new PressFeedbackListener(iconFrame));
        PbnAnalyze.DailyHints.logShow();
    }

    private void onOkClicked(View v) {
        PbnAnalyze.DailyHints.clickClaim();
        dismiss();
    }

    private void onNotRemindClicked(View v) {
        final boolean was = notRemindCheck.isChecked();
        notRemindCheck.setChecked(!was);
        // The new state is saved on every toggle, so it stays even if the dialog is then closed
        // instead of claimed.
        TipCounter.setTipDialogSuppressed(!was);
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    @Override
    public void show() {
        super.show();
        Window w = getWindow();
        if (w != null) {
            w.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }
}
