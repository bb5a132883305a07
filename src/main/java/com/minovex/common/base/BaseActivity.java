/*
 * Base screen class that ties each activity into app-wide state. onCreate runs the launch check,
 * breadcrumb logging, pre-create setup before super.onCreate, immersive mode and the expiry
 * receiver. onStart and onStop count started activities in App.instanceCounter to detect the app
 * entering and leaving the foreground. onResume and onPause register and unregister the expiry
 * receiver and schedule or clear the delayed re-hide of the system UI.
 */
package com.minovex.common.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.account.listener.CloudUserReceiver;
import com.minovex.analyze.EventCounter;
import com.minovex.analyze.MarketingAnalyze;
import com.minovex.business.ads.BaseAdActivity;
import com.minovex.business.freeHint.FreeHintController;
import com.minovex.common.util.UiUtils;
import com.minovex.common.analyze.Analytics;
import com.minovex.crash.CrashReporter;
import com.minovex.data.pack.PackRepository;
import com.minovex.lifecycle.ActivityInitializer;
import com.tapgames.coloringtap.R;

public abstract class BaseActivity extends BaseAdActivity {

    protected boolean immersiveMode = true;
    private Handler handler;
    private CloudUserReceiver userExpireMonitor;
    private Dialog expireDialog;

    /**
     * True only on API level 19 exactly, not on later versions.
     */
    public static boolean isKitKat() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT;
    }

    /**
     * The check compares the simple class name, so any class named SplashActivity passes and marks
     * the ad as shown. Nothing happens when shouldShowAd is false.
     */
    private void isAlive() {
        if (App.getInstance().shouldShowAd()) {
            if (getClass().getSimpleName().equals("SplashActivity")) {
                App.getInstance().markShown();
            } else {
                Logger.d("start App with Activity: " + this.getClass().getSimpleName() + ", not SplashActivity!");
                this.finish();
                App.getInstance().exitApp();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Only the splash activity may start the app; any other activity launched first
        // finishes and exits the app.
        isAlive();


        if (isKitKat()) {
            CrashReporter.addEvent("Activity: " + this.getClass().getName() + " onCreate!");
        }
        ActivityInitializer.onPreCreate(this);
        super.onCreate(savedInstanceState);

        handler = new Handler();

        if (immersiveMode) {
            UiUtils.hideSystemUi(getWindow().getDecorView());
        }
        listenUiVisibility(getWindow().getDecorView());

        // register and unregister are called in onResume, onPause and onDestroy, so expiry dialogs
        // come from a resumed screen.
        userExpireMonitor = new CloudUserReceiver(this) {
            @Override
            protected void onUserExpired() {
                showExpireDialog();
            }
        };

        PackRepository.getInstance().prepare();
    }

    /**
     * Any dialog still showing is dismissed first, so repeated expiry events leave only one dialog
     * on screen.
     */
    protected void showExpireDialog() {
        if (expireDialog != null && expireDialog.isShowing()) {
            expireDialog.dismiss();
        }
        expireDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.pbn_cloud_user_expire_msg)
                .setPositiveButton(R.string.pbn_cloud_user_expire_positive_btn, BaseActivity::dismissDialog)
                .show();
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();

    }

    @Override
    protected void onStop() {
        // Together with onStart, this keeps App.instanceCounter equal to the number of started
        // activities of this base class; when it drops back to zero, pending event counts are
        // flushed. Example: A starts (0 to 1, foreground), B starts (1 to 2), A stops (2 to 1), B
        // stops (1 to 0, flush).
        super.onStop();

        App.instanceCounter--;
        if (App.instanceCounter == 0) {
            EventCounter.getInstance().flush();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The zero check comes before the increment, so only the first started activity triggers
        // onAppForeground.
        if (App.instanceCounter == 0) {
            onAppForeground();
        }
        App.instanceCounter++;
    }

    protected void onAppForeground() {

        // Compares the full class name, so the free hint controller keeps running when the splash
        // screen brings the app forward.
        if (!"com.minovex.business.splash.SplashActivity".equals(getComponentName().getClassName())) {
            FreeHintController.getInstance(this).stop();
        }

        MarketingAnalyze.OpenCountMarketing.checkTrigger();

    }

    @Override
    protected void onResume() {
        super.onResume();

        Analytics.onResume(this);

        // Re-hides the system bars one second after resuming; onPause clears this pending post, so
        // it does not run after the screen pauses.
        handler.postDelayed(this::getColorView, 1000);
        userExpireMonitor.register();
    }

    private void getColorView() {
        if (immersiveMode) {
            UiUtils.hideSystemUi(getWindow().getDecorView());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        Analytics.onPause(this);

        // Passing null removes every callback and message posted to this handler, including the
        // delayed re-hide.
        handler.removeCallbacksAndMessages(null);
        userExpireMonitor.unregister();
    }

    @Override
    protected void onDestroy() {
        if (isKitKat()) {
            CrashReporter.addEvent("Activity: " + this.getClass().getName() + " onDestroy!");
        }
        super.onDestroy();
        userExpireMonitor.unregister();
        handler.removeCallbacksAndMessages(null);
        // Dismissing here keeps a showing expiry dialog from outliving its activity.
        if (expireDialog != null && expireDialog.isShowing()) {
            expireDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Re-applies immersive mode whenever the system UI visibility changes.
     */
    private void listenUiVisibility(View decorView) {
        if (decorView == null) return;
        decorView.setOnSystemUiVisibilityChangeListener(this::onRewardRequest);
    }

    /**
     * Ignores the reported visibility and re-applies the hidden state while immersive mode is on,
     * so bars revealed by the user are hidden again.
     */
    private void onRewardRequest(int visibility) {
        if (immersiveMode) {
            UiUtils.hideSystemUi(getWindow().getDecorView());
        }
    }
}
