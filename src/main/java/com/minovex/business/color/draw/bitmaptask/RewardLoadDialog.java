/*
 * Shows a modal dialog while a reward video loads, driven by a small state machine of loading,
 * failed, no-network and success codes. Every state change is posted to a handler whose callback
 * calls setState, so callers send a code and the UI updates on the next message. show() enters
 * loading, starts a CountDownTimer and logs the display; the timer updates the remaining-seconds
 * text and reports ticks and the timeout to the RewardLoadListener. The listener reacts, for
 * example by calling onLoadFailed. A center-button click is routed by the current state to
 * not-ready, retry or ready hooks that subclasses override. Back, close and dismiss paths cancel
 * the timer and log analytics by state.
 */
package com.minovex.business.color.draw.bitmaptask;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.common.util.DimenUtil;
import com.minovex.library.base.NetworkUtils;
import com.minovex.ui.widget.RubikTextView;
import com.minovex.ui.dialog.BaseScaleDialog;
import com.tapgames.coloringtap.R;

public class RewardLoadDialog extends BaseScaleDialog {
    private final String tag = this.getClass().getSimpleName();
    /**
     * These values double as Message.what codes for the handler, so they must stay distinct and
     * match the cases in setState.
     */
    final int STATE_LOADING = 0;
    final int STATE_FAILED = 1;
    final int STATE_NO_NETWORK = 2;
    final int STATE_SUCCESS = 3;
    /**
     * Read by the click routing and by onBackPressed, so it must be updated before any view
     * changes that could trigger a click.
     */
    int state = STATE_LOADING;

    @Nullable
    View.OnClickListener clickListener;
    // 奖励广告加载失败、视频加载中、可播放
    RubikTextView centerText;
    // 关闭对话框对应的点击躲藏区域
    View closeTopView;
    // 关闭对话框用的文本
    TextView closeBottomText;
    // 提示文本
    TextView centerTipText;
    // 广告加载中倒计时的文本
    @Nullable
    private TextView timeText;
    // 广告加载中
    @Nullable
    ImageView backgroundImage;
    // 所有对外可调用方法在主线程
    Handler handler;
    View timerView;

    /**
     * At most one live timer: startCountDown cancels the previous one before replacing it.
     */
    CountDownTimer countDownTimer;
    // 由外部传入的倒计时，单位毫秒
    private long timeoutMillis = 10000;
    // 倒计时剩余毫秒数
    private long remainingMillis = timeoutMillis;
    @Nullable
    private RewardLoadDialog.RewardLoadListener listener;

    @Nullable
    private Runnable onCancelCallback;
    
    // for create context
    protected final Activity activity;

