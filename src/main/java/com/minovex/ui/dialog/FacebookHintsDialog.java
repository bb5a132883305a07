/*
 * Runs a bonus-hint giveaway for one picture: on show it either reports a local status at once or
 * fetches the picture's offer from the server, then lets the user open a gift that grants a
 * weighted-random number of hints. The response leads to showHints or to showStatusMessage, which
 * fills an inflated error panel; opening goes through onHintsCollected, which records the hints
 * locally and on the server and turns the action button into collect. A preference keyed by the
 * picture id marks collection, so a later show for the same picture reports it as already
 * collected.
 */
package com.minovex.ui.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.databinding.DataBindingUtil;

import com.minovex.analyze.DeeplinkAnalyzer;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.binding.ErrorBinding;
import com.minovex.binding.FbHintDialogBindingBase;
import com.minovex.binding.HintBinding;
import com.minovex.GlideApp;
import com.minovex.business.pay.TipCounter;
import com.minovex.library.base.PrefUtils;
import com.minovex.net.retrofit.ApiService;
import com.minovex.net.retrofit.BaseObserver;
import com.minovex.net.retrofit.entity.BaseResponse;
import com.minovex.net.retrofit.entity.FacebookHintNum;
import com.minovex.net.retrofit.entity.FacebookHints;
import com.tapgames.coloringtap.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class FacebookHintsDialog extends BaseScaleDialog {

    private String pictureId;
    private FbHintDialogBindingBase binding;

    public FacebookHintsDialog(Context context, String pictureId) {
        super(context, R.style.ColorImgPrepareDialog);
        this.pictureId = pictureId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_facebook_hints);
        // The binding is created here, which Dialog.show() triggers before returning on first
        // show, so it exists by the time show() calls loadHints.
        this.binding = DataBindingUtil.bind(findViewById(R.id.cv_root));
        setupListeners();
    }

    @Override
    public void show() {
        super.show();
        PbnAnalyze.BonusHintDialog.logShow(this.pictureId);
        // Each show starts a new load, so showing again repeats the status check and the request.
        loadHints();
    }

    @Override
    public void dismiss() {
        // Runs on every dismissal, including after an action click, so those paths log both their
        // click and a close.
        PbnAnalyze.BonusHintDialog.logClose(this.pictureId);
        super.dismiss();
    }

    private void setupListeners() {
        binding.frameClose.setOnClickListener(this::onCloseClick);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void showActionButton(boolean isCollect) {
        binding.actionButton.setVisibility(View.VISIBLE);
        binding.actionButton.setText(isCollect ? R.string.collect : R.string.pbn_common_btn_ok);
        binding.actionButton.setOnClickListener((view) -> onActionClick(isCollect, view));
    }

    private void onActionClick(boolean isCollect, View view) {
        if (isCollect) {
            // The hints were already added in recordHint; collecting only claims the deeplink key
            // for this picture and logs.
            DeeplinkAnalyzer.claimDeeplinkKey(pictureId);
            PbnAnalyze.BonusHintDialog.logClickCollect(this.pictureId);
        } else {
            PbnAnalyze.BonusHintDialog.logClickOk(this.pictureId);
        }
        dismiss();
    }

    private void loadHints() {
        // An empty id maps to code 0, which showStatusMessage treats as the generic error.
        if (TextUtils.isEmpty(pictureId)) {
            showStatusMessage(0);
            return;
        }
        // Checked before any request, so a picture already collected on this device is not fetched
        // again from here.
        if (isAlreadyCollected()) {
            showStatusMessage(3);
            return;
        }
        binding.loading.getRoot().setVisibility(View.VISIBLE);
        ApiService
            .api
            .getHints(pictureId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new BaseObserver<BaseResponse<FacebookHints>>() {

                           @Override
                           public void onNext(BaseResponse<FacebookHints> baseResponse) {
                               handleResponse(baseResponse);
                           }

                           public void handleResponse(com.minovex.net.retrofit.entity.BaseResponse<com.minovex.net.retrofit.entity.FacebookHints> baseResponse) {
                               binding.loading.getRoot().setVisibility(View.GONE);
                               if (baseResponse.status != null) {
                                   // Codes 1000 and 1001 pick the too-early and ended messages;
                                   // any other code, or no status, falls through to the data
                                   // check.
                                   switch (baseResponse.status.code) {
                                       case 1000:
                                           showStatusMessage(1000);
                                           return;
                                       case 1001:
                                           showStatusMessage(1001);
                                           return;
                                       default:
                                           break;
                                   }
                               }
                               if (baseResponse.data != null) {
                                   showHints(baseResponse.data);
                               } else {
                                   showStatusMessage(0);
                               }
                           }

                           @Override
                           protected void onErrorMessage(String error) {
                               // A failed request reports the share deeplink, hides the spinner
                               // and shows the generic error (code 0).
                               DeeplinkAnalyzer.reportDeeplinkShare(pictureId);
                               binding.loading.getRoot().setVisibility(View.GONE);
                               showStatusMessage(0);
                           }
                       }
            );

    }

    private void showHints(FacebookHints data) {
        Resources res = getContext().getResources();
        binding.fbHintCount.setVisibility(View.VISIBLE);
        binding.fbHintCount.setText(res.getString(R.string.fb_hint_count, data.user_count, data.remaining_count));
        binding.openGif.setVisibility(View.VISIBLE);
        GlideApp.with(binding.openGif).asGif().load(R.drawable.ic_gift_flash).into(binding.openGif);
        binding.actionButton.setVisibility(View.VISIBLE);
        binding.actionButton.setText(R.string.pbn_main_banner_btn_open);
        // Both the open button and a tap on the gift hide the gift and collect; the button is then
        // rewired to collect and the gift is gone, so this view cannot grant hints twice.
        binding.actionButton.setOnClickListener((v) -> {
            onOpenClick(res, data, v);
        });
        binding.openGif.setOnClickListener((v) -> {
            onGiftClick(res, data, v);
        });
    }

    private void onOpenClick(Resources res, FacebookHints data, View view) {
        this.binding.openGif.setVisibility(View.GONE);
        PbnAnalyze.BonusHintDialog.logClickOpen(this.pictureId);
        onHintsCollected(res, data);
    }

    private void onGiftClick(Resources res, FacebookHints data, View view) {
        this.binding.openGif.setVisibility(View.GONE);
        PbnAnalyze.BonusHintDialog.logClickOpen(this.pictureId);
        onHintsCollected(res, data);
    }

    private void onHintsCollected(Resources res, FacebookHints data) {
        // Hints are recorded before the UI updates, so the tip count and the collected flag are
        // set even if the panel binding below is missing.
        int count = pickRandomHint(data.hint_probability);
        recordHint(count);
        showActionButton(true);
        this.binding.titleImg.setImageResource(R.drawable.ic_congrats);
        ConstraintSet set = new ConstraintSet();
        set.clone(this.binding.contentLayout);
        // Cloning, changing one margin and applying back moves only the title's top margin and
        // keeps the layout's other constraints.
        set.setMargin(R.id.titleImg, ConstraintSet.TOP, res.getDimensionPixelSize(R.dimen.s14));
        set.applyTo(this.binding.contentLayout);
        // Example: remaining_count 3 and count 5 give -2, shown as 0; user_count is shown one
        // higher.
        int remain = data.remaining_count - count;
        this.binding.fbHintCount.setText(
            res.getString(
                R.string.fb_hint_count, data.user_count + 1, remain <= 0 ? 0 : remain
            )
        );
        // The stub is inflated only on first use; afterwards getViewStub() returns null and the
        // existing binding is reused.
        if (this.binding.fbHintCollected.getViewStub() != null) {
            this.binding.fbHintCollected.getViewStub().inflate();
        }
        HintBinding bind = (HintBinding) binding.fbHintCollected.getBinding();
        if (bind == null) {
            return;
        }
        // Counts of 5 or more use the larger animation: 5 picks ic_hints_more_than_5, 4 picks
        // ic_hints_less_than_5.
        GlideApp.with(bind.hintsGifBg).asGif().load(count >= 5 ? R.drawable.ic_hints_more_than_5 : R.drawable.ic_hints_less_than_5).into(bind.hintsGifBg);
        bind.hintCount.setText("+" + count);

    }

    private void showStatusMessage(int code) {
        // Every status message leaves an OK button that only logs and dismisses.
        showActionButton(false);
        if (this.binding.fbHintError.getViewStub() != null) {
            this.binding.fbHintError.getViewStub().inflate();
        }
        ErrorBinding bind = (ErrorBinding) binding.fbHintError.getBinding();
        if (bind == null) {
            return;
        }
        switch (code) {
            case 1000:
                bind.errorImg.setImageResource(R.drawable.ic_fb_hint_time_early);
                bind.errorDesc.setText(R.string.fb_hint_early);
                break;
            case 1001:
                bind.errorImg.setImageResource(R.drawable.ic_fb_hint_time_end);
                bind.errorDesc.setText(R.string.fb_hint_end);
                break;
            // Code 3 is the local already-collected case and also gives the description extra top
            // padding.
            case 3:
                bind.errorImg.setImageResource(R.drawable.ic_fb_hint_already_collected);
                bind.errorDesc.setText(R.string.fb_hint_already);
                bind.errorDesc.setPadding(bind.errorDesc.getPaddingLeft(), getContext().getResources().getDimensionPixelSize(R.dimen.s16), bind.errorDesc.getPaddingRight(), bind.errorDesc.getPaddingBottom());
                break;
            // Code 0, from an empty id, missing data or a failed request, shows the generic error.
            default:
                bind.errorImg.setImageResource(R.drawable.ic_fb_hint_error);
                bind.errorDesc.setText(R.string.fb_hint_other_error);
                break;

        }
    }

    private boolean isAlreadyCollected() {
        // Any non-empty string stored under the picture id counts as collected; recordHint stores
        // "1".
        return !TextUtils.isEmpty(PrefUtils.getString(this.pictureId));
    }


    private void recordHint(int count) {
        TipCounter.addPaidTips(count);
        PrefUtils.putString(this.pictureId, "1");
        // The server report is fire-and-forget: its result and errors are both ignored and it is
        // not tied to the dialog's lifetime.
        ApiService.api.postHintNum(pictureId, new FacebookHintNum(count)).subscribeOn(Schedulers.io()).subscribe(result -> { }, throwable -> { });
    }

    // Picks a hint count by weighted probability; falls back to the last entry
    private int pickRandomHint(java.util.List<com.minovex.net.retrofit.entity.FacebookHints.HintProbabilityBean> data) {
        // A null list grants 1 hint. Example: probabilities 0.5, 0.3, 0.2 and random 0.65: 0.65
        // misses [0, 0.5), then falls in [0.5, 0.8), so the second entry's hint is returned; if
        // the probabilities sum below 1 and random is past the total, the last entry is used.
        if (data != null) {
            double random = Math.random();
            int size = data.size();
            double sumTmp = 0;
            for (int i = 0; i < size; i++) {
                FacebookHints.HintProbabilityBean bean = data.get(i);
                if (random >= sumTmp && random < (sumTmp + bean.probability)) {
                    return bean.hint;
                }
                sumTmp += bean.probability;
            }
            return data.get(size - 1).hint;
        }
        return 1;
    }
}
