// Stand-in for the Royhook/YD ad SDK glue com.yd.sdk (vendored, not served by any registry): Pangle (CSJ)
// native express ad from the "csj" ad_insert placement shown as an interstitial in a dialog. One ad is
// loaded ahead; show() shows it (tap outside, back or "dislike" closes it) and loads the next.
package com.yd.sdk.m233ad.tt;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.yd.sdk.m233ad.utils.LogUtils;
import com.yd.sdk.m233ad.utils.PlacementIdUtil;

import java.util.List;

public class TTNativeInsertAd {

    private final TTChannel channel;
    private final TTAdNative mTTAdNative;
    private TTNativeExpressAd mTTAd;
    private View mAdView;
    private Dialog mDialog;
    private boolean loading;

    public TTNativeInsertAd(TTChannel channel) {
        this.channel = channel;
        mTTAdNative = TTAdManagerHolder.get().createAdNative(channel.getContext());
        load();
    }

    private void load() {
        if (loading || mAdView != null) {
            return;
        }
        loading = true;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(PlacementIdUtil.getPlacements(channel.getContext(), "csj").get("ad_insert"))
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(300, 0)
                .setImageAcceptedSize(640, 320)
                .build();
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                loading = false;
                LogUtils.d("TT native insert load error:code:" + code + ", message:" + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                loading = false;
                if (ads == null || ads.isEmpty()) {
                    return;
                }
                bind(ads.get(0));
            }
        });
    }

    private void bind(final TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                LogUtils.d("TT native insert clicked");
            }

            @Override
            public void onAdShow(View view, int type) {
                LogUtils.d("TT native insert shown");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                LogUtils.d("TT native insert render fail: " + msg + " code:" + code);
                ad.destroy();
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                mTTAd = ad;
                mAdView = view;
            }
        });
        ad.setDislikeCallback(channel.getContext(), new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {
            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                dismiss();
            }

            @Override
            public void onCancel() {
            }
        });
        ad.render();
    }

    public void show() {
        Activity activity = channel.getContext();
        if (mAdView == null || activity == null || activity.isFinishing()) {
            LogUtils.d("TT native insert not ready");
            load();
            return;
        }
        dismiss();
        final TTNativeExpressAd ad = mTTAd;
        View view = mAdView;
        mTTAd = null;
        mAdView = null;
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (ad != null) {
                    ad.destroy();
                }
                load();
            }
        });
        mDialog = dialog;
        dialog.show();
    }

    private void dismiss() {
        if (mDialog != null) {
            Dialog dialog = mDialog;
            mDialog = null;
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