    public RewardLoadDialog(final Activity activity) {
        super(activity, R.style.ColorImgPrepareDialog);
        this.activity = activity;
        // The callback returns false after applying the state, so any default message handling
        // still runs.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                setState(msg.what);
                return false;
            }
        });
    }

    public RewardLoadDialog(final Activity activity, String timeout) {
        this(activity);
        try {
            // The timeout is given in seconds, so "15" gives 15000 ms; a null or non-numeric value
            // keeps the 10000 ms default.
            timeoutMillis = Long.parseLong(timeout) * 1000;
        } catch (Exception e) {
            Log.i(tag, "倒计时配置错误");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be looked up before setState and bindClickListeners use them; outside taps
        // never cancel, so only back or the close entries can close the dialog.
        setupViews();
        setCanceledOnTouchOutside(false);
        setState(STATE_LOADING);
        bindClickListeners();
    }

    /**
     * 绑定UI
     */
    protected void setupViews() {
        setContentView(R.layout.dialog_ad_load);
        centerText = findViewById(R.id.tv_center);
        closeTopView = findViewById(R.id.v_close_top);
        closeBottomText = findViewById(R.id.tv_close_bottom);
        centerTipText = findViewById(R.id.tv_center_tip);
        timeText = findViewById(R.id.tv_time);
        backgroundImage = findViewById(R.id.iv_background);
        timerView = findViewById(R.id.fl_timer);
    }

    @Override
    public void onBackPressed() {
        // The cancel callback and logging run after super, so they happen even though the dialog
        // is already closing.
        super.onBackPressed();
        if (onCancelCallback != null) {
            onCancelCallback.run();
        }
        // 奖励广告的埋点
        switch (state) {
            case STATE_LOADING:
                PbnAnalyze.DlgRewardLoad.logClickClose();
                break;
            case STATE_FAILED:
                PbnAnalyze.RewardLoadFailDialog.clickClose();
                break;
        }
    }

    private void bindClickListeners() {
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the center button depends on state; both close views end in onBackPressed.
                switch (v.getId()) {
                    case R.id.tv_center:
                        // A success click before any state change is impossible here because state
                        // starts at loading and only handler messages change it.
                        switch (state) {
                            case STATE_LOADING:
                                onNotReadyClick();
                                break;
                            case STATE_FAILED:
                            case STATE_NO_NETWORK:
                                onRetryClick();
                                break;
                            case STATE_SUCCESS:
                                onReadyClick();
                                break;
                        }
                        break;
                    case R.id.v_close_top:
                        onCloseTopClick();
                        break;
                    case R.id.tv_close_bottom:
                        onCloseBottomClick();
                        break;
                }
            }
        };
        centerText.setOnClickListener(clickListener);
        closeTopView.setOnClickListener(clickListener);
        closeBottomText.setOnClickListener(clickListener);
    }

    protected void onRetryClick() {
        PbnAnalyze.RewardLoadFailDialog.clickRetry();
        // With no network the listener is not told to retry and no countdown starts; the dialog
        // just switches to the no-network look.
        boolean b = NetworkUtils.isNetworkAvailable(activity);
        if (!b) {
            handler.sendEmptyMessage(STATE_NO_NETWORK);
            return;
        }
        if (listener != null) {
            listener.onRetry();
        }
        PbnAnalyze.DlgRewardLoad.logShow();
        handler.sendEmptyMessage(STATE_LOADING);
        // Each retry restarts the full timeout, not the remaining time.
        startCountDown(timeoutMillis);
    }

    private void onCloseTopClick() {
        onBackPressed();
    }

    protected void onCloseBottomClick() {
        onBackPressed();
    }

    protected void onNotReadyClick() {
        onBackPressed();
    }

    protected void onReadyClick() {

    }

    /**
     * 根据状态改变UI，和监听器方法代码合起来，完成Dialog状态机
     * 注：只能在UI线程调用
     *
     * @param state {@link #STATE_FAILED}, {@link #STATE_LOADING}, {@link #STATE_SUCCESS}
     */
    @UiThread
    protected void setState(final int state) {
        this.state = state;
        switch (state) {
            case STATE_LOADING:
                // 设置按钮样式
                centerText.setText(activity.getResources().getText(R.string.pbn_common_btn_close));
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) centerText.getLayoutParams();
                // The 40 dp bottom margin while loading is reset to 0 in the failed states, so
                // each state must set it again.
                layoutParams.setMargins(0,0,0,DimenUtil.dpToPx(activity, 40));
                centerText.setLayoutParams(layoutParams);
                // 居中文本
                centerTipText.setText(activity.getResources().getString(R.string.pbn_ad_video_loading_tip));
                backgroundImage.setImageResource(R.drawable.notification_template_icon_bg);
                timerView.setVisibility(View.VISIBLE);
                // 关闭入口
                closeTopView.setVisibility(View.GONE);
                closeBottomText.setVisibility(View.GONE);
                break;
            case STATE_FAILED:
            case STATE_NO_NETWORK:
                // 设置按钮样式
                centerText.setText(activity.getResources().getText(R.string.pbn_common_btn_try_again));
                LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) centerText.getLayoutParams();
                layoutParams3.setMargins(0,0,0,0);
                centerText.setLayoutParams(layoutParams3);
                // 底部图片
                backgroundImage.setImageResource(R.drawable.notification_tile_bg);
                // 去掉倒计时
                timerView.setVisibility(View.GONE);
                // 关闭入口
                closeTopView.setVisibility(View.VISIBLE);
                closeBottomText.setVisibility(View.VISIBLE);
                // 广告加载失败的埋点
                PbnAnalyze.RewardLoadFailDialog.logShow();
                break;
        }
        // Failed and no-network share one look and differ only in this tip text.
        if (state == STATE_FAILED) {
            // 居中大文本
            centerTipText.setText(activity.getResources().getString(R.string.pbn_ad_video_load_fail));
        } else if (state == STATE_NO_NETWORK) {
            // 居中大文本
            centerTipText.setText(activity.getResources().getString(R.string.pbn_err_library_not_network));
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Resetting here means a later resumeCountDown after a dismiss would count the full
        // timeout again.
        remainingMillis = timeoutMillis;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public void pauseCountDown() {
        // Cancelling keeps remainingMillis at the last tick value, which resumeCountDown uses.
        if (isShowing() && countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public void resumeCountDown() {
        if (isShowing()) {
            // Resumes from the last tick, so up to one second of progress may repeat.
            startCountDown(remainingMillis);
        }
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            // Set after super.show() because the window background is only applied once the dialog
            // is showing.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        // Loading is posted again on every show, so a reused dialog starts from the loading look.
        handler.sendEmptyMessage(STATE_LOADING);
        startCountDown(timeoutMillis);
        PbnAnalyze.DlgRewardLoad.logShow();
    }

    private void startCountDown(long millis) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // 多加0.1秒
        countDownTimer = new CountDownTimer(millis + 100, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingMillis = millisUntilFinished;
                // Seconds are rounded, so 9100 ms shows 9 and 9600 ms would show 10.
                timeText.setText(String.valueOf(Math.round(millisUntilFinished / 1000f)));
                if (listener != null) {
                    listener.onTick2();
                }
            }

            @Override
            public void onFinish() {
                // The listener decides what a timeout means; the dialog itself does not change
                // state here.
                if (listener != null) {
                    listener.onTimeout();
                }
                // Resetting allows the next countdown or elapsed-time log to start from the full
                // timeout.
                remainingMillis = timeoutMillis;
                countDownTimer.cancel();
            }
        };
        countDownTimer.start();
    }

    /**
     * 广告加载失败，状态改变，注：只能在UI线程调用
     */
    @UiThread
    public void onLoadFailed() {
        // Posting instead of calling setState applies the change on the next handler message.
        handler.sendEmptyMessage(STATE_FAILED);
    }

    /**
     * 网络错误，状态改变，注：只能在UI线程调用
     */
    @UiThread
    public void onNoNetwork() {
        handler.sendEmptyMessage(STATE_NO_NETWORK);
    }

    /**
     * 设置Listener，注：只能在UI线程调用
     */
    @UiThread
    public void setListener(@Nullable RewardLoadDialog.RewardLoadListener listener) {
        this.listener = listener;
    }

    /**
     * 返回已经花费的秒数
     */
    private int elapsedSeconds() {
        // With a 10000 ms timeout and 6100 ms left this gives round(3.9) = 4 seconds.
        return Math.round((timeoutMillis - remainingMillis) / 1000f);
    }

    public void dismissWithProgress() {
        // The guard means a closed dialog logs nothing and is not dismissed twice.
        if (isShowing()) {
            PbnAnalyze.DlgRewardLoad.logShowAdsTime(elapsedSeconds());
            dismiss();
        }
    }

    public void setOnCancelCallback(@Nullable Runnable onCancelCallback) {
        this.onCancelCallback = onCancelCallback;
    }

    /**
     * Callbacks run on the CountDownTimer's thread, which here is the thread that started it.
     */
    public interface RewardLoadListener {
        /**
         * 倒计时结束
         */
        void onTimeout();

        void onTick2();

        /**
         * 重试时会回调
         */
        void onRetry();
    }
}
