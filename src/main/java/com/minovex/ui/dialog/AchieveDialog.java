/*
 * Shows a full-screen achievement popup for one Achieve, set through setTask before show, with its
 * badge, name, level line, next-level hint, a randomly drawn beat-percent line and Lottie effects.
 * Type 2 achievements are cast to PeriodTask and show a 1-based level. That level comes from the
 * claimable count when autoClaim is on and the task is claimable, and from the reached index
 * otherwise; show, bindViews and getPercent each repeat this branch. Continue, a root tap and
 * claim dismiss the popup and, when a listener exists, log the action and report it. Share logs,
 * stores the first share per id on the io scheduler, and hands an off-screen copy of the badge
 * card to ScreenshotShare.
 */
package com.minovex.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentManager;

import com.minovex.adsdk.adsdk_lib.impl.util.IntHolder;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.binding.AchieveItemBaseBinding;
import com.minovex.binding.AchievementBindingBase;
import com.minovex.common.util.ScreenshotShare;
import com.minovex.common.util.TextHighlighter;
import com.minovex.data.db.entities.AchieveEntity;
import com.minovex.data.repository.ColorImageRepo;
import com.minovex.data.userachieve.Achieve;
import com.minovex.data.userachieve.IPeriodAchieveTask;
import com.minovex.data.userachieve.task.PeriodTask;
import com.tapgames.coloringtap.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.Random;

public class AchieveDialog extends BaseBindingDialog<AchievementBindingBase> {
    private AchieveListener listener;
    /**
     * When true, the beat-percent line and claim button are hidden, and type 2 tasks show the
     * level read from the claimable count instead of the reached one.
     */
    private boolean autoClaim;

    public AchieveDialog(AchieveListener listener, boolean autoClaim) {

        this.listener = listener;
        this.autoClaim = autoClaim;
    }

    /**
     * The no-argument form has a null listener, so every close path only dismisses: the click
     * analytics sit inside the listener check and are skipped.
     */
    public AchieveDialog() {
        this(null, true);
    }

    public AchieveDialog(AchieveListener listener) {
        this(listener, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_achieve;
    }

    /**
     * Must be set through setTask before show, since show and bindViews read it without a null
     * check.
     */
    private Achieve achieve;

    /**
     * Resets the cached percent to the -1 sentinel so getPercent draws a new value for the new
     * task; returns this for chaining.
     */
    public AchieveDialog setTask(Achieve task){
        this.achieve = task;
        this.percent = -1;
        return this;
    }

    /**
     * Logs the show event right after the fragment is queued, before any view exists. Type 2 tasks
     * log the period text for index plus one, and others log their id; for example, a reached
     * index of 2 logs formatPeriodTextFor(3).
     */
    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        super.show(manager, tag);
        if (achieve.getType() == 2){
            int reachedIndex = 0;
            if (autoClaim && achieve.isClaimable()){
                IntHolder intResult = new IntHolder();
                ((PeriodTask) achieve).getClaimableCount(intResult, null);
                reachedIndex = intResult.value;
                PbnAnalyze.AchDialog.logShowFrom(((PeriodTask)achieve).formatPeriodTextFor(reachedIndex+1));
            }else {
                reachedIndex = ((PeriodTask)achieve).getReachedIndex();
                PbnAnalyze.AchDialog.logShowFrom(((PeriodTask)achieve).formatPeriodTextFor(reachedIndex+1));

            }
        }else {
            PbnAnalyze.AchDialog.logShowFrom(achieve.getId());

        }
    }

