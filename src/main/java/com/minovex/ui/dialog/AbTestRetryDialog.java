/*
 * Displays a retry prompt that outside touches cannot close and whose single try-again button just
 * dismisses it; show() then makes the window background transparent and logs a show event, both
 * skipped when no window exists.
 */
package com.minovex.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.minovex.analyze.PbnAnalyze;
import com.tapgames.coloringtap.R;

public class AbTestRetryDialog extends BaseScaleDialog {
    public AbTestRetryDialog(Context context) {
        super(context, R.style.VersionDialog);
    }

    @Override
    public void show() {
        super.show();

        Window window = getWindow();
        if(window != null){
            window.setBackgroundDrawableResource(android.R.color.transparent);

            PbnAnalyze.NewVersionDialog.logShow();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ab_test_retry);

        setCanceledOnTouchOutside(false);

        findViewById(R.id.tv_try_again).setOnClickListener(this::onTryAgainClick);
    }

    private void onTryAgainClick(View view) {
        // Closing is the only effect; no listener is told how the dialog ended.
        dismiss();
    }
}
