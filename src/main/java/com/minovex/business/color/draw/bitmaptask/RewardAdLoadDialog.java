/*
 * Turns the generic reward-load dialog into a version that also shows an ad-unit text button and
 * can report success. The host calls setAdSource before the user taps that button and calls
 * onLibraryReady once content is ready. onLibraryReady stores the controller, moves the dialog to
 * the success state through the shared handler and stops the timeout countdown. The overridden
 * setState fully replaces the base version: it never touches margins or close entries, and it adds
 * a success look. Tapping the center button in the success state asks the controller to show the
 * ad, then dismisses while logging elapsed time.
 */
package com.minovex.business.color.draw.bitmaptask;

import android.app.Activity;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.ads.AdPlaceholder;
import com.minovex.business.library.reward.RewardControllerImpl;
import com.tapgames.coloringtap.R;

public class RewardAdLoadDialog extends RewardLoadDialog {
    private TextView bottomAdText;

    /**
     * Opaque object passed unchanged to AdPlaceholder.showAd when the bottom ad text is tapped; it
     * stays null until setAdSource is called.
     */
    private Object adSource;

    public RewardAdLoadDialog(Activity activity, String timeout) {
        super(activity, timeout);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        bottomAdText = findViewById(R.id.tv_bottom_ad);
        bottomAdText.setVisibility(View.VISIBLE);
        bottomAdText.setText(AdPlaceholder.resolveAdUnit(getContext()));
        bottomAdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdPlaceholder.showAd(adSource, 1, activity);
                PbnAnalyze.DlgRewardLoad.logClickPurchase();
            }
        });
        // The bottom close text is hidden once here; because the overridden setState never changes
        // its visibility, it stays hidden in every state.
        closeBottomText.setVisibility(View.GONE);
    }

    @Override
    protected void onNotReadyClick() {
        // Unlike the base class, a tap while loading only logs and leaves the dialog open.
        PbnAnalyze.DlgRewardLoad.logClickWatch(PbnAnalyze.DlgRewardLoad.clkWatch.not_ready);
    }

    @Override
    protected void onRetryClick() {
        // super checks the network and either shows the no-network state or restarts loading and
        // the countdown before this click is logged.
        super.onRetryClick();
        PbnAnalyze.DlgRewardLoad.logClickWatch(PbnAnalyze.DlgRewardLoad.clkWatch.try_again);
    }

    @Override
    protected void onReadyClick() {
        PbnAnalyze.DlgRewardLoad.logClickWatch(PbnAnalyze.DlgRewardLoad.clkWatch.ready);
        // The controller is only set by onLibraryReady and may be null there, so the ad is skipped
        // but the dialog still dismisses.
        if (libraryListener != null) {
            libraryListener.tryShowAd();
        }
        dismissWithProgress();
    }

    @Override
    protected void setState(int state) {
        this.state = state;
        switch (state) {
            case STATE_LOADING:
                // 设置按钮样式
                centerText.setBackgroundResource(R.drawable.bg_btn_gray);
                centerText.setUseShadow(false);

                centerText.setText(activity.getResources().getText(R.string.pbn_ad_dialog_showad));
                // 居中文本
                centerTipText.setText(activity.getResources().getString(R.string.pbn_ad_video_loading_tip));
                backgroundImage.setImageResource(R.drawable.notification_template_icon_bg);
                timerView.setVisibility(View.VISIBLE);
                break;
            case STATE_FAILED:
            case STATE_NO_NETWORK:
                // 设置按钮样式
                centerText.setBackgroundResource(R.drawable.bg_btn_pink);
                centerText.setText(activity.getResources().getText(R.string.pbn_ad_dialog_load_reload));
                // 底部图片
                backgroundImage.setImageResource(R.drawable.notification_tile_bg);
                // 去掉倒计时
                timerView.setVisibility(View.GONE);
                // 广告加载失败的埋点
                PbnAnalyze.RewardLoadFailDialog.logShow();
                break;
            // Only this subclass gives the success state a look: a pink shadowed button, a success
            // tip and the countdown hidden.
            case STATE_SUCCESS:
                centerText.setBackgroundResource(R.drawable.bg_btn_pink);
                centerText.setUseShadow(true);
                centerText.setText(activity.getResources().getText(R.string.pbn_ad_dialog_showad));
                centerTipText.setText(activity.getResources().getString(R.string.pbn_ad_dialog_load_success));
                backgroundImage.setImageResource(R.drawable.notify_panel_notification_icon_bg);
                timerView.setVisibility(View.GONE);
                break;
        }
        if (state == STATE_FAILED) {
            // 居中大文本
            centerTipText.setText(activity.getResources().getString(R.string.pbn_ad_dialog_load_fail));
        } else if (state == STATE_NO_NETWORK) {
            // 居中大文本
            centerTipText.setText(activity.getResources().getString(R.string.pbn_err_library_not_network));
        }
    }

    /**
     * Left empty so the countdown keeps running even when the host asks to pause it.
     */
    @Override
    public void pauseCountDown() {
    }

    @Override
    public void resumeCountDown() {

    }

    private RewardControllerImpl libraryListener;

    @UiThread
    public void onLibraryReady(@Nullable RewardControllerImpl listener) {
        this.libraryListener = listener;
        // The state change goes through the handler and so applies on a later message, not inside
        // this call.
        handler.sendEmptyMessage(STATE_SUCCESS);
        // Cancelling stops a late onFinish from reporting a timeout after content is ready.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public void setAdSource(Object adSource) {
        this.adSource = adSource;
    }
}
