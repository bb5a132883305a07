/*
 * Launch screen that reads the launch intent, runs startup initialization, waits for the A/B test
 * config, then routes to the next screen and finishes. After an optional permission check,
 * getColorView reads a notification action or deeplink URI, sets up analytics, payment and drawing
 * helpers, starts the A/B fetch and, if needed, the one-time data upgrade. A usable A/B result or
 * a fetch error reaches scheduleStart, which posts ActivityCheckTask after splashDelay; a parse
 * error shows a retry dialog whose dismissal fetches again. ActivityCheckTask re-posts itself
 * every 100 ms while the upgrade runs, then checks free storage and opens DeeplinkJumpActivity,
 * MainActivity or GdprActivity.
 */
package com.minovex.business.splash;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.debug.log.Logger;
import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.multi.SnackbarOnAnyDeniedMultiplePermissionsListener;
import com.minovex.App;
import com.minovex.CacheHolder;
import com.minovex.EncodedStrings;
import com.minovex.abtest.ABTestManager;
import com.minovex.analyze.DeeplinkAnalyzer;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.BusinessDefaults;
import com.minovex.business.ads.AdManager;
import com.minovex.business.claim.DailyRewardState;
import com.minovex.business.color.draw.ColorDrawHelper;
import com.minovex.business.color.draw.ColorProgressRecovery;
import com.minovex.business.color.draw.guide.GuideManager;
import com.minovex.business.gdpr.GdprActivity;
import com.minovex.business.gdpr.GdprUtils;
import com.minovex.business.library.bonus.DeeplinkManager;
import com.minovex.business.main.MainActivity;
import com.minovex.business.main.MainLogger;
import com.minovex.business.pay.PayManager;
import com.minovex.common.base.BaseActivity;
import com.minovex.common.service.JobSchedulerService;
import com.minovex.common.util.StorageUtils;
import com.minovex.data.deeplink.DeeplinkData;
import com.minovex.data.local.LocalDataSourceImpl;
import com.minovex.data.repository.ColorImageRepo;
import com.minovex.data.time.ActiveDays;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.library.base.ThreadHelper;
import com.minovex.performance.StartupTimer;
import com.minovex.preload.PreloadSettings;
import com.minovex.ui.dialog.AbTestRetryDialog;
import com.tapgames.coloringtap.R;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.List;

public class SplashActivity extends BaseActivity {

    /**
     * Set by isAlive for the two notification actions; navigateNext then passes true to
     * MainActivity.
     */
    private boolean fromNotification = false;

    /**
     * Parsed from the intent URI; null for notification launches or URIs that do not parse. When
     * set, navigation goes through DeeplinkJumpActivity or is handed to GdprActivity.
     */
    private DeeplinkData deeplinkData = null;
    private String action;

    /**
     * Created in onCreate on the main thread; all delayed work here is posted on it, and onDestroy
     * removes every pending callback.
     */
    private Handler handler;
    /**
     * True when free space was under 10 MiB at the last check; makes startOrWarnStorage show an
     * exit dialog instead of navigating.
     */
    private boolean storageLow = false;

    /**
     * Guards the delayed storage check so only one is posted, from onCreate's branch or the first
     * focus change.
     */
    private boolean delayedStarted = false;

    /**
     * Milliseconds between scheduleStart and the splash task; raised to 2500 when all permissions
     * are granted.
     */
    private long splashDelay = 50;

    private Upgrade16Task upgradeTask = null;
    /**
     * True from startUpgradeTask until the task's onPostExecute; ActivityCheckTask polls it before
     * navigating.
     */
    private boolean upgrading = false;

