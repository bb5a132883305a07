/*
 * Asks whether to leave or keep coloring, dismisses, then reports the choice to an
 * ExitConfirmListener, and keeps two preference flags that decide whether it should appear.
 * Showing the dialog records it as shown, markDrawn records that the user has drawn, and
 * shouldShow is true only while neither has happened, so callers gating on shouldShow see it at
 * most once and never after drawing.
 */
package com.minovex.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.library.base.PrefUtils;
import com.minovex.ui.widget.PressFeedbackListener;
import com.tapgames.coloringtap.R;

public class ExitConfirmDialog extends BaseScaleDialog {

    ExitConfirmListener listener;

    public ExitConfirmDialog(Context context, ExitConfirmListener listener) {
        super(context, R.style.ColorImgPrepareDialog);

        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();

        Window window = getWindow();
        if(window != null){
            window.setBackgroundDrawableResource(android.R.color.transparent);

            PbnAnalyze.Hints2Dialog.logShow();
        }

        markExitConfirmShown();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_color_exit_confirm);

        setCanceledOnTouchOutside(false);

        ImageView closeImg = findViewById(R.id.iv_close);
        View closeFrame = findViewById(R.id.frame_close);
        closeFrame.setOnTouchListener(new PressFeedbackListener(closeImg));

        closeFrame.setOnClickListener(this::onCloseClick);
        findViewById(R.id.tv_leave).setOnClickListener(this::onLeaveClick);
        findViewById(R.id.tv_continue).setOnClickListener(this::onContinueClick);
    }

    /**
     * The close control counts as choosing to continue, not to leave.
     */
    private void onCloseClick(View view) {
        onContinue();
    }

    private void onLeaveClick(View view) {
        onLeave();
    }

    private void onContinueClick(View view) {
        onContinue();
    }

    /**
     * Logs and dismisses before calling the listener, so the listener runs after the dialog is
     * already closing.
     */
    private void onLeave() {
        PbnAnalyze.Hints2Dialog.clickLeave();
        dismiss();
        if(listener != null){
            listener.onLeave();
        }
    }


    private void onContinue() {
        PbnAnalyze.Hints2Dialog.clickContinue();
        dismiss();
        if(listener != null){
            listener.onContinue();
        }
    }

    /**
     * Example: on a fresh install isExitConfirmNotShown is false and hasDrawn is false, so this
     * returns true; after one show the flag is stored as false, isExitConfirmNotShown turns true
     * and this returns false.
     */
    public static boolean shouldShow() {
        return !isExitConfirmNotShown() && !hasDrawn();
    }

    private static final String KEY_IMG_EXIT_CONFIRM = "img_exit_confirm";
    /**
     * Whatever its name suggests, this returns true once the dialog has been shown: the stored
     * value falls back to true and markExitConfirmShown writes false.
     */
    public static boolean isExitConfirmNotShown(){
        return !(PrefUtils.getBoolean(KEY_IMG_EXIT_CONFIRM, true));
    }

    private static void markExitConfirmShown(){
        PrefUtils.putBoolean(KEY_IMG_EXIT_CONFIRM, false);
    }

    private static final String KEY_HAS_DRAWED = "pref_key_has_drawed";
    public static boolean hasDrawn(){
        return PrefUtils.getBoolean(KEY_HAS_DRAWED, false);
    }

    public static void markDrawn(){
        PrefUtils.putBoolean(KEY_HAS_DRAWED, true);
    }

    public interface ExitConfirmListener{
        void onLeave();

        void onContinue();
    }
}
