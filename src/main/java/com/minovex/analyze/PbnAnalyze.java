/*
 * Turns app events into calls on the shared Analytics tracker, using fixed category, action and
 * label strings. Each nested class groups the events of one screen, dialog or feature, and every
 * method builds the names and sends them at once. A lock-guarded queue holds tasks handed to
 * runWhenReady before initialize has run; initialize first sets up AnalyzeInit and Analytics, then
 * runs the queued tasks in the order they arrived. Some grant, tag and status events also go to
 * the separate Facebook and Appsfly channels, and a few go to Facebook alone.
 */
package com.minovex.analyze;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.minovex.App;
import com.minovex.business.self.login.TLoginException;
import com.minovex.data.sync.model.AnalyticsEvent;
import com.minovex.data.sync.model.ErrorEvent;
import com.minovex.business.skin.SkinHelper;
import com.minovex.common.analyze.Analytics;
import com.minovex.common.util.StringUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Only static members, so there is no instance to create or pass around. The one mutable state is
 * the ready flag and task queue used by initialize and runWhenReady.
 */
public final class PbnAnalyze {

    /**
     * Guards both enabled and pendingTasks. Because of this lock, the check-then-queue step in
     * runWhenReady and the flip-then-drain step in initialize can never interleave.
     */
    private static final Object lock = new Object();
    /**
     * Holds the tasks submitted before initialize, in submission order. LinkedList is not
     * thread-safe, so every read and write of it happens inside synchronized (lock).
     */
    private static final List<Runnable> pendingTasks = new LinkedList<>();
    /**
     * False until initialize runs, and nothing in this class sets it back to false. This is
     * separate from Analytics.isEnabled(): this flag only decides whether runWhenReady runs a task
     * now or queues it.
     */
    private static boolean enabled;

    /**
     * Must run once at app start, before queued status events can be sent. AnalyzeInit and
     * Analytics are set up before the lock is taken, so every drained task calls an Analytics that
     * is already initialized. A second call initializes again, but it finds the queue empty.
     */
    public static void initialize(App app) {
        AnalyzeInit.initAnalytics(app);
        Analytics.init(app);

        synchronized (lock) {
            // The flag is set before the drain, not after. A task that itself calls runWhenReady
            // re-enters the lock, which synchronized allows, and runs at once. Otherwise that call
            // would add to the list being iterated and throw ConcurrentModificationException.
            enabled = true;
            if (pendingTasks.size() != 0) {
                // Tasks run on the thread that calls initialize, while it holds the lock. Other
                // threads that call runWhenReady meanwhile wait, so all queued tasks run before
                // any later one. If a task throws, the exception leaves initialize, the rest are
                // skipped and the list is not cleared, yet enabled is already true.
                for (Runnable r : pendingTasks) {
                    r.run();
                }
                // The list is cleared only after the loop. Removing entries inside the for-each
                // would break the iteration.
                pendingTasks.clear();
            }
        }
    }

    /**
     * Goes straight to Analytics without the ready check. A call before initialize is not queued,
     * whatever Analytics does with it.
     */
    public static void logEvent(String event, String category) {
        Analytics.trackEvent(event, category);
    }

    /**
     * Changes only the switch inside Analytics; the queue flag above is untouched. ActiveTags
     * reads this same switch through isAnalyticsEnabled before it sends anything.
     */
    public static void setAnalyticsEnabled(boolean enabled) {
        Analytics.setEnabled(enabled);
    }

    public static boolean isAnalyticsEnabled() {
        return Analytics.isEnabled();
    }

    /**
     * Test mode is passed through as Analytics' debug setting.
     */
    public static void setTestMode(boolean isTest) {
        Analytics.setDebug(isTest);
    }

    // Runs the task now if analytics is initialized, otherwise queues it until initialize()
    public static void runWhenReady(Runnable r) {
        // The same lock as initialize makes the check and the add atomic. So no task can be added
        // after the drain has finished and then never run. Ready tasks run on the calling thread
        // while the lock is held, so a slow task delays other callers.
        synchronized (lock) {
            if (!enabled) {
                pendingTasks.add(r);
            } else {
                r.run();
            }
        }
    }

    /**
     * Load-performance events for the category and gallery views. Result methods send a y/n
     * action, diagnose methods pass the caller's bundle through unchanged, and retry methods build
     * a two-key bundle.
     */
    public static class PerfLoad {
        public static void logResultCategory(boolean success) {
            // The boolean becomes a one-letter action: success true sends "y", false sends "n".
            Analytics.trackEvent("perfload_result_category", success ? "y" : "n");
        }

        public static void logDiagnoseCategory(Bundle bundle) {
            Analytics.trackEvents("perfload_diagnose_category", bundle);
        }

        public static void logResultGallery(boolean success) {
            Analytics.trackEvent("perfload_result_gallery", success ? "y" : "n");
        }

        public static void logDiagnoseGallery(Bundle bundle) {
            Analytics.trackEvents("perfload_diagnose_gallery", bundle);
        }

        /**
         * Both counts go into a fresh Bundle as ints under the keys "t" and "f". For example, t=3
         * and f=1 sends perfload_retry_category with {t:3, f:1}.
         */
        public static void logRetryCategory(int t, int f) {
            Bundle data = new Bundle();
            data.putInt("t", t);
            data.putInt("f", f);
            Analytics.trackEvents("perfload_retry_category", data);
        }

        /**
         * Same bundle layout as logRetryCategory, but under the gallery event name, so the two
         * sources can be compared side by side.
         */
        public static void logRetryGallery(int t, int f) {
            Bundle data = new Bundle();
            data.putInt("t", t);
            data.putInt("f", f);
            Analytics.trackEvents("perfload_retry_gallery", data);
        }
    }

    /**
     * Coloring-screen events, all under the category "scr_coloring". logEvent passes a whole
     * bundle; the others send an action and an optional label.
     */
    public static class ColoringScreen {
        public static void logEvent(Bundle bundle) {
            Analytics.trackEvents("scr_coloring", bundle);
        }

        public static void clickBack(boolean hasAddedToday) {
            // The label records whether an ad was added today: true sends "with_ad", false sends
            // "without_ad".
            Analytics.trackEvent("scr_coloring", "clk_back", hasAddedToday ? "with_ad" : "without_ad");
        }

        public static void clickBackCs(int times) {
            // A count of zero or less sends nothing, so "clk_back_cs" appears only when there was
            // at least one such tap. For example, times=2 sends the label "2".
            if (times > 0) {
                Analytics.trackEvent("scr_coloring", "clk_back_cs", String.valueOf(times));
            }
        }

        /**
         * The color index arrives as a string and is sent as the label without change, as in
         * logFinish.
         */
        public static void clickHint(String colorIdx) {
            Analytics.trackEvent("scr_coloring", "clk_hint", colorIdx);
        }

        public static void clickShop() {
            Analytics.trackEvent("scr_coloring", "clk_shop");
        }

        public static void logFinish(String colorIdx) {
            Analytics.trackEvent("scr_coloring", "finish", colorIdx);
        }

    }

    /**
     * Picture-library load statistics under "pic_lib_load". Counts are turned into decimal-string
     * labels.
     */
    public static class PicLibLoad {
        public static void logCount(int count) {
            Analytics.trackEvent("pic_lib_load", "count", String.valueOf(count));
        }

        public static void logFailedCount(int count) {
            // Same rule as clickBackCs: zero or negative failure counts are not reported at all.
            if (count > 0) {
                Analytics.trackEvent("pic_lib_load", "failed_count", String.valueOf(count));
            }
        }

