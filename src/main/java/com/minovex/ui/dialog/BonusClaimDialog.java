/*
 * Drives one dialog through three displays using two pieces of state: a status set by setStatus
 * and a claim result set by setClaimResult. Any claim count of zero or more outranks the status.
 * Both setters store their values and call applyState, which can run before onCreate and is then
 * replayed from onCreate once buildContent has made the views. The single action button either
 * confirms the claim, dismissing without the close event the constructor's dismiss listener would
 * log, or, after a network error, goes back to loading and passes the id to the retry callback.
 */
package com.minovex.ui.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.util.Consumer;

import com.minovex.analyze.PbnAnalyze;
import com.tapgames.coloringtap.R;

/**
 * The dialog of a bonus claim opened from a deep link. It shows a spinner while the claimed
 * pictures load (LOADING), a network error with a retry button (NET_ERROR), and at the end the
 * category the pictures were added to with their count. Retry hands the link id back to the
 * caller. Close, back and any other dismiss log a close event.
 * <p>
 * The views are built in code (the dialog has no layout of its own).
 */
public class BonusClaimDialog extends BaseScaleDialog {

    public enum BonusStatus {
        LOADING,
        NET_ERROR
    }

    /**
     * Passed back unchanged to the retry callback and to the claim and retry click events.
     */
    private final String id;
    /**
     * May be null; a retry then only switches the dialog back to loading.
     */
    private final Consumer<String> retryAction;

    private ProgressBar progressBar;
    private TextView titleText;
    private TextView messageText;
    private TextView actionButton;

    private BonusStatus status = BonusStatus.LOADING;
    private String claimedName;
    /**
     * -1 means no result yet; setStatus resets it to -1 so a new status is not hidden behind an
     * earlier claim result.
     */
    private int claimedCount = -1;

    public BonusClaimDialog(Activity activity, String id, Consumer<String> retryAction) {
        super(activity, R.style.ColorImgPrepareDialog);
        this.id = id;
        this.retryAction = retryAction;
        // Fires on every dismiss, including the close icon and back; onActionClick removes it
        // before dismissing a finished claim.
        setOnDismissListener(dialog -> PbnAnalyze.BonusPicDialog.logClose("claim"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(buildContent());
        setCanceledOnTouchOutside(false);
        PbnAnalyze.BonusPicDialog.logShowFrom("deeplink");
        // Replays any state set before the views existed, since applyState returned early then.
        applyState();
    }

    public void setStatus(BonusStatus status) {
        this.status = status;
        this.claimedName = null;
        this.claimedCount = -1;
        applyState();
    }

    /**
     * The claim finished: count pictures were added to the category name.
     */
    public void setClaimResult(String name, int count) {
        this.claimedName = name;
        this.claimedCount = count;
        applyState();
    }

    private void applyState() {
        // actionButton is the last view buildContent assigns, so a non-null value means all four
        // views exist.
        if (actionButton == null) {
            // Not created yet; onCreate applies the state.
            return;
        }
        // A result wins over the status: setClaimResult with count 0 shows "+0" and the claim
        // button even if the status is NET_ERROR, while a negative count falls through to the
        // status branches.
        if (claimedCount >= 0) {
            progressBar.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(claimedName == null ? "" : claimedName);
            messageText.setText("+" + claimedCount);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.achieve_btn_claim);
        } else if (status == BonusStatus.NET_ERROR) {
            progressBar.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
            messageText.setText(R.string.pbn_err_msg_network);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.pbn_common_btn_try_again);
        } else {
            // LOADING hides the button, so onActionClick cannot be reached in this state.
            progressBar.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
            messageText.setText(R.string.pbn_placement_loading);
            actionButton.setVisibility(View.GONE);
        }
    }

    private void onActionClick(View view) {
        if (claimedCount >= 0) {
            PbnAnalyze.BonusPicDialog.clickClaim(id);
            // A claim that went through is not a close.
            setOnDismissListener(null);
            dismiss();
        } else if (status == BonusStatus.NET_ERROR) {
            PbnAnalyze.BonusPicDialog.clickRetry(id);
            // The status goes back to LOADING before the callback runs, so a result or status the
            // callback sets synchronously is not wiped by this reset.
            setStatus(BonusStatus.LOADING);
            if (retryAction != null) {
                retryAction.accept(id);
            }
        }
    }

    private View buildContent() {
        // dp converts density-independent pixels and rounds: at density 2.0, dp(20) is 40 px, and
        // at 1.5, dp(22) is 33 px.
        int pad = dp(20);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, dp(8), pad, pad);
        root.setMinimumWidth(dp(280));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(12));
        root.setBackground(background);

        FrameLayout closeFrame = new FrameLayout(getContext());
        ImageView close = new ImageView(getContext());
        close.setImageResource(R.drawable.ic_close);
        // Dismisses with the listener still set, so the close event is logged.
        close.setOnClickListener(v -> dismiss());
        closeFrame.addView(close, new FrameLayout.LayoutParams(dp(32), dp(32), Gravity.END));
        root.addView(closeFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        progressBar = new ProgressBar(getContext());
        root.addView(progressBar, new LinearLayout.LayoutParams(dp(40), dp(40)));

        titleText = new TextView(getContext());
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleText.setTextColor(Color.BLACK);
        titleText.setGravity(Gravity.CENTER);
        root.addView(titleText, wrap());

        messageText = new TextView(getContext());
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageText.setTextColor(Color.DKGRAY);
        messageText.setGravity(Gravity.CENTER);
        messageText.setPadding(0, dp(12), 0, dp(12));
        root.addView(messageText, wrap());

        actionButton = new TextView(getContext());
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        actionButton.setTextColor(Color.WHITE);
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setPadding(dp(24), dp(10), dp(24), dp(10));
        GradientDrawable buttonBackground = new GradientDrawable();
        buttonBackground.setColor(Color.parseColor("#8100BF"));
        buttonBackground.setCornerRadius(dp(22));
        actionButton.setBackground(buttonBackground);
        // Set once; what a click does is decided only by the state checks in onActionClick.
        actionButton.setOnClickListener(this::onActionClick);
        root.addView(actionButton, wrap());
        return root;
    }

    private static LinearLayout.LayoutParams wrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics()));
    }
}
