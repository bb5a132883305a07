/*
 * Tracks a daily schedule of up to three free-hint collections. The schedule is saved as one
 * HintConfig JSON string in preferences and exposed as LiveData for FreeHintDialog and as
 * HintListenerHub notifications. fetchPlan reads the server time and resets a plan saved on an
 * earlier day. refresh then derives the status: 2 when collecting is open, 1 with a per-second
 * countdown while waiting, and 4 after the third collection. collect credits 1, 2 or 3 hints
 * (doubled after an ad), starts the dialog animation, stamps today's date and a random
 * next-collection time, saves, and refreshes.
 */
package com.minovex.business.freeHint.dialog;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.freeHint.FreeHintsModel;
import com.minovex.business.freeHint.HintListenerHub;
import com.minovex.business.freeHint.model.HintConfig;
import com.minovex.business.freeHint.model.HintQuota;
import com.minovex.library.base.DateUtil;
import com.minovex.library.base.GsonUtil;
import com.minovex.library.base.PrefUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class FreeHintViewModel extends ViewModel {
    /**
     * Minutes between collections. randomDelay alternates between midDelays and longDelays;
     * shortDelays only picks the starting group.
     */
    private static final int[] shortDelays = new int[]{20, 45};
    private static final int[] midDelays = new int[]{20, 25, 30};
    private static final int[] longDelays = new int[]{45, 50, 55, 60};

    /**
     * 1 :锁定状态
     * 2: 解锁状态，可以领取
     * 4: 解锁状态，已完成三倍任务
     */
    MutableLiveData<Integer> status = new MutableLiveData<>();

    /**
     * Remaining wait as formatted by DateUtil.formatSeconds, updated every second while status is
     * 1.
     */
    MutableLiveData<String> countdownText = new MutableLiveData<>();

    /**
     * Day number of the next collection, posted only in status 2.
     */
    MutableLiveData<Integer> pendingCount = new MutableLiveData<>();


    /**
     * Hints collected today (bonusCount), posted only in status 4.
     */
    MutableLiveData<Integer> hintCount = new MutableLiveData<>();

    /**
     * Set on the first fetch error and never cleared, so fetchPlan retries at most once per view
     * model.
     */
    private boolean fetchFailed;

    private io.reactivex.disposables.CompositeDisposable disposables;

    private Disposable timerDisposable;

    /**
     * Saved plan in memory. hintLimit, costPerHint and adsCount hold the year, zero-based month
     * and day of the last collection. freeCount holds collections that day, bonusCount the hints
     * collected, and rewardCount the last delay in minutes. quota holds the next collection time
     * as hour, minute and second.
     */
    private HintConfig lastCollect;

    public io.reactivex.disposables.CompositeDisposable getDisposables() {
        if (disposables == null) {
            disposables = new io.reactivex.disposables.CompositeDisposable();
        }
        return disposables;
    }

    public void fetchPlan() {
        // Server time is read on an io thread and handled on the main thread, where the setValue
        // calls are allowed.
        getDisposables().add(Observable.just("")
                .flatMap(FreeHintViewModel::fetchServerTimeMillis)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onServerTime, this::onFetchError));
    }

    private static Observable<Long> fetchServerTimeMillis(String d) throws Exception {
        return Observable.just(FreeHintsModel.INSTANCE.fetchServerTime());
    }

    private void onServerTime(Long time) throws Exception {
        // Reloads the saved plan, replacing anything refresh cached before the server answered.
        lastCollect = loadLastCollect();
        onPlanLoaded(lastCollect, time.longValue());
    }

    private void onFetchError(Throwable throwable) throws Exception {
        if (!fetchFailed) {
            fetchFailed = true;
            fetchPlan();
        }

        if (throwable != null) {
            com.debug.log.Logger.error("PlanAViewModel", throwable.getMessage());
        }
    }

    private void onPlanLoaded(HintConfig plan, long serverTime) {
        if (plan != null) {
            // Only a server day later than the saved date counts as a new day, and the reset plan
            // is saved at once.
            if (compareDay(plan, serverTime) == 1) {
                startNewDay(plan);
                PrefUtils.putString("plan_b_last_collect_time", GsonUtil.getGson().toJson(plan));
            }
            refresh();
        } else {
            // With no saved plan nothing is pending: any countdown stops and collection opens.
            if (timerDisposable != null && !timerDisposable.isDisposed()) {
                timerDisposable.dispose();
            }

            status.setValue(2);
            HintListenerHub.getInstance().notifyHintCount(2);
        }
    }

    /** A plan from an earlier day starts over: no collections, hints, quota or delay. */
    private static void startNewDay(HintConfig plan) {
        plan.setFreeCount(0);
        plan.setBonusCount(0);
        plan.setQuota(null);
        plan.setRewardCount(0);
    }

    public void updatePendingCount() {
        // For example, freeCount 1 after the first collection gives 2.
        int counted = lastCollect != null ? lastCollect.getFreeCount() : 0;

        counted += 1;

        if (status.getValue() != null && status.getValue() == 2) {
            pendingCount.setValue(counted);
        }
    }

    public void refreshHintCount() {
        if (lastCollect != null && status.getValue() != null && status.getValue() == 4) {
            hintCount.setValue(lastCollect.getBonusCount());
        }
    }

    public void refresh() {
        // Lazily loads the saved plan when fetchPlan hasn't finished yet.
        if (lastCollect == null) {
            lastCollect = loadLastCollect();
            // Until the server day is known, a plan saved on an earlier local day starts over, as
            // onPlanLoaded does (onServerTime saves it).
            if (lastCollect != null && compareDay(lastCollect, System.currentTimeMillis() / 1000L) == 1) {
                startNewDay(lastCollect);
            }
        }
        if (lastCollect == null) {
            setStatus(2);
            return;
        }

        // Three collections close the day until startNewDay resets the count.
        if (lastCollect.getFreeCount() == 3) {
            setStatus(4);
            return;
        }

        // Next collection time = saved date (the day after when the delay crossed midnight) plus
        // quota time of day; a null quota uses the current time of day on that date.
        final long deltaMillis = planToMillis(lastCollect, lastCollect.getQuota()) - Calendar.getInstance().getTimeInMillis();
        // A past target, as after startNewDay on an earlier date, opens collection. For example,
        // 90,500 ms left starts a 90-second countdown, since the integer division drops the
        // partial second.
        if (deltaMillis <= 0) {
            setStatus(2);
        } else {
            HintListenerHub.getInstance().notifyPlanChanged(DateUtil.formatSeconds(deltaMillis / 1000L));
            startCountdown(deltaMillis / 1000L);
            setStatus(1);
        }
    }

    private void setStatus(int newValue) {
        // Leaving status 1 stops the countdown, so its onComplete can't later overwrite the new
        // status with 2.
        if (newValue != 1) {
            if (timerDisposable != null && !timerDisposable.isDisposed()) {
                timerDisposable.dispose();
            }
        }

        status.setValue(newValue);
        HintListenerHub.getInstance().notifyHintCount(newValue);
    }

    private void startCountdown(final long delta) {
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }

        // interval emits 0, 1, 2… once a second; take keeps delta ticks, mapped to delta minus
        // tick. For delta 3 the text shows 3, 2, 1 over three seconds, then onComplete opens
        // collection.
        Observable.interval(1, TimeUnit.SECONDS)
                .take(delta)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(aLong -> diffSeconds(delta, aLong))
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        timerDisposable = disposable;
                    }

                    @Override
                    public void onNext(Long seconds) {
                        String text = DateUtil.formatSeconds(seconds);
                        countdownText.setValue(text);
                        HintListenerHub.getInstance().notifyPlanChanged(text);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        status.setValue(2);
                        HintListenerHub.getInstance().notifyHintCount(2);
                    }
                });
    }

    private static Long diffSeconds(long all, Long aLong) throws Exception {
        return all - aLong;
    }

    private long planToMillis(HintConfig config, HintQuota quota) {
        Calendar calendar = Calendar.getInstance();
        // Months are zero-based both here and where saveCollect stores them, so the values
        // round-trip.
        calendar.set(Calendar.YEAR, config.getHintLimit());
        calendar.set(Calendar.MONTH, config.getCostPerHint());
        calendar.set(Calendar.DAY_OF_MONTH, config.getAdsCount());

        if (quota != null) {
            calendar.set(Calendar.HOUR_OF_DAY, quota.freeHints);
            calendar.set(Calendar.MINUTE, quota.adHints);
            calendar.set(Calendar.SECOND, quota.bonusHints);
            // rewardCount holds the delay in minutes; a time of day below it crossed midnight.
            if (quota.freeHints * 3600L + quota.adHints * 60L + quota.bonusHints < config.getRewardCount() * 60L) {
                // Example: a collection at 23:40 with a 45-minute delay saves quota 00:25:00.
                // 1,500 seconds is below 2,700, so one day is added to the saved date.
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        return calendar.getTimeInMillis();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (disposables != null) {
            disposables.dispose();
        }
        // The countdown isn't in disposables, so it is disposed separately.
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
    }

    public void collect(boolean rwd) {
        int count = 0;
        // Day index is today's collections plus one; a day past 3 earns 0. Example: the second
        // collection with an ad gives currentDay 2, count 2, doubled to 4.
        int currentDay = (lastCollect != null ? lastCollect.getFreeCount() : 0) + 1;
        switch (currentDay) {
            case 1:
                count = 1;
                break;
            case 2:
                count = 2;
                break;
            case 3:
                count = 3;
                break;
            default:
        }
        PbnAnalyze.FreeHint.logActGet(currentDay);
        if (rwd) {
            count *= 2;
            PbnAnalyze.FreeHint.logActDouble(currentDay);
        }

        PbnAnalyze.GetHints.logGetDailyRandom(count);

        if (lastCollect == null) {
            // With no saved plan, a new config is created, and saveCollect fills in its date and
            // quota.
            lastCollect = new HintConfig();
        }

        // do collect
        lastCollect.setBonusCount(lastCollect.getBonusCount() + count);
        // The dialog sets its animating flag inside this call, before saveCollect's refresh posts
        // the new status. The dialog therefore only records that status and redraws it when the
        // animation ends; with no dialog nothing animates.
        FreeHintManager.getInstance().playAnimation(count);

        // do save
        saveCollect(currentDay);
    }

    private void saveCollect(int day) {
        Calendar now = Calendar.getInstance();
        lastCollect.setAdsCount(now.get(Calendar.DAY_OF_MONTH));
        lastCollect.setCostPerHint(now.get(Calendar.MONTH));
        lastCollect.setHintLimit(now.get(Calendar.YEAR));

        // nextCollectTime reads the previous delay from rewardCount before replacing it with the
        // new one.
        HintQuota quota = nextCollectTime();
        lastCollect.setQuota(quota);

        lastCollect.setFreeCount(day);
        // The stored day becomes freeCount, so the next collect or updatePendingCount works from
        // day plus one.
        PrefUtils.putString("plan_b_last_collect_time", GsonUtil.getGson().toJson(lastCollect));

        // refresh turns the new quota into status 1 with a countdown, or into 4 after the third
        // collection.
        refresh();
    }

    private HintQuota nextCollectTime() {
        // calc delay
        int rewardCount = lastCollect != null ? lastCollect.getRewardCount() : 0;

        Calendar calendar = Calendar.getInstance();
        int delay = randomDelay(rewardCount);

        calendar.setTimeInMillis(calendar.getTimeInMillis() + delay * 60 * 1000L);

        lastCollect.setRewardCount(delay);
        return new HintQuota(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
    }

    private int randomDelay(int lastDelay) {
        // Below 20 (0 after startNewDay), it picks 20 or 45 and recurses once: 20 leads to 45–60
        // and 45 leads to 20–30. After that, a delay of 45 or more is followed by 20–30, and one
        // of 20–44 by 45–60.
        Random random = new Random();
        if (lastDelay >= 45) {
            return midDelays[random.nextInt(3)];
        } else if (lastDelay >= 20) {
            return longDelays[random.nextInt(4)];
        } else {
            return randomDelay(shortDelays[random.nextInt(2)]);
        }
    }

    private HintConfig loadLastCollect() {
        String temp = PrefUtils.getString("plan_b_last_collect_time");
        // A missing value and one that fails to parse both give null, which refresh treats as no
        // plan, so status 2.
        if (TextUtils.isEmpty(temp)) {
            return null;
        } else {
            try {

                return GsonUtil.getGson().fromJson(temp, HintConfig.class);
            } catch (Exception e) {
                com.debug.log.Logger.debug("PlanAViewModel", "getLastCollectInfo failed");
                return null;
            }
        }
    }

    /**
     * @param config     config
     * @param serverTime server time in seconds
     * @return -1, 1, 0 : small, large, equal
     */
    private int compareDay(HintConfig config, long serverTime) {
        if (config == null) {
            return 0;
        }

        // Both dates are cut to the start of their day in the device's time zone before comparing.
        // serverTime is in seconds, and callers act only on the result 1, meaning serverTime falls
        // on a later day.
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, config.getAdsCount());
        first.set(Calendar.MONTH, config.getCostPerHint());
        first.set(Calendar.YEAR, config.getHintLimit());
        first.set(Calendar.SECOND, 0);
        first.set(Calendar.MINUTE, 0);
        first.set(Calendar.HOUR_OF_DAY, 0);

        Calendar second = Calendar.getInstance();
        second.setTimeInMillis(serverTime * 1000L);
        second.set(Calendar.SECOND, 0);
        second.set(Calendar.MINUTE, 0);
        second.set(Calendar.HOUR_OF_DAY, 0);

        return second.compareTo(first);
    }
}