    /**
     * Built in getColorView; scheduleStart posts it, so getColorView must run before any A/B
     * status arrives.
     */
    private ActivityCheckTask splashTask;
    /**
     * Retry dialog for A/B parse errors; created once, reused, and cleared by scheduleStart.
     */
    private AbTestRetryDialog dialog;
    /**
     * Snapshot taken in getColorView of whether the consent screen was already shown; lets
     * navigateNext skip checkGdpr.
     */
    private boolean gdprAgreed;
    /**
     * Only the all-granted case continues to getColorView; on any denial the snackbar listener
     * built in requestPermissions finishes the activity once its snackbar is dismissed.
     */
    private MultiplePermissionsListener permissionListener = new MultiplePermissionsListener() {


        @Override
        public void onPermissionsChecked(MultiplePermissionsReport report) {
            if (report.areAllPermissionsGranted()) {
                splashDelay = 2500;
                getColorView();
            }
        }

        @Override
        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions
                , PermissionToken token) {

        }
    };


    /**
     * The two notification actions mark a notification launch and drop any deeplink; any other
     * action treats the intent data as a possible deeplink URI.
     */
    private void isAlive() {
        Intent intent = getIntent();
        if (intent != null) {
            action = intent.getAction();
            if ("notifyNight".equals(action) || "notifyNoon".equals(action)) {
                fromNotification = true;
                deeplinkData = null;
            } else {
                Uri uri = intent.getData();
                handleDeeplink(uri);
            }
        }
    }

    /**
     * Parses the URI, stores the result, queues an analytics event for the three known types and
     * marks the data pending with DeeplinkManager; a null or unknown type skips only the event.
     */
    private void handleDeeplink(Uri uri) {
        if (uri == null) {
            return;
        }
        Logger.i("SplashActivity", "splash uri", uri);
        DeeplinkData deeplinkData = DeeplinkManager.parseUri(uri);
        // Stored even when parsing returns null, which clears any earlier value.
        this.deeplinkData = deeplinkData;
        if (deeplinkData != null) {
            if (deeplinkData.type != null) {
                Runnable r = null;
                switch (deeplinkData.type) {
                    case "coloring":
                        r = () -> sendColoringEvent(deeplinkData);
                        break;
                    case "hints":
                        r = () -> sendHintsEvent(deeplinkData);
                        break;
                    case "bonus":
                        r = () -> sendBonusEvent(deeplinkData);
                        break;
                    default:
                        break;
                }
                if (r != null) {
                    // Queued through runWhenReady so the event is sent once analytics is ready
                    // rather than now.
                    PbnAnalyze.runWhenReady(r);
                }
            }

            DeeplinkManager.getInstance().setPending(deeplinkData);
        }
    }

    /**
     * Each send method maps a deeplink type to its report: bonus to claim, coloring to finish,
     * hints to start.
     */
    private static void sendBonusEvent(DeeplinkData deeplinkData) {
        DeeplinkAnalyzer.reportDeeplinkClaim(deeplinkData.getBonusParam());
    }

    private static void sendColoringEvent(DeeplinkData deeplinkData) {
        DeeplinkAnalyzer.reportDeeplinkFinish(deeplinkData.getColoringParam());
    }

    private static void sendHintsEvent(DeeplinkData deeplinkData) {
        DeeplinkAnalyzer.reportDeeplinkStart(deeplinkData.getHintsParam());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d("SplashActivity", "onCreate....." + this);
        super.onCreate(savedInstanceState);

        // Must exist before dispatchInit, because the startup chain posts delayed work on it.
        handler = new Handler();

        // 国内包检查存储空间
        if ("gp".equals("cn")) {
            if (!delayedStarted) {
                delayedStarted = true;

                handler.postDelayed(this::checkStorageOnCreate, 10);
            }
        }

        dispatchInit();

    }

    private void checkStorageOnCreate() {

        checkStorageSpace();
    }

    /**
     * Startup sequence, reached directly from dispatchInit or after all permissions are granted.
     */
    private void getColorView() {

        if (!App.checkAndMarkAppInit(false)) {
            ActiveDays.recordActive();
        }

        // Must run before handleNotificationAnalytics, which reads the action and fromNotification
        // set here.
        isAlive();

        DailyRewardState.setClaimed(false);

        gdprAgreed = GdprUtils.isGdprShown();
        // Without a consent requirement analytics is enabled at once; otherwise it is left as it
        // is here.
        if (!GdprUtils.isConsentRequired()) {
            PbnAnalyze.setAnalyticsEnabled(true);
        }

        // navigateNext also marks the guide shown on every path; this marks it earlier for
        // consented users.
        if (gdprAgreed) {
            GuideManager.markGuideShown();
        }
        // Handle analytics
        handleNotificationAnalytics();

        // Created before initAbTest because the A/B callback can reach scheduleStart, which posts
        // this task.
        splashTask = new ActivityCheckTask(this);

        initAbTest();

        // 初始化付费
        PayManager.getInstance().init();

        ColorDrawHelper.init();

        StartupTimer.logElapsed("SplashActivity onCreate");

        // 数据升级
        if (!Upgrade16Task.isUpgradeDone()) {
            startUpgradeTask();
        }
    }

    /**
     * upgrading is set before the task starts so a splash task firing meanwhile waits;
     * onPostExecute clears it on the main thread whatever the result.
     */
    private void startUpgradeTask() {
        upgrading = true;
        upgradeTask = new Upgrade16Task() {

            @Override
            protected void onPostExecute(Boolean o) {
                onUpgradeFinished(o);
            }

            protected void onUpgradeFinished(Boolean aBoolean) {
                upgrading = false;
            }
        };
        // Runs on AsyncTask's shared thread pool, not its serial executor, so other AsyncTasks do
        // not queue behind the migration.
        upgradeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void initAbTest() {
        fetchAbTest();
    }

    private void fetchAbTest() {

        ABTestManager.getInstance()
                .setLogEnabled(false)
                .init(this::onAbTestStatus);
    }

    /**
     * Both success statuses continue startup, and only a local result also starts progress
     * recovery. A fetch failure still continues, while a parse failure waits on the retry dialog;
     * other statuses are ignored.
     */
    private void onAbTestStatus(ABTestManager.StatusType status) {
        switch (status) {
            case LOCAL_SUCCESS:
            case REMOTE_SUCCESS:
                ColorImageRepo.getInstance().refreshBaseUrl();

                scheduleStart();

                if (ABTestManager.StatusType.LOCAL_SUCCESS.equals(status)) {
                    ColorProgressRecovery.start2();
                }
                break;
            case ERROR_FAILURE:
                onAbTestError();
                break;
            case ERROR_PARSE:
                onAbTestParseError();
                break;
            default: // nop
        }
    }

    /**
     * Logs the failure and continues startup without fresh A/B data.
     */
    private void onAbTestError() {
        MainLogger.logEvent("解析BI数据失败, 请重试!");
        scheduleStart();
    }

    private void onAbTestParseError() {
        if (canShowDialog()) {
            showRetryDialog();
        }
    }

    private boolean canShowDialog() {
        return !isFinishing() && !isDestroyed();
    }

    private void showRetryDialog() {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // One dialog is reused; any dismissal starts a new A/B fetch.
        if (dialog == null) {
            dialog = new AbTestRetryDialog(this);
            dialog.setOnDismissListener(this::onRetryDismissed);
        }
        dialog.show();
    }

    private void onRetryDismissed(DialogInterface intf) {
        initAbTest();
    }

    private void scheduleStart() {
        if (!App.checkAndMarkAppInit(true)) {
            handleAds();

            if (AchieveManager.isEnabled()) {
                AchieveManager.getInstance().setEnabled(true);
            }
        }

        // The dismiss listener is removed first; otherwise this dismiss would re-run initAbTest
        // and start another fetch.
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        dialog = null;

        // JobScheduler exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobSchedulerService.scheduleJob(this);
        }

        // Picture preloading follows the piccache A/B switch.
        if (ABTestManager.getInstance().isSwitchOn("piccache", "off")) {
            PreloadSettings.preloadEnabled.set(true);
        } else {
            PreloadSettings.preloadEnabled.set(false);
        }

        // With the default 50 ms the task runs almost at once; after a permission grant it waits
        // 2500 ms.
        postSplashTask(splashDelay);
    }

    /**
     * ActivityCheckTask also calls this to re-post itself while the upgrade runs.
     */
    public void postSplashTask(long delayTime) {
        handler.postDelayed(splashTask, delayTime);
    }

    /**
     * The limit is 10 * 1024 * 1024 = 10,485,760 bytes: 8 MiB free sets storageLow, 12 MiB clears
     * it.
     */
    private void checkStorageSpace() {
        long left = StorageUtils.getAvailableStorage();
        if (left < 10 * 1024 * 1024) { //less than 10M
            Logger.e("SplashActivity", "STORAGE running LOW:" + left);
            storageLow = true;
        } else {
            storageLow = false;
        }
    }

    private void handleAds() {
        AdManager.init();
        StartupTimer.logElapsed("SplashActivity handleAds");
    }

    /**
     * Reports only notification launches; the noon action maps to clickAt11am and the night action
     * to clickAt5pm.
     */
    private void handleNotificationAnalytics() {
        if (fromNotification) {
            if ("notifyNoon".equals(action)) {
                PbnAnalyze.runWhenReady(PbnAnalyze.NotifyTags::clickAt11am);
            } else if ("notifyNight".equals(action)) {
                PbnAnalyze.runWhenReady(PbnAnalyze.NotifyTags::clickAt5pm);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The first focus change posts one storage check 10 ms later unless onCreate's branch
        // already did.
        if (!delayedStarted) {
            delayedStarted = true;
            handler.postDelayed(this::checkStorageOnFocus, 10);
            StartupTimer.logElapsed("SplashActivity onWindowFocusChanged");
        }

    }

    private void checkStorageOnFocus() {

        checkStorageSpace();
    }

    /**
     * Cancelling the upgrade means its onPostExecute is not called; removing all handler callbacks
     * drops a pending splash task or storage check.
     */
    @Override
    protected void onDestroy() {
        releaseResources();
        super.onDestroy();

        if (upgradeTask != null) {
            upgradeTask.cancel(true);
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void startMainFlow() {
        startOrWarnStorage();
    }

    /**
     * Enables the local data source and marks the guide and welcome as not needed, then picks the
     * next screen. Notification launches open MainActivity with true, consented users go straight
     * on, and the rest go through checkGdpr. A deeplink goes to DeeplinkJumpActivity unless
     * GdprActivity is opened, which then receives it as an extra. Every path finishes this
     * activity.
     */
    private void navigateNext() {
        LocalDataSourceImpl.getInstance().init(this);
        LocalDataSourceImpl.getInstance().setEnabled(true);
        Logger.i("AbTest", "use local data strategy");

        // 判断是否要引导显示欢迎页面
        GuideManager.markGuideShown();
        GuideManager.setNeedShowWelcome(false);
        if (fromNotification) {
            if (deeplinkData != null) {
                DeeplinkJumpActivity.start(this, deeplinkData);
            } else {
                MainActivity.start(this, true, null);
            }
            finish();
        } else if (gdprAgreed) {
            if (deeplinkData != null) {
                DeeplinkJumpActivity.start(this, deeplinkData);
            } else {
                MainActivity.start(this, false, deeplinkData);
            }
            finish();
        } else {
            // true means GdprActivity was started and takes over; otherwise consent is settled,
            // the shown flag is saved and routing continues.
            if (!checkGdpr()) {
                GdprUtils.markGdprShown();

                if (deeplinkData != null) {
                    DeeplinkJumpActivity.start(this, deeplinkData);
                } else {
                    MainActivity.start(this, false, deeplinkData);
                }
            }
            finish();
        }
    }

    /**
     * Stored state 1, or no consent requirement, enables analytics and returns false; the second
     * case also saves state 1, so later launches take the first branch. Otherwise GdprActivity is
     * started with the deeplink and true is returned.
     */
    private boolean checkGdpr() {
        int state = GdprUtils.getUserState();
        Logger.d("SplashActivity", "gdpr state=" + state);
        if (state == 1) {
            GdprUtils.setAnalyticsEnabled(true);
            return false;
        }

        if (!GdprUtils.isConsentRequired()) {
            Logger.i("SplashActivity", "isEu = false");
            GdprUtils.saveUserState(1);
            GdprUtils.setAnalyticsEnabled(true);
            return false;
        }
        Logger.i("SplashActivity", "isEu = true");

        Intent intent = new Intent(this, GdprActivity.class);
        intent.putExtra("deeplinkData", deeplinkData);
        startActivity(intent);
        return true;
    }

    /**
     * With low storage, the cache is cleared on a background thread and a non-cancelable dialog is
     * shown whose only button exits; no navigation happens on this path.
     */
    private void startOrWarnStorage() {
        if (!storageLow) {
            navigateNext();
        } else {
            ThreadHelper.runInBackground(SplashActivity::prepareAppData);

            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage(R.string.pbn_alert_phone_storage_not_available)
                    .setTitle(R.string.pbn_alert_title_phone_storage_low)
                    .setPositiveButton(R.string.pbn_common_btn_exit,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            })
                    .setCancelable(false);

            // show can throw once the window is gone; the activity then just finishes.
            try {
                if (!isFinishing() && !isDestroyed()) {
                    builder.show();
                }
            } catch (Exception ex) {
                finish();
            }
        }
    }

    private static void prepareAppData() {
        CacheHolder.get(App.getInstance()).clearCache();

    }

    /**
     * Chooses between the permission flow, adding a bottom image when encodedFourth matches, and
     * starting up directly.
     */
    private void dispatchInit() {
        if ("cn".equals("gp")) {
            if ("xiaomi".equals(EncodedStrings.encodedFourth)) {
                addXiaomiSplashImage();
            }
            requestPermissions();
        } else {
            getColorView();
        }
    }

    /**
     * Adds the image to the decor view, centered at the bottom with an s80 margin; a failure to
     * add it is ignored and startup goes on.
     */
    private void addXiaomiSplashImage() {

        Window window = getWindow();
        if (window == null) {
            return;
        }
        final ViewGroup vp = (ViewGroup) window.getDecorView();
        ImageView imageView = new ImageView(this);
        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.s80);
        imageView.setImageResource(R.drawable.notification_bg_low);
        try {
            vp.addView(imageView, lp);
        } catch (Exception ex) {
            // nop
        }
    }

    /**
     * Runtime permissions exist only from API 23; below that startup continues directly. On any
     * denial a snackbar offers a settings button.
     */
    private void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CompositeMultiplePermissionsListener compositePermissionsListener =
                    new CompositeMultiplePermissionsListener(
                            permissionListener,
                            SnackbarOnAnyDeniedMultiplePermissionsListener.Builder
                                    .with(getWindow().getDecorView(), BusinessDefaults.permissionTip)
                                    .withOpenSettingsButton(R.string.pbn_common_btn_settings)
                                    .withCallback(new Snackbar.Callback() {
                                        @Override
                                        public void onDismissed(Snackbar snackbar, int event) {
                                            super.onDismissed(snackbar, event);
                                            // Runs on every dismissal, including after the
                                            // settings button is used, so a denial always ends
                                            // this screen.
                                            finish();
                                        }

                                        @Override
                                        public void onShown(Snackbar snackbar) {
                                            super.onShown(snackbar);
                                        }
                                    })
                                    .build());
            Dexter.withActivity(this)
                    .withPermissions(BusinessDefaults.getCategoryList())
                    .withListener(compositePermissionsListener)
                    .check();
        } else {
            getColorView();
        }
    }

    private void releaseResources() {

    }

    /**
     * Holds the activity through a SoftReference so a pending post does not keep it strongly
     * reachable; a cleared reference ends the task silently.
     */
    private static class ActivityCheckTask implements Runnable {

        Reference<SplashActivity> activityRef;

        ActivityCheckTask(SplashActivity activity) {
            this.activityRef = new SoftReference<>(activity);
        }

        @Override
        public void run() {
            SplashActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Polls every 100 ms until onPostExecute clears upgrading, then continues into the
            // storage check and navigation.
            if (activity.upgrading) {
                Logger.d("SplashActivity", "wait upgrade running");
                activity.postSplashTask(100);
            } else {
                activity.startMainFlow();
            }
        }
    }
}
