// Stand-in for the Royhook/YD ad SDK glue com.yd.sdk (vendored, not served by any registry): splash screen
// with a Pangle (CSJ) native express ad from the "csj" ad_splash placement. The ad stays 3 s, then
// the game activity named by the "game_main" meta-data of the application is started; a load or
// render error goes to the game at once.
package com.yd.sdk.m233ad.tt;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.yd.sdk.m233ad.utils.LogUtils;
import com.yd.sdk.m233ad.utils.PlacementIdUtil;

import java.util.List;

public class TTNativeSplashActivity extends Activity {

    private static final long SHOW_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private FrameLayout mContainer;
    private TTNativeExpressAd mTTAd;
    private boolean hasEnterGame;

    private final Runnable enterGame = new Runnable() {
        @Override
        public void run() {
            launchGame();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContainer = new FrameLayout(this);
        setContentView(mContainer);
        loadAd();
    }

    private void loadAd() {
        TTAdNative adNative = TTAdManagerHolder.get().createAdNative(this);
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(PlacementIdUtil.getPlacements(this, "csj").get("ad_splash"))
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(width, height)
                .setImageAcceptedSize(1080, 1920)
                .build();
        adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtils.d("TT splash load error:code:" + code + ", message:" + message);
                launchGame();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.isEmpty()) {
                    launchGame();
                    return;
                }
                mTTAd = ads.get(0);
                mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        LogUtils.d("TT splash clicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        LogUtils.d("TT splash shown");
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        LogUtils.d("TT splash render fail: " + msg + " code:" + code);
                        launchGame();
                    }

                    @Override
                    public void onRenderSuccess(View view, float w, float h) {
                        if (isFinishing()) {
                            return;
                        }
                        mContainer.removeAllViews();
                        mContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                        handler.postDelayed(enterGame, SHOW_MS);
                    }
                });
                mTTAd.render();
            }
        });
    }

    private void launchGame() {
        if (hasEnterGame) {
            return;
        }
        hasEnterGame = true;
        handler.removeCallbacks(enterGame);
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String gameMain = info.metaData == null ? null : info.metaData.getString("game_main");
            if (gameMain != null) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(new ComponentName(getPackageName(), gameMain));
                startActivity(intent);
            } else {
                LogUtils.d("no game_main meta-data");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(enterGame);
        if (mTTAd != null) {
            mTTAd.destroy();
            mTTAd = null;
        }
        super.onDestroy();
    }
}
