/*
 * Times how long a picture takes to show and logs one coloring screen event per show. beginShow
 * records the picture and its source and starts the image timer. recordImageLoad or
 * cancelImageLoad then calls submitShow, which takes the accumulated daily or library load time
 * and the image load time and clears the shared state. On a background executor it then looks up
 * the picture's AnalyzeRecord to tag deeplink shows before logging. Separately, a cached
 * show_category_from value lets reportAchievementShow log one AchConvert click after
 * setShowCategory is called with the achievement code.
 */
package com.minovex.analyze;

import android.os.Bundle;
import android.text.TextUtils;

import com.minovex.common.base.StringCache;
import com.minovex.common.util.Result;
import com.minovex.data.db.entities.AnalyzeRecord;
import com.minovex.data.repository.ColorImageRepo;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ShowRateAnalyze {
    /**
     * Adds up library load time across start/stop pairs until submitShow reads and resets it for a
     * library show.
     */
    private static final TimeAccumulator libLoadTimer = new TimeAccumulator();
    private static final TimeAccumulator dailyLoadTimer = new TimeAccumulator();
    private static final ImageLoadTimer imageLoadTimer = new ImageLoadTimer();
    private static boolean initialized = false;

    public static void startLibLoad() {
        libLoadTimer.start();
    }

    /**
     * Also clears the cached show category, so no achievement click is logged for it afterwards.
     */
    public static void stopLibLoad() {
        libLoadTimer.stop();
        clearShowCategory();
    }

    public static void startDailyLoad() {
        dailyLoadTimer.start();
    }

    public static void stopDailyLoad() {
        dailyLoadTimer.stop();
    }

    /**
     * Replaces any show not yet submitted, whose data is then never logged. The image timer
     * restarts here, but the daily and library accumulators keep their totals.
     */
    public static void beginShow(String entityId, ShowFrom from, Integer picCount) {
        currentShow = new ShowEvent(entityId, from);
        currentShow.picCount = picCount;
        imageLoadTimer.start();
    }

    public static ShowFrom currentShowFrom() {
        return currentShow == null ? null : currentShow.showFrom;
    }

    public static void recordImageLoad(boolean success) {
        imageLoadTimer.finish(success);
        submitShow("ImageLoad " + success);
    }

    public static void cancelImageLoad() {
        imageLoadTimer.cancel();
        submitShow("ImageLoadCancel");
    }

    /**
     * Resets only on the first call in the process; later calls do nothing.
     */
    public static void initOnce() {
        if (!initialized) {
            reset();
            initialized = true;
        }
    }

    public static void reset() {
        imageLoadTimer.reset();
        dailyLoadTimer.reset();
        libLoadTimer.reset();
        currentShow = null;
    }

    /**
     * Does nothing without a current show. Durations are turned into whole seconds by integer
     * division, e.g. a daily total of 2500 ms gives costTime 2.
     */
    private static void submitShow(String from) {
        if (currentShow == null) {
            return;
        }

        // Codes are compared rather than instances because fromLibrary creates a new ShowFrom on
        // each call. Only daily and library shows get a costTime, and the matching accumulator is
        // reset so its time is not counted twice.
        if (currentShow.showFrom.code == ShowFrom.DAILY.code) {
            long v = dailyLoadTimer.getTotal();
            dailyLoadTimer.reset();
            currentShow.costTime = v / 1000L;
        } else if (currentShow.showFrom.code == 4) {
            // shows opened from a library category
            long v = libLoadTimer.getTotal();
            libLoadTimer.reset();
            currentShow.costTime = v / 1000L;
        } else {
            currentShow.costTime = null;
        }

        // A cancelled load reports -1; a failed or never finished load reports no load_time.
        if (imageLoadTimer.cancelled) {
            currentShow.loadTime = -1L;
        } else {
            Boolean loaded = imageLoadTimer.getLoaded();

            if (loaded != null && loaded) {
                long v = imageLoadTimer.getElapsed();
                currentShow.loadTime = v / 1000L;
            } else {
                currentShow.loadTime = null;
            }
        }

        imageLoadTimer.reset();

        // async
        ShowEvent showEvent = currentShow;
        // Cleared before the asynchronous query so a later beginShow starts fresh; the lambdas use
        // the local copy.
        currentShow = null;

        // The lookup runs on ColorImageRepo's executor and the logging on io, and the caller
        // returns before either.
        Observable.fromCallable(() -> queryShowEntity(showEvent))
                .subscribeOn(Schedulers.from(ColorImageRepo.executor))
                .observeOn(Schedulers.io())
                .doOnNext(it -> logShowEntity(showEvent, it))
                .subscribe();
    }

    private static Result queryShowEntity(ShowEvent showEvent) throws Exception {
        List<AnalyzeRecord> records = ColorImageRepo.getInstance().getDatabase()
                .draftDao()
                .findById(showEvent.entityId);

        // Only the first matching record is used.
        AnalyzeRecord r0 = records.isEmpty() ? null : records.get(0);

        if (r0 == null) {
            return Result.empty();
        }

        return new Result<>(r0);
    }

    /**
     * With no record, the event is logged as built. Records of type 1 or 3 log it with show_from
     * replaced by a deeplink label, and a record of any other type logs nothing.
     */
    private static void logShowEntity(ShowEvent showEvent, Result result) throws Exception {
        if (result.isEmpty()) {
            PbnAnalyze.ColoringScreen.logEvent(showEvent.toBundle());
        } else {
            AnalyzeRecord record = (AnalyzeRecord) result.value;
            Bundle bundle = showEvent.toBundle();
            if (record.getType() == 1) {
                bundle.putString("show_from", "deeplink_bonus");
                PbnAnalyze.ColoringScreen.logEvent(bundle);
            } else if (record.getType() == 3) {
                bundle.putString("show_from", "deeplink_coloring");
                PbnAnalyze.ColoringScreen.logEvent(bundle);
            }
        }
    }

    /**
     * Same type mapping as logShowEntity but through logFinish; with no record the source label is
     * used, e.g. "lib_" plus the source for library shows.
     */
    public static void logDeeplinkShow(String entityId, ShowFrom from, AnalyzeRecord record) {
        if (record == null) {
            PbnAnalyze.ColoringScreen.logFinish(from.label);
        } else if (record.getType() == 1) {
            PbnAnalyze.ColoringScreen.logFinish("deeplink_bonus");
        } else if (record.getType() == 3) {
            PbnAnalyze.ColoringScreen.logFinish("deeplink_coloring");
        }
    }

    private static ShowEvent currentShow;

    /**
     * startTime 0 means stopped. Example: runs of 1200 ms and 800 ms give a total of 2000 until
     * reset.
     */
    private static class TimeAccumulator {
        private long startTime = 0;

        private long total = 0;

        void start() {
            // 防止多次start
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
            }
        }

        void stop() {
            // 防止多次停止
            if (startTime == 0) {
                return;
            }

            long last = System.currentTimeMillis() - startTime;

            total += last;
            startTime = 0;
        }

        void reset() {
            startTime = 0;
            total = 0;
        }

        long getTotal() {
            return total;
        }
    }

    /**
     * loaded is null until finish or cancel, so submitShow can tell a load that never ended from
     * one that did.
     */
    private static class ImageLoadTimer {
        private long startTime;
        private long elapsed;
        private Boolean loaded;
        private boolean cancelled;

        void start() {
            startTime = System.currentTimeMillis();
        }

        void finish(boolean success) {
            loaded = success;
            // Without a prior start, elapsed is 0 and a successful show reports load_time 0.
            if (startTime != 0) {
                elapsed = System.currentTimeMillis() - startTime;
            } else {
                elapsed = 0;
            }
            cancelled = false;
        }

        void cancel() {
            loaded = false;
            cancelled = true;
        }

        void reset() {
            startTime = 0;
            elapsed = 0;
            loaded = null;
            cancelled = false;
        }

        long getElapsed() {
            return elapsed;
        }

        Boolean getLoaded() {
            return loaded;
        }
    }

    /**
     * Fixed sources have codes 0-3 and 5-7; every library source shares code 4, and its label is
     * "lib_" plus the source name.
     */
    public static class ShowFrom {
        public static final ShowFrom DAILY = new ShowFrom("daily", 0);
        public static final ShowFrom MYWORK = new ShowFrom("mywork", 1);
        public static final ShowFrom MOTIV = new ShowFrom("motiv", 2);
        public static final ShowFrom DEEPLINK = new ShowFrom("deeplink", 3);
        public static final ShowFrom GUIDE = new ShowFrom("guide", 5);
        public static final ShowFrom BANNER = new ShowFrom("banner", 6);
        public static final ShowFrom ACHIEVE = new ShowFrom("achieve", 7);

        public static ShowFrom fromLibrary(String source) {
            return new ShowFrom("lib_" + source, 4);
        }

        private ShowFrom(String label, int code) {
            this.label = label;
            this.code = code;
        }

        public final String label;
        final int code;
    }

    private static class ShowEvent {
        final String entityId;
        final ShowFrom showFrom;
        Integer picCount;

        Long costTime;
        Long loadTime;

        ShowEvent(String entityId, ShowFrom from) {
            this.entityId = entityId;
            this.showFrom = from;
        }

        Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putString("show_from", showFrom.label);
            if (picCount != null) {
                bundle.putString("pic_count", String.valueOf(picCount));
            }
            if (costTime != null) {
                // Whole seconds plus one, e.g. 2500 ms becomes 2 and is sent as "3", so any
                // recorded time reports at least "1".
                bundle.putString("cost_time", String.valueOf(costTime + 1));
            }
            if (loadTime != null) {
                bundle.putString("load_time", String.valueOf(loadTime));
            }

            return bundle;
        }
    }

    /**
     * Logs the click only when the cached category parses to the achievement code 7, then removes
     * it, so at most one click is logged per setShowCategory. Other or unparsable values are left
     * in place.
     */
    public static void reportAchievementShow(String resId) {
        String s = StringCache.get("show_category_from");

        if (!TextUtils.isEmpty(s)) {
            try {
                int code = Integer.parseInt(s);

                if (code == ShowFrom.ACHIEVE.code) {
                    PbnAnalyze.AchConvert.logClickPic(resId);

                    StringCache.remove("show_category_from");
                }

            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Stores the category as a decimal string that reportAchievementShow parses; 7, the
     * achievement code, also logs an AchConvert show.
     */
    public static void setShowCategory(int category, String resId) {
        StringCache.put("show_category_from", category + "");

        if (category == 7) {
            PbnAnalyze.AchConvert.logShow(resId);
        }
    }

    public static void clearShowCategory() {
        StringCache.remove("show_category_from");
    }

    public static void clearShowCategoryIf(boolean doIt) {
        if (doIt) {
            StringCache.remove("show_category_from");
        }
    }
}
