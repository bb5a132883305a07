/*
 * Shows the free-hint dialog. Its body is swapped for one layout per status that FreeHintViewModel
 * posts: a waiting countdown (1), a collect screen (2) or a completion screen (4). onCreate
 * subscribes to the view model's LiveData, and each status change goes through showState.
 * showState inflates the matching layout, rewires its buttons and keeps the status in the state
 * field, which collect and dismiss later switch on. Collecting either asks the view model directly
 * or plays a rewarded ad first. playAnimation is reached through FreeHintManager once the view
 * model credits hints, and it holds back re-rendering until the fly animation ends.
 */
package com.minovex.business.freeHint.dialog;

import android.animation.Animator;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.ads.AdPlaceholder;
import com.minovex.business.ads.BaseAdHandler;
import com.minovex.business.ads.RewardAdManager;
import com.minovex.business.ads.RewardedAd;
import com.minovex.business.pay.TipCounter;
import com.minovex.business.pay.TipFlyAnimator;
import com.minovex.ui.dialog.BaseScaleDialog;
import com.tapgames.coloringtap.R;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public class FreeHintDialog extends BaseScaleDialog {

    private FreeHintViewModel viewModel;
    private FragmentActivity activity;

    private View currentView;

    private TextView timerText;

    private RewardedAd rewardAd = null;
    private AdPlaceholder picAd;

    /**
     * Status whose layout is showing, or, while animating, the latest status received. It starts
     * at 0, so the first real status always differs from it.
     */
    private int state;

    // hint
    private TipFlyAnimator animator;
    /**
     * True from playAnimation until the animation ends or is cancelled. While it is set, showState
     * only records statuses and onStateChanged skips refreshing the hint count.
     */
    private boolean animating;
    private TextView countText;
    /**
     * Root view from the root layout. It holds at most one state layout at a time and also hosts
     * the fly animation.
     */
    private ViewGroup container;

    public FreeHintDialog(FragmentActivity activity, FreeHintViewModel viewModel) {
        super(activity, R.style.ColorImgPrepareDialog);

        this.viewModel = viewModel;
        this.activity = activity;

        // Back presses and outside taps don't close the dialog. The shown code closes it from the
        // close button and from collect in status 4.
        this.setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_free_hints_root);

        container = (ViewGroup) findViewById(R.id.root_view);

        observeViewModel();
    }

    private void observeViewModel() {
        viewModel.status.observe(activity, this::onStateChanged);
        viewModel.countdownText.observe(activity, this::setTimerText);
        viewModel.pendingCount.observe(activity, this::updateHintCount);
        viewModel.hintCount.observe(activity, this::showHintCount);
    }

    // status values are described on FreeHintViewModel.status
    private void onStateChanged(Integer status) {
        // The view model's count is requested only after rendering, because showState reassigns
        // countText to the new layout's view. Status 2 asks for the upcoming collection day and
        // status 4 for the collected total; the total is deferred to the animation end while
        // animating.
        showState(status, false);
        switch (status) {
            case 2:
                viewModel.updatePendingCount();
                break;
            case 4:
                if (!animating) {
                    viewModel.refreshHintCount();
                }
                break;
            default:
                break;
        }

    }

    private void setTimerText(String text) {
        if (timerText != null) {
            timerText.setText(text);
        }
    }

    private void updateHintCount(Integer start) {
        // Shows the pending collection day posted for status 2, in the same view that
        // showHintCount fills for status 4.
        if (start != null && countText != null) {
            countText.setText(String.valueOf(start));
        }
    }

    private void showHintCount(Integer hints) {
        if (hints != null && countText != null) {
            countText.setText(String.valueOf(hints));
        }
    }

    public void showState(int status, boolean force) {
        // force re-renders even when the status is unchanged or the dialog isn't showing. The end
        // of playAnimation uses it to draw the status that arrived mid-animation.
        if (animating) {
            // The last status received mid-animation is kept without inflating anything;
            // onAnimationEnd then renders it with force.
            if (state != status) {
                // 连续动画就不刷新了
                state = status;
            }
            return;
        }

        // Values that arrive while the dialog isn't showing are dropped. FreeHintManager.show
        // calls viewModel.refresh after show(), so the status is posted again once the dialog is
        // visible.
        if (state == status || !isShowing()) {
            if (!force) {
                return;
            }
        }

        // The collect layout serves status 2 and any unknown value; statuses 1 and 4 get their own
        // layouts.
        int layout = R.layout.dialog_free_hints_b_collect;

        switch (status) {
            case 2:
                PbnAnalyze.FreeHint.logDailyShow();
                break;

            case 1:
                layout = R.layout.dialog_free_hints_b_wait;
                PbnAnalyze.FreeHint.logNextDailyShow();
                break;

            case 4:
                PbnAnalyze.FreeHint.logCompleteShow();
                layout = R.layout.dialog_free_hints_b_congratas;
                break;

            default:
                break;
        }

        state = status;

        View v = getLayoutInflater().inflate(layout, container, false);
        // get and the close button are used without null checks, so every state layout must
        // contain them. get_free, timer_tv and hint_count may be absent.
        View get = v.findViewById(R.id.btn_collect_bg);
        TextView getText = (TextView) v.findViewById(R.id.btn_collect);

        get.setOnClickListener(this::onCollectClick);
        v.findViewById(R.id.ivClose).setOnClickListener(this::onCloseClick);

        View free = v.findViewById(R.id.get_free);
        if (free != null) {
            free.setOnClickListener(this::onGetFreeClick);
        }

        timerText = (TextView) v.findViewById(R.id.timer_tv);

        // Seeds the new timer view with the latest countdown so it isn't blank until the next
        // tick.
        if (timerText != null && viewModel.countdownText.getValue() != null) {
            timerText.setText(viewModel.countdownText.getValue());
        }

        if (2 == status) {
            try {
                ImageView imgView = v.findViewById(R.id.img_hint);
                // The animated image appears only on the collect screen. A decoding failure is
                // printed and leaves the layout's own image.
                GifDrawable drawable = new GifDrawable(getContext().getResources(), R.drawable.img_free_dialog_gif);
                imgView.setImageDrawable(drawable);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (2 == status || 1 == status) {
            Drawable icon;
            if (2 == status) {
                icon = getContext().getResources().getDrawable(R.drawable.free_hint_icon_watch_ads);
            } else {
                icon = getContext().getResources().getDrawable(R.drawable.icon_free_hint_ad_b);
            }

            // Icon width and height come from the s24 and s21 dimensions. setCompoundDrawables
            // needs bounds set, unlike its WithIntrinsicBounds variant.
            icon.setBounds(0, 0, (int) (getContext().getResources().getDimension(R.dimen.s24)), (int) (getContext().getResources().getDimension(R.dimen.s21)));
            getText.setCompoundDrawables(null, null, icon, null);
        }

        countText = (TextView) v.findViewById(R.id.hint_count);

        // The new layout is added before the old one is removed, so the container is never empty
        // between the two.
        container.addView(v);
        if (currentView != null) {
            container.removeView(currentView);
            currentView = null;
        }

        currentView = v;
    }

    private void onCollectClick(View v) {
        // The main button collects through a rewarded ad; get_free calls collect(false) and skips
        // the ad.
        collect(true);
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onGetFreeClick(View v) {
        collect(false);
    }

    /**
     * play hint animation
     */
    public void playAnimation(final int count) {
        // TipCounter receives count only in onAnimationEnd; onAnimationCancel just clears the
        // flag.
        if (animator == null) {
            animator = new TipFlyAnimator(container, 0, 0);
        }

        animating = true;
        animator.show(count, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                TipCounter.addPaidTips(count);
                animating = false;
                // Forced redraw of the status recorded during the animation. refresh then
                // recomputes status and countdown, and refreshHintCount fills the completion count
                // that onStateChanged skipped.
                showState(state, true);
                viewModel.refresh();
                viewModel.refreshHintCount();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    /**
     * @param rwd 是否通过激励广告领取
     */
    public void collect(boolean rwd) {
        // Acts only on the collect screen (2) and the completion screen (4); on the waiting screen
        // (1) nothing happens.
        switch (state) {
            case 2:
                if (rwd) {
                    // view rewarded ad
                    showRewardAd();
                    PbnAnalyze.FreeHint.logDailyClickDouble();
                } else {
                    viewModel.collect(rwd);
                    PbnAnalyze.FreeHint.logDailyClickFree();
                }
                break;
            case 4:
                PbnAnalyze.FreeHint.logCompleteBack();
                // super.dismiss skips this class's override, so the completion screen logs a back
                // event instead of a close.
                super.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Logs which screen was closed, based on the last rendered status.
        switch (state) {
            case 2:
                PbnAnalyze.FreeHint.logDailyClose();
                break;

            case 1:
                PbnAnalyze.FreeHint.logNextDailyClose();
                break;
            case 4:
                PbnAnalyze.FreeHint.logCompleteClose();
                break;
        }
    }


    private void showRewardAd() {
        // The rewarded ad is created and registered once per dialog. Each call then re-arms the
        // placeholder and shows whichever one is ready.
        if (rewardAd == null) {
            rewardAd = new RewardedAd("reward01");
            // Only resultCallback and showCallback have an effect: the first grants the doubled
            // hints and the second dismisses the placeholder. The rest point at empty methods.
            rewardAd.resultCallback = this::onRewardClosed;
            rewardAd.groupLoadCallback = FreeHintDialog::trackRewardClick;
            rewardAd.loadFailedCallback = FreeHintDialog::onAdLoaded;
            rewardAd.showCallback = this::onAdClosed;
            rewardAd.loadCallback = FreeHintDialog::trackRewardSuccess;
            rewardAd.clickCallback = FreeHintDialog::trackRewardFail;
            rewardAd.closeCallback = FreeHintDialog::trackRewardStart;
            rewardAd.attachNotify();
        }

        if (picAd == null) {
            picAd = new AdPlaceholder("pic");
        }

        picAd.shouldShow = true;
        // When the placeholder closes, a ready rewarded ad is shown; otherwise the placeholder is
        // requested again.
        picAd.setCloseListener(new RewardAdManager.RewardCallback() {
            @Override
            public void onDone() {

                if (rewardAd.isAdReady()) {
                    rewardAd.showAd(activity);
                } else {
                    picAd.requestShow(activity);
                }
            }
        });

        if (rewardAd.isAdReady()) {
            rewardAd.showAd(activity);
        } else {
            picAd.requestShow(activity);
        }
    }

    private void onRewardClosed(String pos, Boolean isAwarded) {
        // A false result grants nothing.
        if (isAwarded) {
            viewModel.collect(true);
        }
    }

    private void onAdClosed(String pos) {
        if (picAd != null) {
            picAd.dismissAd();
        }
    }

    private static void onAdLoaded(BaseAdHandler.AdEmptyEvent adEvent) {
    }

    private static void trackRewardClick(String pos) {
    }

    private static void trackRewardStart(String pos) {
    }

    private static void trackRewardSuccess(String pos) {
    }

    private static void trackRewardFail(String pos) {
    }
}