        public static void logLoadPic(String picId, String tag) {
            // The picture id becomes part of the action, not the label. For example, picId "42"
            // with tag "ok" sends action "p_42" and label "ok".
            Analytics.trackEvent("pic_lib_load", "p_" + picId, tag);
        }
    }

    /**
     * Reward-grant milestones. Each method sends one fixed event name to three channels in a fixed
     * order: the main tracker through trackEvent, then trackFacebook and trackAppsfly with a null
     * second argument. Several methods then send a "user_tags" event with a marketing label to the
     * same three channels.
     */
    public static class GrantRewards {
        public static void logGrant7r5interad() {
            // The main tracker takes the one-argument form, while the Facebook and Appsfly calls
            // need a second argument, passed as null when there is no label.
            Analytics.trackEvent("grt_7r_show_5interad_3d");
            Analytics.trackFacebook("grt_7r_show_5interad_3d", null);
            Analytics.trackAppsfly("grt_7r_show_5interad_3d", null);
        }

        public static void logGrant1r3open() {
            Analytics.trackEvent("grt_1r_3open_1d");
            Analytics.trackFacebook("grt_1r_3open_1d", null);
            Analytics.trackAppsfly("grt_1r_3open_1d", null);
        }

        public static void logGrant1rFinish2ach() {
            Analytics.trackEvent("grt_1r_finish_2ach_1d");
            Analytics.trackFacebook("grt_1r_finish_2ach_1d", null);
            Analytics.trackAppsfly("grt_1r_finish_2ach_1d", null);
        }

        public static void logGrant1rFinish3ach() {
            Analytics.trackEvent("grt_1r_finish_3ach_1d");
            Analytics.trackFacebook("grt_1r_finish_3ach_1d", null);
            Analytics.trackAppsfly("grt_1r_finish_3ach_1d", null);
        }

        public static void logGrant1rDay1Active() {
            Analytics.trackEvent("grt_1r_day1_active");
            Analytics.trackFacebook("grt_1r_day1_active", null);
            Analytics.trackAppsfly("grt_1r_day1_active", null);
        }

        public static void logGrant7r4Active7d() {
            Analytics.trackEvent("grt_7r_4active_7d");
            Analytics.trackFacebook("grt_7r_4active_7d", null);
            Analytics.trackAppsfly("grt_7r_4active_7d", null);

            // The second event reuses one category, "user_tags", and puts the milestone in the
            // label. A change to one label should be made in all three channel calls so they stay
            // matched.
            Analytics.trackEvent("user_tags", "marketing_4active_7d");
            Analytics.trackFacebook("user_tags", "marketing_4active_7d");
            Analytics.trackAppsfly("user_tags", "marketing_4active_7d");
        }

        public static void logGrant1rShare3pic() {
            Analytics.trackEvent("grt_1r_share_3pic");
            Analytics.trackFacebook("grt_1r_share_3pic", null);
            Analytics.trackAppsfly("grt_1r_share_3pic", null);

            Analytics.trackEvent("user_tags", "marketing_share_3pic");
            Analytics.trackFacebook("user_tags", "marketing_share_3pic");
            Analytics.trackAppsfly("user_tags", "marketing_share_3pic");
        }

        public static void logGrant1rShare5pic() {
            Analytics.trackEvent("grt_1r_share_5pic");
            Analytics.trackFacebook("grt_1r_share_5pic", null);
            Analytics.trackAppsfly("grt_1r_share_5pic", null);

            Analytics.trackEvent("user_tags", "marketing_share_5pic");
            Analytics.trackFacebook("user_tags", "marketing_share_5pic");
            Analytics.trackAppsfly("user_tags", "marketing_share_5pic");
        }

        public static void logGrant1rDownload1pic1d() {
            Analytics.trackEvent("grt_1r_download_1pic_1d");
            Analytics.trackFacebook("grt_1r_download_1pic_1d", null);
            Analytics.trackAppsfly("grt_1r_download_1pic_1d", null);

            Analytics.trackEvent("user_tags", "marketing_download_1pic_1day");
            Analytics.trackFacebook("user_tags", "marketing_download_1pic_1day");
            Analytics.trackAppsfly("user_tags", "marketing_download_1pic_1day");
        }

        public static void logGrant1rDownload3pic() {
            Analytics.trackEvent("grt_1r_download_3pic");
            Analytics.trackFacebook("grt_1r_download_3pic", null);
            Analytics.trackAppsfly("grt_1r_download_3pic", null);

            Analytics.trackEvent("user_tags", "marketing_download_3pic");
            Analytics.trackFacebook("user_tags", "marketing_download_3pic");
            Analytics.trackAppsfly("user_tags", "marketing_download_3pic");
        }

        public static void logGrant1rDownload5pic() {
            Analytics.trackEvent("grt_1r_download_5pic");
            Analytics.trackFacebook("grt_1r_download_5pic", null);
            Analytics.trackAppsfly("grt_1r_download_5pic", null);

            Analytics.trackEvent("user_tags", "marketing_download_5pic");
            Analytics.trackFacebook("user_tags", "marketing_download_5pic");
            Analytics.trackAppsfly("user_tags", "marketing_download_5pic");
        }

        public static void logGrant1rShare1pic1d() {
            Analytics.trackEvent("grt_1r_share_1pic_1d");
            Analytics.trackFacebook("grt_1r_share_1pic_1d", null);
            Analytics.trackAppsfly("grt_1r_share_1pic_1d", null);

            Analytics.trackEvent("user_tags", "marketing_share_1pic_1day");
            Analytics.trackFacebook("user_tags", "marketing_share_1pic_1day");
            Analytics.trackAppsfly("user_tags", "marketing_share_1pic_1day");
        }

        /**
         * Builds both names from the counts. days fills the first and third placeholders, pics the
         * second. For example, pics=3, days=1 gives "grt_1r_finish_3pic_1d" and the tag
         * "marketing_finish_3pic_1day". Locale.US keeps the digits ASCII.
         */
        public static void logGrantFinish(int pics, int days, String source) {
            String event = String.format(Locale.US, "grt_%dr_finish_%dpic_%dd", days, pics, days);
            if ("gp".equals("gp")) {  // gp不需要加source
                Analytics.trackEvent(event);
                Analytics.trackFacebook(event, null);
                Analytics.trackAppsfly(event, null);
            } else {
                // In this branch a null source is sent as the literal "null"; any other value gets
                // an "m_" prefix. For example, "push" becomes "m_push".
                String sourceStr = source == null ? "null" : "m_" + source;
                Analytics.trackEvent(event, sourceStr);
                Analytics.trackFacebook(event, sourceStr);
                Analytics.trackAppsfly(event, sourceStr);
            }

            // The tag spells the unit "day", while the event name above uses "d". Both are sent to
            // all three channels under "user_tags".
            String tag = String.format(Locale.US, "marketing_finish_%dpic_%dday", pics, days);
            Analytics.trackEvent("user_tags", tag);
            Analytics.trackFacebook("user_tags", tag);
            Analytics.trackAppsfly("user_tags", tag);
        }
    }

    /**
     * Cache events under "act_cache". Both use the label "p_" plus the picture id, so attempts and
     * hits for the same picture line up.
     */
    public static class PicCache {
        public static void logTryDownload(String picId) {
            Analytics.trackEvent("act_cache", "try_to_download", "p_" + picId);
        }

        public static void logHitCache(String picId) {
            Analytics.trackEvent("act_cache", "hit_cache", "p_" + picId);
        }
    }

