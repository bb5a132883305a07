/*
 * One free-hint plan row: a collect button, a time-window label, a hint icon and a notice shown in
 * ad mode. bind(planIndex) connects the row to PlanAManager. The plan's availability LiveData
 * drives the button text, icon and selection, and its collect-state LiveData picks the hint image.
 * Clicks branch on the current availability: collect directly, start a reward ad, or show a toast
 * with the time window. bind must run after PlanAManager.setupPlans, and the context must be an
 * Activity that is also a LifecycleOwner because it is cast to both.
 */
package com.minovex.business.freeHint.plan_a;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.freeHint.model.HintPlanConfig;
import com.minovex.library.base.ToastUtils;
import com.tapgames.coloringtap.R;

public class PlanACustomView extends LinearLayout {

    private TextView collectButton;
    private TextView timeHint;
    private ImageView iconView;
    private TextView missText;
    private View collectBg;
    private MutableLiveData<Integer> state;
    int planIndex;

    public PlanACustomView(Context context) {
        super(context);
        initView();
    }

    public PlanACustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflated without attaching and then added by hand, so the layout root becomes the only
        // child of this LinearLayout.
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.view_daily_free_hint_a, this, false);
        collectButton = inflate.findViewById(R.id.btn_collect);
        collectBg = inflate.findViewById(R.id.btn_collect_bg);
        timeHint = inflate.findViewById(R.id.time_hint);
        iconView = inflate.findViewById(R.id.iv_free_hint);
        missText = inflate.findViewById(R.id.tv_collect_miss);
        // The click target is the background view behind the button text, not the text itself.
        collectBg.setOnClickListener(this::onCollectClick);
        addView(inflate);
    }

    // states: 3 = watch ad, 5 = collected, 6 = free to collect, 8 = unavailable
    private void onCollectClick(View view) {
        // Before bind, or before the first state is posted, clicks do nothing.
        if (state == null || state.getValue() == null) {
            return;
        }
        switch (state.getValue()) {
            case 6:
                PlanAManager.getInstance().collect(planIndex);
                PbnAnalyze.DailyHintsScreen.logScreenClick(planIndex, "available");
                break;
            case 8:
                PbnAnalyze.DailyHintsScreen.logScreenClick(planIndex, "unavailable");
                // The message is filled with the label text, for example "11:00-13:00", so the
                // user sees when the row opens.
                ToastUtils.showLongToast(
                        String.format(getContext().getResources().getString(R.string.pbn_daliy_free_hints_uncollect_hint),
                                timeHint.getText()));
                break;
            case 3:
                // The manager runs the ad; a granted reward later calls collect for this same plan
                // index.
                PlanAManager.getInstance().showRewardAd((Activity) getContext(), planIndex);
                break;
            case 5:
                PbnAnalyze.DailyHintsScreen.logScreenClick(planIndex, "collected");

            default:
                break;
        }
    }

    private void updateState(int state) {
        Drawable img = null;
        // The defaults serve states 6 and 8: the plain collect text, no drawable, and an active
        // background unless a case changes it.
        String text = getContext().getResources().getString(R.string.pbn_daliy_free_hints_collect);
        boolean isActive = true;
        switch (state) {
            case 3:
                isActive = true;
                img = getContext().getResources().getDrawable(R.drawable.free_hint_icon_watch_ads);
                // A drawable passed to setCompoundDrawables needs explicit bounds, here s23 wide
                // and s21 tall.
                img.setBounds(0, 0, (int) getContext().getResources().getDimension(R.dimen.s23), (int) getContext().getResources().getDimension(R.dimen.s21));
                text = getContext().getResources().getString(R.string.pbn_daliy_free_hints_ad);
                missText.setVisibility(View.VISIBLE);
                break;
            case 5:
                isActive = false;
                text = getContext().getResources().getString(R.string.pbn_daliy_free_hints_collected);
                missText.setVisibility(View.INVISIBLE);
                break;
            case 8:
                isActive = false;
                missText.setVisibility(View.INVISIBLE);
                break;
            case 6:
                isActive = true;
                missText.setVisibility(View.INVISIBLE);
            default:
                break;
        }
        collectButton.setText(text);
        collectButton.setCompoundDrawables(null, null, img, null);
        // The selected flag switches the background between its active look (states 3 and 6) and
        // its inactive look (5 and 8).
        collectBg.setSelected(isActive);
    }

    public void bind(int planIndex) {
        this.planIndex = planIndex;
        state = PlanAManager.getInstance().getAvailability(planIndex);

        // Applied at once so the row is drawn correctly before the observer's first callback.
        if (state != null && state.getValue() != null) {
            updateState(state.getValue());
        }
        state.observe((LifecycleOwner) getContext(), this::updateState);

        // The collect state is 6 on weekends and 3 on other days, posted when the plan's schedule
        // load succeeds.
        PlanAManager.getInstance().getCollectState(planIndex).observe((LifecycleOwner) getContext(), this::updateIcon);

        HintPlanConfig planConfig = PlanAManager.getInstance().getSchedule(planIndex);
        // The daily and weekly quotas' freeHints values serve as the window's start and end hours.
        setTimeText(planConfig.dailyQuota.freeHints, planConfig.weeklyQuota.freeHints);
    }

    private void updateIcon(Integer tipsCount) {
        // Only a value of exactly 6 selects the second image; null or any other value keeps the
        // default one.
        if (tipsCount != null && tipsCount == 6) {
            iconView.setImageResource(R.drawable.free_hints_img_hint6);
        } else {
            iconView.setImageResource(R.drawable.free_hints_img_hint);
        }
    }

    public void setTimeText(int startHour, int endHour) {
        timeHint.setText(formatTime(startHour, endHour));
    }

    private String formatTime(int startHour, int endHour) {
        // For example, 17 and 19 become "17:00-19:00"; the minutes always show as 00.
        return startHour + ":00-" + endHour + ":00";
    }
}
