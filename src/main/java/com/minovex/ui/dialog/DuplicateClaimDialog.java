/*
 * Shows the duplicate-claim layout in a BaseScaleDialog, so it gets the scale-in animation, and
 * logs whether it was closed or confirmed.
 */
package com.minovex.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.ui.widget.PressFeedbackListener;
import com.tapgames.coloringtap.R;

public class DuplicateClaimDialog extends BaseScaleDialog {
    private final String source;

    public DuplicateClaimDialog(Context context, String source) {
        super(context, R.style.ColorImgPrepareDialog);
        // Every dismiss logs a close under a fixed key, unless OK has cleared this listener first.
        this.setOnDismissListener(dialog -> reportDismiss(dialog));
        this.source = source;
    }

    private static void reportDismiss(DialogInterface dialog) {
        PbnAnalyze.BonusPicDialog.logClose("already_claimed");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bonus_duplicate_claim);
        // Outside taps no longer dismiss, but back still cancels, which logs a close.
        setCanceledOnTouchOutside(false);

        ImageView ivClose = findViewById(R.id.iv_close);
        findViewById(R.id.frame_close).setOnClickListener(this :: onCloseClick);
        findViewById(R.id.frame_close).setOnTouchListener(new PressFeedbackListener(ivClose));
        findViewById(R.id.tv_ok).setOnClickListener(this :: onOkClick);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * Logs OK with the source given at construction, then clears the dismiss listener so no close
     * is logged as well.
     */
    private void onOkClick(View view) {
        PbnAnalyze.BonusPicDialog.clickOk(source);
        this.setOnDismissListener(null);
        dismiss();

    }
}
