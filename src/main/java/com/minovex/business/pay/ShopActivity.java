/*
 * Shop screen for subscriptions and hint packs. onCreate builds a BillingManager2, reads the
 * subscription state once, and that state decides which cards are visible and which click
 * listeners are wired. A click passes the billing-ready check and starts a buy; the callbacks then
 * finish a subscription with result 12 and the SKU, or credit the hint pack's tips and consume it,
 * finishing with result 13, the SKU and the tip count once consumption succeeds. The reward ad
 * item finishes with result 14 so the caller shows the ad.
 */
package com.minovex.business.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.debug.log.Logger;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.ads.RewardedAd;
import com.minovex.common.base.BaseActivity;
import com.minovex.library.base.NetworkUtils;
import com.minovex.library.base.ToastUtils;
import com.minovex.ui.widget.PressFeedbackListener;
import com.tapgames.coloringtap.R;

public class ShopActivity extends BaseActivity implements BillingManager2.PurchaseCallback {

    private BillingManager2 billingManager;

    private View weeklyItem, monthlyItem, backButton;
    private View hintsItem0, hintsItem1, hintsItem2;
    private ImageView hintsIcon0, hintsIcon1, hintsIcon2;

    private ProgressDialog progressDialog;

    /**
     * Read once in onCreate; it picks the layout and listeners and is passed to the hint-pack
     * analytics.
     */
    private boolean subscribed;

