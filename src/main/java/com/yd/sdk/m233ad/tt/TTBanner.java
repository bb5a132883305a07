/*
 * Loads and displays a bytedance express banner inside an overlay RelativeLayout. The constructor
 * creates the ad loader and attaches the container to the channel's Activity. load requests one
 * banner; when rendering succeeds, the view is placed in the container and made invisible at once,
 * so show and close then only toggle its visibility. mTTAd holds the current ad and is destroyed
 * when a newer one arrives or when destroy is called. Until the first render, show and close only
 * log.
 */
package com.yd.sdk.m233ad.tt;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.yd.sdk.m233ad.utils.PlacementIdUtil;

import java.util.List;

public class TTBanner {

    /**
     * Supplies the Activity for the loader, the container and the dislike dialog, so
     * TTChannel.init must have stored one before this constructor runs.
     */
    private TTChannel channel;
    private long startTime = 0;
    private TTNativeExpressAd mTTAd;
    private RelativeLayout mExpressContainer;
    protected BannerLayout mLayout;

    private TTAdNative mTTAdNative;
    /**
     * Rendered banner view, null until the first successful render; show and close act on it.
     */
    private View mView = null;

    public TTBanner(TTChannel mContext) {


        //step2:创建TTAdNative对象,用于调用广告请求接口
        this.channel = mContext;
        initTTSDKConfig();
    }


    private void initTTSDKConfig() {

        mTTAdNative = TTAdSdk.getAdManager().createAdNative(channel.getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mExpressContainer = new RelativeLayout(channel.getContext());
        mExpressContainer.setGravity(Gravity.TOP);
        // Default placement; getRelLayout changes the position only for TOP_MID and BOTTOM_MID.
        mLayout = BannerLayout.BOTTOM_MID;

        // One full-width, full-height container is added per TTBanner, so creating several
        // instances stacks several containers.
        channel.getContext().addContentView(mExpressContainer, layoutParams);
    }

    public void close(){
        if (mView != null) {
            mView.setVisibility(View.INVISIBLE);
        } else {

            Log.i("ydgame", "请先加载广告..");
        }
    }

    public void load() {
        //step4:创建广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId((String) PlacementIdUtil.getPlacements(channel.getContext(), "csj").get("ad_banner"))
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量为1到3条
                .setExpressViewAcceptedSize(0, 0) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(640, 320)//这个参数设置即可，不影响模板广告的size  640, 320
                .build();

        //step5:请求广告，加载到广告后进行渲染
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                Log.i("ydgame", "load error : "+i + ", " + s);
                // A failed load also clears any banner already shown in the container.
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // A null or empty result leaves the current ad and view untouched.
                if (list == null || list.size() == 0){
                    return;
                }

                // The previous ad is destroyed before it is replaced, so only one ad object stays
                // alive.
                if (mTTAd != null) {
                    mTTAd.destroy();
                }
                mTTAd = list.get(0);

                // 30*1000 = 30 000 ms between automatic refreshes of the banner.
                mTTAd.setSlideIntervalTime(30*1000);//刷新间隔，不能低于30s

                // Listeners are bound before render() so that the render result reaches the
                // handler in bindAdListener.
                bindAdListener(mTTAd);

                mTTAd.render();

            }
        });

    }


    public void destroy() {
        if (mTTAd != null) {
            mTTAd.destroy();
            mTTAd = null;
        }
    }

    public void show() {
        if (mView != null) {
            mView.setVisibility(View.VISIBLE);
        } else {

            Log.i("ydgame", "请先加载广告..");
        }
    }

    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int i) {
                Log.i("ydgame", "广告被点击");
            }

            @Override
            public void onAdShow(View view, int i) {
                Log.i("ydgame", "广告展示");
            }

            @Override
            public void onRenderFail(View view, String s, int i) {
                Log.i("ydgame", "render fail:" + (System.currentTimeMillis() - startTime));
                Log.i("ydgame", s + " code:" + i);
            }

            @Override
            public void onRenderSuccess(View view, float v, float v1) {
                Log.i("ydgame", "render suc:" + (System.currentTimeMillis() - startTime));
                //返回view的宽高 单位 dp
                Log.i("ydgame", "渲染成功");

                // The view wraps its own size and is pinned according to mLayout; for example,
                // BOTTOM_MID centres it horizontally and aligns it to the container's bottom.
                RelativeLayout.LayoutParams layout = getRelLayout();

                view.setLayoutParams(layout);

                // Removing first leaves a single banner view in the container after each refresh.
                mExpressContainer.removeAllViews();
                mExpressContainer.addView(view);

                mView = view;

                // The freshly rendered banner starts hidden; callers reveal it with show().
                close();
            }
        });
        //dislike设置
        bindDislike(ad);
    }

    private void bindDislike(TTNativeExpressAd ad) {
        ad.setDislikeCallback(channel.getContext(), new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {

            }

            @Override
            public void onSelected(int i, String s, boolean b) {
                //用户选择不喜欢原因后，移除广告展示
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * 设置广告坐标
     */
    private RelativeLayout.LayoutParams getRelLayout() {
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Any other BannerLayout value adds no rule, so RelativeLayout places the view at the
        // container's top-left.
        switch (mLayout) {

            case TOP_MID:
                layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case BOTTOM_MID:
                layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            default:
                break;
        }
        return layout;
    }

}
