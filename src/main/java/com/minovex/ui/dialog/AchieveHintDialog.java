/*
 * Shows a bottom sheet for one achievement, with an optional badge image, level number and
 * description, and an action button whose click is passed on to the caller. The constructor stores
 * the values and sets up logging of a close on every dismiss. onCreate fills the layout, and show
 * places the window full width at the bottom of the screen and logs the display.
 */
package com.minovex.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.common.util.UiUtils;
import com.minovex.ui.widget.PressFeedbackListener;
import com.tapgames.coloringtap.R;

public class AchieveHintDialog extends Dialog {

    /**
     * Never changed in this class, so both window helpers run whenever a window exists.
     */
    private boolean enabled = true;

    private final String description;
    private final int level;
    private final int imageRes;
    private String achieveName;
    private final int buttonTextRes;
    private final View.OnClickListener clickListener;

    public AchieveHintDialog(@NonNull Context context, String name, int image, int level, int buttonTextRes, String description, View.OnClickListener clickListener) {
        super(context, R.style.BottomComfirmDialog);

        this.achieveName = name;
        this.imageRes = image;
        this.level = level;
        this.description = description;
        this.buttonTextRes = buttonTextRes;
        this.clickListener = clickListener;

        // Back and taps outside both dismiss, and so both reach the close logging set up below.
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        this.setOnDismissListener(dialog -> reportDismiss(name, dialog));

    }

    private static void reportDismiss(String name, DialogInterface dialog) {
        PbnAnalyze.AchDetailDialog.clickClose(name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bottom_achieve_hint);

        ImageView ivIcon = findViewById(R.id.achieve_img);

        // Zero keeps the image the layout declares; likewise a level of 0 or less and an empty or
        // null description leave their views as laid out.
        if (imageRes != 0)
        {
            ivIcon.setImageResource(imageRes);
        }

        if (level > 0)
        {
            ((TextView)findViewById(R.id.tv_level)).setText(level+"");
        }

        TextView tvDesc = findViewById(R.id.tv_desc);
        if (!TextUtils.isEmpty(description)){
            // The earn-badge string is appended right after the description, with no separator
            // added here.
            tvDesc.setText(description + getContext().getString(R.string.pbn_msg_to_earn_badge));
        }

        TextView tvBtn = findViewById(R.id.tv_btn);
        // A button text resource of 0 falls back to the get-now string.
        if (buttonTextRes == 0) {
            tvBtn.setText(R.string.pbn_achieve_btn_get_now);

        }else {
            tvBtn.setText(buttonTextRes);
        }

        tvBtn.setOnClickListener(this :: onButtonClick);

        View buttonClose = findViewById(R.id.f_close);
        assert buttonClose != null;
        buttonClose.setOnClickListener(this :: onCloseClick);
        ImageView ivClose = findViewById(R.id.iv_close);
        buttonClose.setOnTouchListener(new PressFeedbackListener(ivClose));
    }

    /**
     * The dismiss listener is not cleared, so a button tap logs both a close and a go event before
     * the caller's listener runs; clickListener must be non-null.
     */
    private void onButtonClick(View v) {
        dismiss();
        PbnAnalyze.AchDetailDialog.clickGo(achieveName);
        clickListener.onClick(v);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * Returns without showing when there is no window. The flag is set off before super.show and
     * on again after it, with system UI hidden in between. The layout params are applied after
     * showing: the sheet spans the width, wraps its height and sits at the bottom, with decor
     * padding removed so it reaches the screen edges.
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

        PbnAnalyze.AchDetailDialog.logShow(achieveName);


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