    /**
     * Recovery outcomes under "recovery". Booleans are sent as the labels "true" or "false"
     * through String.valueOf.
     */
    public static class Recovery {
        public static void logRecoverThumb(boolean success) {
            Analytics.trackEvent("recovery", "recover_thumb", String.valueOf(success));
        }

        public static void logLost() {
            Analytics.trackEvent("recovery", "lost");
        }

        public static void logRecoverDb(boolean success) {
            Analytics.trackEvent("recovery", "recover_db", String.valueOf(success));
        }
    }

    /**
     * Specific-picture dialog events. The caller's item string is the label on each call, so a
     * show and its later close or click share one key.
     */
    public static class SpecificPicDialog {
        public static void logShowFrom(String item) {
            Analytics.trackEvent("dlg_specific_pic", "show_from", item);
        }

        public static void logClose(String item) {
            Analytics.trackEvent("dlg_specific_pic", "close", item);
        }

        public static void clickGo(String item) {
            Analytics.trackEvent("dlg_specific_pic", "clk_go", item);
        }

        public static void clickOk(String item) {
            Analytics.trackEvent("dlg_specific_pic", "clk_ok", item);
        }
    }

    /**
     * Shown and clicked counts for the unfinished-picture window. They are filed under the library
     * screen category "scr_lib", not a category of their own.
     */
    public static class UnfinishedPicScreen {
        public static void logShowWin() {
            Analytics.trackEvent("scr_lib", "unfinishpic_show_win");
        }

        public static void logClickWin() {
            Analytics.trackEvent("scr_lib", "unfinishpic_clk_win");
        }
    }

    /**
     * Achievement-convert events. The picture id is sent as the label exactly as given, with no
     * "p_" prefix.
     */
    public static class AchConvert {
        public static void logShow(String picId) {
            Analytics.trackEvent("act_ach_convert", "show", picId);
        }

        public static void logClickPic(String picId) {
            Analytics.trackEvent("act_ach_convert", "clk_pic", picId);
        }
    }

    /**
     * Bonus-picture dialog events, keyed by the item label like SpecificPicDialog.
     */
    public static class BonusPicDialog {
        public static void logShowFrom(String item) {
            Analytics.trackEvent("dlg_bonus_pic", "show_from", item);
        }

        public static void logClose(String item) {
            Analytics.trackEvent("dlg_bonus_pic", "close", item);
        }

        public static void clickClaim(String item) {
            Analytics.trackEvent("dlg_bonus_pic", "clk_claim", item);
        }

        public static void clickOk(String item) {
            Analytics.trackEvent("dlg_bonus_pic", "clk_ok", item);
        }

        public static void clickRetry(String item) {
            Analytics.trackEvent("dlg_bonus_pic", "clk_retry", item);
        }
    }

    /**
     * Achievement detail dialog events. The picture id is the label, without a prefix.
     */
    public static class AchDetailDialog {
        public static void logShow(String picId) {
            Analytics.trackEvent("dlg_ach_detail", "show", picId);
        }

        public static void clickClose(String picId) {
            Analytics.trackEvent("dlg_ach_detail", "clk_close", picId);
        }

        public static void clickGo(String picId) {
            Analytics.trackEvent("dlg_ach_detail", "clk_go", picId);
        }
    }

    /**
     * Reward load-failure dialog events with no label.
     */
    public static class RewardLoadFailDialog {
        public static void logShow() {
            Analytics.trackEvent("dlg_reward_loadfail", "show");
        }

        public static void clickRetry() {
            Analytics.trackEvent("dlg_reward_loadfail", "clk_retry");
        }

        public static void clickClose() {
            Analytics.trackEvent("dlg_reward_loadfail", "clk_close");
        }
    }

    /**
     * Reward-loading dialog events under "dlg_reward_load".
     */
    public static class DlgRewardLoad {
        public static void logShow() {
            Analytics.trackEvent("dlg_reward_load", "show");
        }

        public static void logClickClose() {
            Analytics.trackEvent("dlg_reward_load", "clk_close");
        }

        public static void logShowAdsTime(int showTime) {
            // The show time goes through the numeric overload as an int, not as a string label.
            Analytics.trackEvent("dlg_reward_load", "showads_time", showTime);
        }

        /**
         * Maps each constant to the string of the same name. A null type throws
         * NullPointerException at the switch, so nothing is tracked. A constant added to clkWatch
         * without a case here leaves typeStr null, and null is sent as the label.
         */
        public static void logClickWatch(DlgRewardLoad.clkWatch type) {
            String typeStr = null;
            switch (type) {
                case not_ready:
                    typeStr = "not_ready";
                    break;
                case ready:
                    typeStr = "ready";
                    break;
                case try_again:
                    typeStr = "try_again";
                    break;
            }
            Analytics.trackEvent("dlg_reward_load", "clk_watch", typeStr);
        }

        public static void logClickPurchase() {
            Analytics.trackEvent("dlg_reward_load", "clk_pur");
        }

        /**
         * The sent strings come from the switch above, not from name(). Renaming a constant
         * changes nothing on the wire unless the switch is changed to match.
         */
        public enum clkWatch {

            not_ready,
            ready,
            try_again,
        }
    }

    /**
     * Sync events under "act_data_sync" and the r_*_fail categories. Success is logged directly;
     * each failure method first logs a login_fail, then the error details.
     */
    public static class DataSync {
        public static void logLoginUp() {
            Analytics.trackEvent("act_data_sync", "login_suc", "up");
        }

        public static void logLoginDown() {
            Analytics.trackEvent("act_data_sync", "login_suc", "down");
        }

        /**
         * Private, and called only from logUploadFail and logDownloadFail. So each sync failure
         * yields two events: login_fail plus the r_*_fail detail.
         */
        private static void logLoginFail(boolean isDownload) {
            Analytics.trackEvent("act_data_sync", "login_fail", isDownload ? "down" : "up");
        }

        public static void logProcResult(boolean success) {
            // Success picks the action, proc_suc or proc_fail; the label is "up" in both cases.
            Analytics.trackEvent("act_data_sync", success ? "proc_suc" : "proc_fail", "up");
        }

        /**
         * A null error sends "unknown" as both action and label. Otherwise the action is "e" plus
         * the code, for example code 500 gives "e500", and the message is cut by
         * StringUtils.truncate to the limit 80.
         */
        public static void logUploadFail(ErrorEvent e) {
            logLoginFail(false);
            if (e == null) {
                Analytics.trackEvent("r_upload_fail", "unknown", "unknown");
            } else {
                Analytics.trackEvent("r_upload_fail", "e" + e.code, StringUtils.truncate(e.message, 80));
            }
        }

        /**
         * The download path takes an AnalyticsEvent, not an ErrorEvent. Its message goes out as
         * given, with no truncate call.
         */
        public static void logDownloadFail(AnalyticsEvent e) {
            logLoginFail(true);
            if (e == null) {
                Analytics.trackEvent("r_download_fail", "unknown", "unknown");
            } else {
                Analytics.trackEvent("r_download_fail", "e" + e.code, e.message);
            }
        }
    }

    /**
     * The number of hints spent goes out through the numeric overload under the action "hints".
     */
    public static class CostHints {
        public static void logCostHints(int cost) {
            Analytics.trackEvent("act_costhints", "hints", cost);
        }
    }

    /**
     * Hint income under "act_gethints". Each source has its own action, and the amount is the
     * numeric value.
     */
    public static class GetHints {
        public static void logGetHints(int get) {
            Analytics.trackEvent("act_gethints", "hints", get);
        }

        public static void logGetAch(int get) {
            Analytics.trackEvent("act_gethints", "ach", get);
        }

