/*
 * Groups reward-funnel counters, one nested class per user action, whose checkTrigger is called
 * once per occurrence of that action. Each class keeps an enable flag and a counter in
 * preferences. It logs a GrantRewards event when the counter reaches set values, often only on a
 * given day from ActiveDays.getCurrentDay(). It disables itself and removes its counter once its
 * window or last stage has passed. Counters are read before being incremented, so a test for count
 * N matches the (N+1)th call. DailyActiveMarketing and ActiveMarketing read and write the same
 * enable key, with different defaults.
 */
package com.minovex.analyze;

import com.minovex.App;
import com.minovex.data.time.ActiveDays;
import com.minovex.library.base.DeviceUtil;
import com.minovex.library.base.PrefUtils;

public class MarketingAnalyze {

    //成就挑战
    public static class AchievementMarketing {

        /**
         * This funnel's flag defaults to true, so it counts from the first call with no setup.
         */
        public static void setEnabled(boolean enabled) {
            PrefUtils.putBoolean("anl_marketing_ach_finish_enable", enabled);
        }

        private static boolean isEnabled() {
            return PrefUtils.getBoolean("anl_marketing_ach_finish_enable", true);
        }

        public static void checkTrigger() {
            if (!isEnabled()) {
                return;
            }
            int days = ActiveDays.getCurrentDay();
            // From active day 3 on, the funnel turns off and drops its counter. Before that every
            // call increments it; on day 0 the second call (count 1) logs the two-achievement
            // event and the third (count 2) the three-achievement one.
            if (days >= 3) {
                setEnabled(false);
                PrefUtils.remove("anl_marketing_ach_finished_count");
            } else {
                int count = PrefUtils.getInt("anl_marketing_ach_finished_count", 0);
                PrefUtils.putInt("anl_marketing_ach_finished_count", count + 1);
                if (days == 0) {
                    if (count == 1) {
                        PbnAnalyze.GrantRewards.logGrant1rFinish2ach();
                    } else if (count == 2) {
                        PbnAnalyze.GrantRewards.logGrant1rFinish3ach();
                    }
                }
            }
        }
    }

    //图片完成获取 hint
    public static class FinishMarketing {

        /**
         * isEnabled defaults to false for this key, so nothing is counted until setEnabled(true)
         * is called.
         */
        public static void setEnabled(boolean enabled) {
            PrefUtils.putBoolean("anl_marketing_finish_enable", enabled);
        }

        public static void checkTrigger() {
            //周期存活：3天
            if (!isEnabled()) {
                return;
            }
            int days = ActiveDays.getCurrentDay();
            if (days >= 3) {
                setEnabled(false);
                PrefUtils.remove("anl_marketing_finished_count");
            } else {
                int count = PrefUtils.getInt("anl_marketing_finished_count", 0);
                PrefUtils.putInt("anl_marketing_finished_count", count + 1);

                // Stage events fire only on day 0. Calls 3 to 8 log stages 3 to 8, the 9th call
                // (count 8) logs nothing, and the 10th call logs stage 10.
                if (days == 0) {
                    if (count == 2) {
                        notifyStage3(getMediaSource());
                    } else if (count == 3) {
                        notifyStage4(getMediaSource());
                    } else if (count == 4) {
                        notifyStage5(getMediaSource());
                    } else if (count == 5) {
                        notifyStage6(getMediaSource());
                    } else if (count == 6) {
                        notifyStage7();
                    } else if (count == 7) {
                        notifyStage8(getMediaSource());
                    } else if (count == 9) {
                        notifyStage10();
                    }
                }

                // These checks apply on any of days 0 to 2. The 10th call logs the extra stage-10
                // event, so on day 0 that call logs two events. The 20th call logs stage 20 and
                // ends the funnel, and any count above 19 just ends it.
                if (count == 9) {
                    notifyStage10Extra();
                } else if (count == 19) {
                    notifyStage20();
                    setEnabled(false);
                    PrefUtils.remove("anl_marketing_finished_count");
                } else if (count > 19) {
                    setEnabled(false);
                    PrefUtils.remove("anl_marketing_finished_count");
                }
            }
        }

        /**
         * The literals are equal, so this always returns null. Stages 3 to 6 and 8 are therefore
         * logged with a null channel, like stages 7 and 10.
         */
        private static String getMediaSource() {
            if ("gp".equals("gp")) {
                return null;
            } else {
                return DeviceUtil.getChannel(App.getInstance());
            }
        }

        /**
         * Each notifyStage method passes the stage, a second number and the channel to
         * logGrantFinish. Stages 3 to 10 pass 1; the stage-10 extra and stage 20 pass 3.
         */
        private static void notifyStage3(String channel) {
            PbnAnalyze.GrantRewards.logGrantFinish(3, 1, channel);
        }

        private static void notifyStage4(String channel) {
            PbnAnalyze.GrantRewards.logGrantFinish(4, 1, channel);
        }

        private static void notifyStage5(String channel) {
            PbnAnalyze.GrantRewards.logGrantFinish(5, 1, channel);
        }

