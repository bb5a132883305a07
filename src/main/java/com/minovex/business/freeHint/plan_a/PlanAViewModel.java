/*
 * Computes and tracks availability for both free-hint plans. loadPlan fetches server time off the
 * main thread, fills each plan's window timestamps, then posts the weekend or weekday state and
 * starts a 2-second timer. Each tick advances every plan's current time by 2 s and recomputes
 * states 3, 5, 6 or 8, and refreshAll realigns those times to the device clock. collect marks a
 * plan as taken in a HintState saved to preferences as JSON. A later day clears those marks, and a
 * successful collect posts the reward type that the screen animates.
 */
package com.minovex.business.freeHint.plan_a;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.debug.log.Logger;
import com.minovex.business.freeHint.FreeHintsModel;
import com.minovex.business.freeHint.HintListenerHub;
import com.minovex.business.freeHint.model.HintPlanConfig;
import com.minovex.business.freeHint.model.HintQuota;
import com.minovex.business.freeHint.model.HintState;
import com.minovex.business.pay.TipCounter;
import com.minovex.library.base.GsonUtil;
import com.minovex.library.base.PrefUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class PlanAViewModel extends ViewModel {

    /**
     * Set by the first failed load and never reset, so only one retry happens across all loads.
     */
    private boolean retried;
    private boolean timerStarted;

    /**
     * Total tip count shown by the screen's counter.
     */
    MutableLiveData<Integer> planOneState = new MutableLiveData<>();
    /**
     * Tip type of the last successful collect; the screen clears it on destroy.
     */
    MutableLiveData<Integer> rewardState = new MutableLiveData<>();
    private io.reactivex.disposables.Disposable timerDisposable;
    private boolean isWeekend;


    /**
     * Starts at 0, which no state uses, so the first updateState always notifies listeners.
     */
    private int currentState;

    public io.reactivex.disposables.CompositeDisposable getDisposables() {
        // Created on first use; every schedule load is added here.
        if (compositeDisposable == null) {
            compositeDisposable = new io.reactivex.disposables.CompositeDisposable();
        }
        return compositeDisposable;
    }

    private io.reactivex.disposables.CompositeDisposable compositeDisposable;

    public void refreshCollectState() {
        int tipCount = TipCounter.getTotalTipCount();
        // setValue must run on the main thread, as it does from the screen and from the animation
        // callback.
        planOneState.setValue(tipCount);
    }

    public void loadPlan(HintPlanConfig config, MutableLiveData<Integer> collectState) {
        // Stopping the running timer keeps ticks from moving startTime forward while the new load
        // is pending.
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
            // the next load's result starts the timer again
            timerStarted = false;
        }

        // Server time is fetched on Schedulers.io(); results and errors arrive on the main thread.
        getDisposables().
                add(Observable.just(config).flatMap(hintPlanConfig -> fetchServerTime(hintPlanConfig))
                        .map(aLong -> computeSchedule(config, aLong))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(planConfig -> onLoaded(collectState, planConfig),
                                throwable -> onLoadError(config, collectState, throwable)));
    }

    /**
     * Runs on the io scheduler. The fetched value is treated as seconds, as the ×1000 conversions
     * below assume.
     */
    private Observable<Long> fetchServerTime(HintPlanConfig planConfig) throws Exception {
        long serverTime = FreeHintsModel.INSTANCE.fetchServerTime();
        // The day of week comes from the server time, read in the device time zone.
        isWeekend = isWeekend(serverTime);
        return Observable.just(serverTime);
    }

    private HintPlanConfig computeSchedule(HintPlanConfig config, Long serverTime) throws Exception {
        // computeState reads endTime to lastRefresh as the free window and nextRefresh to cooldown
        // as the ad window.
        config.endTime = toTimestampAt(serverTime, config.dailyQuota);
        config.lastRefresh = toTimestampAt(serverTime, config.weeklyQuota);
        config.nextRefresh = toTimestampAt(serverTime, config.monthlyQuota);
        config.cooldown = toTimestampAt(serverTime, config.bonusQuota);
        // server date combined with the local time of day
        config.startTime = alignToNow(serverTime);

        return config;
    }

    private void onLoaded(MutableLiveData collectState, HintPlanConfig config) throws Exception {
        // The saved record is read here so that a collect made in an earlier session still shows
        // as 5.
        collectRecord = loadLastCollect();
        updateState(false);
        // The same weekend flag decides the reward type posted by collect.
        int state = isWeekend ? 6 : 3;
        HintListenerHub.getInstance().notifyHintStatus(state);

        collectState.setValue(state);
        startTimer();
    }

    private void onLoadError(HintPlanConfig config, MutableLiveData collectState, Throwable throwable) throws Exception {
        // Any later failure is ignored.
        if (!retried) {
            retried = true;
            loadPlan(config, collectState);
        }
    }

    public void refreshAll() {
        // Both indices are fixed, so setupPlans must already have registered plans 1 and 2.
        alignPlanTime(1);
        alignPlanTime(2);
        updateState(false);
    }

    private void alignPlanTime(int planIndex) {
        HintPlanConfig schedule = PlanAManager.getInstance().getSchedule(planIndex);
        // startTime is in milliseconds while alignToNow takes seconds, hence the division. The
        // date is kept and the time of day is reset to the device clock, dropping any drift added
        // by ticks.
        schedule.startTime = alignToNow(schedule.startTime / 1000);
    }


    public void updateState(boolean needRealtime) {
        int s1 = updateOnePlan(1, needRealtime);
        int s2 = updateOnePlan(2, needRealtime);

        // States 5 and 8 both collapse to 8 here, and free beats ad: if one plan is 3 and the
        // other is 6, the result is 6.
        int newState = 8;
        if (s1 == 6 || s2 == 6) {
            newState = 6;
        } else if (s1 == 3 || s2 == 3) {
            newState = 3;
        }

        // Listeners hear only changes, not every 2-second tick.
        if (currentState != newState) {
            HintListenerHub.getInstance().notifyHintCount(newState);
            currentState = newState;
        }
    }

    private int updateOnePlan(int planIndex, boolean realtime) {
        MutableLiveData<Integer> availeState = PlanAManager.getInstance().getAvailability(planIndex);
        HintPlanConfig schedule = PlanAManager.getInstance().getSchedule(planIndex);
        if (realtime) {
            // Matches the 2-second timer, so startTime keeps pace with real time between
            // realignments.
            schedule.startTime += 2000;
        }
        int newState = computeState(schedule, planIndex);
        // Safe on the main thread because both load results and timer ticks are observed there.
        availeState.setValue(newState);
        return newState;
    }

    // states: 3 = watch ad, 5 = collected, 6 = free to collect, 8 = unavailable
    private int computeState(HintPlanConfig plan, int planIndex) {
        int state = 8;

        if (collectRecord != null) {
            // A result of 1 means the plan time is later than the saved collect day. Both marks
            // are then cleared and saved, so both plans can be collected again.
            if (compareDay(collectRecord, plan.startTime) == 1) {
                collectRecord.setActive(false);
                collectRecord.setShown(false);
                PrefUtils.putString("plan_a_last_collect_time", GsonUtil.getGson().toJson(collectRecord));
            }

            // Plan 1 is tracked by the record's active flag and plan 2 by its shown flag.
            if (planIndex == 1) {
                if (collectRecord.isActive()) {
                    return 5;
                }
            } else {
                if (collectRecord.isShown()) {
                    return 5;
                }
            }
        }
        if (plan == null) {
            return state;
        }

        // Both bounds are inclusive and the free window is checked first. For example, with
        // endTime at 09:00 and lastRefresh at 10:00, a startTime of 09:30 gives 6.
        if (plan.endTime <= plan.startTime && plan.lastRefresh >= plan.startTime) {
            return 6;
        } else if (plan.nextRefresh <= plan.startTime && plan.cooldown >= plan.startTime) {
            return 3;
        }
        return state;
    }

    private void startTimer() {
        // One timer at a time: a new load stops the running one, and its result starts it again.
        if (timerStarted) {
            return;
        }
        timerStarted = true;

        // take(Integer.MAX_VALUE) bounds the stream only at that many ticks; in practice it stops
        // when loadPlan disposes it.
        Observable.interval(2, TimeUnit.SECONDS)
                .take(Integer.MAX_VALUE)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        // Stored so the next loadPlan can dispose this timer.
                        timerDisposable = d;
                    }

                    @Override
                    public void onNext(Object aLong) {
                        onTick((Long) aLong);
                    }

                    public void onTick(Long aLong) {
                        updateState(true);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * The seconds value is turned into milliseconds, then the quota sets the time of day. For
     * example, hour 9, minute 30 and second 0 give 09:30:00 on that date in the device time zone,
     * with zero milliseconds.
     */
    private long toTimestampAt(long timestamp, HintQuota quota) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp * 1000);
        calendar.set(Calendar.HOUR_OF_DAY, quota.freeHints);
        calendar.set(Calendar.MINUTE, quota.adHints);
        calendar.set(Calendar.SECOND, quota.bonusHints);
        return calendar.getTimeInMillis();
    }

    /**
     * For example, a timestamp on day D with the device clock at 14:05:07 gives day D at 14:05:07.
     * Milliseconds are zero because the input is whole seconds.
     */
    private long alignToNow(long timestamp) {
        Calendar calendarNow = Calendar.getInstance();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp * 1000);
        calendar.set(Calendar.HOUR_OF_DAY, calendarNow.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendarNow.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendarNow.get(Calendar.SECOND));

        return calendar.getTimeInMillis();
    }

    private boolean isWeekend(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp * 1000);
        // Evaluated in the device time zone.
        return calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
    }

    public void collect(int planIndex) {
        boolean res = tryCollect(planIndex);

        if (res) {
            // Weekend collects post 6 and other days post 3; the screen credits that value as the
            // tip type.
            if (isWeekend){
                rewardState.setValue(6);
            }else{
                rewardState.setValue(3);
            }
        }
    }

    private boolean tryCollect(int planIndex) {
        // With no saved or loaded record, a fresh one is started.
        if (collectRecord == null) {
            collectRecord = new HintState();
        }

        if (planIndex == 1) {
            if (collectRecord.isActive()) {
                // The plan is already collected, so no reward is posted.
                return false;
            } else {
                collectRecord.setActive(true);
            }
        } else {
            if (collectRecord.isShown()) {
                return false;
            } else {
                collectRecord.setShown(true);
            }
        }

        Calendar calendar = Calendar.getInstance();
        // The count fields hold today's day, month (0-based, as Calendar uses) and year, so that
        // compareDay can rebuild the date.
        collectRecord.setRemainingCount(calendar.get(Calendar.DAY_OF_MONTH));
        collectRecord.setUsedCount(calendar.get(Calendar.MONTH));
        collectRecord.setDailyCount(calendar.get(Calendar.YEAR));

        // States are recomputed before saving, so this plan shows 5 at once.
        updateState(false);
        PrefUtils.putString("plan_a_last_collect_time", GsonUtil.getGson().toJson(collectRecord));
        return true;
    }

    private HintState collectRecord;

    private HintState loadLastCollect() {
        String data = PrefUtils.getString("plan_a_last_collect_time");
        // No saved record means nothing has been collected yet.
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        try {
            return GsonUtil.getGson().fromJson(data, HintState.class);
        } catch (Exception e) {
            // Unreadable JSON is logged and treated as no record.
            Logger.log("PlanAViewModel", "getLastCollectInfo failed");
        }

        return null;
    }

    private int compareDay(HintState hintState, long timestamp) {
        if (hintState == null) {
            // With no record there is no day to compare, so 0 is returned.
            return 0;
        }

        Calendar calendar = Calendar.getInstance();
        // Rebuilds the collect date from the fields tryCollect wrote, with hour, minute and second
        // cleared.
        calendar.set(Calendar.DAY_OF_MONTH, hintState.getRemainingCount());
        calendar.set(Calendar.MONTH, hintState.getUsedCount());
        calendar.set(Calendar.YEAR, hintState.getDailyCount());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);

        Calendar t = Calendar.getInstance();
        t.setTimeInMillis(timestamp);
        t.set(Calendar.SECOND, 0);
        t.set(Calendar.MINUTE, 0);
        t.set(Calendar.HOUR_OF_DAY, 0);
        // Calendar.compareTo gives 1 when t is later than the rebuilt collect date, and
        // computeState reads that as a new day.
        return t.compareTo(calendar);
    }

}