    public static void start(Activity activity, int requestCode) {
        // The result comes back to the caller's onActivityResult under requestCode.
        activity.startActivityForResult(new Intent(activity, ShopActivity.class), requestCode);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.anim_hold);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_2);
        billingManager = new BillingManager2(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(R.string.pbn_shop_waiting));

        subscribed = billingManager.isSubscribed();
        billingManager.setCallback(this);
        getColorView();
        bindListeners();
        PbnAnalyze.Shop.logShow();
    }

    /**
     * When billing is not ready this shows a toast and finishes the shop, so a click before
     * billing is ready closes the screen.
     */
    private boolean isAlive() {
        if (billingManager.isBillingReady()) {
            return true;
        }
        ToastUtils.showToast(R.string.pbn_shop_billing_not_available);
        finish();
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a still-showing progress dialog from outliving the activity
        // window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (billingManager != null) {
            // Unregisters the billing listener so the shared pay manager stops calling into this
            // activity.
            billingManager.release();
        }
    }

    /**
     * For a subscriber, every child of the subscription card except ll_hint is hidden, ll_hint
     * loses its vertical padding and its top margin moves to the bottom and is replaced by the s20
     * dimension. The cast requires ll_hint to sit directly in a FrameLayout. The weekly and
     * monthly views stay null in that case.
     */
    private void getColorView() {
        ViewGroup subs = findViewById(R.id.card_subscription);
        if (subscribed) {
            for (int i = 0; i < subs.getChildCount(); ++i) {
                View v = subs.getChildAt(i);
                if (v.getId() != R.id.ll_hint) {
                    v.setVisibility(View.GONE);
                }
            }

            View v = subs.findViewById(R.id.ll_hint);
            v.setPadding(v.getPaddingLeft(), 0, v.getPaddingRight(), 0);

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
            lp.bottomMargin = lp.topMargin;
            lp.topMargin = getResources().getDimensionPixelSize(R.dimen.s20);
            v.setLayoutParams(lp);
        } else {
            weeklyItem = findViewById(R.id.itemSub0);
            monthlyItem = findViewById(R.id.itemSub1);
        }

        backButton = findViewById(R.id.ivBack);
        hintsItem0 = findViewById(R.id.item_hints_0);
        hintsItem1 = findViewById(R.id.item_hints_1);
        hintsItem2 = findViewById(R.id.item_hints_2);
        hintsIcon0 = findViewById(R.id.iv_item_hints_0);
        hintsIcon1 = findViewById(R.id.iv_item_hints_1);
        hintsIcon2 = findViewById(R.id.iv_item_hints_2);
    }

    private void bindListeners() {
        backButton.setOnClickListener(v -> listenUiVisibility(v));
        // The plan items are only looked up when not subscribed, so they only get listeners then.
        if (!subscribed) {
            weeklyItem.setOnClickListener(new PlanClickListener(0));
            monthlyItem.setOnClickListener(new PlanClickListener(1));
        }

        hintsItem0.setOnClickListener(new ItemClickListener(0));
        hintsItem1.setOnClickListener(new ItemClickListener(1));
        hintsItem2.setOnClickListener(new ItemClickListener(2));

        hintsItem0.setOnTouchListener(new PressFeedbackListener(hintsIcon0));
        hintsItem1.setOnTouchListener(new PressFeedbackListener(hintsIcon1));
        hintsItem2.setOnTouchListener(new PressFeedbackListener(hintsIcon2));
    }

    private void listenUiVisibility(View v) {
        // The back arrow goes through the same path as the system back key, including the close
        // log and exit animation.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        PbnAnalyze.Shop.logClose();
        // Called after super.onBackPressed has finished the activity, so the slide-out replaces
        // the default exit animation.
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    public void onPurchaseSuccess(String sku) {
        // Subscriptions finish the shop at once; a hint pack credits 5 or 12 tips and then
        // consumes the purchase. An unknown SKU does nothing.
        if (sku.equals(BillingManager2.SKU_MONTH)) {
            PbnAnalyze.ShopPurchase.logMonthly(true, false);
            finishWithSku(sku);
        } else if (sku.equals(BillingManager2.SKU_WEEK)) {
            PbnAnalyze.ShopPurchase.logWeekly(true, false);
            finishWithSku(sku);
        } else if (sku.equals(BillingManager2.SKU_TIPS_LEVEL_1)) {
            PbnAnalyze.ShopPurchase.logLevel1(subscribed, true, false);
            startPurchase(sku, 5);
        } else if (sku.equals(BillingManager2.SKU_TIPS_LEVEL_2)) {
            PbnAnalyze.ShopPurchase.logLevel2(subscribed, true, false);
            startPurchase(sku, 12);
        }
    }

    @Override
    public void onPurchaseFailed(int error, String sku) {
        Logger.error("ShopActivity", "onBillingFailed", sku, error);
        // A null SKU means no buy was pending, so there is nothing to log.
        if (sku == null) {
            return;
        }

        // 7: item already owned, handled like a successful purchase
        if (error == 7) {
            onPurchaseSuccess(sku);
            return;
        }

        // 1: user canceled
        boolean userCancel = error == 1;
        // Failures are only logged; the shop stays open for another try.
        if (sku.equals(BillingManager2.SKU_TIPS_LEVEL_1)) {
            PbnAnalyze.ShopPurchase.logLevel1(subscribed, false, userCancel);
        } else if (sku.equals(BillingManager2.SKU_TIPS_LEVEL_2)) {
            PbnAnalyze.ShopPurchase.logLevel2(subscribed, false, userCancel);
        } else if (sku.equals(BillingManager2.SKU_WEEK)) {
            PbnAnalyze.ShopPurchase.logWeekly(false, userCancel);
        } else if (sku.equals(BillingManager2.SKU_MONTH)) {
            PbnAnalyze.ShopPurchase.logMonthly(false, userCancel);
        }
    }

    @Override
    public void onConsumeSuccess(String sku) {
        // Only the two hint-pack SKUs finish the shop; any other SKU just dismisses the progress
        // dialog.
        progressDialog.dismiss();

        if (sku.equals(BillingManager2.SKU_TIPS_LEVEL_1)) {
            finishWithCount(5, sku);
        } else if (sku.equals(BillingManager2.SKU_TIPS_LEVEL_2)) {
            finishWithCount(12, sku);
        }
    }

    @Override
    public void onConsumeFailed(int responseCode, String purchaseToken) {
        // The tips were already credited in startPurchase, so a failed consume leaves them
        // credited and the shop open.
        progressDialog.dismiss();
    }

    /**
     * Tips are credited before consuming, and the non-cancelable progress dialog blocks the screen
     * until a consume callback dismisses it.
     */
    private void startPurchase(String sku, int tipsCount) {
        TipCounter.addPaidTips(tipsCount);
        PbnAnalyze.GetHints.logGetPur1(tipsCount);
        progressDialog.show();
        billingManager.consume(sku);
    }

    private void finishWithSku(String sku) {
        Intent i = new Intent();
        i.putExtra("sku", sku);
        // result code for a subscription purchase
        setResult(12, i);
        // The result is set before onBackPressed finishes the activity, because the result is
        // taken when the activity finishes.
        onBackPressed();
    }

    private void finishWithCount(int count, String sku) {
        Intent i = new Intent();
        i.putExtra("sku", sku);
        i.putExtra("count", count);
        // result code for an in-app hints purchase
        setResult(13, i);
        onBackPressed();
    }

    /**
     * Without network, or with the ad not loaded, it shows a toast and stays open; the not-ready
     * path also requests an ad so a later tap may find one. When an ad is ready it does not show
     * it here but finishes with result 14, skipping the close log and slide-out animation of
     * onBackPressed.
     */
    private void showRewardAd() {
        PbnAnalyze.RewardedAd.logTryToShow("pur1");
        boolean internetOn = NetworkUtils.isNetworkAvailable(this);
        if (!internetOn) {
            ToastUtils.showToast(R.string.pbn_err_msg_network);
            PbnAnalyze.Shop.clickHintWatchVideo("without_network");
            return;
        }
        PbnAnalyze.RewardedAd.logClickFrom("pur1");
        RewardedAd rewardedAd  = new RewardedAd("reward01");
        if (!rewardedAd.isAdReady()) {
            PbnAnalyze.Shop.clickHintWatchVideo("ad_not_ready");
            ToastUtils.showToast(R.string.pbn_err_msg_tip_video_not_ready);
            rewardedAd.requestAd(false);

            return;
        }
        PbnAnalyze.Shop.clickHintWatchVideo("ad_ready");
        // result code asking the caller to show the reward ad
        setResult(14);
        finish();
    }

    private class ItemClickListener implements View.OnClickListener {

        /**
         * Index of the tapped item: 0 and 1 buy the two hint packs, 2 starts the reward ad; any
         * other value does nothing.
         */
        final int action; // 0, 5 , 1, 12, 2, reward Ad

        ItemClickListener(int action) {
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            if (action == 0) {
                // The pack click is logged before the billing check, so it is recorded even when
                // the shop then closes.
                PbnAnalyze.Shop.clickHintPackageLevel1();
                if (!isAlive()) {
                    return;
                }
                billingManager.purchaseInApp(BillingManager2.SKU_TIPS_LEVEL_1);

            } else if (action == 1) {
                PbnAnalyze.Shop.clickHintPackageLevel2();
                if (!isAlive()) {
                    return;
                }
                billingManager.purchaseInApp(BillingManager2.SKU_TIPS_LEVEL_2);

            } else if (action == 2) {
                showRewardAd();
            }
        }
    }

    private class PlanClickListener implements View.OnClickListener {

        final int plan;

        PlanClickListener(int plan) {
            this.plan = plan;
        }

        @Override
        public void onClick(View v) {
            // Unlike the hint packs, a plan click is checked before logging, so nothing is logged
            // when billing is unavailable.
            if (!isAlive()) {
                return;
            }
            // Plan 0 buys the weekly SKU; any other value buys the monthly one.
            if (plan == 0) {
                PbnAnalyze.Shop.clickWeeklyPlan();
                billingManager.purchaseSubscription(BillingManager2.SKU_WEEK);
            } else {
                PbnAnalyze.Shop.clickMonthlyPlan();
                billingManager.purchaseSubscription(BillingManager2.SKU_MONTH);
            }
        }
    }
}
