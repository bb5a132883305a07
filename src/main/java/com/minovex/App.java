/*
 * Application class whose onCreate does the app's startup only in the main process. It registers
 * an ActivityStack and installs crash handling, then sets up logging, analytics, ads, fonts,
 * update checks, GDPR, rendering, data, billing and skins in a fixed order. Other processes clear
 * enabled and return, so instance, fonts and payManager stay unset there. Public methods expose
 * the singleton and the state built during setup, and manage process exit, the ad-display gate and
 * a persisted first-init flag.
 */
package com.minovex;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;

import androidx.core.text.TextUtilsCompat;
import androidx.multidex.MultiDex;

import com.cantalou.dexoptfix.DexOptFix;
import com.debug.log.Logger;
import com.minovex.abtest.ABTestManager;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.business.ads.AdManager;
import com.minovex.business.tiktok.ChannelFeature;
import com.minovex.business.tiktok.ChannelFeatureFactory;
import com.minovex.business.claim.DailyRewardState;
import com.minovex.business.color.draw.interstitial.ColoringAdHelper;
import com.minovex.business.gdpr.GdprUtils;
import com.minovex.business.pay.PbnBilling;
import com.minovex.business.skin.SkinHelper;
import com.minovex.color.fill.BaseApplication;
import com.minovex.color.fill.FillConfig;
import com.minovex.common.base.ActivityStack;
import com.minovex.common.base.StringCache;
import com.minovex.common.util.LostColorStepStore;
import com.minovex.crash.CrashReporter;
import com.minovex.data.repository.ColorImageRepo;
import com.minovex.data.time.ActiveDays;
import com.minovex.exception.ColorAppCrashHandler;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.library.base.BaseInit;
import com.minovex.logging.LogInit;
import com.minovex.performance.StartupTimer;
import com.minovex.ui.widget.FontWidget;
import com.ober.updater.Updater;
import com.tapgames.coloringtap.R;

import java.util.Locale;

public class App extends BaseApplication {
    public static int instanceCounter = 0;

    /**
     * Set in onCreate only in the main process, so getInstance returns null before that and in any
     * other process.
     */
    @SuppressLint("StaticFieldLeak")
    private static App instance;

    private ActivityStack lifecycleCallbacks;

    @Deprecated
    private Typeface oldTypeface;
    private Typeface typeface;
    private String languageFlag;

    private FontWidget widget;

    private boolean isRtl;

    private PbnBilling payManager;
    private ChannelFeature businessManager;

    /**
     * Cleared when onCreate runs in a secondary process, which makes shouldShowAd return false.
     */
    private boolean enabled = true;

    /**
     * Starts at -1. markShown sets it to 1, after which shouldShowAd returns false.
     */
    private int exitState = -1;

    private boolean completeExitFlag = false;

    static {
        // Runs when the class loads, before attachBaseContext, so the startup timer covers the
        // whole application setup.
        StartupTimer.markStart();
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public static App getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        DexOptFix.fix(this);
        // MultiDex has to be installed in attachBaseContext, before onCreate uses classes from
        // secondary dex files. DexOptFix is applied first.
        MultiDex.install(this);
        StartupTimer.onAppStart(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // languageFlag is null until onCreate reaches the font setup, and it stays null in
        // secondary processes. applyLanguageFont would throw on a null flag.
        if (languageFlag == null) {
            return;
        }
        applyLanguageFont(this);
        updateLayoutDirection();
    }

    @Override
    public void onCreate() {
        // A process whose name has ':' after its first character skips all setup, including
        // super.onCreate.
        if (!isMainProcess()) {
            enabled = false;
            return;
        }
        super.onCreate();
        Logger.debug("ColorApp", "onCreate");
        // Assigned before the init calls below, so code they run can reach getInstance.
        instance = this;
        lifecycleCallbacks = new ActivityStack();
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
        initExceptionHandler();
        BaseInit.init(this);
        initLogging();
        PbnAnalyze.initialize(this);
        initAds();

        // Must be read before applyLanguageFont, which branches on it.
        languageFlag = getString(R.string.pbn_language_flag);
        applyLanguageFont(this);
        // Both launch-day values are read before ActiveDays.recordLaunch at the end of onCreate.
        // An open-day count of 0 marks the first day for ColoringAdHelper.
        boolean firstOpenToday = ActiveDays.isFirstOpenToday();
        ColoringAdHelper.setIsFirstDay(ActiveDays.getOpenDays() == 0);
        DailyRewardState.resetClaim(firstOpenToday);
        // firstOpenToday becomes the listener's isAutoInstall flag, and "2.3.6" is the version
        // string passed to checkVersion.
        Updater.init(App.this, new AppUpdateListener(firstOpenToday)).checkVersion(this, "2.3.6");

        initGdpr();
        initRenderer();
        ColorImageRepo.getInstance().init3();
        initPayment();
        updateLayoutDirection();
        initBusinessManager();

        LostColorStepStore.getInstance().init(this);

        SkinHelper.initSkin(this);

        StartupTimer.logElapsed("Application onCreate");

        ActiveDays.recordLaunch();
    }

    private void initLogging() {
        LogInit.init(this);
    }

    public ActivityStack getLifecycleCallbacks() {
        return lifecycleCallbacks;
    }

    private void initGdpr() {
        // Analytics is enabled only when the stored user state is 1; any other value turns it off.
        boolean analyticsPermission = GdprUtils.getUserState() == 1;
        GdprUtils.setAnalyticsEnabled(analyticsPermission);
        resetStaticInstance();
    }

    private void initAds() {
        AdManager.initSdk(this, getApplicationContext());
        AdLog.logIfEnabled(getApplicationContext(), "[adui] Application onCreate: initADSDK");
    }

    public void initPayment() {
        // payManager stays null when billing is unsupported or create returns null, so callers of
        // getPayManager must handle null.
        if (PbnBilling.isSupported()) {
            payManager = PbnBilling.create();
            if (payManager != null) {
                payManager.init2(this);
            }
        }
    }

    public PbnBilling getPayManager() {
        return payManager;
    }

    private void initExceptionHandler() {
        ColorAppCrashHandler.install();
        // encodedThird is passed as the reporter's second argument. Test crashes are forwarded to
        // the native crash handler, and onCrash does nothing.
        CrashReporter.init(this, EncodedStrings.encodedThird, new CrashReporter.CrashListener() {
            @Override
            public void onTestCrash() {
                ColorAppCrashHandler.handleNativeCrash();
            }

            @Override
            public void onCrash() {

            }
        });
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // When the UI is hidden, the Glide memory cache is emptied outright. trimMemory then runs
        // for every level.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            GlideApp.get(this).clearMemory();
        }
        GlideApp.get(this).trimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        GlideApp.get(this).clearMemory();
    }

