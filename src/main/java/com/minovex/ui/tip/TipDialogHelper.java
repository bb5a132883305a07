package com.minovex.ui.tip;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Shows short tips of a screen (network errors, "pick a colour first", load failures) in the
 * middle of the screen, one at a time: a new tip replaces the one still showing. It is a toast
 * rather than a window of the activity, so a tip shown right before finish() stays readable.
 * Use on the main thread.
 */
public class TipDialogHelper {

    private final Context context;
    private Toast current;

    public TipDialogHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void showTip(int resId) {
        showTipText(context.getString(resId));
    }

    public void showTipText(CharSequence text) {
        dismiss();
        current = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        current.setGravity(Gravity.CENTER, 0, 0);
        current.show();
    }

    /**
     * Hides the tip still showing, if any.
     */
    public void dismiss() {
        if (current != null) {
            current.cancel();
            current = null;
        }
    }
}
