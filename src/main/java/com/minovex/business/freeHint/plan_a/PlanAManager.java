/*
 * Singleton that owns both free-hint plans and the reward-ad flow. init creates the shared
 * PlanAViewModel once. setupPlans then registers plans 1 and 2 with their quotas and starts each
 * schedule load, and the getters hand each plan's LiveData and config to the rows and back to the
 * view model. The calls must come in that order, because addPlan calls into the view model and
 * rows read the arrays by plan index. showAd uses the reward ad when it is ready and a placeholder
 * otherwise, and a granted reward ends in collect for the plan most recently requested.
 */
package com.minovex.business.freeHint.plan_a;

import android.app.Activity;
import android.util.SparseArray;

import java.lang.ref.WeakReference;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.ads.AdPlaceholder;
import com.minovex.business.ads.BaseAdHandler;
import com.minovex.business.ads.RewardAdManager;
import com.minovex.business.ads.RewardedAd;
import com.minovex.business.freeHint.model.HintPlanConfig;
import com.minovex.business.freeHint.model.HintQuota;

public class PlanAManager {

    /**
     * Availability per plan index, holding 3, 5, 6 or 8 as computed by
     * PlanAViewModel.computeState.
     */
    private SparseArray<MutableLiveData<Integer>> availability = new SparseArray<>();
    private SparseArray<HintPlanConfig> schedules = new SparseArray<>();
    /**
     * Per-plan state posted once a schedule load succeeds: 6 on weekends, 3 otherwise.
     */
    private SparseArray<MutableLiveData<Integer>> collectStates = new SparseArray<>();
    private PlanAViewModel viewModel;
    private RewardedAd rewardAd;
    private AdPlaceholder interstitialAd;
    /**
     * Plan index of the latest ad request, read by the shared callbacks when a result or load
     * failure arrives.
     */
    private int adPlanIndex;
    /**
     * These values feed the HintQuota constructors in setupPlans; plan 2's last quota takes a
     * single value.
     */
    private static final int[] plan1Hours = {11, 13};
    private static final int[] plan1Ranges = {13, 1, 16, 59};
    private static final int[] plan2Hours = {17, 19};
    private static final int[] plan2Ranges = {19, 1, 24};

    private static volatile PlanAManager instance;

    public static PlanAManager getInstance() {

        // Double-checked locking; the volatile field makes the fully built instance visible to
        // other threads.
        if (instance == null) {
            synchronized (PlanAManager.class) {
                if (instance == null) {
                    instance = new PlanAManager();
                }
            }
        }

        return instance;
    }

    public void init(FragmentActivity activity) {
        // Later calls are ignored, so the view model stays scoped to the first activity passed
        // here.
        if (viewModel != null) {
            return;
        }
        viewModel = new ViewModelProvider(activity).get(PlanAViewModel.class);
    }

    public void setupPlans() {
        addPlan(new HintQuota(plan1Hours[0]), new HintQuota(plan1Hours[1]), new HintQuota(plan1Ranges[0], plan1Ranges[1]),
                new HintQuota(plan1Ranges[2], plan1Ranges[3]), 1);

        addPlan(new HintQuota(plan2Hours[0]), new HintQuota(plan2Hours[1]), new HintQuota(plan2Ranges[0], plan2Ranges[1]),
                new HintQuota(plan2Ranges[2]), 2);
    }

    private void addPlan(HintQuota dailyQuota, HintQuota weeklyQuota, HintQuota monthlyQuota, HintQuota extraQuota, int planIndex) {
        HintPlanConfig planConfig = new HintPlanConfig(dailyQuota, weeklyQuota, monthlyQuota, extraQuota);
        MutableLiveData<Integer> availState = new MutableLiveData<>();
        MutableLiveData<Integer> collectState = new MutableLiveData<>();
        // Keyed by plan index; registering an index again replaces its LiveData, while rows bound
        // earlier keep observing the old object.
        availability.put(planIndex, availState);
        schedules.put(planIndex, planConfig);
        collectStates.put(planIndex, collectState);
        // The view model fills the config's timestamps in the background and later posts the
        // result to collectState.
        viewModel.loadPlan(planConfig, collectState);
    }

