/*
 * Binds one achievement row: it sets the progress bar and counts, the title, level and
 * description, the reward hint and the icons. It then picks a claimable, finished or pending look.
 * Period tasks (type 2) show a 1-based level and the reward for either the claimable index or the
 * current index. Other achievements show their own description and reward. A looping scale pulse
 * on the tips icon marks claimable rows. Because holders are reused, bind first cancels any
 * earlier pulse, and an attach listener restarts or cancels the pulse as the row enters or leaves
 * the window.
 */
package com.minovex.business.achieve;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.tapgames.coloringtap.R;

import com.minovex.adsdk.adsdk_lib.impl.util.IntHolder;
import com.minovex.business.claim.DampedCosineInterpolator;
import com.minovex.data.userachieve.Achieve;
import com.minovex.data.userachieve.IPeriodAchieveTask;
import com.minovex.data.userachieve.task.PeriodTask;

import java.util.Locale;

class AchieveViewHolder2 extends RecyclerView.ViewHolder {
    public View rootView;
    public TextView titleText;
    public TextView processText;
    public TextView descText;
    public TextView hintText;
    public ProgressBar progressBar;
    public LinearLayout tipsContainer;
    private ImageView tipsView;
    private TextView levelText;
    private ImageView imageView;
    /**
     * Pulse for the tips icon. It is non-null only while the bound achievement is claimable, and
     * cancelHintAnimation clears it.
     */
    private AnimatorSet animatorSet;

    AchieveViewHolder2(View itemView) {
        super(itemView);

        rootView = itemView;
        titleText = itemView.findViewById(R.id.title);
        imageView = itemView.findViewById(com.tapgames.coloringtap.R.id.imageView);
        levelText = itemView.findViewById(com.tapgames.coloringtap.R.id.tv_level);
        descText = itemView.findViewById(com.tapgames.coloringtap.R.id.des);
        processText = itemView.findViewById(com.tapgames.coloringtap.R.id.process);
        progressBar = itemView.findViewById(com.tapgames.coloringtap.R.id.progressBar);
        tipsContainer = itemView.findViewById(com.tapgames.coloringtap.R.id.tipsViewContain);
        tipsView = itemView.findViewById(com.tapgames.coloringtap.R.id.tipsView);
        hintText = itemView.findViewById(com.tapgames.coloringtap.R.id.hint);

        // Cancelling on detach stops the endless pulse while the row is off screen. A cancelled
        // set reports isStarted false, so the pulse starts again on reattach.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (animatorSet != null && !animatorSet.isStarted()) {
                    animatorSet.start();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (animatorSet != null) {
                    animatorSet.cancel();
                }
            }
        });
    }

    void bind(Achieve achieve, int state) {
        // type 2 marks a period task
        boolean isPeriod = achieve.getType() == 2;

        IntHolder progress = new IntHolder();
        IntHolder total = new IntHolder();
        // Both holders are filled in one call. The bar's max is set before its progress so that
        // the progress is not clamped to the max left by an earlier bind.
        achieve.fillProgressRange(progress, total);

        progressBar.setMax(total.value);
        progressBar.setProgress(progress.value);
        titleText.setText(achieve.getTitle());

        processText.setText(String.format(itemView.getContext().getResources().getString(com.tapgames.coloringtap.R.string.pbn_achieve_progress),
                progress.value, total.value));

        int coin = 0;

        // Resets the recycled hint background and stops any pulse from the previously bound
        // achievement before a new look is chosen.
        hintText.setBackgroundResource(0);

        cancelHintAnimation();

        if (isPeriod) {
            PeriodTask task = (PeriodTask) achieve;

            if (achieve.isClaimable()) {
                // The index written here selects both the shown level and the reward; for example,
                // index 0 shows level 1 with getPeriodReward(0).
                IntHolder index = new IntHolder();
                task.getClaimableCount(index, null);
                levelText.setText(String.valueOf(index.value+1));
                descText.setText(task.getPeriodTextFor(IPeriodAchieveTask.PeriodType.ToBeClaim));
                coin = ((IPeriodAchieveTask)achieve).getPeriodReward(index.value);
            } else {
                int index = task.getCurrentIndex();
                levelText.setText(String.valueOf(index + 1));
                descText.setText(task.getPeriodTextFor(IPeriodAchieveTask.PeriodType.Current));
                coin = ((IPeriodAchieveTask) achieve).getPeriodReward(index);
            }

            if (achieve.isClaimable() || achieve.isReached()) {
                levelText.setTextColor(levelText.getContext().getResources().getColor(com.tapgames.coloringtap.R.color.white));
            } else {
                levelText.setTextColor(levelText.getContext().getResources().getColor(com.tapgames.coloringtap.R.color.colorGray));
            }
        } else {
            levelText.setText("");
            descText.setText(achieve.getDescription());
            coin = achieve.getReward();
        }

        // The reward shows as, for example, "+50". The finished branch below blanks this text
        // again.
        hintText.setText(String.format(Locale.getDefault(), "+%d", coin));

        // Claimable is tested first, so an achievement that is both claimable and finished gets
        // the highlighted, pulsing claim look.
        if (achieve.isClaimable()) {
            hintText.setBackgroundResource(com.tapgames.coloringtap.R.drawable.achieve_btn_hint);
            tipsView.setImageResource(com.tapgames.coloringtap.R.drawable.icon_hint_for_card_highlight);
            this.imageView.setBackgroundResource(achieve.getHighlightIcon());
            startHintAnimation();

        } else if (achieve.isFinished()) {
            hintText.setBackgroundResource(com.tapgames.coloringtap.R.drawable.achieve_btn_complete);
            tipsView.setImageResource(com.tapgames.coloringtap.R.drawable.icon_hint_for_card_highlight);
            this.imageView.setBackgroundResource(achieve.getHighlightIcon());

            hintText.setText("");

        } else {
            hintText.setBackgroundResource(com.tapgames.coloringtap.R.drawable.achieve_btn_disable);
            tipsView.setImageResource(com.tapgames.coloringtap.R.drawable.icon_hint_for_card_default);
            this.imageView.setBackgroundResource(achieve.getDefaultIcon());
        }
    }

    /**
     * Builds a fresh set on each call. Both axes go 1.0 to 1.2 and back over 2500 ms, and the
     * repeat count of -1 (infinite) on each child keeps the pulse looping until it is cancelled.
     */
    private void startHintAnimation() {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(tipsView, View.SCALE_X, 1.0f, 1.2f, 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(tipsView, View.SCALE_Y, 1.0f, 1.2f, 1.0f);

        AnimatorSet scaleAnimatorSet = new AnimatorSet();
        scaleAnimatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        scaleXAnimator.setRepeatCount(-1);
        scaleYAnimator.setRepeatCount(-1);

        scaleAnimatorSet.setInterpolator(new DampedCosineInterpolator(0.2, 20.0));
        scaleAnimatorSet.setDuration(2500);
        scaleAnimatorSet.setTarget(tipsView);
        animatorSet = scaleAnimatorSet;
        animatorSet.start();
    }

    /**
     * Scale is restored to 1.0 because cancelling leaves the icon at whatever size it had
     * mid-pulse.
     */
    private void cancelHintAnimation() {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
            tipsView.setScaleX(1.0f);
            tipsView.setScaleY(1.0f);
        }
    }
}
