/*
 * Collects launch-time user attributes on a low-priority daemon thread and hands them to
 * ActLaunchAnalyze as one LaunchInfo. On the way it fires side reports: user status, A/B test,
 * active days, marketing triggers, hints and skin. readNotificationIntent stores whether the
 * launch came from a notification, plus any deeplink payload, in mInfo. The worker thread reads
 * mInfo to fill the first-touch fields, so readNotificationIntent has to run before start for them
 * to apply. start runs at most once per instance, and stop only interrupts the worker.
 */
package com.minovex.analyze;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.AppConfig;
import com.minovex.abtest.ABTestManager;
import com.minovex.business.main.MainActivity;
import com.minovex.business.pay.PbnBilling;
import com.minovex.business.pay.TipCounter;
import com.minovex.data.LocalDataModel;
import com.minovex.data.deeplink.DeeplinkData;
import com.minovex.data.time.ActiveDays;
import com.minovex.library.base.PrefUtils;

import java.util.Locale;

public class AnalyzeTask {

    /**
     * Snapshot of the launching intent's extras; it exists only when the "fromNotification" extra
     * was present.
     */
    private static class NotificationInfo {
        boolean fromNotification;
        DeeplinkData deeplinkData;
    }

    private Thread analyzeThread;
    private NotificationInfo mInfo;

    public void readNotificationIntent(MainActivity act) {
        Intent intent = act.getIntent();
        if (intent != null) {
            // -1 is the default when the extra is absent, and then mInfo keeps its previous value
            // (null on a fresh instance). Any other value creates the info: 0 gives false and, for
            // example, 1 gives true.
            int fromNotify = intent.getIntExtra("fromNotification", -1);
            if (fromNotify == -1) {
                return;
            }
            mInfo = new NotificationInfo();
            mInfo.fromNotification = fromNotify != 0;
            mInfo.deeplinkData = intent.getParcelableExtra("deeplinkData");
        }
    }

    public void start(Activity act) {
        // Guards against starting twice. The field is never cleared, so after the first call every
        // later start on this instance does nothing, even after stop.
        if (analyzeThread != null) {
            return;
        }

        analyzeThread = new Thread(() -> {
            int activeDays = ActiveDays.getCurrentDay();
            int count = LocalDataModel.INSTANCE.getAllCompleteSize();
            ActLaunchAnalyze.LaunchInfo launchInfo = new ActLaunchAnalyze.LaunchInfo();
            // The two literals are equal, so bid is always "Google Play" and AppConfig.CHANNEL is
            // not read.
            String bid = "gp".equals("gp") ? "Google Play" : AppConfig.CHANNEL;

            launchInfo.bid = bid;
            PbnAnalyze.UserStatus.logStatusEvent(bid);

            launchInfo.retentionDay = activeDays;
            launchInfo.countFinishColoring = count;

            // When billing is unsupported, premiumUser is left unset. Otherwise the two purchase
            // checks choose "weekly-monthly", "monthly", "weekly" or "normal".
            if (PbnBilling.isSupported()) {
                PbnBilling billingManager = App.getInstance().getPayManager();
                boolean hasMonthly = billingManager.hasMonthlyPurchase();
                boolean hasWeekly = billingManager.hasWeeklyPurchase();
                String premiumUserType = "normal";
                if (hasMonthly && hasWeekly) {
                    premiumUserType = "weekly-monthly";
                } else if (hasMonthly) {
                    premiumUserType = "monthly";
                } else if (hasWeekly) {
                    premiumUserType = "weekly";
                }
                launchInfo.premiumUser = premiumUserType;
            }

            String abTestGroup = ABTestManager.getInstance().getGroupId();
            String imageGroupCode = ABTestManager.getInstance().getImageGroupNum();
            launchInfo.userTag = abTestGroup;
            launchInfo.imageGroupNum = imageGroupCode;

            Locale temp;
            // API 24 and later take the first entry of the user's locale list; older versions use
            // the default Locale.
            if (Build.VERSION.SDK_INT >= 24) {
                temp = LocaleList.getDefault().get(0);
            } else {
                temp = Locale.getDefault();
            }
            String lan = temp.getLanguage();//lan = zh
            String country = temp.getCountry();
            Logger.debug("LOCALE", lan, country);
            // Chinese is split by region for the A/B report. zh with country CN stays "zh", and zh
            // with any other country, for example TW or an empty country, becomes "zh_tw".
            if (lan != null && lan.equals("zh")) {
                if (country != null && country.equalsIgnoreCase("CN")) {
                    lan = "zh";
                } else {
                    lan = "zh_tw";
                }
            }
            AttributionAnalyze.sendAbTest(abTestGroup, lan);

            launchInfo.mediaSource = PrefUtils.getString("pref_media_source", "");

            String countryCode = null;
            // getISO3Country throws when no three-letter code exists. The exception is printed and
            // the two-letter country is tried instead, with "unknown" as the last fallback.
            // Example: country US gives "USA".
            try {
                countryCode = Locale.getDefault().getISO3Country();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = Locale.getDefault().getCountry();
            }
            launchInfo.userCountry = TextUtils.isEmpty(countryCode) ? "unknown" : countryCode;

            ActiveDayAnalyze.reportActiveDays(act);
            ActiveDayAnalyze.reportDayN(act);
            ActiveDayAnalyze.reportFinishedPics(count, act);
            // First-touch fields are filled only if readNotificationIntent found the extra before
            // this thread got here.
            if (mInfo != null) {
                FirstTouchAnalyzer.applyFirstTouch(mInfo.fromNotification, mInfo.deeplinkData, launchInfo);
            }

            MarketingAnalyze.DailyActiveMarketing.checkTrigger();
            MarketingAnalyze.ActiveMarketing.checkTrigger();
            launchInfo.hints = TipCounter.getTotalTipCount();
            PbnAnalyze.UserStatus.logHints(launchInfo.hints);

            PbnAnalyze.UserStatus.logUsingSkin(act);
            // Published last, after every field, including hints and the first-touch keys, is set.
            ActLaunchAnalyze.setLaunchInfo(launchInfo);
        }, "Analyze Task");
        // Minimum priority keeps the work from competing with the UI thread, and daemon status
        // keeps it from holding the JVM open.
        analyzeThread.setPriority(Thread.MIN_PRIORITY);
        analyzeThread.setDaemon(true);
        analyzeThread.start();
    }

    /**
     * The lambda never checks the interrupt flag itself, so a step already running carries on
     * unless a call it makes reacts to interruption.
     */
    public void stop() {
        if (analyzeThread != null) {
            analyzeThread.interrupt();
        }
    }
}