    /**
     * Sets the window to MATCH_PARENT (-1) both ways, and binds only after super because the
     * binding is created in the base class's onCreateDialog.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window =  getDialog().getWindow();
        if (window!= null){
            window.setLayout(-1,-1);
        }
        bindViews();
    }

    /**
     * Fills the popup from achieve, hooks up the clicks and starts the animations; it needs
     * binding, so it runs only after the dialog exists.
     */
    private void bindViews() {

        binding.btnContinue.setOnClickListener(this::onContinueClick);
        binding.getRoot().setOnClickListener(this::onRootClick);

        if (autoClaim){
            binding.tvBeatPercent.setVisibility(View.GONE);
            binding.btnClaim.setVisibility(View.GONE);
        }else{
            // getPercent caches its draw, so the text stays the same for the same task; the digits
            // in the formatted string get the given highlight color.
            TextHighlighter.highlightDigits(binding.tvBeatPercent,getString(R.string.beat_percent,formatPercent()),0xFFF7E03D);
            binding.tvClaim.setText(getString(R.string.achieve_btn_claim)+"  +");
            binding.btnClaim.setOnClickListener(this::onClaimClick);
        }

        binding.ivBadge.setImageResource(achieve.getBadgeRes());
        // The shown level is the index plus one, so an index of 0 reads as level 1.
        if (achieve.getType() == 2){
            int reachedIndex = 0;
             if (autoClaim && achieve.isClaimable()){
                 binding.tvAchieveName.setText(getPeriodText(IPeriodAchieveTask.PeriodType.ToBeClaim));
                 IntHolder intResult = new IntHolder();
                 ((PeriodTask) achieve).getClaimableCount(intResult, null);
                 reachedIndex = intResult.value;
                 reachedIndex++;
             }else {
                 binding.tvAchieveName.setText(getPeriodText(IPeriodAchieveTask.PeriodType.Reached));
                 reachedIndex = ((PeriodTask)achieve).getReachedIndex();
                 reachedIndex++;
             }

            binding.tvAchieveLevel.setText(String.format("%1s %2s", achieve.getTitle(), getText(R.string.pbn_common_lv_text).toString()+reachedIndex));
            binding.tvLevel.setText(String.valueOf(reachedIndex));

            // The check compares the 1-based level plus one with getPeriodCount, so the next-level
            // views stay only while another period exists. For example, index 2 shows level 3:
            // with 5 periods, 4 <= 5 keeps the views and passes 3 to formatPeriodTextFor; with 3
            // periods they are hidden.
            if(reachedIndex + 1 <= ((PeriodTask)achieve).getPeriodCount()){
                TextHighlighter.highlightDigits(binding.tvNextLevel, ((PeriodTask)achieve).formatPeriodTextFor(reachedIndex), 0xFFFF729F);
            }else {
                binding.nextLevelDecor.setVisibility(View.GONE);
                binding.tvNextLevel.setVisibility(View.GONE);
                binding.nextLevelTitle.setVisibility(View.GONE);
            }

        }else {
            binding.tvAchieveName.setText(getPeriodText(IPeriodAchieveTask.PeriodType.Reached));
            binding.tvAchieveLevel.setVisibility(View.GONE);
            binding.nextLevelTitle.setVisibility(View.GONE);
            binding.nextLevelDecor.setVisibility(View.GONE);
            binding.tvNextLevel.setVisibility(View.GONE);
        }

        binding.btnShare.setOnClickListener(this::onShareClick);

        playAnimations();


    }


    /**
     * Continue and a tap anywhere on the root take the same close path.
     */
    private void onContinueClick(View v){
            onReachedAction();
    }
    private void onRootClick(View v){
        onReachedAction();
    }

    private void onClaimClick(View v){
            onClaimAction();
    }

    private void onShareClick(View v){
        shareAchieve();

        View shareView = createShareView();

        disposables.add(ScreenshotShare.shareView(shareView));
    }