        private static void notifyStage6(String channel) {
            PbnAnalyze.GrantRewards.logGrantFinish(6, 1, channel);
        }

        private static void notifyStage7() {
            PbnAnalyze.GrantRewards.logGrantFinish(7, 1, null);
        }

        private static void notifyStage8(String channel) {
            PbnAnalyze.GrantRewards.logGrantFinish(8, 1, channel);
        }

        private static void notifyStage10() {
            PbnAnalyze.GrantRewards.logGrantFinish(10, 1, null);
        }

        private static void notifyStage10Extra() {
            PbnAnalyze.GrantRewards.logGrantFinish(10, 3, null);
        }

        private static void notifyStage20() {
            PbnAnalyze.GrantRewards.logGrantFinish(20, 3, null);
        }


        private static boolean isEnabled() {
            return PrefUtils.getBoolean("anl_marketing_finish_enable", false);
        }
    }

    //下载图片营销策略
    public static class DownloadMarketing {

        /**
         * Disabled by default; it counts only after setEnabled(true).
         */
        public static void setEnabled(boolean enabled) {
            PrefUtils.putBoolean("anl_marketing_download_enable", enabled);
        }

        public static void checkTrigger() {
            if (!isEnabled()) {
                return;
            }
            // Call by call: the 1st stores 1 and, on day 0, logs the one-picture event once,
            // guarded by the day-0 flag. The 2nd stores 2. The 3rd logs the three-picture event
            // and stores 3. The 4th stores 4. The 5th logs the five-picture event, disables the
            // funnel and removes the counter. No active-day limit ends this funnel.
            int count = PrefUtils.getInt("anl_marketing_download_count", 0);
            if (count == 0) {
                PrefUtils.putInt("anl_marketing_download_count", 1);
                if (ActiveDays.getCurrentDay() == 0) {
                    if (!PrefUtils.getBoolean("anl_marketing_downloaded_day0_flag", false)) {
                        PrefUtils.putBoolean("anl_marketing_downloaded_day0_flag", true);
                        notifyStage0();
                    }
                }
            } else if (count == 2) {
                // The day-0 flag is removed at the third call. If the funnel is re-enabled later
                // and its counter restarts at 0, the day-0 event can fire again.
                PrefUtils.remove("anl_marketing_downloaded_day0_flag");
                notifyStage2();
                PrefUtils.putInt("anl_marketing_download_count", 3);
            } else if (count == 4) {
                notifyStage4();
                setEnabled(false);
                PrefUtils.remove("anl_marketing_download_count");
            } else if (count > 4) {
                setEnabled(false);
                PrefUtils.remove("anl_marketing_download_count");
            } else {
                PrefUtils.putInt("anl_marketing_download_count", count + 1);
            }
        }

        private static boolean isEnabled() {
            return PrefUtils.getBoolean("anl_marketing_download_enable", false);
        }

        private static void notifyStage2() {
            PbnAnalyze.GrantRewards.logGrant1rDownload3pic();
        }

        private static void notifyStage4() {
            PbnAnalyze.GrantRewards.logGrant1rDownload5pic();
        }

        private static void notifyStage0() {
            PbnAnalyze.GrantRewards.logGrant1rDownload1pic1d();
        }
    }

    //分享图片营销策略
    public static class ShareMarketing {

        public static void setEnabled(boolean enabled) {
            PrefUtils.putBoolean("anl_marketing_share_enable", enabled);
        }

        /**
         * Same call table as DownloadMarketing, with its own keys and default off: share events
         * fire on the 1st call (day 0 only), the 3rd and the 5th.
         */
        public static void checkTrigger() {
            if (!isEnabled()) {
                return;
            }
            int count = PrefUtils.getInt("anl_marketing_share_count", 0);
            if (count == 0) {
                PrefUtils.putInt("anl_marketing_share_count", 1);
                if (ActiveDays.getCurrentDay() == 0) {
                    if (!PrefUtils.getBoolean("anl_marketing_shared_day0_flag", false)) {
                        PrefUtils.putBoolean("anl_marketing_shared_day0_flag", true);
                        notifyStage0();
                    }
                }
            } else if (count == 2) {
                PrefUtils.remove("anl_marketing_shared_day0_flag");
                notifyStage2();
                PrefUtils.putInt("anl_marketing_share_count", 3);
            } else if (count == 4) {
                notifyStage4();
                setEnabled(false);
                PrefUtils.remove("anl_marketing_share_count");
            } else if (count > 4) {
                setEnabled(false);
                PrefUtils.remove("anl_marketing_share_count");
            } else {
                PrefUtils.putInt("anl_marketing_share_count", count + 1);
            }
        }

        private static boolean isEnabled() {
            return PrefUtils.getBoolean("anl_marketing_share_enable", false);
        }

        private static void notifyStage2() {
            PbnAnalyze.GrantRewards.logGrant1rShare3pic();
        }

        private static void notifyStage4() {
            PbnAnalyze.GrantRewards.logGrant1rShare5pic();
        }

        private static void notifyStage0() {
            PbnAnalyze.GrantRewards.logGrant1rShare1pic1d();
        }
    }

