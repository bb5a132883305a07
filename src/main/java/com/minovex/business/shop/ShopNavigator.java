package com.minovex.business.shop;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.ads.RewardedAd;
import com.minovex.business.pay.ShopActivity;
import com.minovex.business.pay.TipCounter;

public class ShopNavigator {
    public static void bindShop(Fragment fragment, View root) {
    }

    /**
     * The fragment must be attached; otherwise getContext() is null and startActivity throws
     * IllegalStateException.
     */
    public static void openShop(Fragment fragment) {
        Intent intent = new Intent(fragment.getContext(), ShopActivity.class);
        fragment.startActivityForResult(intent, REQUEST_SHOP);
    }

    /** Request code of the shop; its results: 12 subscribed, 13 hints bought, 14 show the reward ad. */
    public static final int REQUEST_SHOP = 21;
    static final int RESULT_REWARD_AD = 14;
    static final int REWARD_HINTS = 1;

    /**
     * The shop's result reaching its caller: 14 (the reward item, its ad ready) shows the rewarded
     * ad on the caller's screen, and an award adds the hint.
     */
    public static void attachShop(FragmentManager fm, int requestCode, int resultCode) {
        if (requestCode != REQUEST_SHOP || resultCode != RESULT_REWARD_AD || fm == null) {
            return;
        }
        Activity activity = null;
        for (Fragment f : fm.getFragments()) {
            if (f.getActivity() != null) {
                activity = f.getActivity();
                break;
            }
        }
        if (activity == null) {
            return;
        }
        RewardedAd ad = new RewardedAd("reward01");
        ad.resultCallback = (adId, awarded) -> {
            if (awarded) {
                TipCounter.addPaidTips(REWARD_HINTS);
                PbnAnalyze.GetHints.logGetPur1(REWARD_HINTS);
            }
        };
        ad.attachNotify();
        ad.showAd(activity);
    }
}
