// Stand-in for the Royhook/YD ad SDK glue com.yd.sdk (vendored, not served by any registry): the 233 (Meta)
// interstitial; shows it and logs its events.
package com.yd.sdk.m233ad.meta;

import com.meta.android.mpg.cm.MetaAdApi;
import com.meta.android.mpg.cm.api.IAdCallback;
import com.yd.sdk.m233ad.utils.LogUtils;

public class MetaInsertAd {
    private static final int POS_INSERT = 999000003;

    public static void showIntertAd() {
        MetaAdApi.get().showInterstitialAd(POS_INSERT, new IAdCallback() {
            @Override
            public void onAdShow() {
                LogUtils.d("MetaAdApi insert onAdShow");
            }

            @Override
            public void onAdShowFailed(int code, String msg) {
                LogUtils.d("MetaAdApi insert onAdShowFailed: code: " + code + ", msg: " + msg);
            }

            @Override
            public void onAdClick() {
                LogUtils.d("MetaAdApi insert onAdClick");
            }

            @Override
            public void onAdClose() {
                LogUtils.d("MetaAdApi insert onAdClose");
            }
        });
    }
}
