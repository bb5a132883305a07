// Stand-in for the Tencent GDT ad SDK (not served by any registry): the banner view. A load succeeds at once
// (on the main thread) and shows a plain "GDT Banner" box; it reports an exposure when attached to a window,
// a tap reports a click.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.minovex.stubads.PlainAds;

public class BannerView extends FrameLayout {
    private final ADSize size;
    private final String appId;
    private final String posId;
    private BannerADListener listener;
    private boolean loaded;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        this.size = size;
        this.appId = appId;
        this.posId = posId;
    }

    public void setADListener(BannerADListener listener) {
        this.listener = listener;
    }

    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        PlainAds.post(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                TextView word = PlainAds.makeView(getContext(), "GDT Banner");
                word.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PlainAds.log("GDT banner clicked " + posId);
                        if (listener != null) {
                            listener.onADClicked();
                        }
                    }
                });
                addView(word, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                loaded = true;
                PlainAds.log("GDT banner loaded " + posId);
                if (listener != null) {
                    listener.onADReceiv();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded && listener != null) {
            listener.onADExposure();
        }
    }

    public void destroy() {
        listener = null;
        loaded = false;
        removeAllViews();
    }
}