    /**
     * The spread effect uses repeat count 1, so it plays twice, and hides itself when it ends; the
     * radial effect uses -1, which repeats without end.
     */
    private void playAnimations(){
        binding.lottieSpread.setAnimation("lottie_achieve_spread.json");
        binding.lottieSpread.setImageAssetsFolder("lottie_achieve_spread/images");
        binding.lottieSpread.setRepeatCount(1);
        binding.lottieSpread.playAnimation();
        binding.lottieSpread.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                binding.lottieSpread.setVisibility(View.GONE);
            }
        });
        binding.lottieRadial.setAnimation("lottie_achieve_radial.json");
        binding.lottieRadial.setImageAssetsFolder("lottie_achieve_radial/images");
        binding.lottieRadial.setRepeatCount(-1);
        binding.lottieRadial.playAnimation();

    }

    /**
     * Dismisses first; then, only when a listener exists, logs the close under the period text
     * (type 2) or the id and calls onReached.
     */
    private void onReachedAction(){
        dismiss();
        if (listener!=null){
            PbnAnalyze.AchDialog.clickClose(achieve.getType() ==  2 ? ((PeriodTask)achieve).getPeriodText(IPeriodAchieveTask.PeriodType.Reached) : achieve.getId());
            listener.onReached(achieve);
        }
    }

    /**
     * Same as onReachedAction but logs a claim and calls onClaimed; it is reachable only when
     * autoClaim is false, since otherwise the claim button is hidden and has no handler.
     */
    private void onClaimAction(){
        dismiss();
        if (listener!=null){
            PbnAnalyze.AchDialog.clickClaim(achieve.getType() ==  2 ? ((PeriodTask)achieve).getPeriodText(IPeriodAchieveTask.PeriodType.Reached) : achieve.getId());
            listener.onClaimed(achieve);
        }
    }
    /**
     * Type 2 tasks return the period text of the requested kind; other tasks return their title
     * whatever kind is asked for.
     */
    private String getPeriodText(IPeriodAchieveTask.PeriodType type){
        return achieve.getType() == 2 ? ((PeriodTask)achieve).getPeriodTextFor(type) : achieve.getTitle();
    }

    /**
     * -1 means nothing has been drawn yet; any value of 0 or more is reused until setTask resets
     * it.
     */
    private float percent = -1;
    /**
     * For period tasks the result is 100 once the 1-based level reaches the period count.
     * Otherwise it is the level's share of the count, minus 5, plus nextInt(9) (0 to 8), plus
     * nextFloat (0 up to 1). For example, level 2 of 5 gives 40, and the result falls from 35 up
     * to 44.
     */
    private float getPercent(){
        if (percent<0){
            Random random = new Random();
            if (achieve.getType() == 2){
                PeriodTask periodTask = (PeriodTask)achieve;
                int reachedIndex = 0;
                if (autoClaim && achieve.isClaimable()){
                    IntHolder intResult = new IntHolder();
                    ((PeriodTask) achieve).getClaimableCount(intResult, null);
                    reachedIndex = intResult.value;
                    reachedIndex += 1;
                }else {
                    binding.tvAchieveName.setText(getPeriodText(IPeriodAchieveTask.PeriodType.Reached));
                    reachedIndex = ((PeriodTask)achieve).getReachedIndex();
                    reachedIndex += 1;

                }
            int percountcount =   periodTask.getPeriodCount();
                if (reachedIndex >= percountcount){
                    percent = 100;
                }else {
                     float per = (reachedIndex * 100f) / percountcount;
                    percent = (per - 5f) + random.nextInt(9) + random.nextFloat();

                }
            }else {
                // Difficulty 1 draws from 55 up to 74 (55 plus 0..18 plus a fraction); any other
                // difficulty draws from 50 up to 79 (50 plus 0..28 plus a fraction).
                if (achieve.getDifficulty() == 1){
                     percent = 55f + random.nextInt(19) + random.nextFloat();
                }else {
                     percent = 50f + (new Random().nextInt(29)) + random.nextFloat();
                }
            }

        }
        return percent;
    }





    /**
     * Values of 100 or more print as "100%"; the rest print with two decimals under Locale.US, so
     * the decimal mark is a dot, e.g. 37.456 becomes "37.46%".
     */
    private String formatPercent(){
        float per = getPercent();
        if (per >= 100f){
            return "100%";
        }
        return String.format(Locale.US, "%.2f%%", per);
    }


    /**
     * Builds a detached copy of the badge card and copies its texts from the on-screen binding, so
     * bindViews must already have filled them. Measuring with size 0 and mode 0 (UNSPECIFIED) lets
     * the view take its natural size, and laying it out at the origin gives it bounds, so it can
     * be drawn without being attached to a window.
     */
    private View createShareView(){
        AchieveItemBaseBinding itemBaseBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.layout_share_achieve, null, false);
        itemBaseBinding.badge.setImageResource(achieve.getBadgeRes());

        itemBaseBinding.achieveName.setText(binding.tvAchieveName.getText());
        itemBaseBinding.achieveLevel.setText(binding.tvAchieveLevel.getText());
        itemBaseBinding.tvLevel.setText(binding.tvLevel.getText());

        View view =itemBaseBinding.getRoot();
        view.measure(View.MeasureSpec.makeMeasureSpec(0,0),View.MeasureSpec.makeMeasureSpec(0,0));
        view  .layout(0,0,view.getMeasuredWidth(),view.getMeasuredHeight());
        return view;
    }

    /**
     * Uses the same id rule as the click analytics (period text for type 2, id otherwise), and the
     * stored share record is keyed by that id.
     */
    private void shareAchieve() {
        String id = achieve.getType() ==  2 ?  ((PeriodTask)achieve).getPeriodText(IPeriodAchieveTask.PeriodType.Reached) : achieve.getId();
        PbnAnalyze.AchDialog.clickShare(id);

        // Looks up a share record for the id, and when none exists logs the first share and stores
        // one. Errors end up in the empty onError. The subscription goes into disposables, which
        // the base class calls dispose() on in onDestroy().
        Disposable disposable = Observable
                .create((ObservableEmitter<Boolean> emitter) -> queryAchieve(id, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(claimed -> saveClaimRecord(id, claimed), AchieveDialog::onError);
        disposables.add(disposable);
    }


    /**
     * Callbacks run after the popup has been dismissed: onClaimed follows the claim button, and
     * onReached follows continue or a root tap.
     */
    public interface AchieveListener{
        void onClaimed(Achieve task);
        void onReached(Achieve task);
    }



    /**
     * Runs on the io scheduler and emits one Boolean telling whether a record for the id already
     * exists; an exception thrown here reaches onError through RxJava.
     */
    private static void queryAchieve(String id, ObservableEmitter<Boolean> emitter) throws Exception {
        boolean exists = ColorImageRepo.getInstance().getDatabase().achieveDao().exists(id);
        emitter.onNext(exists);
    }

    /**
     * Gets the query result on the io scheduler; only the first share of an id logs clickActShare
     * and inserts a record, and later shares of that id do neither.
     */
    private static void saveClaimRecord(String id, Boolean claimed) throws Exception {
        if (!claimed) {
            PbnAnalyze.AchDialog.clickActShare(id);

            AchieveEntity achieveEntity = new AchieveEntity();
            achieveEntity.achieveId = id;
            ColorImageRepo.getInstance().getDatabase().achieveDao().insert(achieveEntity);
        }
    }

    private static void onError(Throwable throwable) throws Exception {

    }

}
