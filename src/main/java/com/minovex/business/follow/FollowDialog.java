/*
 * Asks the user to follow the Facebook page. It logs when shown and cannot be dismissed by
 * touching outside. There are two ways out. The action button logs a join click, opens the page
 * through FollowHelper if the context still exists, and dismisses without calling the cancel
 * listener. The close area and the back key each log a close click and call the cancel listener.
 */
package com.minovex.business.follow;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.ui.widget.PressFeedbackListener;
import com.tapgames.coloringtap.R;

import java.lang.ref.WeakReference;

public class FollowDialog extends BaseFollowDialog {

    private CancelListener cancelListener;
    /**
     * A weak reference, so the dialog does not hold the activity; if the reference has been
     * cleared, the action button only dismisses.
     */
    private WeakReference<Context> contextRef;

    FollowDialog(Context context) {
        super(context, R.style.ColorImgPrepareDialog);
        contextRef = new WeakReference<>(context);
    }

    @Override
    public void show() {
        super.show();
        PbnAnalyze.FacebookDialog.logShow();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alert_facebook_follow);
        setCanceledOnTouchOutside(false);

        View frameClose = findViewById(R.id.frame_close);
        ImageView ivClose = findViewById(R.id.iv_close);

        frameClose.setOnClickListener(this::onCloseClicked);
        // The feedback listener is given the close icon, so pressing the larger frame shows
        // feedback on the icon.
        frameClose.setOnTouchListener(new PressFeedbackListener(ivClose));

        bindActions();
    }

    private void onCloseClicked(View view) {
        dismiss();
        // The flag is true here and false from the back key.
        notifyCancel(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the dialog's own back handling, so the listener is called even though back
        // already closed the dialog.
        notifyCancel(false);
    }

    private void bindActions() {
        View.OnClickListener listener = this::onActionClicked;
        findViewById(R.id.tv_action).setOnClickListener(listener);
    }

    private void onActionClicked(View view) {
        PbnAnalyze.FacebookDialog.clickJoin();
        if (contextRef.get() == null) {
            dismiss();
            return;
        }
        FollowHelper.openFacebookPage(contextRef.get(), false);
        dismiss();
    }

    private void notifyCancel(boolean clickOnCloseView) {
        PbnAnalyze.FacebookDialog.clickClose();
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    @Override
    public void setCancelListener(CancelListener listener) {
        this.cancelListener = listener;
    }


}
