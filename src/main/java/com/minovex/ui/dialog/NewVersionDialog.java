/*
 * Offers an app update with a server-supplied or default message; the update button runs the
 * caller's callback, while the close button, back press and outside touch only dismiss. A dismiss
 * listener set in the constructor logs a close event, and finishUpdate removes it before
 * dismissing, so choosing update logs only the update click.
 */
package com.minovex.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.update.AppVersionClientImp;
import com.minovex.ui.widget.PressFeedbackListener;
import com.tapgames.coloringtap.R;

public class NewVersionDialog extends BaseScaleDialog {

    private final String message;
    private final Runnable updateCallback;

    public NewVersionDialog(Context context, String message, Runnable callback) {
        super(context, R.style.VersionDialog);

        this.message = message;
        this.updateCallback = callback;

        setOnDismissListener(NewVersionDialog::onDismiss);
    }

    private static void onDismiss(DialogInterface dialogInterface) {
        PbnAnalyze.NewVersionDialog.clickClose();
    }

    @Override
    public void show() {
        super.show();

        Window window = getWindow();
        if(window != null){
            window.setBackgroundDrawableResource(android.R.color.transparent);

            PbnAnalyze.NewVersionDialog.logShow();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_new_version_2);

        // Outside touches cancel the dialog, which still fires the close log, but unlike the close
        // button and back press they skip setUpdateDialogShowed.
        setCanceledOnTouchOutside(true);

        findViewById(R.id.tv_update).setOnClickListener(this::onUpdateClick);
        View backView = findViewById(R.id.frame_close);
        ImageView iconView = findViewById(R.id.iv_close);
        backView.setOnClickListener(this::onCloseClick);
        backView.setOnTouchListener(new PressFeedbackListener(iconView));

        TextView msgView = findViewById(R.id.tv_desc);
        // A null or empty message falls back to the default update text.
        if (TextUtils.isEmpty(message)) {
            msgView.setText(R.string.pbn_dlg_update_msg_def);
        } else {
            msgView.setText(message);
        }
    }

    private void onUpdateClick(View view) {
        finishUpdate();
    }

    private void onCloseClick(View view) {
        AppVersionClientImp.create().setUpdateDialogShowed();
        dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        AppVersionClientImp.create().setUpdateDialogShowed();
        dismiss();
    }

    private void finishUpdate(){
        AppVersionClientImp.create().setUpdateDialogShowed();
        PbnAnalyze.NewVersionDialog.clickUpdate();
        // Cleared before dismiss so this path is not also logged as a close; the callback runs
        // only after the dialog is dismissed.
        setOnDismissListener(null);
        dismiss();
        if(updateCallback != null){
            updateCallback.run();
        }
    }
}