        public static void logGetDailyFixed(int get) {
            Analytics.trackEvent("act_gethints", "dailyhints_fixed", get);
        }

        public static void logGetDailyRandom(int get) {
            Analytics.trackEvent("act_gethints", "dailyhints_random", get);
        }

        public static void logGetPur1(int get) {
            Analytics.trackEvent("act_gethints", "pur1", get);
        }

        public static void logGetFinishPage(int get) {
            Analytics.trackEvent("act_gethints", "finishpage", get);
        }
    }

    public static class DailyHintsScreen {
        public static void logScreenShow() {
            Analytics.trackEvent("scr_dailyhints", "show_dailyhints");
        }

        /**
         * Only a count of exactly 2 picks "clk_dailyhints_2". Any other value, such as 0, 1 or 3,
         * sends "clk_dailyhints_1". The picture id is the label.
         */
        public static void logScreenClick(int hintGetClickCount, String picId) {
            String event = hintGetClickCount == 2 ? "clk_dailyhints_2" : "clk_dailyhints_1";
            Analytics.trackEvent("scr_dailyhints", event, picId);
        }
    }

    /**
     * Events for three hint dialogs (daily, next daily, complete) plus the "act_dailyhints"
     * activity events.
     */
    public static class FreeHint {
        public static void logDailyShow() {
            Analytics.trackEvent("dlg_dailyhints", "show");
        }

        public static void logDailyClickFree() {
            Analytics.trackEvent("dlg_dailyhints", "clk_getfree");
        }

        public static void logDailyClickDouble() {
            Analytics.trackEvent("dlg_dailyhints", "clk_double");
        }

        public static void logDailyClose() {
            Analytics.trackEvent("dlg_dailyhints", "clk_close");
        }

        public static void logNextDailyShow() {
            Analytics.trackEvent("dlg_nextdailyhints", "show");
        }

        public static void logNextDailyClose() {
            Analytics.trackEvent("dlg_nextdailyhints", "clk_close");
        }

        public static void logCompleteShow() {
            Analytics.trackEvent("dlg_hintscomplete", "show");
        }

        public static void logCompleteBack() {
            Analytics.trackEvent("dlg_hintscomplete", "back");
        }

        public static void logCompleteClose() {
            Analytics.trackEvent("dlg_hintscomplete", "clk_close");
        }

        public static void logActFirstOpen() {
            Analytics.trackEvent("act_dailyhints", "first_open");
        }

        /**
         * from is sent as the numeric value of the "get" action.
         */
        public static void logActGet(int from) {
            Analytics.trackEvent("act_dailyhints", "get", from);
        }

        public static void logActDouble(int from) {
            Analytics.trackEvent("act_dailyhints", "double", "");
        }
    }

    public static class LibraryScreen {
        public static void logDailyHintsShow() {
            Analytics.trackEvent("scr_lib", "dailyhints_show");
        }

        public static void logDailyHintsClick() {
            Analytics.trackEvent("scr_lib", "dailyhints_clk");
        }

        /**
         * The banner position int is sent as a decimal-string label. For example, 0 becomes "0".
         */
        public static void logBanner(int position) {
            Analytics.trackEvent("scr_lib", "banner", String.valueOf(position));
        }

    }

    /**
     * Daily hints gift dialog, kept apart from the FreeHint dialog categories.
     */
    public static class DailyHints {
        public static void logShow() {
            Analytics.trackEvent("dlg_daily_hints_gift", "show");
        }

        public static void clickClaim() {
            Analytics.trackEvent("dlg_daily_hints_gift", "clk_claim");
        }
    }

    /**
     * Jigsaw activity events under "act_jig". All methods except logShow put "jigsaw_" in front of
     * the argument. logShow sends its item as given, so callers must add the prefix themselves if
     * those rows should match.
     */
    public static class Jigsaw {
        public static void logFinish(String picId) {
            Analytics.trackEvent("act_jig", "finish", "jigsaw_" + picId);
        }

        public static void logShow(String item) {
            Analytics.trackEvent("act_jig", "show", item);
        }

        public static void logClick(String item) {
            Analytics.trackEvent("act_jig", "clk", "jigsaw_" + item);
        }

        public static void logFinishAlt(String item) {
            Analytics.trackEvent("act_jig", "finish", "jigsaw_" + item);
        }

    }

    /**
     * Motivational jigsaw screen events. Every label gets the "jigsaw_" prefix, like most of
     * Jigsaw.
     */
    public static class MotivJigScreen {
        public static void logShow(String item) {
            Analytics.trackEvent("scr_motiv_jig", "show", "jigsaw_" + item);
        }

        public static void clickLockPic(String item) {
            Analytics.trackEvent("scr_motiv_jig", "clk_lock_pic", "jigsaw_" + item);
        }

        public static void clickGrayShare(String item) {
            Analytics.trackEvent("scr_motiv_jig", "clk_grayshare", "jigsaw_" + item);
        }

        public static void clickShare(String item) {
            Analytics.trackEvent("scr_motiv_jig", "clk_share", "jigsaw_" + item);
        }

        public static void clickDownload(String item) {
            Analytics.trackEvent("scr_motiv_jig", "clk_download", "jigsaw_" + item);
        }
    }

    /**
     * Sends one bundle with two string values. pic_count is the finished count as text, and
     * cost_time is in seconds with three decimals.
     */
    public static class FirstColor {
        public static void logFirstColorFinish(int finish, long costTime) {
            Bundle data = new Bundle();
            data.putString("pic_count", String.valueOf(finish));
            // Dividing by 1000f rather than 1000 keeps the fraction, and Locale.US forces a "."
            // separator. For example, costTime 12345 gives "12.345".
            data.putString("cost_time", String.format(Locale.US, "%.3f", costTime / 1000f));
            Analytics.trackEvents("act_first_color", data);
        }
    }

    /**
     * Achievement screen events. logFinish files under "act_ach"; every other method files under
     * "scr_ach".
     */
    public static class AchScreen {
        public static void logFinish(String picId) {
            Analytics.trackEvent("act_ach", "finish", picId);
        }

        public static void logShowFrom(String item) {
            Analytics.trackEvent("scr_ach", "show_from", item);
        }

        public static void clickCardLockAch(String item) {
            Analytics.trackEvent("scr_ach", "clk_card_lock_ach", item);
        }

        @Deprecated
        public static void logShowBonusCard(String item) {
            Analytics.trackEvent("scr_ach", "show_bonus_card", item);
        }

        public static void clickGetBonus(String item) {
            Analytics.trackEvent("scr_ach", "clk_get_bonus", item);
        }

        public static void clickCardGetAch(String item) {
            Analytics.trackEvent("scr_ach", "clk_card_get_ach", item);
        }
    }

    public static class AchDialog {
        public static void logShowFrom(String item) {
            Analytics.trackEvent("dlg_ach", "show_from", item);
        }

        public static void clickClaim(String item) {
            Analytics.trackEvent("dlg_ach", "clk_claim", item);
        }

        public static void clickClose(String item) {
            Analytics.trackEvent("dlg_ach", "clk_close", item);
        }

        public static void clickShare(String item) {
            Analytics.trackEvent("dlg_ach", "clk_share", item);
        }

        /**
         * Uses the activity category "act_ach", not "dlg_ach", even though it sits in the dialog
         * group.
         */
        public static void clickActShare(String item) {
            Analytics.trackEvent("act_ach", "clk_share", item);
        }
    }

