/*
 * Invites the user to watch for a reward: the main button dismisses and runs the reward callback,
 * and the close control just dismisses. The dismiss listener logs a close, so onRewardClick
 * removes it first and logs a watch click instead; show() then stretches the window to full width
 * and logs the show.
 */
package com.minovex.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.ui.widget.PressFeedbackListener;
import com.tapgames.coloringtap.R;

public class WatchRewardDialog extends BaseScaleDialog {

    private final Runnable rewardCallback;

    public WatchRewardDialog(Context context, Runnable callback) {
        super(context, R.style.ColorImgPrepareDialog);
        rewardCallback = callback;
        setOnDismissListener(WatchRewardDialog::onDismiss);
    }

    private static void onDismiss(DialogInterface dialog) {
        PbnAnalyze.FirstRewardDialog.clickClose();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alert_watch_reward);
        View closeView = findViewById(R.id.frame_close);

        ImageView iconClose = findViewById(R.id.iv_close);
        closeView.setOnClickListener(this::onCloseClick);
        closeView.setOnTouchListener(new PressFeedbackListener(iconClose));

        findViewById(R.id.tv_btn).setOnClickListener(this::onRewardClick);
    }

    private void onCloseClick(View view){
        dismiss();
    }

    private void onRewardClick(View view) {
        // Removing the listener first keeps this path from also logging a close; the callback is
        // run without a null check, so it has to be non-null.
        setOnDismissListener(null);
        dismiss();
        PbnAnalyze.FirstRewardDialog.clickWatch();
        rewardCallback.run();
    }

    @Override
    public void show() {
        super.show();

        Window w = getWindow();
        if (w == null) {
            return;
        }
        // Overrides the style's size with full width, content height and centering; clearing the
        // decor padding removes its inset so the content reaches the window edges.
        WindowManager.LayoutParams params = w.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;

        w.getDecorView().setPadding(0, 0, 0, 0);

        w.setAttributes(params);

        PbnAnalyze.FirstRewardDialog.logShow();
    }
}
