// Stand-in for the Tencent GDT ad SDK (not served by any registry): a loaded native express ad view. render()
// draws a plain "GDT Native" box and reports render success; attached to a window it reports an exposure, a tap
// reports a click.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.minovex.stubads.PlainAds;

public class NativeExpressADView extends FrameLayout {
    private NativeExpressAD.NativeExpressADListener listener;
    private final String posId;
    private boolean rendered;

    NativeExpressADView(Context context, String posId, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.posId = posId;
        this.listener = listener;
    }

    public void render() {
        PlainAds.post(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                TextView word = PlainAds.makeView(getContext(), "GDT Native");
                word.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PlainAds.log("GDT native clicked " + posId);
                        if (listener != null) {
                            listener.onADClicked(NativeExpressADView.this);
                        }
                    }
                });
                addView(word, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                rendered = true;
                if (listener != null) {
                    listener.onRenderSuccess(NativeExpressADView.this);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (rendered && listener != null) {
            listener.onADExposure(this);
        }
    }

    public void destroy() {
        listener = null;
        rendered = false;
        removeAllViews();
    }
}