    /**
     * Picture-load activity. The cancel case has a fixed action; other results arrive as a
     * ready-made bundle.
     */
    public static class LoadPicScreen {
        public static void logLoadResultCancel() {
            Analytics.trackEvent("act_load_pic", "load_result_cancel");
        }

        public static void logEvent(Bundle bundle) {
            Analytics.trackEvents("act_load_pic", bundle);
        }
    }

    public static class FacebookOpen {
        public static void logOpenLink(boolean success) {
            // success true records "link", false records "app", as the action.
            Analytics.trackEvent("act_facebook_open", success ? "link" : "app");
        }

        public static void logInstallFb(boolean installstate) {
            // The install state is sent as the numeric value 1L or 0L through the long overload.
            Analytics.trackEvent("act_open_facebook", "installFb", installstate ? 1L : 0L);
        }
    }

    public static class LogInScreen {
        public static void logShow() {
            Analytics.trackEvent("scr_log_in", "show");
        }

        public static void clickFacebookLogin() {
            Analytics.trackEvent("scr_log_in", "clk_facebook_login");
        }

        public static void clickGoogleLogin() {
            Analytics.trackEvent("scr_log_in", "clk_google_login");
        }
    }

    public static class LogoutDialog {
        public static void logShow() {
            Analytics.trackEvent("dlg_logout", "show");
        }

        public static void clickLogOut() {
            Analytics.trackEvent("dlg_logout", "clk_log_out");
        }

        public static void clickCancel() {
            Analytics.trackEvent("dlg_logout", "clk_cancel");
        }
    }

    /**
     * Login outcomes under "act_log_in". The login method string is the label.
     */
    public static class LogIn {
        public static void logSuccess(String way) {
            Analytics.trackEvent("act_log_in", "success", way);
        }

        public static void logFailed(String way) {
            Analytics.trackEvent("act_log_in", "failed", way);
        }

        public static void logCancel(String way) {
            Analytics.trackEvent("act_log_in", "cancel", way);
        }

        public static void logLoginError(TLoginException e) {
            // e must not be null, because e.code is read at once and would throw
            // NullPointerException. The message is cut to 50 through StringUtils.truncate, and the
            // action is "e" plus the code.
            Analytics.trackEvent("r_login_fail", "e" + e.code, StringUtils.truncate(e.msg, 50));
        }
    }

    /**
     * User-status events. The public methods wrap the real send in runWhenReady, so they may be
     * called before initialize. Until initialize runs the send is queued, and it then runs during
     * the drain. The private send methods make the actual Analytics call.
     */
    public static class UserStatus {
        public static void logLoadConfig(String result) {
            if ("gp".equals("gp")) {
                // The lambda captures result, and sendLoadConfig runs now or after initialize,
                // depending on the ready flag.
                runWhenReady(() -> sendLoadConfig(result));
            }
        }

        private static void sendLoadConfig(String result) {
            Bundle data = new Bundle();
            data.putString("load_config", result);
            // Goes only to the Facebook channel, as a bundle holding the single key "load_config".
            Analytics.trackFacebookEvents("u_status", data);
        }

        public static void logStatusEvent(String event) {
            if ("gp".equals("cn")) {
                runWhenReady(() -> sendStatusEvent(event));
            }
        }

        private static void sendStatusEvent(String event) {
            Analytics.trackEvent("u_status", event);
        }

        public static void logStatusBundle(Bundle bundle) {
            // The bundle is captured by reference and not copied here. A caller that changes it
            // before the queued task runs changes what is sent.
            runWhenReady(() -> sendStatusBundle(bundle));
        }

        private static void sendStatusBundle(Bundle bundle) {
            Analytics.trackEvents("u_status", bundle);
        }

        public static void logFirstTouchDeeplink(String url) {
            // The url is put under "first_touch_deeplink" and sent to the Facebook channel only,
            // once the queue allows it.
            runWhenReady(() -> sendFirstTouchDeeplink(url));
        }

        private static void sendFirstTouchDeeplink(String url) {
            Bundle data = new Bundle();
            data.putString("first_touch_deeplink", url);
            Analytics.trackFacebookEvents("u_status", data);
        }

        public static void logFirstTouchBonusHint(String type) {
            runWhenReady(() -> sendFirstTouchBonusHint(type));
        }

        private static void sendFirstTouchBonusHint(String type) {
            Analytics.trackEvent("u_status", "first_touch_bonushint", type);
        }

        public static void logLoginState(boolean logIn) {
            // The boolean is captured by value. The label becomes "log_in" or "log_out" when the
            // task runs.
            runWhenReady(() -> sendLoginState(logIn));
        }

        private static void sendLoginState(boolean logIn) {
            Analytics.trackEvent("u_status", "log_in_state", logIn ? "log_in" : "log_out");
        }

        public static void logHints(int hints) {
            runWhenReady(() -> sendHints(hints));
        }

        private static void sendHints(int hints) {
            // The hint count is sent as a decimal-string label.
            Analytics.trackEvent("u_status", "hints", String.valueOf(hints));
        }

        public static void logUsingSkin(Context act) {
            if ("cn".equals("gp")) {
                String currentName = SkinHelper.getSkinName(act);
                runWhenReady(() -> sendUsingSkin(currentName));
            }
        }

        private static void sendUsingSkin(String skinName) {
            Analytics.trackEvent("u_status", "using_skin", skinName);
        }

    }

    /**
     * Deep-link funnel under "act_deep_link". The show, claim, start and finish steps carry an
     * identifier, while load errors carry the link itself, each as the label.
     */
    public static class DeepLink {
        public static void logShowBonus(String identifier) {
            Analytics.trackEvent("act_deep_link", "show_bonus", identifier);
        }

        public static void logShowColoring(String identifier) {
            Analytics.trackEvent("act_deep_link", "show_coloring", identifier);
        }

        public static void logShowHints(String identifier) {
            Analytics.trackEvent("act_deep_link", "show_hints", identifier);
        }

        public static void logLoadErrorColoring(String link) {
            Analytics.trackEvent("act_deep_link", "load_error_coloring", link);
        }

        public static void logLoadErrorHints(String link) {
            Analytics.trackEvent("act_deep_link", "load_error_hints", link);
        }

        public static void logLoadErrorBonus(String link) {
            Analytics.trackEvent("act_deep_link", "load_error_bonus", link);
        }

        public static void logClaimColoring(String identifier) {
            Analytics.trackEvent("act_deep_link", "claim_coloring", identifier);
        }

        public static void logClaimHint(String identifier) {
            Analytics.trackEvent("act_deep_link", "claim_hint", identifier);
        }

        public static void logClaimBonus(String identifier) {
            Analytics.trackEvent("act_deep_link", "claim_bonus", identifier);
        }

        public static void logStartColoringColoring(String identifier) {
            Analytics.trackEvent("act_deep_link", "start_coloring_coloring", identifier);
        }

        public static void logStartColoringBonus(String identifier) {
            Analytics.trackEvent("act_deep_link", "start_coloring_bonus", identifier);
        }

        public static void logFinishColoring(String identifier) {
            Analytics.trackEvent("act_deep_link", "finish_coloring", identifier);
        }

        public static void logFinishBonus(String identifier) {
            Analytics.trackEvent("act_deep_link", "finish_bonus", identifier);
        }
    }

    /**
     * The A/B case name is the action and its class is the label, so each case is a separate
     * action in the data.
     */
    public static class AbTest {
        public static void logAbTest(String caseName, String caseClass) {
            Analytics.trackEvent("ab_test", caseName, caseClass);
        }
    }

    public static class Hints2Dialog {
        public static void logShow() {
            Analytics.trackEvent("dlg_2_hints", "show");
        }