    private void initRenderer() {
        // API 21 and newer get configure(4, 1024); older devices get configure(2).
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            FillConfig.configure(4,
                1024);
        } else {
            FillConfig.configure(2);
        }
    }

    private void applyLanguageFont(Context context) {
        Logger.info("ColorApp", "LanguageFlag = " + languageFlag);
        // Only "en" loads the Rubik font and attaches a FontWidget. Any other flag clears both, so
        // getOldTypeface and getWidget return null.
        if (languageFlag.equals("en")) {
            oldTypeface = Typeface
                .createFromAsset(context.getAssets(), "Rubik-Regular.ttf");
            widget = new FontWidget();
            widget.attach(this);
        } else {
            oldTypeface = null;
            widget = null;
        }

        typeface = Typeface.createFromAsset(context.getAssets(), "Selphia.ttf");
    }

    private void updateLayoutDirection() {
        // A result of 1 is the right-to-left direction, so isRtl follows the default locale. It is
        // recomputed on every configuration change.
        isRtl =
            TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == 1;
    }

    private void initBusinessManager() {
        // The literal comparison "gp".equals("cn") is false, so create always receives false.
        businessManager = ChannelFeatureFactory.create("gp".equals("cn"));
    }

    private void resetStaticInstance() {
        App app = App.instance;
    }

    @Deprecated
    public Typeface getOldTypeface() {
        return oldTypeface;
    }

    public boolean isRtl() {
        return isRtl;
    }

    public FontWidget getWidget() {
        return widget;
    }

    public ChannelFeature getBusinessManager() {
        return businessManager;
    }

    public void exitApp() {
        // Finishes every tracked activity and detaches the stack before System.exit(0) ends the
        // process. The stack is null if onCreate never reached setup in this process.
        final ActivityStack stack = getLifecycleCallbacks();
        if (stack != null) {
            stack.finishAll();
            unregisterActivityLifecycleCallbacks(stack);
        }
        Logger.log("App exit....");
        System.exit(0);
    }

    public boolean isCompleteExit() {
        if (completeExitFlag) {
            return true;
        } else {
            // With completeExitFlag unset, the A/B value "completeExit" decides. A missing value
            // defaults to 1, so the result is true unless the test supplies another number.
            if (1 ==
                ABTestManager.getInstance().getInt("completeExit", 1)) {
                return true;
            } else {
                return false;
            }
        }
    }


    /**
     * A null name, meaning the pid was not found, counts as the main process. indexOf(":") <= 0
     * accepts names with no colon: "com.app" passes, while "com.app:push" gives 7 and fails.
     */
    private boolean isMainProcess() {
        String processName = getProcessName(this);
        Logger.log("[dxy] processBackup name : " + processName);
        return processName == null || processName.indexOf(":") <= 0;
    }

    private static String getProcessName(Context context) {
        // The loop scans running app processes for the entry whose pid matches this process and
        // returns its name, or null if there is none.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
            .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
            .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }

        }
        return null;
    }

    public boolean shouldShowAd() {
        return enabled && exitState != 1;
    }

    public void markShown() {
        this.exitState = 1;
    }

    /**
     * Returns the flag as it was before this call. With mark true, the first call stores "1" and
     * returns false, and every later call returns true.
     */
    public static boolean checkAndMarkAppInit(boolean mark) {
        String s = StringCache.get("AppInit");
        boolean b = "1".equals(s);
        if (!b && mark) {
            StringCache.put("AppInit", "1");
        }
        return b;
    }

}
