/*
 * Shows the daily free-hint screen: two plan rows split by a thin divider, plus a tip counter. The
 * view model comes from the PlanAManager singleton, so PlanAManager.init must have run before this
 * screen opens, or the observers registered in isAlive fail. A successful collect posts a tip type
 * into rewardState. The screen then plays the fly animation and, when it ends, credits the tips
 * and refreshes planOneState, which redraws the counter. Both LiveData values are cleared on
 * destroy because the shared view model outlives the screen.
 */
package com.minovex.business.freeHint.plan_a;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.color.tips.FreeTipsViewA;
import com.minovex.business.pay.TipCounter;
import com.minovex.business.pay.TipFlyAnimator;
import com.minovex.common.base.BaseActivity;
import com.tapgames.coloringtap.R;

public class PlanAActivity extends BaseActivity {

    private PlanAViewModel viewModel;

    private FreeTipsViewA tipsView;
    private LinearLayout rootLayout;

    private TipFlyAnimator hintPopup;

    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, PlanAActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daliy_free_a);
        // The view model is held by the manager, not scoped to this activity, so its LiveData
        // values carry over to every later opening of the screen.
        viewModel = PlanAManager.getInstance().getViewModel();
        isAlive();
        getColorView();
        // Posts the current total tip count so the counter is filled as soon as its observer is
        // active.
        viewModel.refreshCollectState();
        PbnAnalyze.DailyHintsScreen.logScreenShow();
    }

    private void isAlive() {
        viewModel.rewardState.observe(this, this::onStateChanged);
        viewModel.planOneState.observe(this, this::updateNumber);
    }

    private void onStateChanged(Integer newState) {
        if (newState != null) {
            onRewardRequest(newState);
            // Logged with the tip type, which PlanAViewModel.collect sets to 6 on weekends and 3
            // on other days.
            PbnAnalyze.GetHints.logGetDailyFixed(newState);
        }
    }

    private void updateNumber(Integer tip) {
        if (tip != null) {
            tipsView.setNumber(tip);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // LiveData hands its last value to each new observer, so without this reset a later
        // opening would replay the last reward animation and credit the tips again.
        viewModel.rewardState.setValue(null);
        viewModel.planOneState.setValue(null);
    }

    public void closePage(View view) {
        onBackPressed();
    }

    private void getColorView() {
        rootLayout = findViewById(R.id.collect_root_view);
        tipsView = findViewById(R.id.tipsView);

        addPlanView(1);
        View v = new View(this);
        // The divider is s1 tall and inset by s16 on both sides.
        int h = (int) getResources().getDimension(R.dimen.s1);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
        param.leftMargin = param.rightMargin = (int) getResources().getDimension(R.dimen.s16);

        v.setBackgroundColor(getResources().getColor(R.color.background_light));
        rootLayout.addView(v, param);

        addPlanView(2);
    }


    private void addPlanView(int i) {
        // Height 0 with weight 1 makes the two rows share the remaining height equally.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        PlanACustomView v = new PlanACustomView(this);
        v.bind(i);
        rootLayout.addView(v, param);
    }

    public void onRewardRequest(int tipType) {
        // Built lazily on the first reward, after layout, so getX and getY give the counter's real
        // position inside its parent.
        if (hintPopup == null) {
            ViewGroup rootView = findViewById(R.id.root_view);
            hintPopup = new TipFlyAnimator(rootView, (int) tipsView.getX(), (int) tipsView.getY());
        }
        hintPopup.show(tipType, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Tips are credited only when the animation finishes, then the counter is reloaded
                // from TipCounter's total.
                TipCounter.addPaidTips(tipType);
                viewModel.refreshCollectState();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

}