        public static void clickContinue() {
            Analytics.trackEvent("dlg_2_hints", "clk_continue");
        }

        public static void clickLeave() {
            Analytics.trackEvent("dlg_2_hints", "clk_leave");
        }
    }

    /**
     * Lifetime tag events. Each method returns at once while Analytics' switch is off. Otherwise
     * it sends a built name under "user_tags" to the main tracker and Appsfly only, with no
     * Facebook call.
     */
    public static class ActiveTags {
        public static void logDayActive(Activity activity, int activeDay) {
            if (!isAnalyticsEnabled()) {
                return;
            }
            // For example, activeDay 3 gives "day3_active".
            String eventName = "day" + activeDay + "_active";
            Analytics.trackEvent("user_tags", eventName);
            Analytics.trackAppsfly("user_tags", eventName);
        }

        public static void logActiveDays(Activity activity, int days) {
            if (!isAnalyticsEnabled()) {
                return;
            }
            // For example, days 7 gives "active_7_days".
            String eventName = "active_" + days + "_days";
            Analytics.trackEvent("user_tags", eventName);
            Analytics.trackAppsfly("user_tags", eventName);
        }

        public static void logFinishPics(Activity activity, int finishCount) {
            if (!isAnalyticsEnabled()) {
                return;
            }
            // For example, finishCount 10 gives "finish_10_pics".
            String eventName = "finish_" + finishCount + "_pics";
            Analytics.trackEvent("user_tags", eventName);
            Analytics.trackAppsfly("user_tags", eventName);
        }
    }

    public static class DailyScreen {
        public static void logShow() {
            Analytics.trackEvent("scr_daily", "show");
        }

        public static void clickPic() {
            Analytics.trackEvent("scr_daily", "clk_pic");
        }

        public static void clickGift(boolean locked) {
            // locked true sends "clk_lock_gift", false sends "clk_open_gift".
            Analytics.trackEvent("scr_daily", locked ? "clk_lock_gift" : "clk_open_gift");
        }
    }

    public static class MyWorkScreen {
        public static void logShow() {
            Analytics.trackEvent("scr_mywork", "show");
        }

        public static void clickPic(String picName) {
            // The picture name gets the same "p_" prefix as other picture labels, so it lines up
            // with PicFinish rows.
            Analytics.trackEvent("scr_mywork", "clk_pic", "p_" + picName);
        }

        public static void clickAch() {
            Analytics.trackEvent("scr_mywork", "clk_ach");
        }

        public static void clickLogIn() {
            Analytics.trackEvent("scr_mywork", "clk_log_in");
        }

        public static void clickSetting() {
            Analytics.trackEvent("scr_mywork", "clk_setting");
        }
    }

    public static class NewsScreen {
        public static void logShow() {
            Analytics.trackEvent("scr_news", "show");
        }

        public static void clickNews(String newsName) {
            Analytics.trackEvent("scr_news", "clk_news", newsName);
        }
    }

    public static class SettingScreen {
        public static void logShow() {
            Analytics.trackEvent("scr_setting", "show");
        }

        /**
         * The vibration or sound setting arrives as a string label and is sent unchanged.
         */
        public static void clickVibration(String type) {
            Analytics.trackEvent("scr_setting", "clk_vibration", type);
        }

        public static void clickSounds(String type) {
            Analytics.trackEvent("scr_setting", "clk_sounds", type);
        }

        public static void clickRateUs() {
            Analytics.trackEvent("scr_setting", "clk_rate_us");
        }

        public static void clickFeedback() {
            Analytics.trackEvent("scr_setting", "clk_feedback");
        }

        public static void clickPolicy() {
            Analytics.trackEvent("scr_setting", "clk_policy");
        }

        public static void clickTermsOfUse() {
            Analytics.trackEvent("scr_setting", "clk_termsofuse");
        }

        public static void clickLogOut() {
            Analytics.trackEvent("scr_setting", "clk_log_out");
        }

        public static void clickQqService() {
            Analytics.trackEvent("scr_setting", "clk_qqservice");
        }

        public static void clickSetSkin() {
            Analytics.trackEvent("scr_setting", "clk_set_skin");
        }

    }

    /**
     * Bonus screen events. The label says whether a picture was present: "with_pic" or "no_pic".
     */
    public static class Bonus {
        public static void logShow(boolean hasPic) {
            Analytics.trackEvent("scr_bonus", "show", hasPic ? "with_pic" : "no_pic");
        }

        public static void logClick(boolean hasPic) {
            Analytics.trackEvent("scr_bonus", "click", hasPic ? "with_pic" : "no_pic");
        }
    }

    /**
     * Bonus hint dialog events. The from string is the label for every step.
     */
    public static class BonusHintDialog {
        public static void logShow(String from) {
            Analytics.trackEvent("dlg_bonus_hint", "show_from", from);
        }

        public static void logClose(String from) {
            Analytics.trackEvent("dlg_bonus_hint", "close", from);
        }

        public static void logClickCollect(String from) {
            Analytics.trackEvent("dlg_bonus_hint", "clk_collect", from);
        }

        public static void logClickOk(String from) {
            Analytics.trackEvent("dlg_bonus_hint", "clk_ok", from);
        }

        public static void logClickOpen(String from) {
            Analytics.trackEvent("dlg_bonus_hint", "clk_open", from);
        }
    }

    /**
     * The private fields hold the two dialog categories. The public fields hold the source labels
     * that callers pass to logScoreShow and logLabelShow.
     */
    public static class ScoreLabelDialog {

        /**
         * These are the source labels callers pass in. The log methods themselves never read them.
         */
        public static String randomSource = "random";
        public static String fixedSource = "fixed";
        private static String picScoreDialog = "dlg_picscore";
        private static String picLabelDialog = "dlg_piclable";

        public static void logScoreShow(String source) {
            Analytics.trackEvent(picScoreDialog, "show_from", source);
        }

        public static void logLabelShow(String source) {
            Analytics.trackEvent(picLabelDialog, "show_from", source);
        }

        public static void logScoreClickScore(String picId) {
            Analytics.trackEvent(picScoreDialog, "clk_score", picId);
        }

        public static void logScoreClose(String picId) {
            Analytics.trackEvent(picScoreDialog, "close", picId);
        }

        public static void logLabelClose(String picId) {
            Analytics.trackEvent(picLabelDialog, "close", picId);
        }

        public static void logLabelSubmit(String picId) {
            Analytics.trackEvent(picLabelDialog, "submit", picId);
        }
    }

    /**
     * Picture-dialog groups, one nested class per dialog. Each method sends the caller's dailyNo
     * as the label.
     */
    public static class PicDialogs {
        public static class DeleteDialog {
            public static void logShow(String dailyNo) {
                Analytics.trackEvent("dlg_delete", "show", dailyNo);
            }

            public static void logClose(String dailyNo) {
                Analytics.trackEvent("dlg_delete", "close", dailyNo);
            }

            public static void logConfirm(String dailyNo) {
                Analytics.trackEvent("dlg_delete", "confirm", dailyNo);
            }
        }

        public static class RestartDialog {
            public static void logShow(String dailyNo) {
                Analytics.trackEvent("dlg_restart", "show", dailyNo);
            }

            public static void logClose(String dailyNo) {
                Analytics.trackEvent("dlg_restart", "close", dailyNo);
            }

            public static void logConfirm(String dailyNo) {
                Analytics.trackEvent("dlg_restart", "confirm", dailyNo);
            }
        }

