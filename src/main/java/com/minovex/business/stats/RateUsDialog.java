/*
 * Scale-in dialog that asks for a rating. After inflating its layout it binds the not-now text,
 * the rate card and the close frame. Every action dismisses the dialog and then tells the
 * RateUsListener which action happened; nothing is sent when the listener is null. Back dismisses
 * the dialog, but a tap outside does not.
 */
package com.minovex.business.stats;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.minovex.ui.dialog.BaseScaleDialog;
import com.minovex.ui.widget.PressFeedbackListener;
import com.tapgames.coloringtap.R;

public class RateUsDialog extends BaseScaleDialog {
    private FrameLayout rateUsView;
    private FrameLayout closeFrame;
    private TextView notNowView;
    private ImageView closeIcon;
    private RateUsListener listener;

    public RateUsDialog(Context context, RateUsListener listener) {
        super(context, R.style.ColorImgPrepareDialog);
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rateus_3);
        // On API 19 and below CardView draws its own shadow, so compat padding reserves room for
        // it and corner-overlap padding is turned off.
        if (Build.VERSION.SDK_INT <= 19) {
            CardView root = findViewById(R.id.cv_root);
            root.setUseCompatPadding(true);
            root.setPreventCornerOverlap(false);
        }
        // Views are looked up before listeners are attached, because bindListeners dereferences
        // those fields.
        bindViews();
        bindListeners();
    }

    private void bindViews() {
        notNowView = findViewById(R.id.tv_not_now);
        rateUsView = findViewById(R.id.cv_rateus);
        closeIcon = findViewById(R.id.iv_close);
        closeFrame = findViewById(R.id.frame_close);
    }

    private void bindListeners() {
        notNowView.setOnClickListener(this::onNotNowClicked);
        rateUsView.setOnClickListener(this::onRateClicked);
        closeFrame.setOnClickListener(this::onCloseClicked);
        // Clicks land on the larger close frame, while the touch listener is handed the icon it
        // gives press feedback on.
        closeFrame.setOnTouchListener(new PressFeedbackListener(closeIcon));
    }

    private void onNotNowClicked(View v) {
        notifyNotNow();
    }

    private void onRateClicked(View v) {
        notifyRate();
    }

    private void onCloseClicked(View v) {
        dismissAndNotify(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back reports onBackPress after the default cancel handling has run.
        dismissAndNotify(false);
    }

    private void dismissAndNotify(boolean isCloseClick) {
        dismiss();
        if (listener != null) {
            if (isCloseClick) {
                listener.onCloseClick();
            } else {
                listener.onBackPress();
            }
        }
    }

    private void notifyNotNow() {
        dismiss();
        if (listener != null) {
            listener.onNotNow();
        }
    }

    private void notifyRate() {
        dismiss();
        if (listener != null) {
            // A fixed -1 is passed as the rating because no star count is chosen in this dialog.
            listener.onRateUs(-1);
        }
    }

}