    public void refresh() {
        // Before init there is no view model and nothing is refreshed.
        if (viewModel != null) {
            viewModel.refreshAll();
        }

    }

    public void collect(int planIndex) {
        viewModel.collect(planIndex);
    }

    public void showRewardAd(Activity activity, int planIndex) {
        showAd(activity, planIndex);
    }


    public MutableLiveData<Integer> getAvailability(int planIndex) {
        // Returns null for an index that was never registered.
        return availability.get(planIndex);
    }

    public MutableLiveData<Integer> getCollectState(int planIndex) {
        return collectStates.get(planIndex);
    }

    public HintPlanConfig getSchedule(int planIndex) {
        return schedules.get(planIndex);
    }

    public PlanAViewModel getViewModel() {
        return viewModel;
    }


    private void showAd(Activity activity, int planIndex) {
        // the ad callbacks are created once, so they read the plan of the latest request
        adPlanIndex = planIndex;
        if (rewardAd == null) {
            rewardAd = new RewardedAd("reward01");
            // The Boolean is the grant flag; onRewardResult collects only when it is true.
            rewardAd.resultCallback = (flag, ignore) -> onRewardResult(adPlanIndex, flag, ignore);
            rewardAd.groupLoadCallback = PlanAManager::onAdFailed;
            rewardAd.loadFailedCallback = event -> onVideoNotReady(adPlanIndex, event);
            // When this callback fires, the placeholder ad is dismissed.
            rewardAd.showCallback = this::onInterstitialClosed;
            rewardAd.loadCallback = PlanAManager::onAdClicked;
            rewardAd.clickCallback = PlanAManager::onAdShown;
            rewardAd.closeCallback = PlanAManager::onAdLoaded;
            rewardAd.attachNotify();
        }

        if (interstitialAd == null) {
            interstitialAd = new AdPlaceholder("pic");
        }
        // Set again on every request, before either ad is shown.
        interstitialAd.shouldShow = true;

        // Held weakly so a pending close listener does not keep a finished activity alive; if the
        // activity is gone, nothing is shown.
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        interstitialAd.setCloseListener(new RewardAdManager.RewardCallback() {
            @Override
            public void onDone() {
                Activity current = activityRef.get();
                if (current == null) {
                    return;
                }
                if (rewardAd.isAdReady()) {
                    rewardAd.showAd(current);
                } else {
                    interstitialAd.showAd(current);
                }
            }
        });

        // The reward ad is used when rewardAd.isAdReady() is true, otherwise the placeholder; the
        // close listener repeats the same choice.
        if (rewardAd.isAdReady()) {
            rewardAd.showAd(activity);
        } else {
            interstitialAd.showAd(activity);
        }
    }

    private void onRewardResult(int planIndex, String s, Boolean ignore) {
        // Unboxed here; true grants the plan's hints through the normal collect path and logs the
        // "video" source.
        if (ignore) {
            collect(planIndex);
            PbnAnalyze.DailyHintsScreen.logScreenClick(planIndex, "video");
        }
    }

    private static void onVideoNotReady(int planIndex, BaseAdHandler.AdEmptyEvent adPlacement) {
        // Only logged; no plan state changes when no video is ready.
        PbnAnalyze.DailyHintsScreen.logScreenClick(planIndex, "videonotready");
    }


    private static void onAdFailed(String adPlacement) {
    }

    private static void onAdLoaded(String adPlacement) {
    }

    private void onInterstitialClosed(String adPlacement) {
        if (interstitialAd != null) {
            interstitialAd.dismissAd();
        }
    }

    private static void onAdShown(String adPlacement) {
    }

    private static void onAdClicked(String adPlacement) {
    }

}