        public static class FinishPicDialog {
            public static void logShow(String dailyNo) {
                Analytics.trackEvent("dlg_finish_pic", "show", dailyNo);
            }

            public static void logClose(String dailyNo) {
                Analytics.trackEvent("dlg_finish_pic", "close", dailyNo);
            }

            public static void logShare(String dailyNo) {
                Analytics.trackEvent("dlg_finish_pic", "share", dailyNo);
            }

            public static void logRestart(String dailyNo) {
                Analytics.trackEvent("dlg_finish_pic", "restart", dailyNo);
            }

            public static void logDelete(String dailyNo) {
                Analytics.trackEvent("dlg_finish_pic", "delete", dailyNo);
            }

            public static void logDownload(String dailyNo) {
                Analytics.trackEvent("dlg_finish_pic", "download", dailyNo);
            }
        }

        public static class ColoredPicDialog {
            public static void logShow(String dailyNo) {
                Analytics.trackEvent("dlg_colored_pic", "show", dailyNo);
            }

            public static void logClose(String dailyNo) {
                Analytics.trackEvent("dlg_colored_pic", "close", dailyNo);
            }

            public static void logContinue(String dailyNo) {
                Analytics.trackEvent("dlg_colored_pic", "continue", dailyNo);
            }

            public static void logRestart(String dailyNo) {
                Analytics.trackEvent("dlg_colored_pic", "restart", dailyNo);
            }

            public static void logDelete(String dailyNo) {
                Analytics.trackEvent("dlg_colored_pic", "delete", dailyNo);
            }
        }
    }

    public static class FirstRewardDialog {
        public static void logShow() {
            Analytics.trackEvent("dlg_first_reward", "show");
        }

        public static void clickWatch() {
            Analytics.trackEvent("dlg_first_reward", "clk_watch");
        }

        public static void clickClose() {
            Analytics.trackEvent("dlg_first_reward", "clk_close");
        }
    }

    /**
     * The list index is 0-based but the sent action is 1-based. For example, index 0 gives
     * "show_pic1" or "finish_pic1".
     */
    public static class NewUserGuide {
        public static void logShowPic(int indexOfList) {
            Analytics.trackEvent("act_guide_newuser", "show_pic" + (indexOfList + 1));
        }

        public static void logFinishPic(int indexOfList) {
            Analytics.trackEvent("act_guide_newuser", "finish_pic" + (indexOfList + 1));
        }

        public static void logFinishColoringNumber1() {
            Analytics.trackEvent("act_guide_newuser", "finish_coloring_number1");
        }
    }

    public static class RewardedAd {
        /**
         * The label is always "coloring_page", whatever screen asks for the ad.
         */
        public static void logTryToPrepare() {
            Analytics.trackEvent("ad_rewarded", "try_to_prepare_ad", "coloring_page");
        }

        /**
         * The rewarded-ad events that follow send a caller-given source or id as the label.
         */
        public static void logClickFrom(String from) {
            Analytics.trackEvent("ad_rewarded", "clk_from", from);
        }

        public static void logEvent(Bundle bundle) {
            Analytics.trackEvents("ad_rewarded", bundle);
        }

        public static void logGetReward(String id) {
            Analytics.trackEvent("ad_rewarded", "get_reward", id);
        }

        public static void logGetPic(String id) {
            Analytics.trackEvent("ad_rewarded", "get_pic", id);
        }

        public static void logTryToShow(String id) {
            Analytics.trackEvent("ad_rewarded", "try_to_show", id);
        }

        public static void logCloseAd(String id) {
            Analytics.trackEvent("ad_rewarded", "close_ad", id);
        }
    }

    public static class PicShowRate {
        /**
         * The event name itself comes from From, so each library area shows up as its own event.
         * The id is prefixed with "p_". A null from throws NullPointerException before any
         * tracking.
         */
        public static void logRateShow(String id, From from) {
            Analytics.trackEvent(from.value, "show", "p_" + id);
        }

        /**
         * The event name comes from From, the action from Type, and the label is "p_" plus the id.
         */
        public static void logRateAction(String id, Type type, From from) {
            Analytics.trackEvent(from.value, type.value, "p_" + id);
        }

        public enum Type {
            /**
             * Each constant's value is the action string sent by logRateAction.
             */
            CLICK_UNLOCK("click_unlock"),
            CLICK_VIDEO("click_video"),
            CLICK_PURCHASE("click_purchase");

            final String value;

            Type(String value) {
                this.value = value;
            }
        }

        public enum From {
            /**
             * Each constant's value is used as a whole event name, not as a label.
             */
            LibraryOpPic("home_op_pic"),
            LibraryLevelPic("home_level_pic"),
            LibraryTestPic("home_test_pic"),
            LibraryBonusPic("home_bonus_pic"),
            DailyPic("daily_pic"),
            PackPic("home_activity_pic"),
            ThemePackPic("home_themepack_pic");

            final String value;

            From(String value) {
                this.value = value;
            }
        }
    }

    public static class PicClickWrong {
        /**
         * Picture id with "p_" as the action, difficulty level as a decimal-string label.
         */
        public static void logClickWrong(String id, int hardLevel) {
            Analytics.trackEvent("pic_clk_wrong", "p_" + id, String.valueOf(hardLevel));
        }
    }

    public static class PicCostHint {
        public static void logCostHint(String id, int hardLevel) {
            Analytics.trackEvent("pic_cost_hint", "p_" + id, String.valueOf(hardLevel));
        }
    }

    public static class PicFinish {
        public static void logStartColoring(String id) {
            Analytics.trackEvent("pic_finish", "start_coloring", "p_" + id);
        }

        public static void logEndColoring(String id) {
            Analytics.trackEvent("pic_finish", "end_coloring", "p_" + id);
        }

        public static void logFinish(String id) {
            Analytics.trackEvent("pic_finish", "finish", "p_" + id);
        }

        public static void logShare(String id) {
            Analytics.trackEvent("pic_finish", "share", "p_" + id);
        }

        public static void logShareWithQuotes(String id) {
            Analytics.trackEvent("pic_finish", "share_with_quotes", "p_" + id);
        }

        public static void logDownload(String id) {
            Analytics.trackEvent("pic_finish", "download", "p_" + id);
        }

        public static void logDownloadWithQuotes(String id) {
            Analytics.trackEvent("pic_finish", "download_with_quotes", "p_" + id);
        }
    }

    public static class ScanPictureTime {
        public static void logClickPicture(long time) {
            // The time goes through the long numeric overload, not as a string.
            Analytics.trackEvent("act_scan_picture_time", "click_picture", time);
        }
    }

    public static class PicCostTime {
        public static void logCostTime(String id, long millis) {
            // Formatted like FirstColor: milliseconds to seconds with three decimals and a "."
            // separator. For example, 1500 gives "1.500".
            Analytics.trackEvent("pic_cost_time", "p_" + id, String
                    .format(Locale.US, "%.3f", millis / 1000f));
        }
    }

    public static class FacebookDialog {
        public static void logShow() {
            Analytics.trackEvent("dlg_facebook", "show");
        }

        public static void clickClose() {
            Analytics.trackEvent("dlg_facebook", "clk_close");
        }

        public static void clickJoin() {
            Analytics.trackEvent("dlg_facebook", "clk_join");
        }
    }

    public static class RateDialog {
        public static void logShow(String picId) {
            Analytics.trackEvent("dlg_rate", "show", picId);
        }

        public static void clickWriteReview(String picId) {
            Analytics.trackEvent("dlg_rate", "clk_writereview", picId);
        }