    //开启 count 营销策略
    public static class OpenCountMarketing {
        public static void setEnabled(boolean enabled) {
            PrefUtils.putBoolean("anl_marketing_open_count_enable", enabled);
        }

        private static boolean isEnabled() {
            return PrefUtils.getBoolean("anl_marketing_open_count_enable", true);
        }

        /**
         * Enabled by default and disabled from active day 1 on. On day 0 the third call (count 2)
         * logs the three-open event. The counter key ends in "_enable" but holds the count.
         */
        public static void checkTrigger() {
            if (!isEnabled()) {
                return;
            }
            int activeDays = ActiveDays.getCurrentDay();
            if (activeDays >= 1) {
                setEnabled(false);
                PrefUtils.remove("anl_marketing_opened_count_enable");
            } else {
                int count = PrefUtils.getInt("anl_marketing_opened_count_enable", 0);
                PrefUtils.putInt("anl_marketing_opened_count_enable", count + 1);
                if (activeDays == 0  && count == 2) {
                    PbnAnalyze.GrantRewards.logGrant1r3open();
                }
            }
        }
    }

    //插屏广告营销策略
    public static class InterAdMarketing {

        public static void setEnabled(boolean enabled) {
            PrefUtils.putBoolean("anl_marketing_inter_ad_show_count_enable", enabled);
        }

        private static boolean isEnabled() {
            return PrefUtils.getBoolean("anl_marketing_inter_ad_show_count_enable", true);
        }

        /**
         * The count accumulates over days 0 to 2, but the event fires only when the stored count
         * is 4 during day 2. Example: three ads on day 0 and one on day 1, then the next ad on day
         * 2 sees count 4 and logs.
         */
        public static void checkTrigger() {
            if (!isEnabled()) {
                return;
            }
            int activeDays = ActiveDays.getCurrentDay();
            if (activeDays >= 3) {
                setEnabled(false);
                PrefUtils.remove("anl_marketing_inter_ad_showed_count_enable");
            } else {
                int count = PrefUtils.getInt("anl_marketing_inter_ad_showed_count_enable", 0);
                PrefUtils.putInt("anl_marketing_inter_ad_showed_count_enable", count + 1);
                if (activeDays == 2) {
                    if (count == 4) {
                        PbnAnalyze.GrantRewards.logGrant7r5interad();
                    }
                }
            }
        }
    }

    //统计前 7 天内的活跃天数
    public static class DailyActiveMarketing {
        /**
         * Disabling also removes the count and last-day keys, so a later enable starts from
         * scratch.
         */
        public static void setEnabled(boolean enabled) {
            PrefUtils.putBoolean("anl_marketing_active_enable", enabled);
            if (!enabled) {
                PrefUtils.remove("anl_marketing_active_count");
                PrefUtils.remove("anl_marketing_active_last_day");
            }
        }

        public static void checkTrigger() {
            //周期存活：7天
            if (!isEnabled()) {
                return;
            }

            int activeDays = ActiveDays.getCurrentDay();
            if (activeDays >= 7) {
                setEnabled(false);
                return;
            }

            // Counts distinct active days. The first call stores its day with count 1, and further
            // calls on the same day return. Each later day adds one; once count is 3, the next new
            // day logs and disables, so calls on days 0, 1, 2 and 3 log on day 3. A day earlier
            // than the stored one disables without logging.
            int lastDay = PrefUtils.getInt("anl_marketing_active_last_day", -1);
            if (lastDay == -1) {
                PrefUtils.putInt("anl_marketing_active_last_day", activeDays);
                PrefUtils.putInt("anl_marketing_active_count", 1);
            } else if (lastDay == activeDays) {
                return;
            } else if (lastDay > activeDays) {
                setEnabled(false);
            } else {
                int count = PrefUtils.getInt("anl_marketing_active_count", 0);
                if (count == 3) {
                    notifyThreeDays();
                    setEnabled(false);
                } else {
                    PrefUtils.putInt("anl_marketing_active_count", count + 1);
                    PrefUtils.putInt("anl_marketing_active_last_day", activeDays);
                }
            }
        }

        private static boolean isEnabled() {
            return PrefUtils.getBoolean("anl_marketing_active_enable", false);
        }

        private static void notifyThreeDays() {
            PbnAnalyze.GrantRewards.logGrant7r4Active7d();
        }
    }

    //第 1 个活跃日上报一次
    public static class ActiveMarketing {

        public static void setEnabled(boolean enabled) {
            PrefUtils.putBoolean("anl_marketing_active_enable", enabled);
        }

        private static boolean isEnabled() {
            return PrefUtils.getBoolean("anl_marketing_active_enable", true);
        }

        /**
         * Logs once, on active day 1, then writes false to the shared enable key. That also stops
         * DailyActiveMarketing, and DailyActiveMarketing's own disable stops this class the same
         * way.
         */
        public static void checkTrigger() {
            if (!isEnabled()) return;
            int days = ActiveDays.getCurrentDay();
            if (days == 1) {
                setEnabled(false);
                PbnAnalyze.GrantRewards.logGrant1rDay1Active();
            }
        }
    }
}
