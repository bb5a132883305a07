package com.minovex.business.color.wallpaper;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;

import com.minovex.common.widget.Clickable;
import com.tapgames.coloringtap.R;

/**
 * The tip under a finished wallpaper picture that asks the user for feedback. It lives in the
 * finish page's bottom ViewStub, which is inflated on the first show(); a tap runs the click
 * listener.
 */
public class ShareTipView implements Clickable {

    private final Activity activity;
    private final ViewStub stub;
    private View view;
    private View.OnClickListener clickListener;

    public ShareTipView(Activity activity, View root, ViewStub stub) {
        this.activity = activity;
        this.stub = stub;
    }

    @Override
    public void show() {
        if (view == null) {
            if (stub == null || activity == null || activity.isFinishing()) {
                return;
            }
            stub.setLayoutResource(R.layout.view_share_tip);
            view = stub.inflate();
            view.setOnClickListener(this::onTipClick);
        }
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismiss() {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private void onTipClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }
}