        public static void clickNotNow(String picId) {
            Analytics.trackEvent("dlg_rate", "clk_notnow", picId);
        }
    }

    public static class NewVersionDialog {
        public static void logShow() {
            Analytics.trackEvent("dlg_newversion", "show");
        }

        public static void clickUpdate() {
            Analytics.trackEvent("dlg_newversion", "clk_update");
        }

        public static void clickClose() {
            Analytics.trackEvent("dlg_newversion", "clk_close");
        }
    }

    /**
     * Notification events under "act_notify". The helper methods pass fixed time labels to logShow
     * and logClick.
     */
    public static class NotifyTags {
        public static void logShow(String type) {
            Analytics.trackEvent("act_notify", "show", type);
        }

        public static void showAt5pm() {
            logShow("5pm");
        }

        public static void logClick(String type) {
            Analytics.trackEvent("act_notify", "click", type);
        }

        public static void clickAt11am() {
            logClick("11am");
        }

        public static void clickAt5pm() {
            logClick("5pm");
        }
    }

    /**
     * Purchase results under "act_pur1". toResultTag gives the action and the plan name is the
     * label.
     */
    public static class ShopPurchase {
        public static void logWeekly(boolean success, boolean cancel) {
            Analytics.trackEvent("act_pur1", toResultTag(success, cancel), "weekly");
        }

        public static void logMonthly(boolean success, boolean cancel) {
            Analytics.trackEvent("act_pur1", toResultTag(success, cancel), "monthly");
        }

        public static void logLevel1(boolean month, boolean success, boolean cancel) {
            Analytics.trackEvent("act_pur1", toResultTag(success, cancel), "level1");
        }

        public static void logLevel2(boolean month, boolean success, boolean cancel) {
            Analytics.trackEvent("act_pur1", toResultTag(success, cancel), "level2");
        }

        /**
         * success wins over canceled. (true, any) gives "success", (false, false) gives "failed"
         * and (false, true) gives "cancel".
         */
        private static String toResultTag(boolean success, boolean canceled) {
            if (success) {
                return "success";
            } else if (!canceled) {
                return "failed";
            } else {
                return "cancel";
            }
        }
    }

    /**
     * Shop screen events under "scr_pur1". Only the watch-video click has a label.
     */
    public static class Shop {
        public static void logShow() {
            Analytics.trackEvent("scr_pur1", "show");
        }

        public static void logClose() {
            Analytics.trackEvent("scr_pur1", "close");
        }

        public static void clickWeeklyPlan() {
            Analytics.trackEvent("scr_pur1", "clk_weekly_plan");
        }

        public static void clickMonthlyPlan() {
            Analytics.trackEvent("scr_pur1", "clk_monthly_plan");
        }

        public static void clickHintPackageLevel1() {
            Analytics.trackEvent("scr_pur1", "clk_hint_package_level1");
        }

        public static void clickHintPackageLevel2() {
            Analytics.trackEvent("scr_pur1", "clk_hint_package_level2");
        }

        public static void clickHintWatchVideo(String from) {
            Analytics.trackEvent("scr_pur1", "clk_hint_watchvideo", from);
        }
    }

    /**
     * Finish-coloring screen events under "scr_finish_coloring".
     */
    public static class FinishColoringScreen {
        public static void logShowFrom(String from) {
            Analytics.trackEvent("scr_finish_coloring", "show_from", from);
        }

        public static void clickContinue() {
            Analytics.trackEvent("scr_finish_coloring", "clk_continue");
        }

        public static void clickDownload() {
            Analytics.trackEvent("scr_finish_coloring", "clk_download");
        }

        public static void clickShare() {
            Analytics.trackEvent("scr_finish_coloring", "clk_share");
        }

        public static void clickAnimate() {
            Analytics.trackEvent("scr_finish_coloring", "clk_animate");
        }

        public static void logTiktokShare() {
            if ("gp".equals("cn")) {
                Analytics.trackEvent("scr_finish_coloring", "tiktok_share");
            }
        }

        public static void logShowTiktokShare() {
            if ("gp".equals("cn")) {
                Analytics.trackEvent("scr_finish_coloring", "show_tiktok_share");
            }
        }

        public static void clickWallpaper() {
            // The main tracker always gets this click. The extra channel calls below run only
            // inside the literal comparison block.
            Analytics.trackEvent("scr_finish_coloring", "clk_wallpaper");
            if ("gp".equals("cn")) {
                Analytics.trackFacebook("scr_finish_coloring", "clk_wallpaper");
                Analytics.trackAppsfly("scr_finish_coloring", "clk_wallpaper");
                Analytics.trackRangers("scr_finish_coloring", "clk_wallpaper");
            }
        }
    }

    /**
     * Library screen events under "scr_lib". Banners are labeled either by a LocalBanner value or
     * by "p_" plus a picture id, under the same show_banner and clk_banner actions.
     */
    public static class Library2 {
        public static void logShow() {
            Analytics.trackEvent("scr_lib", "show");
        }

        public static void logMotivJigShow() {
            Analytics.trackEvent("scr_lib", "motiv_jig_show");
        }

        public static void clickMotivJig() {
            Analytics.trackEvent("scr_lib", "motiv_jig_clk");
        }

        public static void logMotivJigShowWin() {
            Analytics.trackEvent("scr_lib", "motiv_jig_show_win");
        }

        public static void clickMotivJigWin() {
            Analytics.trackEvent("scr_lib", "motiv_jig_clk_win");
        }

        public static void logShowBanner(LocalBanner color) {
            Analytics.trackEvent("scr_lib", "show_banner", color.value);
        }

        public static void logShowPicBanner(String picId) {
            Analytics.trackEvent("scr_lib", "show_banner", "p_" + picId);
        }

        public static void clickBanner(LocalBanner color) {
            Analytics.trackEvent("scr_lib", "clk_banner", color.value);
        }

        public static void clickPicBanner(String picId) {
            Analytics.trackEvent("scr_lib", "clk_banner", "p_" + picId);
        }

        public static void clickCustom(String custom) {
            // The custom text becomes part of the action, with no label. For example, "search"
            // gives "clk_search".
            Analytics.trackEvent("scr_lib", "clk_" + custom);
        }

        /**
         * Each constant's value is the banner label. Purchase and PURCHASE both carry "purchase",
         * so rows from the two constants look the same in the data.
         */
        public enum LocalBanner {
            Daily("daily"),
            Purchase("purchase"),
            Facebook("facebook"),
            Tiktok("tiktok"),
            DailyHint_STATIC("hint1"),
            DailyHint_RANDOM("hint2"),
            PURCHASE("purchase");
            final String value;

            LocalBanner(String value) {
                this.value = value;
            }
        }
    }

    /**
     * Home screen events under "scr_home". Each tab click has its own action.
     */
    public static class HomeScreen {
        public static void logShow() {
            Analytics.trackEvent("scr_home", "show");
        }

        public static void clickLib() {
            Analytics.trackEvent("scr_home", "clk_lib");
        }

        public static void clickDaily() {
            Analytics.trackEvent("scr_home", "clk_daily");
        }

        public static void clickMyWork() {
            Analytics.trackEvent("scr_home", "clk_mywork");
        }

        public static void clickNews() {
            Analytics.trackEvent("scr_home", "clk_news");
        }
    }

    /**
     * Policy confirmation screen events: shown and accepted.
     */
    public static class PolicyScreen {
        public static void logShow() {
            Analytics.trackEvent("scr_policyconfirm", "show");
        }

        public static void clickAccept() {
            Analytics.trackEvent("scr_policyconfirm", "clk_accept");
        }
    }

}
