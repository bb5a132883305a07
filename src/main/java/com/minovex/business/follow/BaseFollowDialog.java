/*
 * Base for follow-prompt dialogs on a scaling dialog; each subclass must accept the cancel
 * listener that FollowTrigger uses to learn the dialog was closed.
 */
package com.minovex.business.follow;

import android.content.Context;

import com.minovex.ui.dialog.BaseScaleDialog;

public abstract class BaseFollowDialog extends BaseScaleDialog {
    public BaseFollowDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface CancelListener {
        void onCancel();
    }

    public abstract void setCancelListener(CancelListener listener);
}
